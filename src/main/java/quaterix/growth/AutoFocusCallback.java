package quaterix.growth;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

/**
 * Completed results go through the same path as partial ones, so focus changes are seen at either
 * stage.
 */
class AutoFocusCallback extends CameraCaptureSession.CaptureCallback {
  final Camera2Activity activity;

  AutoFocusCallback(Camera2Activity activity)
  {
    this.activity = activity;
  }

  public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result)
  {
    onCaptureProgressed(session, request, result);
  }

  public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure)
  {
  }

  public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult result)
  {
    // Results without an auto-focus state (partial ones, for example) leave mState unchanged.
    if (result.get(CaptureResult.CONTROL_AF_STATE) == null) return;
    int afState = result.get(CaptureResult.CONTROL_AF_STATE);
    // Acts on a change of focus state, or on any result while a capture waits, so a state that
    // stays the same (a fixed-focus camera, or focus already settled) still lets it run.
    if (afState != this.activity.mState || this.activity.mPendingAction != null)
    {
      this.activity.mState = afState;
      // ignore the scanning states (active and passive scan)
      if ((afState != CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN) && (afState != CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN))
      {
        // in auto mode, react once the focus has settled
        if ((this.activity.afMode == CaptureRequest.CONTROL_AF_MODE_AUTO) && ((afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED) || (afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) || (afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED) || (afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED)))
        {
          // Cancels any pending reset, so a queued reset cannot hide the ring during the lock.
          this.activity.mFocusRing.removeCallbacks(this.activity.mResetFocusTask);
          if (this.activity.mAeAfLocked)
          {
            // The lock has settled, so the timeout is no longer needed. Views are updated on the
            // UI thread.
            this.activity.mBackgroundHandler.removeCallbacks(this.activity.mAutoFocusTimeoutTask);
            this.activity.afTrigger = CaptureRequest.CONTROL_AF_TRIGGER_CANCEL;
            this.activity.runOnUiThread(new ShowAeAfLockRunnable(this));
          }
          else
          {
            // Posting through the ring runs the reset on the UI thread.
            this.activity.mFocusRing.post(this.activity.mResetFocusTask);
          }
        }
        // A deferred action runs once, on the first non-scanning result, and is then cleared.
        if (this.activity.mPendingAction != null)
        {
          this.activity.mPendingAction.run();
          this.activity.mPendingAction = null;
        }
      }
    }
  }

  public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber)
  {
  }
}
