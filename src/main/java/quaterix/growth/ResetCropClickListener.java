/*
 * Resets cropping to the original image on click.
 */
package quaterix.growth;

import android.view.View;

class ResetCropClickListener
  implements View.OnClickListener
{
  final ImageCropActivity activity;

  ResetCropClickListener( ImageCropActivity activity )
  {
    this.activity = activity;
  }

  @Override
  public void onClick( View view )
  {
    // A pending refit is dropped first, then the crop is hidden and the same sourceBitmap
    // reloaded.
    activity.handler.removeCallbacks( activity.refitRunnable);
    activity.hideCrop( false);
    activity.setSourceBitmap( activity.sourceBitmap);
  }
}
