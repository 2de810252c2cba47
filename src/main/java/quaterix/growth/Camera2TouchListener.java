/*
 * Turns touches on the camera preview into focus requests. A press records its time and hides the
 * mode options. A release asks the activity to focus at the touch point, marking it as a long
 * press when it was held for at least the system long-press timeout.
 */
package quaterix.growth;

import android.hardware.camera2.CameraCharacteristics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

class Camera2TouchListener implements View.OnTouchListener {

    final Camera2Activity activity;
    /**
     * Time of the current press in milliseconds, or -1 when no press is in progress.
     */
    long lastDownTime;

    Camera2TouchListener(Camera2Activity activity) {
        this.activity = activity;
        this.lastDownTime = -1;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastDownTime = System.currentTimeMillis();
                activity.mCameraController.hideModeOptions();
                return true;
            case MotionEvent.ACTION_UP:
                // 前置摄像头不进行对焦
                if (activity.mCaptureSession != null && activity.characteristics.get(CameraCharacteristics.LENS_FACING) != CameraCharacteristics.LENS_FACING_FRONT) {
                    Integer afRegionsCount = activity.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
                    Integer aeRegionsCount = activity.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
                    // Focus is requested only when the camera supports at least one AF or AE
                    // metering region.
                    if (afRegionsCount != null && afRegionsCount > 0 || aeRegionsCount != null && aeRegionsCount > 0) {
                        activity.focusAt((int) event.getX(), (int) event.getY(),
                                lastDownTime > 0 && System.currentTimeMillis() - lastDownTime >= ViewConfiguration.getLongPressTimeout());
                    }
                }

            // ACTION_UP falls through to here, so every release also clears the press time.
            case MotionEvent.ACTION_CANCEL:
                lastDownTime = -1;
        }
        return true;
    }

}
