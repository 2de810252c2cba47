package quaterix.growth;

import android.view.View;

/**
 * Forwards clicks on the second main button to the activity.
 */
class CreateFromPictureClickListener implements View.OnClickListener
{
  final MainActivity activity;

  CreateFromPictureClickListener(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  public void onClick(View paramView)
  {
    this.activity.pickImage();
  }
}
