/*
 * Marks the plant as watered through the growth record activity when the bound view is clicked.
 */
package quaterix.growth;

import android.view.View;

class MarkWateredClickListener implements View.OnClickListener {
    final GrowthRecordActivity activity;

    MarkWateredClickListener(GrowthRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.markWatered();
    }
}
