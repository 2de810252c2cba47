/*
 * Fades the crop overlay and the circular dial in step, giving both views the animator's current
 * Float value as alpha on every frame.
 */
package quaterix.growth;

import android.animation.ValueAnimator;

class CropFadeUpdateListener
  implements ValueAnimator.AnimatorUpdateListener
{
  final ImageCropActivity activity;

  CropFadeUpdateListener( ImageCropActivity activity )
  {
    this.activity = activity;
  }

  @Override
  public void onAnimationUpdate( ValueAnimator animator )
  {
    float alpha = ( ( Float )animator.getAnimatedValue() ).floatValue();
    this.activity.cropView.setAlpha( alpha );
    this.activity.circularDial.setAlpha( alpha );
  }
}
