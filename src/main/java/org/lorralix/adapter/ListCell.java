package org.lorralix.adapter;

import android.widget.BaseAdapter;

/**
 * @Description: 列表行视图。适配器把每一行的数据交给它显示
 */
public interface ListCell {

	/**
	 * @param item     行数据
	 * @param position 行号
	 * @param adapter  所在的适配器，可为null
	 */
	public void setData(Object item, int position, BaseAdapter adapter);

}
