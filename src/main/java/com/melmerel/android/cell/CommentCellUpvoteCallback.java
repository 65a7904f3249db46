/*
 * Applies the server's answer to one like or unlike request back to the CommentCell that sent it,
 * reaching the cell through the click listener; the like flag is the direction chosen at tap time.
 */
package com.melmerel.android.cell;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.widget.ToastHelper;

/**
 * 点赞请求回调
 */
class CommentCellUpvoteCallback implements JSONResponse {

    final boolean like;

    final CommentCellClickListener listener;

    CommentCellUpvoteCallback(CommentCellClickListener parent, boolean like) {
        this.listener = parent;
        this.like = like;
    }

    @Override
    public void onResponse(JSONObject json, int requestCode, String message,
                           boolean requestCache) {
        // Cleared first, on failure as well, so the like button works again after any response.
        listener.cell.requesting = false;
        // Success means non-null json with requestCode 0; otherwise the message is shown as a
        // toast and the like state stays unchanged.
        if (json != null && requestCode == 0) {
            listener.cell.comment.state.myUpvoted = like;
            // For example, a count of 3 with a like becomes 4, and a count of 0 with an unlike
            // would become -1, so it is clamped to 0.
            listener.cell.comment.state.upvoteCount += like ? 1 : -1;
            if (listener.cell.comment.state.upvoteCount<0) {
                listener.cell.comment.state.upvoteCount = 0;
            }
            listener.cell.likeCountView.setText(""+listener.cell.comment.state.upvoteCount);
            // Animates toward the state just stored, which matches what resetLikeIcons would show
            // on the next bind.
            if (!like) {
                listener.cell.animateLikeIcon(false);
            } else {
                listener.cell.animateLikeIcon(true);
            }
        } else {
            ToastHelper.show(message);
        }
    }
}
