/*
 * Keeps dialog buttons in step with a text field: after each text change, buttons 0 through 3 of
 * the ItemListDialog are enabled only when the text holds something besides whitespace.
 */
package quaterix.growth;

import android.text.Editable;
import android.text.TextWatcher;

class ButtonEnableTextWatcher implements TextWatcher {
    final MainActivity activity;
    final ItemListDialog dialog;

    ButtonEnableTextWatcher(MainActivity activity, ItemListDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The count of four is fixed, so getButton must return a button for each index from 0 to
        // 3.
        for (int i = 0; i < 4; i++) {
            // Text of only spaces counts as empty, since it is trimmed first.
            dialog.getButton(i).setEnabled(!s.toString().trim().isEmpty());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
