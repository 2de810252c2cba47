/*
 * Clears the AE/AF lock flag, then hides the camera focus ring and makes it invisible.
 */
package quaterix.growth;

import android.view.View;

class HideFocusRunnable implements Runnable {
    final Camera2Activity activity;

    HideFocusRunnable(Camera2Activity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        this.activity.mAeAfLocked = false;
        this.activity.mFocusRing.hideRing();
        this.activity.mFocusRing.setVisibility(View.INVISIBLE);
    }
}
