/*
 * Carries one video's url, duration and pixel size, read from and written to a JSON object under
 * matching keys; parse forwards to fromJson for the JsonParser base.
 */
package com.melmerel.android.logic.bean;

import org.json.JSONObject;

public class VideoBean extends JsonParser {
	public String url;
	public long duration;
	public int width;
	public int height;
	public String tag;
	
	/**
	 * Missing keys give an empty url and zeros; tag is left as it was.
	 */
	public VideoBean fromJson(JSONObject obj) {
		try {
			url = obj.optString("url");
			duration = obj.optLong("duration");
			width = obj.optInt("width");
			height = obj.optInt("height");
		} catch (Exception exception) {
		}
		return this;
	}

	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("url", url);
			obj.put("duration", duration);
			obj.put("width", width);
			obj.put("height", height);
		} catch (Exception exception) {
		}
		return obj;
	}
	
	@Override
	public JsonParser parse(JSONObject json) {
		return fromJson(json);
	}
}
