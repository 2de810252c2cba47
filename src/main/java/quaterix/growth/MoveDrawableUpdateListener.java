/*
 * Drives one button transition from the animated progress. The owner fragment's view fades out,
 * the button background narrows to a centered square, and the button's drawable, sized by rect's
 * top, bottom and width, slides toward the horizontal center.
 */
package quaterix.growth;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.Button;

class MoveDrawableUpdateListener
  implements ValueAnimator.AnimatorUpdateListener
{
  final Button button;
  final Drawable drawable;
  final GuidePageFragment owner;
  final Rect rect;

  MoveDrawableUpdateListener( GuidePageFragment owner, Button button, Rect rect, Drawable drawable )
  {
    this.owner = owner;
    this.button = button;
    this.rect = rect;
    this.drawable = drawable;
  }

  @Override
  public void onAnimationUpdate( ValueAnimator animator )
  {
    float progress = ( ( Float ) animator.getAnimatedValue() ).floatValue();
    this.owner.getView().setAlpha( 1.0F - progress );
    int width = this.button.getWidth();
    int height = this.button.getHeight();
    // shrink the background horizontally towards a square
    int inset = ( int )( (width - height) / 2 * progress );
    // Example: width 300, height 100 and progress 1 give an inset of 100 and bounds 100..200, a
    // 100-wide square. Note that (width - height) / 2 is integer division done before scaling.
    this.button.getBackground().setBounds(inset, 0, width - inset, height);
    this.button.getBackground().invalidateSelf();
    int paddingLeft = this.button.getPaddingLeft();
    // move the drawable towards the horizontal center of the button
    int left = ( int )( progress * ( (width - this.rect.width()) / 2 - paddingLeft ) );
    this.drawable.setBounds(left, this.rect.top, left + this.rect.width(), this.rect.bottom);
    this.drawable.invalidateSelf();
  }
}
