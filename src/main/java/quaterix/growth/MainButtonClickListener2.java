package quaterix.growth;

import android.view.View;

/**
 * Forwards clicks on the second main button to the activity.
 */
class MainButtonClickListener2 implements View.OnClickListener
{
  final MainActivity activity;

  MainButtonClickListener2(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  public void onClick(View paramView)
  {
    this.activity.pickImage();
  }
}
