/*
 * Opens a comment input dialog for the list's feed and parent comment, ignoring taps that
 * ClickUtil reports as a fast double click. When the row at the given position has the reply view
 * type, the dialog is addressed to that reply's author; the top comment row leaves it unaddressed.
 */
package com.melmerel.android.view.comment;

import android.view.View;

import com.melmerel.android.adapter.CommentAdapter;
import com.melmerel.android.dialog.CommentInputDialog;
import com.melmerel.android.logic.bean.CommentBean;

import org.lorralix.util.ClickUtil;

class CommentItemClickHandler implements CommentAdapter.OnItemCommentClickListener {
	final CommentReplysListView view;

	CommentItemClickHandler(CommentReplysListView view) {
		this.view = view;
	}

	@Override
	public void onCommentItemClick(CommentBean comment, int position, View view1) {
		if (ClickUtil.isFastDoubleClick()) {
			return;
		}

		CommentInputDialog dlgCommentInput = new CommentInputDialog(
				view.getContext(), view.feed, view.comment);
		if (view.adapter.getItemViewType(position) == CommentAdapter.CommentItemType.REPLY_TO_COMMENT.ordinal()) {
			dlgCommentInput.setReplyUser(comment.author);
		}
		dlgCommentInput.show();
	}
}
