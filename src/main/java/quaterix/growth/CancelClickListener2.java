package quaterix.growth;

import android.view.View;

/**
 * Tapping outside the record control cancels the recording.
 */
class CancelClickListener2 implements View.OnClickListener {
    final AudioRecorderFragment fragment;

    CancelClickListener2(AudioRecorderFragment paramAudioRecorderFragment)
    {
        this.fragment = paramAudioRecorderFragment;
    }

    public void onClick(View paramView)
    {
        this.fragment.cancelRecording();
    }
}
