/*
 * Loads the device's image list off the main thread: doInBackground runs ImageQuery.query against
 * ImageQuery.CONTENT_URI with a filter on bucket names, and onPostExecute hands the resulting list
 * to the activity's groupByAlbum on the main thread.
 */
package quaterix.growth;

import android.os.AsyncTask;

import quaterix.growth.provider.ImageQuery;

import java.util.List;

class LoadImagesTask extends AsyncTask {
    final ImageOpenActivity activity;

    LoadImagesTask(ImageOpenActivity activity) {
        this.activity = activity;
    }

    protected List queryImages(Void... params) {
        // Exclude resource images
        return ImageQuery.query(activity.getContentResolver(), ImageQuery.CONTENT_URI, null, "bucket_display_name NOT REGEXP 'assets|drawable.*|layout.*|mipmap.*|raw'", null);
    }

    protected void onImagesLoaded(List images) {
        activity.groupByAlbum(images);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return queryImages((Void[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        onImagesLoaded((List) o);
    }
}
