/*
 * Applies each frame's animated value to the button's alpha; the value is cast to Float, so the
 * animator driving it must produce float values.
 */
package quaterix.growth;

import android.animation.ValueAnimator;
import android.widget.Button;

class ButtonFadeUpdateListener
  implements ValueAnimator.AnimatorUpdateListener
{
  final Button button;
  final GuidePageFragment owner;

  ButtonFadeUpdateListener( GuidePageFragment owner, Button button )
  {
    this.owner = owner;
    this.button = button;
  }

  @Override
  public void onAnimationUpdate( ValueAnimator animator )
  {
    this.button.setAlpha( ( ( Float )animator.getAnimatedValue() ).floatValue() );
  }
}
