/*
 * Callbacks a page reports at the start and end of its slide and hide animations, with its
 * position.
 */
package com.melmerel.android.view.ppskip;

public interface PPSkipAnimationListener
{
	void onSlideStart(PPSkipChild child,int pos,boolean goback);
	void onSlideEnd(PPSkipChild child,int pos);
	void onHideStart(PPSkipChild child,int pos,boolean goback);
	void onHideEnd(PPSkipChild child,int pos);
}
