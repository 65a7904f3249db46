package org.lorralix.widget.drawableview.gestures.scroller;

import android.graphics.RectF;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;

/**
 * Handles the scroll gesture
 * 
 */
public class GestureScroller implements GestureScrollListener.OnGestureScrollListener {

	private final ScrollerListener listener;
	
	private RectF viewport = new RectF();
	private RectF content = new RectF();	
	private float contentWidth;
	private float contentHeight;



	public GestureScroller(ScrollerListener listener) {
		this.listener = listener;

	}
	
  /**
   * change the viewport
   * @param left
   * @param top
   */
  private void moveViewport(float left, float top) {
    float viewportWidth = viewport.width();
    float viewportHeight = viewport.height();
    
    // Keeps the viewport inside the content: left stays between 0 and content width minus viewport
    // width. The second argument is the viewport's bottom edge, kept between the viewport height
    // and the content height.
    left = Math.max(0, Math.min(left, content.width() - viewportWidth));
    top = Math.max(0 + viewportHeight, Math.min(top, content.height()));
    
    viewport.set(left, top - viewportHeight, left + viewportWidth, top);
    listener.onViewportChanged(viewport);
  }

  /**
   * gets true is event with 2 pointers
   * @param event
   */
  private boolean isTwoPointers(MotionEvent event) {
    return MotionEventCompat.getPointerCount(event) == 2;
  }

  /**
   * Sets a value used to scale content
   * @param zoom
   */
  public void setZoom(float zoom) {
    // Content keeps its origin at 0,0 and its far edges grow with zoom.
    content.right = contentWidth * zoom;
    content.bottom = contentHeight * zoom;
    listener.onContentChanged(content);
  }
  
  /**
   * Sets the content size at zoom 1
   * 
   * @param width
   * @param height
   */
  public void setContentSize(float width, float height) {
    contentWidth = width;
    contentHeight = height;
  }

  /**
   * Sets viewport size
   * 
   * @param width
   * @param height
   */
  public void setViewportSize(int width, int height) {
    viewport.right = width;
    viewport.bottom = height;
    listener.onViewportChanged(viewport);
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    // Only two-finger drags move the viewport. distanceX is previous minus current position, so
    // the viewport moves opposite to the fingers.
    if (isTwoPointers(e2)) {
      moveViewport(viewport.left + distanceX, viewport.bottom + distanceY);
    }
    return true;
  }

}
