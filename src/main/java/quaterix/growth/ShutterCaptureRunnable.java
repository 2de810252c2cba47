package quaterix.growth;

class ShutterCaptureRunnable implements Runnable {

    final Camera2Activity activity;

    ShutterCaptureRunnable(Camera2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The animation and shutter sound are posted to the UI thread, and captureStillPicture does not
        // wait for them.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.mCaptureOverlay.flash();
                // 播放音效
                activity.mSoundPool.play(1, 0.6f, 0.6f, 0, 0, 1f);
            }
        });
        activity.captureStillPicture();
    }
}
