package quaterix.growth;

import android.view.View;

class FinishClickListener2
  implements View.OnClickListener
{
  final ImageCropActivity activity;

  FinishClickListener2( ImageCropActivity activity )
  {
    this.activity = activity;
  }

  @Override
  public void onClick( View view )
  {
    activity.finish();
  }
}
