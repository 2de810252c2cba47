/*
 * Opens the camera through the growth record activity when the bound view is clicked.
 */
package quaterix.growth;

import android.view.View;

class OpenCameraClickListener implements View.OnClickListener {
    final GrowthRecordActivity activity;

    OpenCameraClickListener(GrowthRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openCamera();
    }
}
