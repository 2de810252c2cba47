/*
 * Dialog button handler that deletes the activity's current succulent on any click, whatever
 * button value it receives.
 */
package quaterix.growth;

import android.content.DialogInterface;

class DeleteSucculentConfirmListener implements DialogInterface.OnClickListener {

    final GrowthRecordActivity activity;

    DeleteSucculentConfirmListener(GrowthRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.deleteSucculent();
    }
}
