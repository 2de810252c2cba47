/*
 * Animates rotation of the image: each frame reads the named translateX, translateY, scale and
 * rotate values and builds a fresh matrix, so these values alone set the whole placement of the
 * image.
 */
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
    float translateX = ((Float) animator.getAnimatedValue("translateX")).floatValue();
    float translateY = ((Float) animator.getAnimatedValue("translateY")).floatValue();
    float scale = ((Float) animator.getAnimatedValue("scale")).floatValue();
    float rotate = ((Float) animator.getAnimatedValue("rotate")).floatValue();
    float centerX = activity.cropRect.centerX();
    float centerY = activity.cropRect.centerY();
    Matrix matrix = new Matrix();
    // Post calls apply in order: translate first, then scale and rotate about the crop center. For
    // example, rotating 90 about (50, 50) sends point (100, 50) to (50, 100).
    matrix.postTranslate(translateX, translateY);
    matrix.postScale(scale, scale, centerX, centerY);
    matrix.postRotate(rotate, centerX, centerY);
    activity.imageView.setImageMatrix(matrix);
  }
}
