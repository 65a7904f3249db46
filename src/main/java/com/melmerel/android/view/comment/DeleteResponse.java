/*
 * Applies a delete result. Status 0 removes the row selected when the action sheet opened and
 * refreshes the list; any other status shows the returned message as a toast.
 */
package com.melmerel.android.view.comment;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.widget.ToastHelper;

class DeleteResponse implements JSONResponse {
	final DeleteConfirmListener deleteConfirmListener;

	DeleteResponse(DeleteConfirmListener deleteConfirmListener) {
		this.deleteConfirmListener = deleteConfirmListener;
	}

	@Override
	public void onResponse(JSONObject json, int status, String message, boolean bln) {
		if (status == 0) {
			deleteConfirmListener.actionSheetCallback.view.adapter.removeItem(deleteConfirmListener.actionSheetCallback.view.selectedItem);
			deleteConfirmListener.actionSheetCallback.view.adapter.notifyDataSetChanged();
		}else {
			ToastHelper.show(message);
		}
	}
}
