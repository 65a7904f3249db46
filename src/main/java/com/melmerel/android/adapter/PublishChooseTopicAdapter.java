/*
 * Lists topics to choose from while publishing, with each row a TopicInPublishChooseCell, and
 * tracks the choice in each item's selected flag, which setItemSelected writes and getSelectedItem
 * reads.
 */
package com.melmerel.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melmerel.android.cell.TopicInPublishChooseCell;

import org.lorralix.adapter.ListCell;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.adapter.RDBaseAdapter;

public class PublishChooseTopicAdapter extends RDBaseAdapter<ListStateItem> {
	
	public PublishChooseTopicAdapter(Context cxt) {
		super(cxt);
	}
	
	/**
	 * 获取被选中的话题
	 */
	public ListStateItem getSelectedItem()
	{
		if(this.getItems() != null){
			// Returns the first item whose flag is set; a null list, or one with no flag set,
			// gives null.
			for(ListStateItem item : this.getItems()){
				if(item.selected){
					return item;
				}
			}
		}
		return null;
	}
	
	public void setItemSelected(ListStateItem item, boolean selected)
	{
		for(ListStateItem tItem : this.getItems()){
			// Compares by reference, so only that exact object can keep a flag, and passing false
			// clears every item.
			if(tItem != item){
				tItem.selected = false;
				continue;
			}
			tItem.selected = selected;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		if (convertView == null) {
			cell = new TopicInPublishChooseCell(context);
		}
		try {
			if (cell instanceof ListCell) {
				ListStateItem item = (ListStateItem) getItem(position);

				((ListCell) cell).setData(item, position, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cell;
	}

}
