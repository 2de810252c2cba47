/*
 * Toolbar navigation handler for the image viewer that pops the activity's fragment back stack,
 * undoing the last back-stack transaction.
 */
package quaterix.growth;

import android.view.View;

class NavigateBackClickListener implements View.OnClickListener {
    final ImageViewerFragment fragment;

    NavigateBackClickListener(ImageViewerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getActivity().getFragmentManager().popBackStack();
    }
}
