package quaterix.growth;

import android.view.View;

class ClickDelegateD implements View.OnClickListener {
    final GrowthRecordActivity activity;

    ClickDelegateD(GrowthRecordActivity activity) {
        this.activity = activity;
    }

    /**
     * Any click marks the record watered, whichever view was tapped.
     */
    @Override
    public void onClick(View v) {
        activity.markWatered();
    }
}
