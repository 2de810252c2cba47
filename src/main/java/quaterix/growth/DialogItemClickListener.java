/*
 * Finds the clicked view's index in an ItemListDialog's button list and calls the listener at the
 * same index with the matching id, if that listener is set. It then dismisses the dialog; views
 * not in the list are ignored.
 */
package quaterix.growth;

import android.content.DialogInterface;
import android.view.View;

class DialogItemClickListener implements View.OnClickListener {
    final ItemListDialog dialog;

    DialogItemClickListener(ItemListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        int index = dialog.buttonViews.indexOf(v);
        if (index != -1) {
            DialogInterface.OnClickListener listener = dialog.buttonListeners.get(index);
            if (listener != null) {
                listener.onClick(dialog, dialog.buttonIds.get(index));
            }
            dialog.dismiss();
        }
    }
}
