/*
 * Decodes one full image file for a viewer page in the background: doInBackground reads the path
 * in params[0] and decodes it, and onPostExecute puts the bitmap into the ImageView at position in
 * the fragment's pageViews. ImagePagerAdapter starts one per instantiated page and stores it in
 * pageTasks so destroyItem can cancel it.
 */
package quaterix.growth;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.FileInputStream;
import java.io.IOException;

class DecodeImageTask extends AsyncTask {
    final ImagePagerAdapter adapter;
    final int position;

    DecodeImageTask(ImagePagerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    protected Bitmap decodeImage(String... params) {
        String path = params[0];
        Bitmap bitmap;
        try {
            FileInputStream stream = new FileInputStream(path);
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (IOException e) {
            // A failed open or read yields null, which clears the page's image instead of showing
            // an older bitmap.
            bitmap = null;
        }
        return bitmap;
    }

    protected void showBitmap(Bitmap bitmap) {
        adapter.fragment.pageViews[position].setImageBitmap(bitmap);
    }

    @Override
    protected Object doInBackground(Object[] paths) {
        return decodeImage((String[]) paths);
    }

    @Override
    protected void onPostExecute(Object bitmap) {
        showBitmap((Bitmap) bitmap);
    }
}
