package quaterix.growth;

import android.media.ImageReader;

/**
 * Passes the newest frame to saveImage. acquireLatestImage may return null when no new image is
 * ready.
 */
class PhotoImageListener implements ImageReader.OnImageAvailableListener {
    final Camera2Activity activity;

    PhotoImageListener(Camera2Activity paramCamera2Activity)
    {
        this.activity = paramCamera2Activity;
    }

    public void onImageAvailable(ImageReader paramImageReader)
    {
        this.activity.saveImage(paramImageReader.acquireLatestImage());
    }
}
