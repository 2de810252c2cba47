/*
 * When its animation ends, calls the owner's animateButtonToParent, so that step starts only after
 * this animation has finished.
 */
package quaterix.growth;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class FadeAnimatorListener extends AnimatorListenerAdapter
{
  final GuidePageFragment owner;

  FadeAnimatorListener( GuidePageFragment owner )
  {
    this.owner = owner;
  }

  @Override
  public void onAnimationEnd( Animator animator )
  {
    this.owner.animateButtonToParent();
  }
}
