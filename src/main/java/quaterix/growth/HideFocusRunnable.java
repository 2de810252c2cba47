package quaterix.growth;

class HideFocusRunnable implements Runnable {
    final Camera2Activity activity;

    HideFocusRunnable(Camera2Activity paramCamera2Activity)
    {
        this.activity = paramCamera2Activity;
    }

    /**
     * Clears the lock flag and hides the focus ring.
     */
    public void run()
    {
        this.activity.aeAfLocked = false;
        this.activity.focusRing.resetIndicator();
        this.activity.focusRing.setVisibility(4);
    }
}
