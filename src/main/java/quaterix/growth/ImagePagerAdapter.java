/*
 * ViewPager adapter whose pages are ImageViews kept in the fragment's pageViews, one per entry of
 * fileNames. instantiateItem reuses or creates the page's view, adds it and starts a
 * DecodeImageTask on path plus file name, stored in pageTasks; destroyItem clears the bitmap,
 * cancels that task and removes the view. The view is its own page key, which isViewFromObject
 * checks by identity.
 */
package quaterix.growth;

import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

class ImagePagerAdapter extends PagerAdapter {
    final ImageViewerFragment fragment;

    ImagePagerAdapter(ImageViewerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return fragment.fileNames.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = fragment.pageViews[position];
        if (view == null) {
            view = new ImageView(container.getContext());
            fragment.pageViews[position] = view;
        }
        container.addView(view);
        AsyncTask task = new DecodeImageTask(this, position);
        fragment.pageTasks[position] = task;
        // The two strings are joined directly, so path must already end with a separator, as in
        // "dir/" + "a.jpg".
        task.execute(new String[]{fragment.path + fragment.fileNames[position]});
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ImageView view = fragment.pageViews[position];
        // Dropping the bitmap lets the decoded image be freed while the view itself stays cached
        // in pageViews.
        view.setImageBitmap(null);
        // A task cancelled before it finishes does not reach onPostExecute under AsyncTask rules,
        // so it cannot set a bitmap on a removed page.
        fragment.pageTasks[position].cancel(true);
        container.removeView(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
