/*
 * Shows the update dialog with the pending version code, name and notes, then resets them to -1
 * and null and clears and drops the held activity reference.
 */
package quaterix.growth;

class ShowUpdateDialogRunnable implements Runnable {
    final AutoUpdateApplication application;

    ShowUpdateDialogRunnable(AutoUpdateApplication application)
    {
        this.application = application;
    }

    public void run()
    {
        this.application.showUpdateDialog(this.application.pendingVersionCode, this.application.pendingVersionName, this.application.pendingWhatsNew);
        this.application.pendingVersionCode = -1;
        this.application.pendingVersionName = (this.application.pendingWhatsNew = null);
        this.application.activityRef.clear();
        this.application.activityRef = null;
    }
}
