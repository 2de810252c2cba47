/*
 * Divides drawBounds into thirds with two vertical and two horizontal lines, drawn in the camera
 * grid color and thickness; nothing is drawn until setDrawBounds gives it bounds.
 */
package quaterix.growth.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import quaterix.growth.succulent.R;

/**
 * View that draws a three-by-three grid of lines within its draw bounds.
 */
public class GridLines extends View {
    private RectF drawBounds;
    private Paint linePaint;

    public GridLines(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint = new Paint();

        linePaint.setStrokeWidth(getResources().getDimensionPixelSize(
                R.dimen.camera_grid_line_thickness));
        linePaint.setColor(getResources().getColor(R.color.camera_grid_line));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawBounds != null) {
            float segmentWidth = drawBounds.width() / 3;
            float segmentHeight = drawBounds.height() / 3;
            // Example: bounds from 0 to 900 wide give vertical lines at 300 and 600; each pass
            // draws one vertical and one horizontal line.
            for (int i = 1; i < 3; i++) {
                float x = i * segmentWidth;
                canvas.drawLine(drawBounds.left + x, drawBounds.top, drawBounds.left + x,
                        drawBounds.bottom, linePaint);
                float y = i * segmentHeight;
                canvas.drawLine(drawBounds.left, drawBounds.top + y, drawBounds.right,
                        drawBounds.top + y, linePaint);
            }
        }
    }

    public void setDrawBounds(RectF rectF) {
        // The rectangle is copied, so later changes to the caller's object do not move the grid.
        drawBounds = new RectF(rectF);
        this.invalidate();
    }
}
