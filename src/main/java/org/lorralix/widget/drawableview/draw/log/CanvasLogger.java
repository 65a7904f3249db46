package org.lorralix.widget.drawableview.draw.log;

/**
 * Class for logging values on Canvas Object via an easily exchangeable sub classes
 * 
 */
public interface CanvasLogger {
}
