/*
 * Click handler that calls the activity's markFertilized on every click, whichever view was
 * clicked.
 */
package quaterix.growth;

import android.view.View;

class MarkFertilizedClickListener implements View.OnClickListener {

    final GrowthRecordActivity activity;

    MarkFertilizedClickListener(GrowthRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.markFertilized();
    }
}
