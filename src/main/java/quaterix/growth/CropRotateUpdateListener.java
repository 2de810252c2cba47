package quaterix.growth;

import android.animation.ValueAnimator;
import android.graphics.Matrix;

class CropRotateUpdateListener
  implements ValueAnimator.AnimatorUpdateListener
{
  final ImageCropActivity activity;

  CropRotateUpdateListener( ImageCropActivity activity )
  {
    this.activity = activity;
  }

  @Override
  public void onAnimationUpdate( ValueAnimator animator )
  {
    float f1 = ((Float) animator.getAnimatedValue("translateX")).floatValue();
    float f2 = ((Float) animator.getAnimatedValue("translateY")).floatValue();
    float f3 = ((Float) animator.getAnimatedValue("scale")).floatValue();
    float f4 = ((Float) animator.getAnimatedValue("rotate")).floatValue();
    float f5 = activity.cropRect.centerX();
    float f6 = activity.cropRect.centerY();
    Matrix matrix = new Matrix();
    matrix.postTranslate(f1, f2);
    matrix.postScale(f3, f3, f5, f6);
    matrix.postRotate(f4, f5, f6);
    activity.imageView.setImageMatrix(matrix);
  }
}
