/*
 * Makes the crop overlay and the circular dial visible as the animation starts, so alpha changes
 * made during the animation show from its first frame.
 */
package quaterix.growth;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class CropShowStartListener extends AnimatorListenerAdapter
{
  final ImageCropActivity activity;

  CropShowStartListener( ImageCropActivity activity )
  {
    this.activity = activity;
  }

  @Override
  public void onAnimationStart( Animator animator )
  {
    this.activity.cropView.setVisibility( View.VISIBLE);
    this.activity.circularDial.setVisibility( View.VISIBLE);
  }
}
