package org.lorralix.runtime;

import java.io.File;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * @Description: 运行时全局信息：上下文、主线程Handler、目录、应用与设备信息、调试开关
 */
public class RT {

	public static Application application;
	public static Context appContext;

	/** 缓存目录，以分隔符结尾 */
	public static String cachePath = "";
	/** 广告图缓存目录，以分隔符结尾 */
	public static String adCachePath = "";
	/** 文件存放目录（下载的安装包等），不以分隔符结尾 */
	public static String storagePath = "";
	/** 外部存储根目录，不以分隔符结尾 */
	public static String externalRoot = "";

	/** 调试开关 */
	public static boolean debug;
	/** 图片日志开关 */
	public static boolean imageLog;
	/** 正式服务器 */
	public static boolean publish = true;

	/** 启动时待打开的链接 */
	public static String pendingLink;
	public static boolean pendingLinkIsUrl;

	private static Handler handler;
	private static RT instance;

	/** 默认开关（DEBUG、IMAGELOG、PUBLISH） */
	private JSONObject config = new JSONObject();

	public static class AppInfo {
		public static String versionName = "";
		public static int versionCode;
		public static String channel = "";
	}

	public static class PhoneInfo {
		public static String deviceModel = "";
	}

	private RT() {
	}

	public static RT getInstance() {
		if (instance == null) {
			instance = new RT();
		}
		return instance;
	}

	/**
	 * 由Application.onCreate调用，初始化运行时信息
	 */
	public static void init(Application app) {
		application = app;
		appContext = app.getApplicationContext() != null ? app.getApplicationContext() : app;
		handler = new Handler(Looper.getMainLooper());

		File cacheDir = app.getExternalCacheDir();
		if (cacheDir == null) {
			cacheDir = app.getCacheDir();
		}
		cachePath = cacheDir.getAbsolutePath() + File.separator;
		adCachePath = cachePath + "ad" + File.separator;
		new File(adCachePath).mkdirs();
		File filesDir = app.getExternalFilesDir(null);
		if (filesDir == null) {
			filesDir = app.getFilesDir();
		}
		storagePath = filesDir.getAbsolutePath();
		externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

		boolean debuggable = false;
		try {
			PackageManager pm = app.getPackageManager();
			PackageInfo info = pm.getPackageInfo(app.getPackageName(), 0);
			AppInfo.versionName = info.versionName == null ? "" : info.versionName;
			AppInfo.versionCode = info.versionCode;
			ApplicationInfo ai = pm.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
			debuggable = (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			Bundle meta = ai.metaData;
			// 渠道与友盟统计共用 UMENG_CHANNEL
			AppInfo.channel = meta != null && meta.get("UMENG_CHANNEL") != null
					? String.valueOf(meta.get("UMENG_CHANNEL")) : "official";
		} catch (Exception e) {
			AppInfo.channel = "official";
		}
		PhoneInfo.deviceModel = Build.MODEL == null ? "" : Build.MODEL;

		RT rt = getInstance();
		try {
			rt.config = new JSONObject();
			rt.config.put("DEBUG", debuggable);
			rt.config.put("IMAGELOG", false);
			rt.config.put("PUBLISH", !debuggable);
		} catch (Exception e) {
		}
		// 开发者工具改过的开关优先
		PreferenceHelper pref = PreferenceHelper.getInstance();
		debug = pref.getBoolean("RT_DEBUG", debuggable);
		imageLog = pref.getBoolean("RT_IMAGELOG", false);
		publish = pref.getBoolean("RT_PUBLISH", !debuggable);
	}

	/** 主线程Handler */
	public static Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}

	public static String getString(int resId) {
		return appContext.getString(resId);
	}

	/** 默认开关 */
	public JSONObject getConfig() {
		return config;
	}

	/** 当前开关是否与默认开关相同 */
	public boolean isDefaultConfig() {
		return debug == config.optBoolean("DEBUG") && imageLog == config.optBoolean("IMAGELOG")
				&& publish == config.optBoolean("PUBLISH");
	}

	/** 设置并保存开关 */
	public void setFlags(boolean debug, boolean imageLog, boolean publish) {
		RT.debug = debug;
		RT.imageLog = imageLog;
		RT.publish = publish;
		PreferenceHelper pref = PreferenceHelper.getInstance();
		pref.putBoolean("RT_DEBUG", debug);
		pref.putBoolean("RT_IMAGELOG", imageLog);
		pref.putBoolean("RT_PUBLISH", publish);
		pref.commit();
	}
}
