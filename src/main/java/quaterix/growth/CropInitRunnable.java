package quaterix.growth;

class CropInitRunnable
  implements Runnable
{
  final ImageCropActivity activity;

  CropInitRunnable( ImageCropActivity activity )
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    this.activity.cropRect.roundOut( activity.displayBounds );
    this.activity.hideCrop( false);
    this.activity.enterCropMode();
  }
}
