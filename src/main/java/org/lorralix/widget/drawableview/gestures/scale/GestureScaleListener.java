/*
 * Adapts ScaleGestureDetector callbacks to a one-method listener that receives only the scale
 * factor, and always accepts the start of a gesture.
 */
package org.lorralix.widget.drawableview.gestures.scale;

import android.view.ScaleGestureDetector;

/**
 * Listener for scale gestures
 */
public class GestureScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

  /**
   * Interface for handling scale gesture
   */
  public interface OnScaleListener {

	/**
	 * The result is handed straight back to the detector; false leaves the gesture unhandled, so
	 * the detector keeps accumulating the factor for the next call.
	 */
	boolean onScale(float scaleFactor);

  }

  private OnScaleListener listener;

  public GestureScaleListener(OnScaleListener listener) {
    this.listener = listener;
  }

  @Override
  public boolean onScale(ScaleGestureDetector detector) {
    return listener.onScale(detector.getScaleFactor());
  }

  @Override
  public boolean onScaleBegin(ScaleGestureDetector detector) {
    // Returning true lets the detector go on to report onScale for this gesture.
    return true;
  }

  @Override
  public void onScaleEnd(ScaleGestureDetector detector) {
  }
}
