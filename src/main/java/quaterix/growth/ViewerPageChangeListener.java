/*
 * Keeps the viewer's toolbar subtitle at current/total while paging; position is zero-based, so
 * selecting position 2 of 7 files shows "3/7". Scroll callbacks do nothing.
 */
package quaterix.growth;

import android.support.v4.view.ViewPager;

class ViewerPageChangeListener implements ViewPager.OnPageChangeListener {
    final ImageViewerFragment fragment;

    ViewerPageChangeListener(ImageViewerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        fragment.toolbar.setSubtitle((position + 1) + "/" + fragment.fileNames.length);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
