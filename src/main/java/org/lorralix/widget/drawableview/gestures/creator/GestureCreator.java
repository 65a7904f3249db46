/*
 * Turns single-finger touch events into SerializablePath strokes and reports them through
 * GestureCreatorListener. onTouchEvent maps each event into path coordinates, then starts,
 * extends, finishes or drops the current path. The config's stroke settings are copied into each
 * new path on touch down. Call setScale before setBounds, because the bounds are divided by the
 * scale in effect at that time.
 */
package org.lorralix.widget.drawableview.gestures.creator;

import android.graphics.RectF;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;

import org.lorralix.widget.drawableview.DrawableViewConfig;
import org.lorralix.widget.drawableview.draw.SerializablePath;

/**
 * Handles touch events to create paths

 */
public class GestureCreator {
	
	private GestureCreatorListener listener;
	/**
	 * Null between gestures: finishing or cancelling clears it, and the move and finish steps skip
	 * their work while it is null.
	 */
	private SerializablePath currentPath = new SerializablePath();
	private DrawableViewConfig config;
	/**
	 * Set on touch down and cleared by the first move, so a touch that lifts without moving still
	 * gets one saved point in finishPath.
	 */
	private boolean needsSavePoint = false;
	private float scale = 1.0f;
	private RectF offset = new RectF();
	private RectF bounds = new RectF();
	private boolean alwaysDraw = true;
	
	public GestureCreator(GestureCreatorListener listener) {
		this.listener = listener;
	}
	
	public void setScale(float scale)
	{
		this.scale = scale;
	}
	
	/** Sets the stroke settings for new paths and the draw mode */
	public void setConfig(DrawableViewConfig config)
	{
		this.config = config;
	}
	
	public void setOffset(RectF offset)
	{
		this.offset = offset;
	}
	
	public void onTouchEvent(MotionEvent event) {
		// Screen to path coordinates, first pointer only: with x 100, offset.left 50 and scale 2
		// the point becomes (100 + 50) / 2 = 75.
		float x = ((MotionEventCompat.getX(event, 0) + offset.left) / scale);
		float y = ((MotionEventCompat.getY(event, 0) + offset.top) / scale);

		switch (MotionEventCompat.getActionMasked(event)) {

			case MotionEvent.ACTION_DOWN:
				startPath(x,y);
				break;
	
	        case MotionEvent.ACTION_MOVE:
	        	movePath(x, y);
	        	break;

	        case MotionEvent.ACTION_UP:
	        	finishPath();
	      		break;
      		
	        // A second finger drops the unfinished path; the later up then finds no path and
	        // reports nothing.
	        case MotionEventCompat.ACTION_POINTER_DOWN:
	        	cancelPath();
	      		break;
	    }

	}
	
	/** Sets the drawing bounds, scaled to path coordinates */
	public void setBounds(RectF bounds)
	{
		// Only right and bottom are set, so left and top stay 0; for example right 800 at scale 2
		// gives 400.
		this.bounds.right = bounds.right / scale;
		this.bounds.bottom = bounds.bottom / scale;
	}
	
	/**
	 * Finish current path
	 */
	private void finishPath() {
		if (currentPath == null) {
			return; 
		}
		
		if (needsSavePoint) {
			currentPath.savePoint();		
			needsSavePoint = false;
		}
		
		currentPath.isTouchFinish = true;
		
		// The finished path is handed over first, then null is passed to say no path is in
		// progress.
		listener.onPathFinished(currentPath);
		currentPath = null; 
		listener.onPathChanged(currentPath);
		
	}
	
	/**
	 * Start a new path, or select an existing one in mode 2
	 */
	private void startPath(float x, float y) {
		if(!isInBounds(x, y)) {
			return;
		}
		
		needsSavePoint = true;
		
		// In draw mode 2 a touch on an existing path makes it current instead of starting a new
		// one, and finishing reports that same path again.
		if (config != null && config.getDrawMode() == 2)
		{
			SerializablePath selectedPath = SerializablePath.getInPatchRect(x, y, listener.getPaths());
			if (selectedPath != null)
			{
				currentPath = selectedPath;
				listener.onPathChanged(currentPath);
				return;
			}
		}

		currentPath = new SerializablePath();
		if (config != null) {
			currentPath.setDrawMode(config.getDrawMode());
			currentPath.setColor(config.getStrokeColor());
			currentPath.setColor_outflow(config.getStrokeColorOutglow());
			currentPath.setWidth(config.getStrokeWidth());
			
			if ((config.getStrokeBitmap() != null) && (!config.getStrokeBitmap().isRecycled())) {
				currentPath.setBitmap(config.getStrokeBitmap());
			}
		}

		currentPath.saveMoveTo(x, y);
		
		listener.onPathChanged(currentPath);
	}
	
	/**
	 * Cancel the current path
	 */
	private void cancelPath() {
		currentPath = null;
		listener.onPathChanged(currentPath);
	}
	
	/**
	 * Add a new point to current path
	 */
	private void movePath(float x, float y) {
		if (alwaysDraw) {
				needsSavePoint = false;
				if (currentPath != null) currentPath.saveLineTo(x, y);
		}
		else {
			if (isInBounds(x, y)) {
				needsSavePoint = false;
				if (currentPath != null) currentPath.saveLineTo(x, y);
			} else {
				finishPath();
			}
		}
	}
	
	private boolean isInBounds(float x, float y) {
		return bounds.contains(x, y);
	}

}
