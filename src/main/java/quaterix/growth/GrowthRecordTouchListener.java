/*
 * Clears the record selection when a new touch starts on a row other than the selected one,
 * without consuming any touch.
 */
package quaterix.growth;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

class GrowthRecordTouchListener implements RecyclerView.OnItemTouchListener {

    final GrowthRecordActivity activity;

    GrowthRecordTouchListener(GrowthRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Only the initial press is checked, and only while a row is selected.
        if (activity.selectedIndex != -1 && e.getAction() == MotionEvent.ACTION_DOWN) {
            View childView = activity.recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (activity.recyclerView.getChildAdapterPosition(childView) != activity.selectedIndex)
                activity.selectRecord(null);
        }
        // Returning false lets the list and its rows handle the touch as usual, including taps on
        // the selected row.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
