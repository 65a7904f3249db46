/*
 * Uploads local files to Qiniu storage and lists a bucket's files, signing both with keys read
 * from string resources. upload uses the file's content hash as the object key and signs a token
 * for bucket:key with makeToken. It sends the file through UploadManager to the single host from
 * getUploadHost, then reports progress and the resulting URL to a QiniuUploadListener. listFiles
 * signs a management request with makeAccessToken, sends it on a shared OkHttpClient and posts the
 * parsed JSON back through deliver. uploadHost and resourceBase come from resources on first use
 * unless they are set beforehand.
 */
package com.melmerel.android.logic;

import com.melmerel.android.R;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.utils.Etag;
import com.qiniu.android.utils.UrlSafeBase64;

import java.io.IOException;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.runtime.RT;

/**
 * 七牛上传。文件以表单上传到 uploadHost（设置 qiniu_upload_host），成功后的地址为 resourceBase + 空间名 + "/" + key。
 * 上传凭证由本地的 AK/SK 签出（设置 qiniu_access_key / qiniu_secret_key）。
 */
public class QiniuMgr {

	static final String TAG = "QiniuMgr";

	/** 上传服务器 host[:port]，为空时取设置 */
	public static String uploadHost;
	/** 文件地址前缀，以 "/" 结尾，为空时取设置 */
	public static String resourceBase;

	/** 存储空间 */
	public static class Account_Motion {
		public static final Account_Motion PRIMARY = new Account_Motion("motion-primary");
		public static final Account_Motion SECONDARY = new Account_Motion("motion-secondary");
		public static final Account_Motion TERTIARY = new Account_Motion("motion-tertiary");
		public static final Account_Motion QUATERNARY = new Account_Motion("motion-quaternary");
		/** 动态图片 */
		public static final Account_Motion FEED = PRIMARY;

		public final String bucket;

		Account_Motion(String bucket) {
			this.bucket = bucket;
		}

		/** 空间内文件地址的前缀 */
		public String getDomain() {
			return getResourceBase() + bucket + "/";
		}
	}

	/**
	 * 上传回调，在主线程。isImage 为 true 时按文件名带上图片的 mime 类型。
	 */
	public static abstract class QiniuUploadListener {
		public final String localPath;
		public final boolean isImage;

		public QiniuUploadListener(String localPath, boolean isImage) {
			this.localPath = localPath;
			this.isImage = isImage;
		}

		/** 0..1 */
		public abstract void onProgress(double ratio);

		/** 成功时 url 为文件地址，失败时为空串 */
		public abstract void onComplete(String url, ResponseInfo info);
	}

	/**
	 * The resource is read only while the field is null, so a value assigned before the first
	 * upload or listing wins and then stays cached.
	 */
	static String getUploadHost() {
		if (uploadHost == null)
			uploadHost = RT.getString(R.string.qiniu_upload_host);
		return uploadHost;
	}

	static String getResourceBase() {
		if (resourceBase == null)
			resourceBase = RT.getString(R.string.qiniu_resource_base);
		return resourceBase;
	}

	public static void upload(String localPath, final Account_Motion account, final QiniuUploadListener listener) {
		// 不向七牛的统计服务上报
		com.qiniu.android.collect.Config.isRecord = false;
		com.qiniu.android.collect.Config.isUpload = false;

		String key;
		try {
			// 以内容的 etag 为 key，同一文件得到同一地址
			key = Etag.file(localPath);
			// An extension is kept only when the last dot comes after the last slash: "/a/p.jpg"
			// adds ".jpg", while "/a.b/p" adds nothing.
			int dot = localPath.lastIndexOf('.');
			if (dot > localPath.lastIndexOf('/'))
				key += localPath.substring(dot);
		} catch (Exception e) {
			// If hashing fails, a time-based key is used instead, so the same file no longer maps
			// to the same address.
			key = "f" + System.currentTimeMillis();
		}

		Configuration config = new Configuration.Builder()
				.zone(new FixedZone(new String[]{getUploadHost()}))
				.useHttps(false)
				.build();
		// guessContentTypeFromName returns null for unknown extensions, so the mime type may stay
		// null even for images.
		String mime = listener.isImage ? URLConnection.guessContentTypeFromName(localPath) : null;
		UploadOptions options = new UploadOptions(null, mime, false, new UpProgressHandler() {
			@Override
			public void progress(String key, double percent) {
				listener.onProgress(percent);
			}
		}, null);

		// A fresh token is signed for this exact bucket:key, since the policy scope names the key.
		new UploadManager(config).put(localPath, key, makeToken(account.bucket, key), new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				String url = "";
				if (info.isOK() && response != null) {
					// The key from the server's answer is preferred and the local key is the
					// fallback, giving bucket domain + key.
					url = account.getDomain() + response.optString("key", key);
				} else {
					DLOG.warn(TAG, "upload failed: " + info);
				}
				listener.onComplete(url, info);
			}
		}, options);
	}

	/**
	 * 上传凭证: AccessKey:签名:策略，策略限定到 bucket:key，一小时内有效。
	 */
	static String makeToken(String bucket, String key) {
		try {
			JSONObject policy = new JSONObject();
			policy.put("scope", bucket + ":" + key);
			policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
			String encodedPolicy = UrlSafeBase64.encodeToString(policy.toString());
			return makeAccessToken(encodedPolicy) + ":" + encodedPolicy;
		} catch (Exception e) {
			return "";
		}
	}

	/** 空间内文件的地址 */
	public static String getUrl(String bucket, String key) {
		// Matches account.getDomain() + key, so it rebuilds the same URL that upload reported.
		return getResourceBase() + bucket + "/" + key;
	}

	/**
	 * Created on the first listing and reused by later calls.
	 */
	static OkHttpClient listClient;

	/**
	 * 列出空间里的文件（七牛的 list 接口，与上传同一服务器），按 key 排序，从 marker 之后取至多 limit 个。
	 * 回调在主线程：json 为应答 {marker, items[{key, fsize, mimeType, putTime}]}，marker 为空串时没有下一页；
	 * 成功时 errno 为 0，网络失败为 -2，否则为 HTTP 状态码。
	 */
	public static void listFiles(String bucket, String marker, int limit, final JSONResponse response) {
		String path = "/list";
		String query;
		try {
			// A null marker makes URLEncoder.encode throw, so the query falls back to bucket and
			// limit only.
			query = "bucket=" + URLEncoder.encode(bucket, "UTF-8") + "&marker=" + URLEncoder.encode(marker, "UTF-8")
					+ "&limit=" + limit;
		} catch (Exception e) {
			query = "bucket=" + bucket + "&limit=" + limit;
		}
		if (listClient == null)
			listClient = new OkHttpClient();
		Request request = new Request.Builder()
				.url("http://" + getUploadHost() + path + "?" + query)
				.header("Authorization", "QBox " + makeAccessToken(path + "?" + query + "\n"))
				.build();
		listClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// getMessage can be null; String.valueOf turns that into the text "null".
				deliver(response, new JSONObject(), -2, String.valueOf(e.getMessage()));
			}

			@Override
			public void onResponse(Call call, Response resp) throws IOException {
				JSONObject json;
				try {
					// An unreadable or non-JSON body becomes an empty object; the response is
					// closed either way, and its status code stays readable afterwards.
					json = new JSONObject(resp.body().string());
				} catch (Exception e) {
					json = new JSONObject();
				} finally {
					resp.close();
				}
				// A 2xx gives errno 0 even when the body failed to parse; errstr is the body's
				// "error" field or "".
				deliver(response, json, resp.isSuccessful() ? 0 : resp.code(), json.optString("error"));
			}
		});
	}

	static void deliver(final JSONResponse response, final JSONObject json, final int errno, final String errstr) {
		RT.getHandler().post(new Runnable() {
			@Override
			public void run() {
				// Always reports isCache as false, since these answers never come from a cache.
				response.onResponse(json, errno, errstr, false);
			}
		});
	}

	/** 管理凭证: AccessKey:签名，签的是请求的路径、查询串和换行 */
	static String makeAccessToken(String signingStr) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			// HMAC-SHA1 keyed with the resource secret; the signature is URL-safe Base64, and any
			// failure yields "" so the request goes out with an empty QBox token.
			mac.init(new SecretKeySpec(RT.getString(R.string.qiniu_secret_key).getBytes("UTF-8"), "HmacSHA1"));
			String sign = UrlSafeBase64.encodeToString(mac.doFinal(signingStr.getBytes("UTF-8")));
			return RT.getString(R.string.qiniu_access_key) + ":" + sign;
		} catch (Exception e) {
			return "";
		}
	}
}
