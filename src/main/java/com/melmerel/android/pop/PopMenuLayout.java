/*
 * The constructor builds one vertical, centered inner LinearLayout, padded on every side by the
 * space_larger dimension, backed by the menu background drawable and filling this layout; the
 * width/height and LayoutParams overloads of addView then put children in it instead of in this
 * layout.
 */
package com.melmerel.android.pop;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melmerel.android.R;

/**
 * 菜单布局:子视图都加入带内边距和背景的内部容器中.
 */
public class PopMenuLayout extends LinearLayout{
	private LinearLayout container;
	/**
	 * Full width, zero height and weight 1: children given these params in the vertical container
	 * share its spare height equally, so three such items each get a third.
	 */
	public static final LayoutParams defaultLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
	public PopMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(container==null){
			container = new LinearLayout(getContext());
			container.setOrientation(LinearLayout.VERTICAL);
			int paddingSize = getResources().getDimensionPixelSize(R.dimen.space_larger);
			container.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
			container.setBackgroundResource(R.drawable.pop_menu_bg_txt);
			container.setGravity(Gravity.CENTER);
			super.addView(container, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		}
	}

	@Override
	public void addView(View child, int width, int height) {
		container.addView(child,width,height);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		container.addView(child,params);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}
}
