package com.melmerel.android.logic;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * Shares a web page (title, text, image, link) to a platform through ShareSDK; the result comes to
 * the given listener. imagePath is a local file path or an http(s) URL, or null for no image.
 */
public class ShareUtil {

	public static void shareToWechat(String text, String title, String imagePath, String url, PlatformActionListener listener) {
		share("Wechat", text, title, imagePath, url, listener);
	}

	public static void shareToWechatMoments(String text, String title, String imagePath, String url, PlatformActionListener listener) {
		share("WechatMoments", text, title, imagePath, url, listener);
	}

	public static void shareToQQ(String text, String title, String imagePath, String url, PlatformActionListener listener) {
		share("QQ", text, title, imagePath, url, listener);
	}

	public static void shareToQZone(String text, String title, String imagePath, String url, PlatformActionListener listener) {
		share("QZone", text, title, imagePath, url, listener);
	}

	public static void shareToSinaWeibo(String text, String title, String imagePath, String url, PlatformActionListener listener) {
		share("SinaWeibo", text, title, imagePath, url, listener);
	}

	static void share(String platformName, String text, String title, String imagePath, String url, PlatformActionListener listener) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setText(text);
		sp.setUrl(url);
		if (imagePath != null) {
			if (imagePath.startsWith("http://") || imagePath.startsWith("https://"))
				sp.setImageUrl(imagePath);
			else
				sp.setImagePath(imagePath);
		}
		Platform platform = ShareSDK.getPlatform(platformName);
		platform.setPlatformActionListener(listener);
		platform.share(sp);
	}
}
