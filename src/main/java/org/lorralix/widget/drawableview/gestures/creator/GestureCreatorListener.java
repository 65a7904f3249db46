/*
 * Callbacks GestureCreator uses to report the in-progress path (null when none), hand over
 * finished paths and supply paths for selection.
 */
package org.lorralix.widget.drawableview.gestures.creator;

import java.util.ArrayList;

import org.lorralix.widget.drawableview.draw.SerializablePath;

/**
 * Interface for gesture creator


 */
public interface GestureCreatorListener {
	
	public void onPathChanged (SerializablePath path);
	public void onPathFinished (SerializablePath path);
	public ArrayList<SerializablePath> getPaths();
	
}
