package quaterix.growth;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the import dialog's confirm button enabled only while a name is entered.
 */
class ImportNameWatcher implements TextWatcher {
    final MainActivity activity;
    final ItemListDialog dialog;

    ImportNameWatcher(MainActivity activity, ItemListDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A name of only spaces keeps the positive button off.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!s.toString().trim().isEmpty());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
