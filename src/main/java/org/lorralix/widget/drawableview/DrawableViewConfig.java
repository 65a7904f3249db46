/*
 * Holds the stroke settings for drawing as plain fields with getters and setters and no checks, so
 * an unset number reads as zero and an unset bitmap as null. SerializablePath carries the same
 * kinds of values (mode, color, outflow color, width, bitmap) per path.
 */
package org.lorralix.widget.drawableview;

import android.graphics.Bitmap;

/**
 * Stroke settings for a new path. Draw mode 2 selects an existing path instead of drawing.
 */
public class DrawableViewConfig {

	private int drawMode;
	private int strokeColor;
	private int strokeColorOutglow;
	private float strokeWidth;
	/**
	 * Only the reference is stored; the caller's bitmap object is kept, not a copy.
	 */
	private Bitmap strokeBitmap;

	public int getDrawMode() {
		return drawMode;
	}

	public void setDrawMode(int drawMode) {
		this.drawMode = drawMode;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
	}

	public int getStrokeColorOutglow() {
		return strokeColorOutglow;
	}

	public void setStrokeColorOutglow(int strokeColorOutglow) {
		this.strokeColorOutglow = strokeColorOutglow;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	public Bitmap getStrokeBitmap() {
		return strokeBitmap;
	}

	public void setStrokeBitmap(Bitmap strokeBitmap) {
		this.strokeBitmap = strokeBitmap;
	}
}
