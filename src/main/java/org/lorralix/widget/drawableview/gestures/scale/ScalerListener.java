package org.lorralix.widget.drawableview.gestures.scale;

/**
 * Interface for scale gesture listener
 * 
 */
public interface ScalerListener {
	
	/**
	 * Called when there is a change on a scale factor
	 * @param factor
	 */
	public void onScaleChanged(float factor);
}
