package org.lorralix.widget.drawableview.draw.log;

import android.graphics.Paint;

/**
 * Class for logging values on Canvas Object
 * 
 */
public class DebugCanvasLogger implements CanvasLogger
{
	
  private Paint paint        = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);

  public DebugCanvasLogger()
  {
    // Text size is in pixels and is not scaled for screen density.
    paint.setTextSize(25);
  }
}
