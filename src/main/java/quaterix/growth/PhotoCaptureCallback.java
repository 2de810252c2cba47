/*
 * Still-capture callback that, on completion, moves to the UI thread, where
 * PhotoCaptureFinishedRunnable returns the image or restarts the preview.
 */
package quaterix.growth;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

class PhotoCaptureCallback extends CameraCaptureSession.CaptureCallback {
  final Camera2Activity activity;

  PhotoCaptureCallback(Camera2Activity activity)
  {
    this.activity = activity;
  }

  public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result)
  {
    this.activity.runOnUiThread(new PhotoCaptureFinishedRunnable(this));
  }

  public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure)
  {
    // A failed capture takes the same path with a null result, which onCaptureCompleted never
    // reads.
    onCaptureCompleted(session, request, null);
  }
}
