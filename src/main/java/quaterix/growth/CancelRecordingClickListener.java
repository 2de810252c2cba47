package quaterix.growth;

import android.view.View;

/**
 * Tapping outside the record control cancels the recording.
 */
class CancelRecordingClickListener implements View.OnClickListener {
    final AudioRecorderFragment fragment;

    CancelRecordingClickListener(AudioRecorderFragment paramAudioRecorderFragment)
    {
        this.fragment = paramAudioRecorderFragment;
    }

    public void onClick(View paramView)
    {
        this.fragment.cancelRecording();
    }
}
