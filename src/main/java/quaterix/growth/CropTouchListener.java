/*
 * Turns touches on the crop screen into a gesture chosen at ACTION_DOWN and stored as bits in the
 * activity's dragMode: turning the circular dial, moving the whole crop rectangle, or dragging one
 * or two of its edges. Moves are measured from the down point against the lastDrawRect snapshot,
 * clamped to displayBounds and passed to the crop view. Releasing after a rectangle drag schedules
 * refitRunnable.
 */
package quaterix.growth;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

class CropTouchListener
  implements View.OnTouchListener
{
  final ImageCropActivity activity;

  CropTouchListener( ImageCropActivity activity )
  {
    this.activity = activity;
  }

  @Override
  public boolean onTouch( View view, MotionEvent event )
  {
    float x = event.getX();
    float y = event.getY();
    switch ( event.getActionMasked())
    {
    case MotionEvent.ACTION_DOWN:
      // A new gesture starts only when none is active; removing the pending refit keeps it from
      // shifting the rectangle under the finger.
      if ( activity.dragMode == 0)
      {
        activity.handler.removeCallbacks( activity.refitRunnable);
        activity.touchPoint = new PointF( x, y);
        if ( activity.circularDial.getVisibility() == View.VISIBLE)
        {
          RectF dialBounds = new RectF( activity.circularDial.getDrawBounds());
          dialBounds.bottom += (float)(2 * activity.cropMargin);
          if (dialBounds.contains(x, y))
          {
            activity.dragMode |= 0x20;
            activity.dragStartRotation = activity.rotation;
          }
        }
        RectF touchBounds = new RectF( activity.cropRect);
        // A negative inset grows the rectangle by cropMargin on every side, so touches slightly
        // outside it still count.
        touchBounds.inset((float)(-activity.cropMargin), (float)(-activity.cropMargin));
        if (touchBounds.contains(x, y))
        {
          // flags: 1 left, 2 top, 4 right, 8 bottom edge, 16 whole rect (32, set above, is the dial)
          if ((x <= touchBounds.left + (float)(2 * activity.cropMargin)) && (x - touchBounds.left < touchBounds.right - x))
          {
            // With cropMargin 20 and a rect spanning 100..300, the touch bounds are 80..320. A
            // touch at x 110 picks the left edge (110 <= 120 and nearer left), and x 290 picks the
            // right edge (290 >= 280).
            activity.dragMode |= 0x1;
          }
          else if (x >= touchBounds.right - (float)(2 * activity.cropMargin))
          {
            activity.dragMode |= 0x4;
          }
          if ((y <= touchBounds.top + (float)(2 * activity.cropMargin)) && (y - touchBounds.top < touchBounds.bottom - y))
          {
            activity.dragMode |= 0x2;
          }
          else if (y >= touchBounds.bottom - (float)(2 * activity.cropMargin))
          {
            activity.dragMode |= 0x8;
          } else {
        	  // The whole rect moves only when nothing else matched: neither the dial nor a left
        	  // or right edge.
        	  if (activity.dragMode == 0)
              {
                activity.dragMode |= 0x10;
              }  
          }
        
          // Snapshot of the rect at touch down; every move is applied to this snapshot, not to the
          // previous frame.
          activity.lastDrawRect = new RectF( activity.cropRect);
        }
      }
      break;
    case MotionEvent.ACTION_MOVE:
    {
      if ( activity.dragMode == 0)
      {
        break;
      }
      float dx = x -  activity.touchPoint.x;
      float dy = y -  activity.touchPoint.y;
      if ( activity.dragMode > 32)
      {
        if ((dx == 0.0F) && (dy == 0.0F))
        {
          break  ;
        }
        // the first movement decides between rotating with the dial and resizing the rect
        if ((dy > 0.0F) || (dy > -Math.abs(dx)))
        {
          // The test dy > 0 or dy > -|dx| means the movement is not mostly upward. So dx 10, dy -5
          // rotates, while dx 5, dy -10 clears the dial bit and resizes.
          activity.dragMode = 32;
        }
        else
        {
          activity.dragMode &= 0xFFFFFFDF;
        }
      }
      if ( activity.dragMode == 32)
      {
        // A drag across the dial's width less 2 * cropMargin turns 90 degrees from the start
        // angle, clamped to -45..45. With width 440, margin 20 and dx 100, that adds 22 degrees.
        int degree = Math.max(-45, Math.min(45, 
          (int)(90.0F * (dx / ( activity.circularDial.getDrawBounds().width() - 2 *  activity.cropMargin))) +  activity.dragStartRotation));
        if ( activity.circularDial.getDegree() != degree)
        {
           activity.circularDial.setDegree(degree);
           activity.rotateImage(degree);
        }
        break  ;
      }
      if ( activity.circularDial.getVisibility() == View.VISIBLE)
      {
         activity.circularDial.setVisibility(View.INVISIBLE);
      }
      if ( activity.dragMode == 16)
      {
        // The shift is clamped so the snapshot stays inside displayBounds: lastDrawRect.left 30,
        // display left 0 and dx -50 give an offset of -30.
        float offsetX = Math.max( activity.displayBounds.left -  activity.lastDrawRect.left, Math.min( activity.displayBounds.right -  activity.lastDrawRect.right, dx));
        float offsetY = Math.max( activity.displayBounds.top -  activity.lastDrawRect.top, Math.min( activity.displayBounds.bottom -  activity.lastDrawRect.bottom, dy));
        activity.cropRect= new RectF( activity.lastDrawRect);
         activity.cropRect.offset(offsetX, offsetY);
      }
      else
      {
        if (( activity.dragMode & 0x1) != 0)
        {
          // Each edge stays within displayBounds and at least 2 * cropMargin from the opposite
          // edge.
          activity.cropRect.left = Math.max( activity.displayBounds.left, Math.min( activity.cropRect.right - (float)(2 *  activity.cropMargin),  activity.lastDrawRect.left + dx));
        }
        if (( activity.dragMode & 0x4) != 0)
        {
          activity.cropRect.right = Math.max( activity.cropRect.left + (float)(2 *  activity.cropMargin), Math.min( activity.displayBounds.right, dx +  activity.lastDrawRect.right));
        }
        if (( activity.dragMode & 0x2) != 0)
        {
          activity.cropRect.top = Math.max( activity.displayBounds.top, Math.min( activity.cropRect.bottom - (float)(2 *  activity.cropMargin),  activity.lastDrawRect.top + dy));
        }
        if (( activity.dragMode & 0x8) != 0)
        {
          activity.cropRect.bottom = Math.max( activity.cropRect.top + (float)(2 *  activity.cropMargin), Math.min( activity.displayBounds.bottom, dy +  activity.lastDrawRect.bottom));
        }
      }
       activity.cropView.setCropRect( activity.cropRect);
      break;
    }
    case MotionEvent.ACTION_UP:
    {
      if ( activity.dragMode != 0)
      {
        // A dial-only rotation schedules no refit; other drags refit after 1000 ms.
        if ( activity.dragMode != 32)
        {
        
           activity.handler.postDelayed( activity.refitRunnable, 1000L);
        }
         activity.dragMode = 0;
         activity.touchPoint = null;
      }
    }
    }
    return true;
  }
}
