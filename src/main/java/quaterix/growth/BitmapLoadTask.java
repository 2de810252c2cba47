/*
 * Decodes one photo file off the main thread for GrowthRecordAdapter and shows it in an ImageView.
 * doInBackground decodes the first path argument with a sample factor taken from maxSize.
 * onPostExecute then stores the result in the adapter's bitmapCache under the constructor's path
 * and shows it only if the view still wants that path.
 */
package quaterix.growth;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;

class BitmapLoadTask extends AsyncTask {
    final GrowthRecordAdapter adapter;
    final int maxSize;
    final String path;
    final ImageView target;

    BitmapLoadTask(GrowthRecordAdapter adapter, int maxSize, String path, ImageView target) {
        this.adapter = adapter;
        this.maxSize = maxSize;
        this.path = path;
        this.target = target;
    }

    protected Bitmap decodeBitmap(String... params) {
        Bitmap bitmap = null;
        String path = params[0];
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The sample factor is the integer quotient of the larger side by 320, e.g. 1000 / 320
            // = 3. BitmapFactory rounds such a factor down to a power of two, so 3 decodes at half
            // size.
            options.inSampleSize = this.maxSize / 320;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            FileInputStream stream = new FileInputStream(path);
            bitmap = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
        } catch (IOException e) {
        }
        // On a read failure this returns null, and displayBitmap then caches and shows null.
        return bitmap;
    }

    protected void displayBitmap(Bitmap bitmap) {
        this.adapter.bitmapCache.put(this.path, bitmap);
        // The adapter tags each view with the path it should show; a recycled view rebound to
        // another photo meanwhile keeps its new image.
        if (this.path.equals(this.target.getTag())) {
            this.target.setImageBitmap(bitmap);
        }
    }

    @Override
    protected Object doInBackground(Object[] paths) {
        return decodeBitmap((String[]) paths);
    }

    @Override
    protected void onPostExecute(Object bitmap) {
        displayBitmap((Bitmap) bitmap);
    }
}
