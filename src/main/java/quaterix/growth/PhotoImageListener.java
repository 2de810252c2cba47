/*
 * Passes the newest image from the reader to the camera activity's saveImage. acquireLatestImage
 * returns null when no new image is queued.
 */
package quaterix.growth;

import android.media.ImageReader;

class PhotoImageListener implements ImageReader.OnImageAvailableListener {
    final Camera2Activity activity;

    PhotoImageListener(Camera2Activity activity)
    {
        this.activity = activity;
    }

    public void onImageAvailable(ImageReader reader)
    {
        this.activity.saveImage(reader.acquireLatestImage());
    }
}
