/*
 * When the fade ends, removes the button from its parent ViewGroup and then calls the owning
 * GuidePageFragment's openCreateDrawer, so the drawer opens only after the button is gone.
 */
package quaterix.growth;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;
import android.widget.Button;

class ButtonFadeEndListener extends AnimatorListenerAdapter
{
  final Button button;
  final GuidePageFragment owner;

  ButtonFadeEndListener( GuidePageFragment owner, Button button )
  {
    this.owner = owner;
    this.button = button;
  }

  @Override
  public void onAnimationEnd( Animator animator )
  {
    ( ( ViewGroup )button.getParent() ).removeView( this.button );
    this.owner.openCreateDrawer();
  }
}
