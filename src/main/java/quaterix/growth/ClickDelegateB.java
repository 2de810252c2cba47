package quaterix.growth;

import android.view.View;

class ClickDelegateB implements View.OnClickListener {
    final GrowthRecordActivity activity;

    ClickDelegateB(GrowthRecordActivity activity) {
        this.activity = activity;
    }

    /**
     * Any click opens the camera, whichever view was tapped.
     */
    @Override
    public void onClick(View v) {
        activity.openCamera();
    }
}
