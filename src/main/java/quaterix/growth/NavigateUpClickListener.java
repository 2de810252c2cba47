package quaterix.growth;

import android.view.View;

class NavigateUpClickListener implements View.OnClickListener {
    final ImageOpenActivity activity;

    NavigateUpClickListener(ImageOpenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Every click ends the activity through finishWithSelection.
        activity.finishWithSelection();
    }
}
