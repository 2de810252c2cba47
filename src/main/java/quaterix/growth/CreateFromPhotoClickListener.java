package quaterix.growth;

import android.view.View;

/**
 * Forwards clicks on the first main button to the activity.
 */
class CreateFromPhotoClickListener implements View.OnClickListener
{
  final MainActivity activity;

  CreateFromPhotoClickListener(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  public void onClick(View paramView)
  {
    this.activity.launchCamera();
  }
}
