/*
 * Finishes the growth record activity when the view this listener is attached to is clicked.
 */
package quaterix.growth;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final GrowthRecordActivity activity;

    FinishClickListener(GrowthRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
