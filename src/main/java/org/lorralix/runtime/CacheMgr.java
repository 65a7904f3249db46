package org.lorralix.runtime;

import java.io.File;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.lorralix.util.FileUtils;

/**
 * @Description: 缓存管理：统计与清理缓存目录和图片缓存
 */
public class CacheMgr {

	private static CacheMgr instance;

	/** 上次统计的缓存大小（字节） */
	private volatile long cacheSize;

	private CacheMgr() {
	}

	public static synchronized CacheMgr getInstance() {
		if (instance == null) {
			instance = new CacheMgr();
		}
		return instance;
	}

	/** 上次统计的缓存大小，如"12.5M" */
	public String getCacheSize() {
		double mb = cacheSize / (1024.0 * 1024.0);
		return String.format(java.util.Locale.US, "%.1fM", mb);
	}

	/** 后台统计缓存大小，完成后在主线程执行onDone */
	public void refreshCacheSize(final Runnable onDone) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				cacheSize = measure();
				post(onDone);
			}
		}).start();
	}

	/** 后台清理缓存文件和图片缓存，完成后在主线程执行onDone */
	public void clearCache(final Runnable onDone) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (Fresco.hasBeenInitialized()) {
						Fresco.getImagePipeline().clearDiskCaches();
					}
				} catch (Exception e) {
				}
				for (File dir : cacheDirs()) {
					File[] files = dir.listFiles();
					if (files != null) {
						for (File f : files) {
							FileUtils.deleteFile(f);
						}
					}
				}
				new File(RT.adCachePath).mkdirs();
				cacheSize = measure();
				post(onDone);
			}
		}).start();
	}

	/** 释放内存中的图片缓存 */
	public void clear() {
		if (Fresco.hasBeenInitialized()) {
			Fresco.getImagePipeline().clearMemoryCaches();
		}
	}

	private File[] cacheDirs() {
		File own = new File(RT.cachePath);
		File internal = RT.appContext.getCacheDir();
		if (internal == null || internal.getAbsoluteFile().equals(own.getAbsoluteFile())) {
			return new File[] { own };
		}
		return new File[] { own, internal };
	}

	private long measure() {
		long size = 0;
		for (File dir : cacheDirs()) {
			size += sizeOf(dir);
		}
		return size;
	}

	private static long sizeOf(File f) {
		if (f.isFile()) {
			return f.length();
		}
		long size = 0;
		File[] files = f.listFiles();
		if (files != null) {
			for (File c : files) {
				size += sizeOf(c);
			}
		}
		return size;
	}

	private static void post(Runnable r) {
		if (r != null) {
			RT.getHandler().post(r);
		}
	}
}
