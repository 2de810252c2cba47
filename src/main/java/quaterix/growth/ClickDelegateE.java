package quaterix.growth;

import android.view.View;

class ClickDelegateE implements View.OnClickListener {
    final GrowthRecordActivity activity;

    ClickDelegateE(GrowthRecordActivity activity) {
        this.activity = activity;
    }

    /**
     * Any click marks the record wormed, whichever view was tapped.
     */
    @Override
    public void onClick(View v) {
        activity.markWormed();
    }
}
