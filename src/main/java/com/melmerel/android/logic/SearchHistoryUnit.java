package com.melmerel.android.logic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.lorralix.runtime.PreferenceHelper;

/**
 * 搜索历史。关键字最新的在前、不重复，最多保留 MAX_COUNT 条，保存在 PreferenceHelper 的 "search_history_" + key 下。
 * add/clear 只改内存，save 才写入。
 */
public class SearchHistoryUnit {

	static final int MAX_COUNT = 10;

	String prefKey;
	ArrayList<String> history = new ArrayList<String>();

	public SearchHistoryUnit(String key) {
		prefKey = "search_history_" + key;
		load();
	}

	private void load() {
		history.clear();
		try {
			JSONArray arr = new JSONArray(PreferenceHelper.getInstance().getString(prefKey, "[]"));
			for (int i = 0; i < arr.length() && history.size() < MAX_COUNT; i++) {
				history.add(arr.getString(i));
			}
		} catch (Exception e) {
		}
	}

	public ArrayList<String> getHistory() {
		return history;
	}

	/**
	 * The keyword moves to the front; an older copy of it is dropped, and so is the oldest
	 * keyword past MAX_COUNT.
	 */
	public void add(String keyword) {
		if (keyword == null || keyword.trim().length() == 0)
			return;
		keyword = keyword.trim();
		history.remove(keyword);
		history.add(0, keyword);
		while (history.size() > MAX_COUNT)
			history.remove(history.size() - 1);
	}

	public void clear() {
		history.clear();
	}

	public void save() {
		PreferenceHelper.getInstance().putString(prefKey, new JSONArray(history).toString());
		PreferenceHelper.getInstance().commit();
	}
}
