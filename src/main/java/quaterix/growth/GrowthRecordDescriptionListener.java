/*
 * Opens a dialog for editing a record's description, prefilled with the current text and titled
 * with the succulent's name. Confirming passes the trimmed text to updateDescription, and
 * cancelling only closes the dialog.
 */
package quaterix.growth;

import android.content.DialogInterface;
import android.text.Html;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import quaterix.growth.entity.GrowthRecord;
import quaterix.growth.succulent.R;

import java.text.MessageFormat;

class GrowthRecordDescriptionListener implements View.OnClickListener {

    final GrowthRecordActivity activity;

    GrowthRecordDescriptionListener(GrowthRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final EditText input = new EditText(activity);
        // Input is capped at 150 characters.
        input.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(150)
        });
        // With no selected row (-1) the dialog edits today's record; otherwise it edits the record
        // at the selected index. A null record leaves the field empty.
        GrowthRecord record = activity.selectedIndex == -1 ? activity.getTodayRecord(false) : (GrowthRecord) activity.records.get(activity.selectedIndex);
        if (record != null) {
            input.setText(record.getDescription());
        }
        new AlertDialogBuilder(activity).setCustomView(input)
                .setTitle(Html.fromHtml(MessageFormat.format(activity.getResources().getString(R.string.action_description_title), activity.succulent.getName())))
                .setPositiveButton(R.string.action_confirm, activity.getResources().getColor(R.color.action_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Surrounding whitespace is trimmed, so an all-space entry arrives as an
                        // empty string.
                        activity.updateDescription(input.getText().toString().trim());
                    }
                })
                .setNegativeButton(R.string.action_cancel, null)
                .show();
    }
}
