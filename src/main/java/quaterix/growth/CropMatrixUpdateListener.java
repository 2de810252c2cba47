/*
 * Animates the cropped image away from its saved state. Each frame builds a matrix from the named
 * translateX, translateY and scale values, scaling about the center of savedCropBounds and then
 * translating, and uses it to clip and place the image view.
 */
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
    float translateX = ( (Float) animator.getAnimatedValue( "translateX" ) ).floatValue();
    float translateY = ( (Float) animator.getAnimatedValue( "translateY" ) ).floatValue();
    float scale = ( (Float) animator.getAnimatedValue( "scale" ) ).floatValue();
    float centerX = activity.savedCropBounds.centerX();
    float centerY = activity.savedCropBounds.centerY();
    Matrix matrix = new Matrix();
    matrix.postScale(scale, scale, centerX, centerY);
    matrix.postTranslate(translateX, translateY);
    RectF mappedBounds = new RectF(activity.savedCropBounds);
    matrix.mapRect(mappedBounds);
    Rect clipBounds = new Rect();
    mappedBounds.roundOut( clipBounds);
    // Prepending runs savedMatrix on the image first, so the animated scale and move act on its
    // result. The clip rect above used the plain matrix on the crop bounds only.
    matrix.preConcat(activity.savedMatrix);
    activity.imageView.setClipBounds(clipBounds);
    activity.imageView.setImageMatrix(matrix);
  }
}
