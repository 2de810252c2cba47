/*
 * Moves a button along a measured path: each frame turns the animated fraction into a distance
 * along the path, sets the button's translation to the point there and shrinks the button
 * linearly.
 */
package quaterix.growth;

import android.animation.ValueAnimator;
import android.graphics.PathMeasure;
import android.widget.Button;

class PathUpdateListener
  implements ValueAnimator.AnimatorUpdateListener
{
  final Button button;
  final PathMeasure pathMeasure;
  final GuidePageFragment owner;

  PathUpdateListener( GuidePageFragment owner, PathMeasure pathMeasure, Button button )
  {
    this.owner = owner;
    this.pathMeasure = pathMeasure;
    this.button = button;
  }

  @Override
  public void onAnimationUpdate( ValueAnimator animator )
  {
    float[] position = new float[ 2 ];
    this.pathMeasure.getPosTan(animator.getAnimatedFraction() * this.pathMeasure.getLength(), position,null);
    this.button.setTranslationX(position[0]);
    this.button.setTranslationY(position[1]);
    // A fraction of 0.5 gives scale 0.9; at the end the button is at 80% of its size.
    float scale = 1.0F - 0.2F * animator.getAnimatedFraction();
    this.button.setScaleX(scale);
    this.button.setScaleY(scale);
  }
}
