package quaterix.growth;

class ViewerPageChangeListener implements android.support.v4.view.cx {
    final ImageViewerFragment fragment;

    ViewerPageChangeListener(ImageViewerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(int position) {
        // Same 1-based "n/total" format as onStart, e.g. position 0 of 4 files shows "1/4".
        fragment.toolbar.setSubtitle((position + 1) + "/" + fragment.fileNames.length);
    }

    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void b(int state) {
    }
}
