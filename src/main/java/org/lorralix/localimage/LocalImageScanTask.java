/*
 * Queries the external image media store on a background thread, newest modified first. Each
 * accepted file goes into a group named after its parent directory, and also into a leading group
 * that takes the first 100 accepted paths. Files that are missing, smaller than 1024 bytes, or in
 * a directory whose name starts with "temp" or "cache" are skipped. Progress codes published
 * during the loop reach the listener on the UI thread together with the shared groups list, and
 * onPostExecute sends code 4 with the final list. Both threads lock on groups.
 */
package org.lorralix.localimage;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

/**
 * @Description: 手机本地图库查询
 * 
 */
public class LocalImageScanTask extends
		AsyncTask<Void, Integer, Boolean> {
	
	/**
	 * The listener receives this same list object, so it sees groups being added while the scan
	 * runs.
	 */
	private ArrayList<LocalImageGroup> groups = new ArrayList<LocalImageGroup>();
	LocalImageScanListener listener;
	Context context;
	
	/**
	 * Size limit in bytes; an image of 1023 bytes is skipped and one of 1024 is kept.
	 */
	private final long minFileSize = 1024;
	/**
	 * Code 3 is published each time the accepted count reaches a multiple of this value, e.g. 500
	 * and 1000.
	 */
	private final int scanNotifyStep = 500;

	public LocalImageScanTask(Context context, LocalImageScanListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Cursor mCursor = null;
		try {
			Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			ContentResolver mContentResolver = context.getContentResolver();
			// 查询图片
			StringBuilder str = new StringBuilder();
			str.append(MediaStore.Audio.Media.MIME_TYPE).append("=?");
			str.append(" or ");
			str.append(MediaStore.Audio.Media.MIME_TYPE).append("=?");
			str.append(" or ");
			str.append(MediaStore.Audio.Media.MIME_TYPE).append("=?");
			str.append(" or ");
			str.append(MediaStore.Audio.Media.MIME_TYPE).append("=?");
			String image_type_jpeg = "image/jpeg";
			String image_type_png = "image/png";
			String image_type_gif = "image/gif";
			// Sorting by modification date, newest first, means the leading group fills with the
			// most recent images.
			mCursor = mContentResolver.query(mImageUri, null,
					str.toString(),
					new String[] { image_type_jpeg, image_type_png, image_type_gif }, MediaStore.Audio.Media.DATE_MODIFIED + " DESC");
			long scanCount = 0;
			boolean hasFirstLoad = false;
			LocalImageGroup groupAll = new LocalImageGroup();
			// 添加一个最近100图片分组
			groupAll.setDirName("最近100张");
			// The leading group always stays at index 0, ahead of every directory group.
			groups.add(groupAll);
			while (mCursor.moveToNext()) {
				// 获取图片的路径
				String path = mCursor.getString(mCursor
						.getColumnIndex(MediaStore.Images.Media.DATA));
				long size = mCursor.getLong(mCursor
						.getColumnIndex(MediaStore.MediaColumns.SIZE));
				File imageFile = new File(path);
				if (!imageFile.exists()
						|| size < minFileSize) {
					continue;
				}
				String dirName;
				// The parent is null only for a bare file name, and then the file's own name
				// serves as the group name.
				if (imageFile.getParentFile() != null) {
					dirName = imageFile.getParentFile().getName();
				} else {
					dirName = imageFile.getName();
				}

				if (dirName.startsWith("temp")
						|| dirName.startsWith("cache")) {
					continue;
				}

				// Only images that passed every filter are counted.
				scanCount++;

				// This group serves as a lookup key: because equals compares names, indexOf finds
				// an existing group with the same directory name.
				LocalImageGroup group = new LocalImageGroup();
				group.setDirName(dirName);

				synchronized (groups) {
					if (groupAll.getImageCount() < 100) {
						groupAll.addImage(path);
						if (groupAll.getImageCount() == 100
								&& !hasFirstLoad) {
							hasFirstLoad = true;
							// 1: 最近100图片已就绪
							publishProgress(1);
						}
					}

					// A linear search over all groups. A second image from "DCIM" joins the
					// existing group and sends no code 2.
					int index = groups.indexOf(group);
					if (index >= 0) {
						groups.get(index).addImage(path);
					} else {
						group.addImage(path);
						groups.add(group);
						// 2: 发现新的分组
						publishProgress(2);
					}
				}
				if (scanCount % scanNotifyStep == 0) {
					// 3: 每扫描500张图片
					publishProgress(3);
				}
				// State 1 is sent once, right after the first accepted image. hasFirstLoad blocks
				// any repeat.
				if (!hasFirstLoad) {
					hasFirstLoad = true;
					publishProgress(1);
				}
			}
		} catch (Exception e) {
			// An exception ends the loop early; the groups found so far are kept and the task
			// still finishes normally.
			e.printStackTrace();
		} finally {
			// Closing in finally releases the cursor whether the loop ends normally or by
			// exception.
			if (mCursor != null && mCursor.isClosed() == false) {
				mCursor.close();
			}

		}
		// The result is always true, so onPostExecute cannot tell a full scan from one cut short.
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (listener != null) {
			// 4: 查询完成
			listener.onScanUpdate(4, groups);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// The value is one of the codes published by the scan loop: 1, 2 or 3.
		int state = values[0];
		if (listener != null) {
			// The lock is held while the listener runs, so the scan thread waits at its next group
			// update until the callback returns.
			synchronized (groups) {
				listener.onScanUpdate(state, groups);
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * @Description: 图片扫描结果监听器
	 */
	public interface LocalImageScanListener {

		/**
		 * 
		 * @Title: onScanUpdate
		 * @Description: 图片扫描状态回调。最近100图片就绪、发现新增分组、每发现500张图片、查询完成
		 * @param state
		 *            1:最近100图片就绪,
		 *            2:发现新的分组,
		 *            3:每发现500张图片.
		 *            这里没有输出进度，可能发现的图片很多时无法知道确切的进度
		 *            4:查询完成
		 * @param groups
		 *            当前所有的分组信息
		 */
		public void onScanUpdate(int state, ArrayList<LocalImageGroup> groups);

	}

}
