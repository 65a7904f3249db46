/*
 * The contract each bucket page fulfils: position, neighbor rebinding, animated show, shared
 * listener, animation finish.
 */
package com.melmerel.android.view.ppskip;

public interface PPSkipChild
{
	void bindData(Object currentFeed,Object arround);
	
	void show(final boolean animation, final boolean goback);
	
	int getPosition();
	
	void setAnimationListener(PPSkipAnimationListener childAnimationListener);
	
	boolean isActive();
	
	void finishAnimation();
}
