package quaterix.growth.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import quaterix.growth.provider.Image;

/**
 * Decodes an Image in the background, halving it until its longer side is at most maxSize.
 * Executed with the Image; the result is the Bitmap, or null when the file cannot be decoded.
 */
public class ImageLoadTask extends AsyncTask {
    private final int maxSize;
    private Image image;

    public ImageLoadTask(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * The image being loaded; null until the task has started.
     */
    public Image getImage() {
        return image;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        image = (Image) params[0];
        String path = Uri.parse(image.getUri()).getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the size first. For example 4000x3000 with maxSize 320 gives a sample size
        // of 16, decoding 250x187.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int size = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        while (size / options.inSampleSize > maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, options);
    }
}
