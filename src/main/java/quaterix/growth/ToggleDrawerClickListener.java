package quaterix.growth;

import android.view.View;

class ToggleDrawerClickListener implements View.OnClickListener {
    final ImageOpenActivity activity;

    ToggleDrawerClickListener(ImageOpenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Chooses closeDrawer or openDrawer by the result of isDrawerOpen, always with the same
        // drawerGravity.
        if (activity.drawerLayout.isDrawerOpen(activity.drawerGravity)) {
            activity.drawerLayout.closeDrawer(activity.drawerGravity);
        } else {
            activity.drawerLayout.openDrawer(activity.drawerGravity);
        }
    }
}
