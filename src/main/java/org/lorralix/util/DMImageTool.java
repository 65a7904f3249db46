/*
 * Reads image dimensions, writes bitmaps to files, and caches drawable resources as PNG files
 * under RT.cachePath. getResourceImagePath relies on saveBitmap for the writing.
 */
package org.lorralix.util;

import java.io.File;
import java.io.FileOutputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import org.lorralix.runtime.RT;

/**
 * @Description: 图片文件工具
 */
public class DMImageTool {

	/** 图片宽高，不解码像素；读不出时为(0,0) */
	public static Point getImageSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the header is read. outWidth and outHeight are -1 when decoding fails, which max
		// clamps to 0.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return new Point(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
	}

	/** 保存图片，.png 存为PNG，其余存为JPEG */
	public static void saveBitmap(Bitmap bitmap, String path) {
		FileOutputStream out = null;
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			// The extension check ignores case, so "a.PNG" is saved as PNG. Quality 90 only
			// affects JPEG, since PNG is lossless.
			boolean png = path.toLowerCase().endsWith(".png");
			bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/** 把图片资源存到缓存目录，返回文件路径（已存在时直接返回） */
	public static String getResourceImagePath(int resId) {
		// RT.cachePath is joined without a separator, so it must end with one.
		String path = RT.cachePath + "res_" + resId + ".png";
		// The name depends only on resId, so a file that already exists is reused without decoding
		// again.
		if (!new File(path).exists()) {
			Bitmap bitmap = BitmapFactory.decodeResource(RT.appContext.getResources(), resId);
			saveBitmap(bitmap, path);
		}
		return path;
	}
}
