/*
 * Blocks touch input on the crop activity while an animation runs: touchEnabled is cleared at
 * start and set again at end, which also fires after a cancel.
 */
package quaterix.growth;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class CropAnimStateListener extends AnimatorListenerAdapter
{
  final ImageCropActivity activity;

  CropAnimStateListener( ImageCropActivity activity )
  {
    this.activity = activity;
  }

  @Override
  public void onAnimationEnd( Animator animator )
  {
    this.activity.touchEnabled = true;
  }

  @Override
  public void onAnimationStart( Animator animator )
  {
    this.activity.touchEnabled = false;
  }
}
