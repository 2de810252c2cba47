/*
 * Dialog button handler that renames the succulent to the trimmed text of the given field; an
 * empty or all-space entry is ignored and the name stays the same.
 */
package quaterix.growth;

import android.content.DialogInterface;
import android.widget.EditText;

class RenameSucculentConfirmListener implements DialogInterface.OnClickListener {

    final GrowthRecordActivity activity;
    final EditText input;

    RenameSucculentConfirmListener(GrowthRecordActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = input.getText().toString().trim();
        if (!name.isEmpty()) {
            activity.renameSucculent(name);
        }
    }
}
