package com.facebook.fresco;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.image.CloseableImage;

/**
 * Gets an image fetched without a view (FrescoImageHelper.getImage(param, callback, uiThread));
 * bitmap is null for images that are not plain bitmaps. Both are only valid during the call.
 */
public interface FrescoImageHelper$CloseableImageCallback {
	void callback(CloseableImage img, Bitmap bitmap);
}
