/*
 * Base adapter that keeps its rows in one ArrayList. The count and items come straight from that
 * list, and an item's id is its position. None of the add or remove methods notify the list view.
 */
package org.lorralix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.lorralix.runtime.RT;
import org.lorralix.view.manager.BaseView;

/**
 * 列表适配器基类：持有数据列表，子类只写 getView。改动数据后由调用者 notifyDataSetChanged()
 */
public abstract class RDBaseAdapter<T> extends BaseAdapter {

	protected Context context;

	protected LayoutInflater inflater;

	protected ArrayList<T> items = new ArrayList<T>();

	/** 所在的页面，行视图可以用它回调页面 */
	public BaseView ownerView;

	public RDBaseAdapter(Context context) {
		this.context = context;
		// With a null context the inflater is null too, so subclasses must not inflate views with
		// it.
		this.inflater = context == null ? null : LayoutInflater.from(context);
	}

	/** 没有给 Context 时用应用的 Context */
	public RDBaseAdapter() {
		this(RT.appContext);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		// A position out of range throws IndexOutOfBoundsException.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addItems(List<T> list) {
		if (list != null) {
			items.addAll(list);
		}
	}

	public void addItem(T item) {
		items.add(item);
	}

	public void removeItem(T item) {
		// Removes the first element equal to item, if there is one.
		items.remove(item);
	}

	public void clearItems() {
		items.clear();
	}

	/** 用 list 替换全部数据 */
	public void updateItems(List<T> list) {
		items.clear();
		addItems(list);
	}

	public ArrayList<T> getItems() {
		// Returns the live list, so changes to it change the adapter's data directly.
		return items;
	}
}
