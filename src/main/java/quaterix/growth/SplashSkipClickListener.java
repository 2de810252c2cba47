package quaterix.growth;

import android.view.View;

/**
 * Runs enterAppTask at once, on the click's thread, instead of waiting.
 */
class SplashSkipClickListener implements View.OnClickListener {
    final SplashActivity activity;

    SplashSkipClickListener(SplashActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        this.activity.enterAppTask.run();
    }
}
