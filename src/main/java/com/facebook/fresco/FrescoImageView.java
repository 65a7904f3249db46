package com.facebook.fresco;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The app's image view; images are loaded into it with FrescoImageHelper.
 */
public class FrescoImageView extends SimpleDraweeView {

	public FrescoImageView(Context context) {
		super(context);
	}

	public FrescoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FrescoImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
