package org.lorralix.widget.drawableview.gestures.scroller;

import android.graphics.RectF;

/**
 * Scroller listener interface
 
 */
public interface ScrollerListener {
	
	/**
	 * Called when a viewport has been changed
	 * @param viewport
	 */
	public void onViewportChanged(RectF viewport);
	/**
	 * Called when a content has been changed
	 * @param content
	 */
	public void onContentChanged(RectF content);
}
