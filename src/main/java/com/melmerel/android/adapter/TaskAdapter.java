/*
 * Lists tasks under group titles, choosing an MtnTaskCell or an MtnTaskGroupTitleCell from each
 * item's viewType, an MTItemType ordinal. It also keeps the logged-in user's level in userScore,
 * refreshed on every notifyDataSetInvalidated, and every cell receives this adapter in setData.
 */
package com.melmerel.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melmerel.android.cell.MtnTaskCell;
import com.melmerel.android.cell.MtnTaskGroupTitleCell;
import com.melmerel.android.logic.UserMgr;

import org.lorralix.adapter.ListCell;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.adapter.RDBaseAdapter;

public class TaskAdapter extends RDBaseAdapter<ListStateItem> {

	/**
	 * Stays 0 until the first notifyDataSetInvalidated, and after that holds the level read at the
	 * latest invalidation.
	 */
	public int userScore=0;
	
	public TaskAdapter(Context cxt) {
		super(cxt);
	}
	
	@Override
	public int getViewTypeCount() {
		return MTItemType.values().length;
	}
	
	@Override
	public int getItemViewType(int position) {
		ListStateItem item = (ListStateItem) getItem(position);
		// A null item maps to type 0, TASK; any other viewType must be 0 or 1.
		return (item != null ? item.viewType : 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		if (convertView == null) {
			int type = getItemViewType(position);
			MTItemType itemType = MTItemType.values()[type];

			switch (itemType) {
			case TASK:
				cell = new MtnTaskCell(context);
				break;
			case TITLE:
				cell = new MtnTaskGroupTitleCell(context);
				break;
			default:
				break;
			}
		}
		try {
			if (cell instanceof ListCell) {
				ListStateItem item = (ListStateItem) getItem(position);
				((ListCell) cell).setData(item,position, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cell;
	}
	
	public enum MTItemType{
		
		TASK,TITLE
		
	}
	
	
	@Override
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
		userScore=UserMgr.getInstance().getLoginUser().level;
		
	}
	
}
