package quaterix.growth;

import android.view.View;

/**
 * Runs enterAppTask at once, on the click's thread, instead of waiting.
 */
class SplashSkipClickListener implements View.OnClickListener {
    final SplashActivity activity;

    SplashSkipClickListener(SplashActivity paramSplashActivity)
    {
        this.activity = paramSplashActivity;
    }

    public void onClick(View paramView)
    {
        this.activity.enterAppTask.run();
    }
}
