/*
 * Shows each row as a VideoGridCell and works out, once at construction, a single item size for a
 * three-column grid from the screen width.
 */
package com.melmerel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmerel.android.cell.VideoGridCell;

import org.lorralix.adapter.ListCell;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.adapter.RDBaseAdapter;
import org.lorralix.util.PhoneUtil;

public class VideoGridAdapter extends RDBaseAdapter<ListStateItem> {
	int columnCount = 3;
	int spacing = 0;
	LayoutInflater inflater;
	public int itemSize = 0;

	public VideoGridAdapter(Context cxt) {
		super(cxt);
		inflater = LayoutInflater.from(cxt);

		spacing = PhoneUtil.dip2px(10.0F, cxt);
		// Screen width minus two outer margins and two gaps between three columns, divided by
		// three: with 30 px spacing on a 1080 px screen, (1080 - 60 - 60) / 3 = 320, truncated by
		// integer division.
		itemSize = (PhoneUtil.getScreenWidth(cxt) - spacing * 2 - spacing * (columnCount - 1)) / columnCount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		if (convertView == null) {
			cell = new VideoGridCell(context);
		}

		try {
			ListStateItem item = (ListStateItem) getItem(position);
			if (cell instanceof ListCell) {
				((ListCell) cell).setData(item, position, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cell;
	}
}
