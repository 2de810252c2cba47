/*
 * Enters crop mode on click, unless the crop view is already visible.
 */
package quaterix.growth;

import android.view.View;

class EnterCropClickListener
  implements View.OnClickListener
{
  final ImageCropActivity activity;

  EnterCropClickListener( ImageCropActivity activity )
  {
    this.activity = activity;
  }

  @Override
  public void onClick( View view )
  {
    // The visibility check keeps a click from re-entering crop mode while a crop is on screen.
    if ( activity.cropView.getVisibility() != View.VISIBLE)
      activity.enterCropMode();
  }
}
