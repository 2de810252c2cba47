/*
 * Click handler that opens the activity's audio recorder through showAudioRecorder on every click.
 */
package quaterix.growth;

import android.view.View;

class ShowAudioRecorderClickListener implements View.OnClickListener {

    final GrowthRecordActivity activity;

    ShowAudioRecorderClickListener(GrowthRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showAudioRecorder();
    }
}
