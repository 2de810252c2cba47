package quaterix.growth;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Decodes a large photo off the UI thread, caches it, and shows it if the holder still wants that
 * path.
 */
class ScaledBitmapTask extends AsyncTask<String, Void, Bitmap> {

    final SucculentAdapter adapter;
    final int longerSide;
    final String path;
    final SucculentViewHolder holder;

    ScaledBitmapTask(SucculentAdapter adapter, int longerSide, String path, SucculentViewHolder holder) {
        this.adapter = adapter;
        this.longerSide = longerSide;
        this.path = path;
        this.holder = holder;
    }

    protected Bitmap decodeSampled(String... targetPath) {
        final String path = targetPath[0];
        Bitmap result = null;
        try {
            // 设置解码选项
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The adapter starts this only when longerSide exceeds 320, so the factor is at least
            // 1. Example: 1280 gives 4, about 320 px. The decoder rounds the factor down to a
            // power of two.
            options.inSampleSize = longerSide / 320;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            FileInputStream in = new FileInputStream(path);
            result = BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (IOException e) {
            // skip it
        }
        return result;
    }

    protected void onBitmapLoaded(Bitmap bitmap) {
        // A photo that could not be read is not cached, so a later bind tries it again.
        if (bitmap != null)
            adapter.bitmapCache.put(path, bitmap);
        // The holder may have been rebound to another path meanwhile. The tag check keeps the
        // result off the wrong card.
        if (path.equals(holder.photoView.getTag()))
            holder.photoView.setImageBitmap(bitmap);
    }

    @Override
    protected Bitmap doInBackground(String... target) {
        return decodeSampled(target);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        onBitmapLoaded(result);
    }
}
