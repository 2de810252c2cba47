package quaterix.growth;

/**
 * Runnable wrapper so fetchVersionInfo can run on a background thread.
 */
class CheckUpdateRunnable implements Runnable {
    final AutoUpdateApplication application;

    CheckUpdateRunnable(AutoUpdateApplication application)
    {
        this.application = application;
    }

    public void run()
    {
        this.application.fetchVersionInfo();
    }
}
