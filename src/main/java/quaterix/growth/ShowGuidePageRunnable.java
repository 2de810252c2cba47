/*
 * Holds the application and an activity so the call to showBackStackFragment can be deferred; both
 * stay referenced until the runnable is released.
 */
package quaterix.growth;

/**
 * Runs showBackStackFragment for the given activity when posted.
 */
class ShowGuidePageRunnable implements Runnable {
    final AutoUpdateApplication application;
    final MainActivity activity;

    ShowGuidePageRunnable(AutoUpdateApplication application, MainActivity activity)
    {
        this.application = application;
        this.activity = activity;
    }

    public void run()
    {
        this.application.showBackStackFragment(this.activity);
    }
}
