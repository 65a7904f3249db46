package org.lorralix.runtime;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @Description: SharedPreferences封装，put之后调用commit保存
 */
public class PreferenceHelper {

	private static PreferenceHelper instance;

	private final Context context;
	private final SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	private PreferenceHelper(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("lorralix_prefs", Context.MODE_PRIVATE);
	}

	public static synchronized PreferenceHelper getInstance() {
		// RT.init换了上下文时重新创建
		if (instance == null || instance.context != RT.appContext) {
			instance = new PreferenceHelper(RT.appContext);
		}
		return instance;
	}

	private SharedPreferences.Editor editor() {
		if (editor == null) {
			editor = prefs.edit();
		}
		return editor;
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void putString(String key, String value) {
		editor().putString(key, value);
	}

	public void putInt(String key, int value) {
		editor().putInt(key, value);
	}

	public void putLong(String key, long value) {
		editor().putLong(key, value);
	}

	public void putBoolean(String key, boolean value) {
		editor().putBoolean(key, value);
	}

	public void commit() {
		if (editor != null) {
			editor.commit();
			editor = null;
		}
	}
}
