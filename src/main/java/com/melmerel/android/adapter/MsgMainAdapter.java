/*
 * Builds the rows of a message list in which each ListStateItem carries its own view type, an
 * ordinal of MMItemType. getViewTypeCount and getItemViewType tell the list how many kinds of row
 * exist and which one each position needs. getView creates the matching cell only when no recycled
 * view is passed in, then hands the item, its position and this adapter to the cell's setData.
 */
package com.melmerel.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melmerel.android.cell.msg.MsgAssistantCell;
import com.melmerel.android.cell.msg.MsgCommentCell;
import com.melmerel.android.cell.msg.MsgMainSystemCell;
import com.melmerel.android.cell.msg.MsgNewFansCell;
import com.melmerel.android.cell.msg.MsgSystemCell;
import com.melmerel.android.cell.msg.MsgUpvoteCell;

import org.lorralix.adapter.ListCell;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.adapter.RDBaseAdapter;

public class MsgMainAdapter extends RDBaseAdapter<ListStateItem>{
	
	public MsgMainAdapter(Context cxt) {
		super(cxt);
	}
	
	@Override
	public int getViewTypeCount() {
		// Six types, one per MMItemType constant, so item.viewType must stay within 0 to 5.
		return MMItemType.values().length;
	}
	
	@Override
	public int getItemViewType(int position) {
		ListStateItem item = (ListStateItem) getItem(position);
		// A null item falls back to type 0, SYSTEM_MAIN.
		return (item != null ? item.viewType : 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		if (convertView == null) {
			int type = getItemViewType(position);
			MMItemType itemType = MMItemType.values()[type];

			switch (itemType) {
			case SYSTEM_MAIN:
				cell = new MsgMainSystemCell(context);
				break;
			case MSG_ASSISTANT:
				cell = new MsgAssistantCell(context);
				break;
			case MSG_SYSTEM:
				cell = new MsgSystemCell(context);
				break;
			case MSG_NEW_FANS:
				cell = new MsgNewFansCell(context);
				break;
			case MSG_COMMENT:
				cell =new MsgCommentCell(context);
				break;
			case MSG_UPVOTE:
				cell =  new MsgUpvoteCell(context);
				break;
			default:
				break;
			}
		}
		try {
			ListStateItem item = (ListStateItem) getItem(position);
			if (cell instanceof ListCell) {
				((ListCell) cell).setData(item,position, this);
			}
		} catch (Exception e) {
			// Failures while binding are only printed, and the cell is still returned.
			e.printStackTrace();
		}
		return cell;
	}
	
	public enum MMItemType{
		
		SYSTEM_MAIN,MSG_ASSISTANT,MSG_SYSTEM,MSG_NEW_FANS,MSG_COMMENT,MSG_UPVOTE
		
	}
}
