/*
 * Ends image selection on a click by calling finishWithSelection on ImageOpenActivity; which view
 * was clicked is not consulted.
 */
package quaterix.growth;

import android.view.View;

class FinishSelectionClickListener implements View.OnClickListener {
    final ImageOpenActivity activity;

    FinishSelectionClickListener(ImageOpenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Every click ends the activity through finishWithSelection.
        activity.finishWithSelection();
    }
}
