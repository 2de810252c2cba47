/*
 * Click handler that calls the main activity's pickImage.
 */
package quaterix.growth;

import android.view.View;

class CreateFromPictureClickListener implements View.OnClickListener
{
  final MainActivity activity;

  CreateFromPictureClickListener(MainActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View v)
  {
    this.activity.pickImage();
  }
}
