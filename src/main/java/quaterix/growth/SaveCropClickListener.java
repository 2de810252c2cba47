/*
 * Saves the crop: cancels a pending refit, hides the crop overlay, renders and shows the output
 * bitmap, then writes it as JPEG at quality 100 to the "output" extra's Uri, or else to the source
 * Uri. The activity finishes with the Uri, size and format, as RESULT_OK, or as RESULT_CANCELED
 * with no Uri when the write throws.
 */
package quaterix.growth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class SaveCropClickListener
  implements View.OnClickListener
{
  final ImageCropActivity activity;

  SaveCropClickListener( ImageCropActivity activity )
  {
    this.activity = activity;
  }

  @Override
  public void onClick( View view )
  {
    FileOutputStream outputStream = null;
    // Removed first so the refit can't run on the activity while it saves and finishes.
    activity.handler.removeCallbacks( activity.refitRunnable);
    activity.hideCrop( false);
    Intent intent = new Intent();
    Bitmap bitmap = activity.buildOutputBitmap();
    activity.setSourceBitmap( bitmap);
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream( 2048);
    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
    Uri outputUri = activity.getIntent().getParcelableExtra("output");
    if (outputUri == null)
      outputUri = activity.sourceUri;
    try
    {
      // The Uri's path is opened as a local file after any missing parent directories are created.
      File file = new File(outputUri.getPath());
      file.getParentFile().mkdirs();
      outputStream = new FileOutputStream( file);
      outputStream.write(byteStream.toByteArray());
      outputStream.close();
      intent.setData(outputUri);
    }
    catch (IOException e)
    {
      activity.showError(e);
      // A null Uri marks the failure and later selects RESULT_CANCELED.
      outputUri = null;
    }
    finally
    {
      if (outputStream != null)
      {
        try
        {
          outputStream.close();
        }
        catch (Exception e)
        {
        }
      }
    }
    intent.setData(outputUri);
    intent.putExtra("outputX", bitmap.getWidth());
    intent.putExtra("outputY", bitmap.getHeight());
    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
    activity.setResult(outputUri != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
    activity.finish();
  }
}
