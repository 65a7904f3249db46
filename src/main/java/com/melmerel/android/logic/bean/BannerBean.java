/*
 * Parses one banner entry (position, title, cover and link) from JSON, and parseList builds a list
 * of them.
 */
package com.melmerel.android.logic.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerBean extends JsonParser {

	/**
	 * Missing keys give 0 or an empty string through the opt getters rather than throwing.
	 */
	public BannerBean parse(JSONObject json) {
		try {
			index = json.optInt("index");
			title = json.optString("title");
			cover = json.optString("cover");
			link = json.optString("link");
		} catch (Exception e) {
		}
		return this;
	}

	@Override
	public JsonParser parse2(JSONObject json) {
		return parse(json);
	}

	/** 位置 */
	public int index;
	/** 标题 */
	public String title;
	/** 封面图片 */
	public String cover;
	/** 引导链接 */
	public String link;

	public static ArrayList<BannerBean> parseList(JSONArray array) {
		return parseList(BannerBean.class, array);
	}
}
