package quaterix.growth;

import android.content.Intent;

/**
 * Leaves the splash screen for the main screen.
 */
class EnterAppRunnable implements Runnable {
    final SplashActivity activity;

    EnterAppRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    /**
     * Starts MainActivity and finishes the splash, so back does not return to it.
     */
    @Override
    public void run() {
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }
}
