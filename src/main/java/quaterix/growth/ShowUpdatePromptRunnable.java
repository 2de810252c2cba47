package quaterix.growth;

/**
 * Runs showBackStackFragment for the given activity when posted.
 */
class ShowUpdatePromptRunnable implements Runnable {
    final AutoUpdateApplication application;
    final MainActivity activity;

    ShowUpdatePromptRunnable(AutoUpdateApplication paramAutoUpdateApplication, MainActivity paramMainActivity)
    {
        this.application = paramAutoUpdateApplication;
        this.activity = paramMainActivity;
    }

    public void run()
    {
        this.application.showBackStackFragment(this.activity);
    }
}
