/*
 * Collects request body fields in a JSONObject and optional custom headers, then renders them as
 * JSON text, a URL-encoded query string, an OkHttp Headers object, or an MD5 signature over a key,
 * the body and the headers. The put overloads return this so calls can be chained before
 * rendering.
 */
package org.lorralix.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Headers;

import org.json.JSONObject;
import org.lorralix.util.MD5Util;
import org.lorralix.util.StringUtil;

/**
 * @Description: HTTP参数编码类
 */
public class HttpParam {
	/**
	 * 报文体
	 */
	private JSONObject json;
	/**
	 * 自定义请求头
	 */
	private Map<String, String> headers;

	/**
	 * 构造
	 */
	public HttpParam() {
		// The body starts empty so every other method can use json without a null check.
		json = new JSONObject();
	}

	/**
	 * 构造
	 * 
	 * @param json
	 *            报文体
	 */
	public HttpParam(JSONObject json) {
		this.json = json;
		// A null argument is replaced by an empty object, keeping json non-null for the rest of
		// the class.
		if (this.json == null) {
			this.json = new JSONObject();
		}
	}

	/**
	 * @Title: toJsonString
	 * @Description: 返回报文体的JSONObject对象的字符串形式
	 * @return String 转化的字符串
	 */
	public String toJsonString() {
		return json.toString();
	}

	/**
	 * @Title: sign
	 * @Description: 加上密钥，对报文体和自定义请求头计算MD5签名
	 * @param key
	 *            密钥
	 * @return String 签名结果
	 */
	public String sign(String key) {
		// The signed text is the key, then the JSON text, then the header pairs, with no
		// separators; e.g. key "k", body {"a":1} and no headers give k{"a":1}. The result
		// therefore depends on the JSONObject's key order.
		String str = key +
				(json == null ? "" : json.toString()) + headersToString();
		return MD5Util.md5(str.getBytes());
	}

	/**
	 * @Title: put
	 * @Description: 报文体中添加put的键值对
	 * @param name
	 *            键
	 * @param value
	 *            值
	 * @return HttpParam 当前对象
	 */
	public HttpParam put(String name, int value) {
		// Any exception from json.put is swallowed, so a rejected pair leaves the body unchanged
		// and the chain continues.
		try {
			json.put(name, value);
		} catch (Exception e) {
		}
		return this;
	}

	public HttpParam put(String name, long value) {
		try {
			json.put(name, value);
		} catch (Exception e) {
		}
		return this;
	}

	public HttpParam put(String name, Object value) {
		try {
			json.put(name, value);
		} catch (Exception e) {
		}
		return this;
	}

	public HttpParam put(String name, boolean value) {
		try {
			json.put(name, value);
		} catch (Exception e) {

		}
		return this;
	}

	/**
	 * 将键值对拼接成key=URLEncoder.encode(value)&key=URLEncoder.encode(value)形式，跳过空值
	 * 
	 * @return String 拼接结果
	 */
	public String toQueryString() {
		StringBuilder sb = new StringBuilder();
		String key;
		String value;
		// Keys come in the JSONObject's own iteration order, which need not match the order of the
		// put calls.
		Iterator<String> iter = json.keys();
		while (iter.hasNext()) {
			key = iter.next();
			// optString turns each value into text, e.g. 5 becomes "5" and true becomes "true". A
			// value that is empty after conversion is skipped along with its key.
			value = json.optString(key);
			if (StringUtil.isEmpty(value)) {
				continue;
			}
			try {
				// For example "a b&c" becomes "a+b%26c". If encoding fails, the raw value is
				// appended instead.
				value = URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sb = sb.append(key + "=" + value);
			if (iter.hasNext()) {
				sb = sb.append("&");
			}
		}
		return sb.toString();
	}

	/**
	 * @Title: buidHeaders
	 * @Description: 基于headers创建一个OkHttp框架的Headers
	 * @return Headers
	 */
	public Headers buidHeaders() {
		Headers headersOb = null;
		// With no custom headers the method returns null, not an empty Headers, so callers must
		// handle null.
		if (headers != null && headers.size() > 0) {
			Headers.Builder b = new Headers.Builder();
			Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
			while (it.hasNext()) {
				try {
					Map.Entry<String, String> item = it.next();
					// Headers.Builder.add throws on a null or illegal name or value. The empty
					// catch drops that entry and keeps the rest.
					b.add(item.getKey(), item.getValue());
				} catch (Exception ex) {
				}
			}
			headersOb = b.build();
		}
		return headersOb;
	}

	/**
	 * @Title: headersToString
	 * @Description: 返回自定义请求头的key和value
	 * @return String 获取的自定义请求头的字符串
	 */
	public String headersToString() {
		StringBuilder b = new StringBuilder();
		// Each header adds name=value; in map iteration order, e.g. {X:1} gives "X=1;". With no
		// headers the result is empty.
		if (headers != null && headers.size() > 0) {
			Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
			while (it.hasNext()) {
				try {
					Map.Entry<String, String> item = it.next();
					String key = item.getKey();
					String val = item.getValue();
					b.append(key).append("=")
					 .append(val).append(";");
				} catch (Exception ex) {

				}
			}
		}
		return b.toString();
	}

}
