package com.facebook.fresco;

import android.text.TextUtils;

import com.facebook.drawee.drawable.ScalingUtils;

/**
 * One image request: the url, the Qiniu processing for it, and how the view shows it.
 */
public class FrescoParam {

	/**
	 * Qiniu imageView2 processing: C_* crops to a square, Z_MAX_* fits inside the box,
	 * Z_MIN_* covers at least the box. S/M/L are the sizes.
	 */
	public enum QiniuParam {
		C_S(1, 160), C_M(1, 320), Z_MAX_M(2, 480), Z_MAX_L(2, 1080), Z_MIN_L(3, 720);

		public final int mode;
		public final int size;

		QiniuParam(int mode, int size) {
			this.mode = mode;
			this.size = size;
		}

		/** e.g. "imageView2/1/w/320/h/320" */
		public String toProcess() {
			return "imageView2/" + mode + "/w/" + size + "/h/" + size;
		}
	}

	public String url;
	public QiniuParam qiniuParam;
	/** shown while loading, and alone when the url is empty (drawable or colour id; 0 = none) */
	public int DefaultImageID;
	boolean autoPlayAnimations = true;
	ScalingUtils.ScaleType scaleType;
	int roundedCornerRadius;

	public FrescoParam(String url) {
		this(url, null);
	}

	public FrescoParam(String url, QiniuParam qiniuParam) {
		this.url = url;
		this.qiniuParam = qiniuParam;
	}

	public void setDefaultImage(int resId) {
		DefaultImageID = resId;
	}

	public void setAutoPlayAnimations(boolean autoPlay) {
		autoPlayAnimations = autoPlay;
	}

	public void setScaleType(ScalingUtils.ScaleType scaleType) {
		this.scaleType = scaleType;
	}

	public void setRoundedCornerRadius(int radius) {
		roundedCornerRadius = radius;
	}

	/**
	 * The URL handed to Fresco and to the app: an http url gets the Qiniu processing as its query,
	 * a local path becomes a file:// url, other urls (res:///id, file://, content://) stay as they
	 * are. Null or empty gives null.
	 */
	public String getURI() {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		if (url.startsWith("/")) {
			return "file://" + url;
		}
		if (qiniuParam != null && (url.startsWith("http://") || url.startsWith("https://")) && url.indexOf('?') < 0) {
			return url + "?" + qiniuParam.toProcess();
		}
		return url;
	}
}
