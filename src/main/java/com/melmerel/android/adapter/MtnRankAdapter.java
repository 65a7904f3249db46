/*
 * Shows every row as an MtnRankCell, reusing a recycled view when one is given and binding it
 * through setData with the item, its position and this adapter.
 */
package com.melmerel.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melmerel.android.cell.MtnRankCell;

import org.lorralix.adapter.ListCell;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.adapter.RDBaseAdapter;

public class MtnRankAdapter extends RDBaseAdapter<ListStateItem> {
	
	public MtnRankAdapter(Context cxt) {
		super(cxt);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		if (convertView == null) {
			cell = new MtnRankCell(context);
		}
		// Exceptions from setData reach the caller, since no try block surrounds this step.
		if (cell instanceof ListCell) {
			ListStateItem item = getItem(position);

			((ListCell) cell).setData(item, position, this);
		}
		
		return cell;
	}

}
