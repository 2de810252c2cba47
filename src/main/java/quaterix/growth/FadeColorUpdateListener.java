/*
 * Sets the owner's createFromPicturesButton text color to each frame's value, which is cast to
 * Integer, so the animator must produce packed color ints.
 */
package quaterix.growth;

import android.animation.ValueAnimator;

class FadeColorUpdateListener
  implements ValueAnimator.AnimatorUpdateListener
{
  final GuidePageFragment owner;

  FadeColorUpdateListener( GuidePageFragment owner )
  {
    this.owner = owner;
  }

  @Override
  public void onAnimationUpdate( ValueAnimator animator )
  {
    this.owner.createFromPicturesButton.setTextColor( ( ( Integer ) animator.getAnimatedValue() ).intValue() );
  }
}
