/*
 * Parses one store item: id, texts, type, cover, price, discount, validity, target id and
 * category.
 */
package com.melmerel.android.logic.bean;

import org.json.JSONObject;

public class CommodityBean extends JsonParser {

	/** 商品ID */
	public int id;
	
	/** 商品说明 */
	public String name;
	
	/** 商品名称 */
	public String title;

	/** 商品类型 */
	public int type;

	/** 封面 */
	public String cover;

	/** 面值 */
	public int price;

	/** 折扣 */
	public float discount;

	/** 商品有效期 */
	public long validity;

	/** 商品目标ID */
	public String targetId;

	/** 商品子种类 */
	public int categoryId;

	public CommodityBean parse(JSONObject json) {

		try {
			id = json.optInt("id");
			name = json.optString("name");
			type = json.optInt("type");
			cover = json.optString("cover");
			title=json.optString("title");
			price = json.optInt("price");
			discount = (float) json.optDouble("discount", 0);
			// validity arrives in seconds and is stored in milliseconds. discount is read as a
			// double, defaulting to 0 when missing, and is narrowed to float.
			validity = json.optLong("validity") * 1000;
			targetId = json.optString("targetid");

			categoryId = json.optInt("categoryid");
		} catch (Exception e) {
		}
		return this;
	}

	@Override
	public JsonParser parse2(JSONObject json) {
		return parse(json);
	}
}
