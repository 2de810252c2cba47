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
    float f1 = event.getX();
    float f2 = event.getY();
    switch ( event.getActionMasked())
    {
    case MotionEvent.ACTION_DOWN:
      if ( activity.dragMode == 0)
      {
        activity.handler.removeCallbacks( activity.refitRunnable);
        activity.touchPoint = new PointF( f1, f2);
        if ( activity.circularDial.getVisibility() == View.VISIBLE)
        {
          RectF dialBounds = new RectF( activity.circularDial.getDrawBounds());
          dialBounds.bottom += (float)(2 * activity.cropMargin);
          if (dialBounds.contains(f1, f2))
          {
            activity.dragMode |= 0x20;
            activity.dragStartRotation = activity.rotation;
          }
        }
        RectF touchBounds = new RectF( activity.cropRect);
        touchBounds.inset((float)(-activity.cropMargin), (float)(-activity.cropMargin));
        if (touchBounds.contains(f1, f2))
        {
          // flags: 1 left, 2 top, 4 right, 8 bottom edge, 16 whole rect
          if ((f1 <= touchBounds.left + (float)(2 * activity.cropMargin)) && (f1 - touchBounds.left < touchBounds.right - f1))
          {
            activity.dragMode |= 0x1;
          }
          else if (f1 >= touchBounds.right - (float)(2 * activity.cropMargin))
          {
            activity.dragMode |= 0x4;
          }
          if ((f2 <= touchBounds.top + (float)(2 * activity.cropMargin)) && (f2 - touchBounds.top < touchBounds.bottom - f2))
          {
            activity.dragMode |= 0x2;
          }
          else if (f2 >= touchBounds.bottom - (float)(2 * activity.cropMargin))
          {
            activity.dragMode |= 0x8;
          } else {
        	  if (activity.dragMode == 0)
              {
                activity.dragMode |= 0x10;
              }  
          }
        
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
      float f3 = f1 -  activity.touchPoint.x;
      float f4 = f2 -  activity.touchPoint.y;
      if ( activity.dragMode > 32)
      {
        if ((f3 == 0.0F) && (f4 == 0.0F))
        {
          break  ;
        }
        // the first movement decides between rotating with the dial and resizing the rect
        if ((f4 > 0.0F) || (f4 > -Math.abs(f3)))
        {
          activity.dragMode = 32;
        }
        else
        {
          activity.dragMode &= 0xFFFFFFDF;
        }
      }
      if ( activity.dragMode == 32)
      {
        int i1 = Math.max(-45, Math.min(45, 
          (int)(90.0F * (f3 / ( activity.circularDial.getDrawBounds().width() - 2 *  activity.cropMargin))) +  activity.dragStartRotation));
        if ( activity.circularDial.getDegree() != i1)
        {
           activity.circularDial.setDegree(i1);
           activity.rotateImage(i1);
        }
        break  ;
      }
      if ( activity.circularDial.getVisibility() == View.VISIBLE)
      {
         activity.circularDial.setVisibility(View.INVISIBLE);
      }
      float f9;
      float f10;
      if ( activity.dragMode == 16)
      {
        float f7 = Math.max( activity.displayBounds.left -  activity.lastDrawRect.left, Math.min( activity.displayBounds.right -  activity.lastDrawRect.right, f3));
        float f8 = Math.max( activity.displayBounds.top -  activity.lastDrawRect.top, Math.min( activity.displayBounds.bottom -  activity.lastDrawRect.bottom, f4));
        activity.cropRect= new RectF( activity.lastDrawRect);
         activity.cropRect.offset(f7, f8);
      }
      else
      {
        if (( activity.dragMode & 0x1) != 0)
        {
          RectF leftRect =  activity.cropRect;
          f9 = Math.max( activity.displayBounds.left, Math.min( activity.cropRect.right - (float)(2 *  activity.cropMargin),  activity.lastDrawRect.left + f3));
          leftRect.left = f9;
        }
        if (( activity.dragMode & 0x4) != 0)
        {
          RectF rightRect =  activity.cropRect;
          f10 = Math.max( activity.cropRect.left + (float)(2 *  activity.cropMargin), Math.min( activity.displayBounds.right, f3 +  activity.lastDrawRect.right));
          rightRect.right = f10;
        }
        float f5;
        if (( activity.dragMode & 0x2) != 0)
        {
          RectF topRect =  activity.cropRect;
          f5 = Math.max( activity.displayBounds.top, Math.min( activity.cropRect.bottom - (float)(2 *  activity.cropMargin),  activity.lastDrawRect.top + f4));
          topRect.top = f5;
        }
        if (( activity.dragMode & 0x8) != 0)
        {
          RectF bottomRect =  activity.cropRect;
          bottomRect.bottom = Math.max( activity.cropRect.top + (float)(2 *  activity.cropMargin), Math.min( activity.displayBounds.bottom, f4 +  activity.lastDrawRect.bottom));
        }
      }
       activity.cropView.setCropRect( activity.cropRect);
      break;
    }
    case MotionEvent.ACTION_UP:
    {
      if ( activity.dragMode != 0)
      {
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
