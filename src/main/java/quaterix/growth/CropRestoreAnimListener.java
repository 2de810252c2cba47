/*
 * Locks touch while a restore animation runs. At its end, puts the source bitmap, the stored
 * imageMatrix and the displayBounds clip back on the image view and only then unlocks touch, so no
 * gesture acts on a half-restored view.
 */
package quaterix.growth;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class CropRestoreAnimListener extends AnimatorListenerAdapter
{
  final ImageCropActivity activity;

  CropRestoreAnimListener( ImageCropActivity activity )
  {
    this.activity = activity;
  }

  @Override
  public void onAnimationEnd( Animator animator )
  {
    this.activity.imageView.setImageBitmap( this.activity.sourceBitmap );
    this.activity.imageView.setImageMatrix( this.activity.imageMatrix );
    this.activity.imageView.setClipBounds( this.activity.displayBounds );
    this.activity.touchEnabled = true;
  }

  @Override
  public void onAnimationStart( Animator animator )
  {
    this.activity.touchEnabled = false;
  }
}
