package com.facebook.fresco;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

public class FrescoConfigConstants {

	/**
	 * Listener for FrescoImageHelper.getImage: handle() gets the image size when an image is set
	 * (finaled false for an intermediate one), or info null when there was no url to load.
	 */
	public static abstract class FrescoPreHandleListener extends BaseControllerListener<Object> {
		protected SimpleDraweeView draweeview;

		public FrescoPreHandleListener(SimpleDraweeView view) {
			draweeview = view;
		}

		public abstract void handle(ImageInfo info, boolean finaled, int width, int height, float ratio);

		void handleInfo(Object imageInfo, boolean finaled) {
			if (imageInfo instanceof ImageInfo) {
				ImageInfo info = (ImageInfo) imageInfo;
				int w = info.getWidth();
				int h = info.getHeight();
				handle(info, finaled, w, h, h > 0 ? (float) w / h : 0);
			}
		}

		@Override
		public void onIntermediateImageSet(String id, Object imageInfo) {
			handleInfo(imageInfo, false);
		}

		@Override
		public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
			handleInfo(imageInfo, true);
		}
	}
}
