/*
 * Draws a rotating scale of dots every 2 degrees around a center point, with larger dots and
 * signed labels every 10 degrees, plus a fixed triangular pointer outside the scale. Orientation 0
 * puts the center left of the right edge with the pointer on the right; any other value puts the
 * center above the bottom edge with the pointer below. The space the pointer takes, 14 stroke
 * widths, is the same amount computeInset adds to its result. setRadius and setOrientation do not
 * trigger a redraw, but setDegree and setDrawBounds do.
 */
package quaterix.growth.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import quaterix.growth.succulent.R;

/**
 * A dial that shows the degree of rotation of the image.
 */
public class CircularDial extends View {
    /**
     * Copy of the caller's rectangle; onDraw draws nothing while it is null.
     */
    private RectF drawBounds;
    private float radius;

    private Paint paint = new Paint();
    /**
     * Kept strictly between -360 and 360 by setDegree.
     */
    private int degree;
    private int orientation;

    public CircularDial(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setStrokeWidth(getResources().getDimensionPixelSize(
                R.dimen.image_crop_circular_dial_thickness));
        paint.setColor(getResources().getColor(R.color.image_crop_circular_dial));
        paint.setTextSize(getResources().getDimension(R.dimen.image_crop_circular_dial_text_size));
        paint.setAntiAlias(true);
    }

    /**
     * Returns the number of pixels the dial with the given arc angle should inset itself into
     * the bounds to draw.
     *
     * @param arcAngle The visible angle of the dial's shape.
     */
    public int computeInset(int arcAngle) {
        // Distance from the center to the chord joining the arc's ends, so radius - spanHeight is
        // how far the arc bulges past that chord.
        float spanHeight = radius * (float) Math.cos(Math.PI / 180 * arcAngle / 2);
        float strokeWidth = paint.getStrokeWidth();
        float arrowOffset = 4 * strokeWidth;
        float arrowWidth = 10 * strokeWidth;
        // Example: radius 100, arcAngle 60, stroke 2 gives spanHeight 86.6, and (int)(13.4 + 8 +
        // 20) returns 41.
        return (int) (radius - spanHeight + arrowOffset + arrowWidth);
    }

    public int getDegree() {
        return degree;
    }

    public RectF getDrawBounds() {
        return drawBounds;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawBounds == null) {
            return;
        }

        // A local copy is shrunk for the pointer, so the stored bounds stay intact and the clip
        // below still uses the full area.
        RectF drawBounds = new RectF(this.drawBounds);

        Paint.FontMetrics metrics = paint.getFontMetrics();

        float strokeWidth = paint.getStrokeWidth();
        float arrowOffset = 4 * strokeWidth;
        float arrowWidth = 10 * strokeWidth;

        Path arrow = new Path();
        float textBaseline;
        float textStart[] = new float[3];

        // Rotation center of the dial
        float cx;
        float cy;
        // Position of the dot drawn for each step before rotating
        float dotX;
        float dotY;
        // Orientation 0 is horizontal
        if (orientation == 0) {
            // Reserves room at the right edge for the pointer's offset and width; the dots are
            // drawn at the shrunk edge.
            drawBounds.right -= arrowOffset + arrowWidth;
            cx = drawBounds.right - radius;
            cy = drawBounds.centerY();
            dotX = drawBounds.right;
            dotY = cy;
            textBaseline = cy - metrics.descent + (metrics.bottom - metrics.top) / 2;
            // In this orientation every label, whatever its digit count, is right-aligned one
            // stroke width inside the dot line.
            textStart[0] = drawBounds.right - paint.getStrokeWidth();
            textStart[1] = drawBounds.right - paint.getStrokeWidth();
            textStart[2] = drawBounds.right - paint.getStrokeWidth();
            arrow.moveTo(drawBounds.right + arrowOffset, cy);
            arrow.lineTo(drawBounds.right + arrowOffset + arrowWidth, cy - 0.7f * arrowWidth);
            arrow.lineTo(drawBounds.right + arrowOffset + arrowWidth, cy + 0.7f * arrowWidth);
            arrow.close();
        } else {
            drawBounds.bottom -= arrowOffset + arrowWidth;
            cx = drawBounds.centerX();
            cy = drawBounds.bottom - radius;
            dotX = cx;
            dotY = drawBounds.bottom;
            textBaseline = drawBounds.bottom - paint.getStrokeWidth() - metrics.bottom;
            // Each extra digit moves the right end of the label half the width of "0" further
            // right, which keeps the digits roughly centered on cx.
            float textWidth = paint.measureText("0");
            textStart[0] = cx + textWidth / 2;
            textStart[1] = cx + textWidth;
            textStart[2] = cx + 3 * textWidth / 2;
            arrow.moveTo(cx, drawBounds.bottom + arrowOffset);
            arrow.lineTo(cx - 0.7f * arrowWidth, drawBounds.bottom + arrowOffset + arrowWidth);
            arrow.lineTo(cx + 0.7f * arrowWidth, drawBounds.bottom + arrowOffset + arrowWidth);
            arrow.close();
        }

        canvas.save();
        canvas.clipRect(this.drawBounds);
        // The whole scale is first turned by the current degree, and each step turns it 2 more;
        // 180 steps cover the full circle.
        canvas.rotate(degree, cx, cy);
        for (int degree = 0; degree < 360; degree += 2) {
            float dotRadius = strokeWidth;
            if (degree % 10 == 0) {
                dotRadius *= 2;
                int textVal = degree;
                // Marks past 180 are shown as negative angles, so 190 becomes -170 and 350 becomes
                // -10, while 180 stays 180.
                if (textVal > 180) {
                    textVal -= 360;
                }

                float textWidth = paint.measureText(String.valueOf(textVal));

                // The digit count ignores the minus sign: -170 uses textStart[2], and textLeft
                // subtracts the width of "-170", so the sign extends to the left.
                float digits = (float) String.valueOf(Math.abs(textVal)).length();
                float textOffset = textStart[(int) digits - 1];
                float textLeft = textOffset - textWidth;
                canvas.drawText(String.valueOf(textVal), textLeft, textBaseline, paint);
            }
            canvas.drawCircle(dotX, dotY, dotRadius, paint);
            canvas.rotate(2, cx, cy);
        }
        // Restoring before the pointer is drawn leaves it unrotated and unclipped, so it stays
        // fixed while the scale turns under it.
        canvas.restore();

        canvas.drawPath(arrow, paint);
    }

    public void setDegree(int degree) {
        // Java's remainder keeps the sign: 370 becomes 10 and -370 becomes -10.
        this.degree = degree % 360;
        this.invalidate();
    }

    public void setDrawBounds(RectF bounds) {
        drawBounds = new RectF(bounds);
        this.invalidate();
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
