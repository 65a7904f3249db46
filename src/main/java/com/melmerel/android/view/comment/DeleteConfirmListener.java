/*
 * When the user confirms, asks API_Comment to delete the comment last selected in the reply list
 * and passes the result to DeleteResponse. Cancelling does nothing.
 */
package com.melmerel.android.view.comment;

import android.app.Dialog;

import com.melmerel.android.dialog.BaseDialog;
import com.melmerel.android.logic.api.API_Comment;

class DeleteConfirmListener implements BaseDialog.BaseDialogOnclicklistener {
	final ActionSheetCallback actionSheetCallback;

	DeleteConfirmListener(ActionSheetCallback actionSheetCallback) {
		this.actionSheetCallback = actionSheetCallback;
	}

	@Override
	public void onConfirm(Dialog dialog) {
		API_Comment.deleteComment(actionSheetCallback.view.selectedComment.id, new DeleteResponse(DeleteConfirmListener.this));
	}

	@Override
	public void onCancel(Dialog dialog) {

	}
}
