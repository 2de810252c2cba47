/*
 * Splash screen that wires an enter button to SplashSkipClickListener and receives splash ad
 * callbacks. enterAppTask runs once directly in onCreate, and again when the ad is dismissed or
 * fails, unless the activity is already finishing. onStop removes pending posts of that task, and
 * onDestroy stops a worker thread if one exists.
 */
package quaterix.growth;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

import com.baidu.mobads.SplashAdListener;

import quaterix.growth.succulent.R;

public class SplashActivity extends Activity implements SplashAdListener {
    private HandlerThread workerThread;
    private Handler workerHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        View root = findViewById(R.id.root);
        Drawable background = root.getBackground();
        if (background instanceof ColorDrawable) {
            int color = ((ColorDrawable) background).getColor();
        }
        findViewById(R.id.enter_app).setOnClickListener(new SplashSkipClickListener(this));
        // Created in onCreate, so it is bound to the main thread's looper; onStop uses it to drop
        // pending enterAppTask posts.
        workerHandler = new Handler();
        enterAppTask.run();
    }

    Runnable enterAppTask = new EnterAppRunnable(this);

    @Override
    public void onAdClick() {

    }

    @Override
    public void onAdDismissed() {
        System.out.println("onAdDismissed>" + isFinishing());
        if (!isFinishing()) {
            enterAppTask.run();
        }
    }

    @Override
    public void onAdFailed(String s) {
        System.out.println("onAdFailed>" + isFinishing());
        if (!isFinishing()) {
            enterAppTask.run();
        }
    }

    @Override
    public void onAdPresent() {
        System.out.println("onAdPresent>");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The worker thread is quit and joined only if it exists, and an interruption during
            // the join is ignored.
            if (workerThread != null) {
                workerThread.quitSafely();
                workerThread.join();
                workerThread = null;
                workerHandler = null;
            }
        } catch (InterruptedException e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        workerHandler.removeCallbacks(enterAppTask);
    }

}
