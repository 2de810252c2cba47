/*
 * Once a hide animation ends, makes the crop overlay and the circular dial invisible; INVISIBLE
 * keeps their layout space, so nothing around them moves.
 */
package quaterix.growth;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class CropHideEndListener extends AnimatorListenerAdapter
{
  final ImageCropActivity activity;

  CropHideEndListener( ImageCropActivity activity )
  {
    this.activity = activity;
  }

  @Override
  public void onAnimationEnd( Animator animator )
  {
    this.activity.cropView.setVisibility( View.INVISIBLE );
    this.activity.circularDial.setVisibility( View.INVISIBLE );
  }
}
