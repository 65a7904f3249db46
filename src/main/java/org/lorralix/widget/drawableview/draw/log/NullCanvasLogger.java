package org.lorralix.widget.drawableview.draw.log;

/**
 * Class for logging values on Canvas Object
 * 
 */
public class NullCanvasLogger implements CanvasLogger
{
}
