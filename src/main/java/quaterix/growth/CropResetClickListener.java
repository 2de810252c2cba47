package quaterix.growth;

import android.view.View;

class CropResetClickListener
  implements View.OnClickListener
{
  final ImageCropActivity activity;

  CropResetClickListener( ImageCropActivity activity )
  {
    this.activity = activity;
  }

  @Override
  public void onClick( View view )
  {
    activity.handler.removeCallbacks(activity.cleanupRunnable);
    this.activity.rotateCropRect();
  }
}
