/*
 * Full-screen image viewer: a ViewPager over the files named in fileNames under the directory
 * path, opening at startIndex, with a toolbar subtitle of the form current/total. setArguments has
 * to run before onStart, which reads fileNames and startIndex; it also resizes pageViews and
 * pageTasks, the per-page view and decode-task arrays filled by ImagePagerAdapter. onAttach saves
 * the status bar color and turns it black, and onDestroyView puts the saved color back.
 */
package quaterix.growth;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toolbar;

import quaterix.growth.succulent.R;

public class ImageViewerFragment extends Fragment {

    private ViewPager viewPager;
    Toolbar toolbar;

    String path;
    String[] fileNames;
    private int startIndex;

    /**
     * Length 1 until setArguments sizes both arrays to fileNames.length; indices match pager
     * positions.
     */
    ImageView[] pageViews = new ImageView[1];
    AsyncTask[] pageTasks = new AsyncTask[1];
    private int statusBarColor;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Window status bar colors need API level 21 or later.
        statusBarColor = activity.getWindow().getStatusBarColor();
        activity.getWindow().setStatusBarColor(Color.BLACK);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image_viewer, container, false);

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new NavigateBackClickListener(this));

        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.image_viewer_page_margin));
        viewPager.setOnPageChangeListener(new ViewerPageChangeListener(this));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().getWindow().setStatusBarColor(statusBarColor);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // startIndex is zero-based and shown one-based: index 0 of 5 files gives "1/5".
        toolbar.setSubtitle((startIndex + 1) + "/" + fileNames.length);
        // A fresh adapter is set on every start, which rebuilds the pages from the current
        // arguments.
        viewPager.setAdapter(new ImagePagerAdapter(this));
        viewPager.setCurrentItem(startIndex);
    }

    @Override
    public void setArguments(Bundle args) {
        // Kept by the fragment as well, so a recreated viewer gets them back.
        super.setArguments(args);
        // ViewPager has the old adapter destroy its pages when the adapter is replaced, so this
        // runs while pageViews and pageTasks still match the old file list.
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
        // A missing "index" key reads as 0, the getInt default.
        path = args.getString("path");
        fileNames = args.getStringArray("filenames");
        startIndex = args.getInt("index");
        // Views and tasks are kept for positions both lists share: growing from 3 to 5 keeps 0–2
        // and leaves 3–4 empty, shrinking drops the tail, and an equal length keeps both arrays
        // unchanged.
        if (pageViews.length != fileNames.length) {
            ImageView[] newPageViews = new ImageView[fileNames.length];
            AsyncTask[] newPageTasks = new AsyncTask[newPageViews.length];
            for (int i = 0; i < pageViews.length && i < newPageViews.length; i++) {
                newPageViews[i] = pageViews[i];
                newPageTasks[i] = pageTasks[i];
            }
            pageViews = newPageViews;
            pageTasks = newPageTasks;
        }
    }
}
