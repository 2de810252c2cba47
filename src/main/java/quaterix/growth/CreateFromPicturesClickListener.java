/*
 * Click handler that calls the main activity's pickImages.
 */
package quaterix.growth;

import android.view.View;

class CreateFromPicturesClickListener implements View.OnClickListener
{
  final MainActivity activity;

  CreateFromPicturesClickListener(MainActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View v)
  {
    this.activity.pickImages();
  }
}
