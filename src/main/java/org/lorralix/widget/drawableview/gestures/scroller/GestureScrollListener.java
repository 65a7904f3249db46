/*
 * Adapts GestureDetector's gesture callbacks to a single scroll callback: scroll events go to the
 * wrapped listener, and every other gesture is ignored.
 */
package org.lorralix.widget.drawableview.gestures.scroller;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Listener for scroll gestures
 */
public final class GestureScrollListener implements GestureDetector.OnGestureListener {

  /**
   * Interface for handling scroll gesture
   */
  public interface OnGestureScrollListener {

	boolean onScroll( MotionEvent e1 , MotionEvent e2 , float distanceX , float distanceY ) ;

  }

  private OnGestureScrollListener listener;

  public GestureScrollListener(OnGestureScrollListener listener) {
    this.listener = listener;
  }

  @Override
  public boolean onDown(MotionEvent e) {
    // Claiming the down event lets a view that returns the detector's result keep receiving the
    // moves that produce scroll calls.
    return true;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    // Flings and single taps are reported as not consumed.
    return false;
  }

  @Override
  public void onLongPress(MotionEvent e) {
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    return listener.onScroll(e1, e2, distanceX, distanceY);
  }

  @Override
  public void onShowPress(MotionEvent e) {
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    return false;
  }

}
