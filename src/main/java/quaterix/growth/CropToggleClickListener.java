package quaterix.growth;

import android.view.View;

class CropToggleClickListener
  implements View.OnClickListener
{
  final ImageCropActivity activity;

  CropToggleClickListener( ImageCropActivity activity )
  {
    this.activity = activity;
  }

  @Override
  public void onClick( View view )
  {
    if ( activity.cropView.getVisibility() != View.VISIBLE)
      activity.enterCropMode();
  }
}
