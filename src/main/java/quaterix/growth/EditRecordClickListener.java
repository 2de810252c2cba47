/*
 * Closes the activity's popup, selects the record of selectedHolder, then clears selectedHolder;
 * the record has to be read before the clear.
 */
package quaterix.growth;

import android.view.View;

class EditRecordClickListener implements View.OnClickListener {

    final GrowthRecordActivity activity;

    EditRecordClickListener(GrowthRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.popupWindow.dismiss();
        activity.selectRecord(activity.selectedHolder.getRecord());
        activity.selectedHolder = null;
    }
}
