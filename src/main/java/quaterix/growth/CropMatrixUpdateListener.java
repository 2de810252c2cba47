package quaterix.growth;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

class CropMatrixUpdateListener
  implements ValueAnimator.AnimatorUpdateListener
{
  final ImageCropActivity activity;

  CropMatrixUpdateListener( ImageCropActivity activity )
  {
    this.activity = activity;
  }

  @Override
  public void onAnimationUpdate( ValueAnimator animator )
  {
    float f1 = ( (Float) animator.getAnimatedValue( "translateX" ) ).floatValue();
    float f2 = ( (Float) animator.getAnimatedValue( "translateY" ) ).floatValue();
    float f3 = ( (Float) animator.getAnimatedValue( "scale" ) ).floatValue();
    float f4 = activity.savedCropBounds.centerX();
    float f5 = activity.savedCropBounds.centerY();
    Matrix matrix = new Matrix();
    matrix.postScale(f3, f3, f4, f5);
    matrix.postTranslate(f1, f2);
    RectF mappedBounds = new RectF(activity.savedCropBounds);
    matrix.mapRect(mappedBounds);
    Rect clipBounds = new Rect();
    mappedBounds.roundOut( clipBounds);
    matrix.preConcat(activity.savedMatrix);
    activity.imageView.setClipBounds(clipBounds);
    activity.imageView.setImageMatrix(matrix);
  }
}
