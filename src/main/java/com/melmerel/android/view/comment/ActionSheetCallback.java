/*
 * Acts on the option chosen in a reply's action sheet, using the comment and position the list
 * view stored when the row was tapped. Option 0 reuses the item click handler to open a reply
 * input. Option 1 opens a report dialog only after the login check passes. Option 2 asks for
 * confirmation before deleting.
 */
package com.melmerel.android.view.comment;

import com.melmerel.android.dialog.BaseDialog;
import com.melmerel.android.dialog.ContentReportDialog;
import com.melmerel.android.dialog.GbTipDialog;
import com.melmerel.android.logic.UserMgr;

class ActionSheetCallback implements BaseDialog.OnActionSheetSelected {

	final CommentReplysListView view;

	ActionSheetCallback(CommentReplysListView view) {
		this.view = view;
	}

	@Override
	public void onSheetItemSelected(int index) {
		switch (index) {
			case 0:
				view.commentClickListener.onCommentItemClick(view.selectedComment, view.selectedPosition, null);
				break;

			case 1:
				if (UserMgr.requireLogin(view.getContext(), null)) {
					ContentReportDialog dlg = new ContentReportDialog(view.getContext(),
							null, view.selectedComment);
					dlg.show();
				}
				break;
			case 2:
				GbTipDialog dlg = new GbTipDialog(view.getContext());
				dlg.setTitle("删除后，将不可恢复，确定删除？");
				dlg.setDialogListener(new DeleteConfirmListener(
						ActionSheetCallback.this));
				dlg.show();
				break;
			default:
				break;
		}
	}
}
