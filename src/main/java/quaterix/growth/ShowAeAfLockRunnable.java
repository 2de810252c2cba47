/*
 * Runs on the UI thread when focus settles while AE/AF is locked. It stops the focus ring's pulse
 * and shows the lock text.
 */
package quaterix.growth;

import android.view.View;

import quaterix.growth.succulent.R;

class ShowAeAfLockRunnable implements Runnable {
  final AutoFocusCallback callback;

  ShowAeAfLockRunnable(AutoFocusCallback callback)
  {
    this.callback = callback;
  }

  public void run()
  {
    this.callback.activity.mFocusRing.cancelPulse();
    this.callback.activity.mLockText.setText(R.string.camera_ae_af_lock);
    this.callback.activity.mLockText.setVisibility(View.VISIBLE);
  }
}
