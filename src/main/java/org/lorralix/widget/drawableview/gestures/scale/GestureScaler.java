package org.lorralix.widget.drawableview.gestures.scale;

/**
 * Handles the scale gesture
 * 
 */
public class GestureScaler implements GestureScaleListener.OnScaleListener {

	
	private final ScalerListener listener;
	/** max scale factor */
	private float maxScale = Float.MAX_VALUE;
	/** min scale factor */
	private float minScale;
	/** current scale factor */
	private float scale = 1f;


	public GestureScaler(ScalerListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onScale(float scaleFactor) {
		// Zoom accumulates across pinch events and is clamped to [minScale, maxScale]. For
		// example, 1.5 times 2 gives 3, cut to maxScale if larger.
		scale *= scaleFactor;
		scale = Math.max(minScale, Math.min(scale, maxScale));
		listener.onScaleChanged(scale);
		return true;
	}

}
