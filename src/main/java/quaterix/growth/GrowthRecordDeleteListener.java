/*
 * Handles the delete action for the record in selectedHolder. It closes the popup and shows a
 * confirmation dialog whose message contains the record's date. Confirming deletes that record and
 * cancelling keeps it, and both clear selectedHolder.
 */
package quaterix.growth;

import android.content.DialogInterface;
import android.text.Html;
import android.view.View;

import quaterix.growth.succulent.R;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

class GrowthRecordDeleteListener implements View.OnClickListener {

    final GrowthRecordActivity activity;

    GrowthRecordDeleteListener(GrowthRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.popupWindow.dismiss();

        Calendar current = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(activity.selectedHolder.getRecord().getTime());
        // The pattern includes the year only when the record's year differs from the current year,
        // e.g. a record from last December viewed in January.
        int patternId = calendar.get(Calendar.YEAR) != current.get(Calendar.YEAR) ? R.string.growth_record_date_year : R.string.growth_record_date;
        SimpleDateFormat format = new SimpleDateFormat(activity.getResources().getString(patternId));
        new AlertDialogBuilder(activity, 1)
                .setMessage(Html.fromHtml(MessageFormat.format(activity.getResources().getString(R.string.growth_record_action_delete_message), format.format(activity.selectedHolder.getRecord().getTime()))))
                .setPositiveButton(Html.fromHtml(activity.getResources().getString(R.string.action_delete_confirm)), activity.getResources().getColor(R.color.action_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // selectedHolder is read before it is cleared on the next line; clearing
                        // it first would lose the record to delete.
                        activity.deleteRecord(activity.selectedHolder.getRecord());
                        activity.selectedHolder = null;
                    }
                }).setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.selectedHolder = null;
            }
        }).show();
    }
}
