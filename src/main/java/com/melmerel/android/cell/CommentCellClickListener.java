/*
 * Handles every tap on a CommentCell by view id. Reply taps skip the double-click guard and go to
 * the adapter's comment callback unless the signed-in user wrote the comment. Like taps need
 * login, are refused while a request is pending, and send a toggle that CommentCellUpvoteCallback
 * answers. The reply block opens the full reply list, and the avatar or name opens the author's
 * profile.
 */
package com.melmerel.android.cell;

import android.view.View;

import com.melmerel.android.R;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.api.API_Comment;
import com.melmerel.android.view.ViewGT;

import org.lorralix.util.ClickUtil;
import org.lorralix.view.manager.ViewController;

class CommentCellClickListener implements View.OnClickListener {

    final CommentCell cell;

    CommentCellClickListener(CommentCell cell) {
        this.cell = cell;
    }

    @Override
    public void onClick(View view) {

        // Checked before the throttle and returns early, so reply taps are never filtered by
        // ClickUtil.
        if (view.getId() == R.id.textview_reply
                && cell.adapter.itemCommentClickListener!=null) {

            // 不回复自己的评论
            if (!UserMgr.getInstance().isLogin() || UserMgr.getInstance().getUserId()!=cell.comment.author.userId) {
                // A logged-out user always reaches the callback; cell.comment and its author must
                // be non-null here.
                cell.adapter.itemCommentClickListener.onCommentItemClick(cell.comment, cell.position, cell);
            }
            return;
        }

        if (!ClickUtil.isFastDoubleClick()){

            switch (view.getId()){

                case R.id.relative_likelayout: {

                    if (UserMgr.requireLogin(cell.getContext(), null)) {
                        // Setting the flag before the call means a second tap gets no further
                        // until the callback clears it.
                        if (cell.requesting) return;
                        cell.requesting = true;

                        // 点赞或取消点赞
                        boolean isLike = cell.comment.state.myUpvoted? false : true;
                        // Sends the opposite of the current state: an upvoted comment sends an
                        // unlike, and any other comment sends a like.
                        API_Comment.upvoteComment(cell.comment.id, isLike, new CommentCellUpvoteCallback(this, isLike));
                    }
                    break;
                }

                case R.id.layout_replys: {
                    // 查看全部回复
                    ViewGT.openCommentReplies((ViewController) cell.getContext(), cell.adapter.feed, cell.comment);
                    break;
                }

                case R.id.image_avatar:
                case R.id.textview_name: {
                    // 打开用户信息界面
                    if (cell.comment!=null&&cell.comment.author!=null) {
                        ViewGT.openUserInfo((ViewController) cell.getContext(), cell.comment.author);
                    }
                    break;
                }

            }

        }
    }

    
    
}
