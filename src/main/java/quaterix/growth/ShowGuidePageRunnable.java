package quaterix.growth;

/**
 * Runs showBackStackFragment for the given activity when posted.
 */
class ShowGuidePageRunnable implements Runnable {
    final AutoUpdateApplication application;
    final MainActivity activity;

    ShowGuidePageRunnable(AutoUpdateApplication paramAutoUpdateApplication, MainActivity paramMainActivity)
    {
        this.application = paramAutoUpdateApplication;
        this.activity = paramMainActivity;
    }

    public void run()
    {
        this.application.showBackStackFragment(this.activity);
    }
}
