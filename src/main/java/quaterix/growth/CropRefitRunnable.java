/*
 * Refits the crop frame to the displayed image when run.
 */
package quaterix.growth;

class CropRefitRunnable
  implements Runnable
{
  final ImageCropActivity activity;

  CropRefitRunnable( ImageCropActivity activity )
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    // roundOut writes cropRect, rounded outward to whole pixels, into displayBounds before crop
    // mode is rebuilt.
    this.activity.cropRect.roundOut( activity.displayBounds );
    this.activity.hideCrop( false);
    this.activity.enterCropMode();
  }
}
