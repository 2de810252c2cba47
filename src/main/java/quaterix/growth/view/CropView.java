/*
 * Draws a crop frame for cropRect: an outline, optional lines that split it into thirds, and
 * L-shaped marks at the four corners. The outline and the corner marks are pushed outward by half
 * their own stroke width, so each stroke lies just outside cropRect instead of straddling its
 * edge. Nothing is drawn until setCropRect is called. setDrawGridLines does not invalidate, so a
 * change to it shows only at the next redraw.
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
 * Draws a grid used to crop images.
 */
public class CropView extends View {
    private RectF cropRect;
    private boolean drawGridLines;

    private Paint gridPaint = new Paint();
    private Paint gridLinePaint = new Paint();
    private Paint cornerPaint = new Paint();
    /**
     * Length in pixels of each arm of a corner mark.
     */
    private int cornerSize;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);

        gridPaint.setStrokeWidth(getResources().getDimensionPixelSize(
                R.dimen.image_crop_grid_line_thickness));
        gridPaint.setColor(getResources().getColor(R.color.image_crop_grid));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridLinePaint.setStrokeWidth(getResources().getDimensionPixelSize(
                R.dimen.image_crop_grid_line_thickness));
        gridLinePaint.setColor(getResources().getColor(R.color.image_crop_grid_line));
        cornerPaint.setStrokeWidth(getResources().getDimensionPixelSize(
                R.dimen.image_crop_grid_corner_thickness));
        cornerPaint.setColor(getResources().getColor(R.color.image_crop_grid_corner));
        cornerPaint.setStrokeCap(Paint.Cap.SQUARE);
        cornerSize = getResources().getDimensionPixelSize(R.dimen.image_crop_grid_corner_size);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropRect == null) {
            return;
        }

        // Example: with a stroke of 4 and cropRect.left at 100, the line is centered at 98 and
        // covers 96 to 100, meeting the crop area exactly.
        float rectOffset = gridPaint.getStrokeWidth() / 2;
        RectF gridRect = new RectF(cropRect.left - rectOffset, cropRect.top - rectOffset,
                cropRect.right + rectOffset, cropRect.bottom + rectOffset);
        canvas.drawRect(gridRect, gridPaint);

        if (drawGridLines) {
            // With a width of 300, the vertical lines fall at left + 100 and left + 200; each pass
            // of the loop draws one vertical and one horizontal line.
            float segmentWidth = cropRect.width() / 3;
            float segmentHeight = cropRect.height() / 3;
            for (int i = 1; i < 3; i++) {
                float x = i * segmentWidth;
                canvas.drawLine(cropRect.left + x, cropRect.top, cropRect.left + x, cropRect.bottom,
                        gridLinePaint);
                float y = i * segmentHeight;
                canvas.drawLine(cropRect.left, cropRect.top + y, cropRect.right, cropRect.top + y,
                        gridLinePaint);
            }
        }

        // The offset is recomputed from the corner stroke, so thicker corner marks also sit fully
        // outside cropRect.
        rectOffset = cornerPaint.getStrokeWidth() / 2;
        gridRect = new RectF(cropRect.left - rectOffset, cropRect.top - rectOffset,
                cropRect.right + rectOffset, cropRect.bottom + rectOffset);

        // Each corner gets two arms of cornerSize starting at the corner point, giving eight lines
        // in total; the square cap extends each end by half the stroke so the arms join without a
        // notch.
        canvas.drawLine(gridRect.left, gridRect.top, gridRect.left + cornerSize, gridRect.top,
                cornerPaint);
        canvas.drawLine(gridRect.left, gridRect.top, gridRect.left, gridRect.top + cornerSize,
                cornerPaint);
        canvas.drawLine(gridRect.right - cornerSize, gridRect.top, gridRect.right, gridRect.top,
                cornerPaint);
        canvas.drawLine(gridRect.right, gridRect.top, gridRect.right, gridRect.top + cornerSize,
                cornerPaint);
        canvas.drawLine(gridRect.right, gridRect.bottom - cornerSize, gridRect.right,
                gridRect.bottom, cornerPaint);
        canvas.drawLine(gridRect.right - cornerSize, gridRect.bottom, gridRect.right,
                gridRect.bottom, cornerPaint);
        canvas.drawLine(gridRect.left, gridRect.bottom - cornerSize, gridRect.left, gridRect.bottom,
                cornerPaint);
        canvas.drawLine(gridRect.left, gridRect.bottom, gridRect.left + cornerSize, gridRect.bottom,
                cornerPaint);
    }

    /**
     * The rectangle is copied, so later changes to the caller's object do not move the frame until
     * this is called again.
     */
    public void setCropRect(RectF cropRect) {
        this.cropRect = new RectF(cropRect);
        this.invalidate();
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }
}
