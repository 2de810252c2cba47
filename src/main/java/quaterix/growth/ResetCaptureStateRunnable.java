/*
 * Restores default focus and exposure regions, continuous-picture focus and an idle trigger, then
 * restarts the preview. This matches CaptureSessionCallback's setup, except that zoom is left as
 * it is.
 */
package quaterix.growth;

import android.hardware.camera2.CaptureRequest;

class ResetCaptureStateRunnable implements Runnable {
  final Camera2Activity activity;

  ResetCaptureStateRunnable(Camera2Activity activity)
  {
    this.activity = activity;
  }

  public void run()
  {
    this.activity.afRegions = this.activity.defaultRegions;
    this.activity.aeRegions = this.activity.defaultRegions;
    this.activity.afMode = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
    this.activity.afTrigger = CaptureRequest.CONTROL_AF_TRIGGER_IDLE;
    this.activity.startPreview();
  }
}
