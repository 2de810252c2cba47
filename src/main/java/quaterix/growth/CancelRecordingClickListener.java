/*
 * Click handler that cancels the fragment's recording, closing the recorder screen and deleting
 * any output file.
 */
package quaterix.growth;

import android.view.View;

class CancelRecordingClickListener implements View.OnClickListener {
    final AudioRecorderFragment fragment;

    CancelRecordingClickListener(AudioRecorderFragment fragment)
    {
        this.fragment = fragment;
    }

    public void onClick(View view)
    {
        this.fragment.cancelRecording();
    }
}
