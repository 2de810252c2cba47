/*
 * Once a capture session is configured, stores it on the camera activity. It resets zoom to 1,
 * focus and exposure regions to defaults, and focus to continuous picture with an idle trigger,
 * then starts the preview.
 */
package quaterix.growth;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

class CaptureSessionCallback extends CameraCaptureSession.StateCallback {
  final Camera2Activity activity;

  CaptureSessionCallback(Camera2Activity activity)
  {
    this.activity = activity;
  }

  public void onConfigureFailed(CameraCaptureSession session)
  {
  }

  public void onConfigured(CameraCaptureSession session)
  {
    // A session that arrives after the camera device was cleared is ignored.
    if (this.activity.mCameraDevice != null) {
      this.activity.mCaptureSession = session;
      this.activity.mZoomRatio = 1.0F;
      this.activity.afRegions = this.activity.defaultRegions;
      this.activity.aeRegions = this.activity.defaultRegions;
      this.activity.afMode = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
      this.activity.afTrigger = CaptureRequest.CONTROL_AF_TRIGGER_IDLE;
      this.activity.startPreview();
    }
  }
}
