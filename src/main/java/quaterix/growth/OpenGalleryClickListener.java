/*
 * Opens the gallery through the growth record activity when the bound view is clicked.
 */
package quaterix.growth;

import android.view.View;

class OpenGalleryClickListener implements View.OnClickListener {
    final GrowthRecordActivity activity;

    OpenGalleryClickListener(GrowthRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openGallery();
    }
}
