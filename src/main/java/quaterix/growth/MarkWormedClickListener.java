/*
 * Marks the plant as wormed through the growth record activity when the bound view is clicked.
 */
package quaterix.growth;

import android.view.View;

class MarkWormedClickListener implements View.OnClickListener {
    final GrowthRecordActivity activity;

    MarkWormedClickListener(GrowthRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.markWormed();
    }
}
