/*
 * Rotates the crop rectangle on click.
 */
package quaterix.growth;

import android.view.View;

class RotateCropClickListener
  implements View.OnClickListener
{
  final ImageCropActivity activity;

  RotateCropClickListener( ImageCropActivity activity )
  {
    this.activity = activity;
  }

  @Override
  public void onClick( View view )
  {
    // A queued refitRunnable is cancelled first so it does not run after the rotation.
    activity.handler.removeCallbacks(activity.refitRunnable);
    this.activity.rotateCropRect();
  }
}
