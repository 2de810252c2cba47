/*
 * Closes the crop screen on any click by finishing ImageCropActivity; the clicked view is ignored.
 */
package quaterix.growth;

import android.view.View;

class CropCancelClickListener
  implements View.OnClickListener
{
  final ImageCropActivity activity;

  CropCancelClickListener( ImageCropActivity activity )
  {
    this.activity = activity;
  }

  @Override
  public void onClick( View view )
  {
    activity.finish();
  }
}
