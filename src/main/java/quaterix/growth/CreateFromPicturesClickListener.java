package quaterix.growth;

import android.view.View;

/**
 * Forwards clicks on the third main button to the activity.
 */
class CreateFromPicturesClickListener implements View.OnClickListener
{
  final MainActivity activity;

  CreateFromPicturesClickListener(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  public void onClick(View paramView)
  {
    this.activity.pickImages();
  }
}
