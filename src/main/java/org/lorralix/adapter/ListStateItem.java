/*
 * Wraps one list row's data with its view type, extra fields and UI flags. The one-argument
 * constructor uses view type 0.
 */
package org.lorralix.adapter;

/**
 * 列表的一行：数据、行类型和界面状态
 */
public class ListStateItem<T> {

	public T data;

	/** 行类型，适配器的 getItemViewType 用它 */
	public int viewType;

	/** 附带的数据 */
	public Object extra;

	public int id;

	/** 时间，秒 */
	public int time;

	public double score;

	public boolean selected;

	public boolean expanded;

	public boolean hideBottom;

	public ListStateItem(T data) {
		this(data, 0);
	}

	public ListStateItem(T data, int viewType) {
		this.data = data;
		this.viewType = viewType;
	}
}
