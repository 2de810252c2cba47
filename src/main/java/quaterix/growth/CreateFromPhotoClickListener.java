/*
 * Click handler that calls the main activity's launchCamera.
 */
package quaterix.growth;

import android.view.View;

class CreateFromPhotoClickListener implements View.OnClickListener
{
  final MainActivity activity;

  CreateFromPhotoClickListener(MainActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View v)
  {
    this.activity.launchCamera();
  }
}
