package quaterix.growth;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

class CaptureSessionCallback extends CameraCaptureSession.StateCallback {
  final Camera2Activity activity;

  CaptureSessionCallback(Camera2Activity paramCamera2Activity)
  {
    this.activity = paramCamera2Activity;
  }

  public void onConfigureFailed(CameraCaptureSession paramCameraCaptureSession)
  {
  }

  /**
   * The device may already be closed when configuration finishes; in that case the session is
   * ignored. Each new session resets zoom, regions and focus mode.
   */
  public void onConfigured(CameraCaptureSession paramCameraCaptureSession)
  {
    if (this.activity.mCameraDevice != null) {
      this.activity.mCaptureSession = paramCameraCaptureSession;
      this.activity.mZoomRatio = 1.0F;
      this.activity.afRegions = this.activity.defaultRegions;
      this.activity.aeRegions = this.activity.defaultRegions;
      this.activity.afMode = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
      this.activity.afTrigger = CaptureRequest.CONTROL_AF_TRIGGER_IDLE;
      this.activity.startPreview();
    }
  }
}
