/*
 * Parses a column whose items list holds topics, users or tags, depending on its type field.
 */
package com.melmerel.android.logic.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ColumnBean extends JsonParser {

	public ColumnBean parse(JSONObject json) {
		try {
			id = json.optInt("id");
			title = json.optString("title");
			subtitle = json.optString("subtitle");
			cover = json.optString("cover");
			this.type = json.optInt("type");

			JSONArray array = json.optJSONArray("items");
			// Types 1 and 2 parse topics, 3 users and 4 tags. Any other type leaves items as it
			// was (null on a fresh bean), so the element type of items follows type.
			switch (type) {
			case 1:
			case 2:
				this.items = TopicBean.parseList(array);
				break;
			case 3:
				this.items = UserBean.parseList(array);
				break;
			case 4:
				this.items = TagBean.parseList(array);
				break;
			default:
				break;
			}

		} catch (Exception e) {
		}
		return this;
	}

	/** 专栏ID */
	public int id;

	/** 专栏标题 */
	public String title;

	/** 封面图片URL */
	public String cover;

	/** 副标题 */
	public String subtitle;

	/** 数据类型： 1、2-话题数据 3-用户数据 4-标签数据 */
	public int type;

	/** 专栏对象数据集 */
	public ArrayList items;

	@Override
	public JsonParser parse2(JSONObject json) {
		return parse(json);
	}

	public static ArrayList<ColumnBean> parseList(JSONArray array) {
		return parseList(ColumnBean.class, array);
	}
}
