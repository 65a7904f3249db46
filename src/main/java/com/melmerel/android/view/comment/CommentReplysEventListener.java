/*
 * Adds a reply announced through EventManager to the open reply list. Only event 327684 with a
 * CommentBean payload is handled, and only when culType and culData match the list's feed id and
 * comment id, so replies to other comments are ignored. A match becomes a reply row, and the state
 * overlay is hidden.
 */
package com.melmerel.android.view.comment;

import com.melmerel.android.adapter.CommentAdapter;
import com.melmerel.android.logic.bean.CommentBean;

import org.lorralix.adapter.ListStateItem;
import org.lorralix.runtime.event.EventListener;

class CommentReplysEventListener implements EventListener {

	final CommentReplysListView view;

	CommentReplysEventListener(CommentReplysListView view) {
		this.view = view;
	}

	@SuppressWarnings("unused")
	@Override
	public void onEvent(int event, int culType, int culData, Object obj) {
		switch (event) {

		case 327684:
			try {
				if (obj != null && obj instanceof CommentBean) {
					CommentBean feed = (CommentBean)obj;

					if (culType == view.feed.id && culData == view.comment.id) {
						view.adapter.addItem(
								new ListStateItem(
										feed,
										CommentAdapter.CommentItemType.REPLY_TO_COMMENT.ordinal()));

						view.adapter.notifyDataSetInvalidated();
						view.hideContentState();
					}
				}
			} catch (Exception e) {
			}
			break;

		default:
			break;
		}
	}
}
