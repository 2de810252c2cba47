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
    float f1 = ( ( Float ) animator.getAnimatedValue() ).floatValue();
    this.owner.getView().setAlpha( 1.0F - f1 );
    int i = this.button.getWidth();
    int j = this.button.getHeight();
    // shrink the background horizontally towards a square
    int k = ( int )( (i - j) / 2 * f1 );
    this.button.getBackground().setBounds(k, 0, i - k, j);
    this.button.getBackground().invalidateSelf();
    int f2 = this.button.getPaddingLeft();
    // move the drawable towards the horizontal center of the button
    int m = ( int )( f1 * ( (i - this.rect.width()) / 2 - f2 ) );
    this.drawable.setBounds(m, this.rect.top, m + this.rect.width(), this.rect.bottom);
    this.drawable.invalidateSelf();
  }
}
