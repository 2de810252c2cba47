package quaterix.growth;

import android.view.View;

class GrowthRecordSaveListener implements View.OnClickListener {

    final GrowthRecordActivity activity;

    GrowthRecordSaveListener(GrowthRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Any click calls markRepotted; the clicked view is ignored.
        activity.markRepotted();
    }
}
