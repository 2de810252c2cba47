/*
 * Click handler that calls the activity's markRepotted on every click, whichever view was clicked.
 */
package quaterix.growth;

import android.view.View;

class MarkRepottedClickListener implements View.OnClickListener {

    final GrowthRecordActivity activity;

    MarkRepottedClickListener(GrowthRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.markRepotted();
    }
}
