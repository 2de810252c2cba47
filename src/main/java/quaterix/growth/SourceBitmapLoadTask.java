/*
 * Decodes an image file off the UI thread for ImageCropActivity. doInBackground hands the Uri
 * array to decodeBitmap, which may subsample a large image when the intent's scaleUpIfNeeded extra
 * is true. onPostExecute posts a non-null result to setSourceBitmap; a read failure goes to
 * showError on the UI thread and yields null.
 */
package quaterix.growth;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import java.io.FileInputStream;
import java.io.IOException;

class SourceBitmapLoadTask extends AsyncTask
{
  final ImageCropActivity activity;

  SourceBitmapLoadTask( ImageCropActivity activity )
  {
    this.activity = activity;
  }

  /**
   * Only the first Uri is used, read as a local file path.
   */
  protected Bitmap decodeBitmap(Uri... uris)
  {
    Bitmap bitmap = null;
    try
    {
      Uri uri = uris[0];
      FileInputStream inputStream = new FileInputStream(uri.getPath());
      if (this.activity.getIntent().getBooleanExtra("scaleUpIfNeeded", false))
      {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();
        int imageSize = Math.max(options.outWidth, options.outHeight);
        // The bounds pass consumed the stream, so the file is opened again for the pixel decode.
        inputStream = new FileInputStream(uri.getPath());
        DisplayMetrics metrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenSize = Math.max(metrics.widthPixels, metrics.heightPixels);
        // subsample images much larger than the screen
        if (imageSize > 2 * screenSize)
        {
          options.inJustDecodeBounds = false;
          // E.g. a 5000-pixel side on a 1920-pixel screen exceeds 3840 and gets sample size 5000 /
          // 1920 = 2.
          options.inSampleSize = (imageSize / screenSize);
          options.inDither = false;
          options.inPreferredConfig = Bitmap.Config.ARGB_8888;
          bitmap = BitmapFactory.decodeStream(inputStream, null, options);
          inputStream.close();
          return bitmap;
        }
      }
      // Reached without the extra, or when the image is at most twice the screen size: a full-size
      // decode.
      bitmap = BitmapFactory.decodeStream(inputStream);
      inputStream.close();
    }
    catch (IOException e)
    {
      this.activity.runOnUiThread(() -> this.activity.showError(e));
    }
    return bitmap;
  }

  protected void showBitmap( Bitmap bitmap )
  {
    // setSourceBitmap needs the views laid out: a posted task runs after the first layout
    if ( bitmap != null )
      this.activity.imageView.post(() -> this.activity.setSourceBitmap( bitmap ));
  }

  @Override
  protected Object doInBackground( Object[] params )
  {
    return decodeBitmap((Uri[]) params);
  }

  @Override
  protected void onPostExecute( Object result )
  {
    showBitmap( ( Bitmap )result );
  }
}
