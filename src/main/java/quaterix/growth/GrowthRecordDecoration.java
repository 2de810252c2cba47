/*
 * Dims the record list outside the selected row by painting translucent black over the areas above
 * and below that row's view, after the items are drawn.
 */
package quaterix.growth;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class GrowthRecordDecoration extends RecyclerView.ItemDecoration {

    final GrowthRecordActivity activity;

    GrowthRecordDecoration(GrowthRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        View view = activity.recyclerView.getLayoutManager().findViewByPosition(activity.selectedIndex);
        // When the selected position has no laid-out view, such as a row scrolled off screen,
        // nothing is dimmed.
        if (view != null) {
            Paint paint = new Paint();
            paint.setColor(0x33000000);
            int w = activity.recyclerView.getWidth();
            int h = activity.recyclerView.getHeight();
            canvas.drawRect(new Rect(0, 0, w, view.getTop()), paint);
            canvas.drawRect(new Rect(0, view.getBottom(), w, h), paint);
        }
    }
}
