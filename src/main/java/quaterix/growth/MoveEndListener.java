/*
 * At the end of its animation, passes the button to the owner's flyToCreateButton, so that step
 * starts only after this movement finishes.
 */
package quaterix.growth;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.Button;

class MoveEndListener extends AnimatorListenerAdapter
{
  final Button button;
  final GuidePageFragment owner;

  MoveEndListener( GuidePageFragment owner, Button button )
  {
    this.owner = owner;
    this.button = button;
  }

  @Override
  public void onAnimationEnd( Animator animator )
  {
    this.owner.flyToCreateButton( this.button );
  }
}
