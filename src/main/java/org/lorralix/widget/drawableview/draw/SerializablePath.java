package org.lorralix.widget.drawableview.draw;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.RectF;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A path that keeps its points and stroke settings, so that it can be saved and drawn again.
 */
public class SerializablePath extends Path implements Serializable {

	private ArrayList<float[]> points = new ArrayList<float[]>();
	private float lastX, lastY;
	private int drawMode;
	private int color;
	private int color_outflow;
	private float width;
	private transient Bitmap bitmap;
	/** the finger left the screen: the path is complete */
	public boolean isTouchFinish;

	public void saveMoveTo(float x, float y) {
		super.moveTo(x, y);
		lastX = x;
		lastY = y;
		points.add(new float[]{x, y});
	}

	public void saveLineTo(float x, float y) {
		super.lineTo(x, y);
		lastX = x;
		lastY = y;
		points.add(new float[]{x, y});
	}

	/** Marks the last position again, so a tap without a move still leaves a dot. */
	public void savePoint() {
		saveLineTo(lastX + 0.1f, lastY);
	}

	public void setDrawMode(int drawMode) {
		this.drawMode = drawMode;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setColor_outflow(int color_outflow) {
		this.color_outflow = color_outflow;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * The last path whose bounds, widened by its stroke, hold the point; null when none does.
	 */
	public static SerializablePath getInPatchRect(float x, float y, ArrayList<SerializablePath> paths) {
		if (paths == null) {
			return null;
		}
		for (int i = paths.size() - 1; i >= 0; i--) {
			SerializablePath path = paths.get(i);
			RectF bounds = new RectF();
			path.computeBounds(bounds, true);
			bounds.inset(-path.width / 2, -path.width / 2);
			if (bounds.contains(x, y)) {
				return path;
			}
		}
		return null;
	}
}
