package quaterix.growth;

import android.view.View;

class GrowthRecordBackListener implements View.OnClickListener {

    final GrowthRecordActivity activity;

    GrowthRecordBackListener(GrowthRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Any click calls markFertilized; the clicked view is ignored.
        activity.markFertilized();
    }
}
