/*
 * Clears the record selection with selectRecord(null) whenever the list reports a scroll, in any
 * direction.
 */
package quaterix.growth;

import android.support.v7.widget.RecyclerView;

class GrowthRecordScrollListener extends RecyclerView.OnScrollListener {

    final GrowthRecordActivity activity;

    GrowthRecordScrollListener(GrowthRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        activity.selectRecord(null);
    }
}
