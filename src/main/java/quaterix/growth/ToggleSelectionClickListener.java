package quaterix.growth;

import android.view.View;

class ToggleSelectionClickListener implements View.OnClickListener {
    final ImageOpenActivity activity;

    ToggleSelectionClickListener(ImageOpenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Chooses drawerLayout.e or drawerLayout.d by the result of drawerLayout.g, always with
        // the same drawerGravity.
        if (activity.drawerLayout.isDrawerOpen(activity.drawerGravity)) {
            activity.drawerLayout.closeDrawer(activity.drawerGravity);
        } else {
            activity.drawerLayout.openDrawer(activity.drawerGravity);
        }
    }
}
