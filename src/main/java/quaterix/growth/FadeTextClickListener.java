/*
 * When the guide page's create-from-pictures button is clicked, starts the fade of its text.
 */
package quaterix.growth;

import android.view.View;

class FadeTextClickListener implements View.OnClickListener {
    final GuidePageFragment fragment;

    FadeTextClickListener(GuidePageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.fadeTextColor();
    }
}
