/*
 * On a click of the guide page's cancel button, pops the top entry of the activity's fragment back
 * stack.
 */
package quaterix.growth;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final GuidePageFragment fragment;

    CancelClickListener(GuidePageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.getActivity().getFragmentManager().popBackStack();
    }
}
