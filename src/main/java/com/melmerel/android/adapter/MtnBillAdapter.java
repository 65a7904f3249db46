/*
 * Shows every row as an MtnBillCell, creating one only when the list offers no recycled view, then
 * passing the item, its position and this adapter to its setData.
 */
package com.melmerel.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melmerel.android.cell.MtnBillCell;

import org.lorralix.adapter.ListCell;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.adapter.RDBaseAdapter;

public class MtnBillAdapter extends RDBaseAdapter<ListStateItem> {
	
	public MtnBillAdapter(Context cxt) {
		super(cxt);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		if (convertView == null) {
			cell = new MtnBillCell(context);
		}
		try {
			if (cell instanceof ListCell) {
				ListStateItem item = (ListStateItem) getItem(position);

				((ListCell) cell).setData(item, position, this);
			}
		} catch (Exception e) {
			// Binding errors are printed and the cell is returned anyway.
			e.printStackTrace();
		}
		return cell;
	}

}
