/*
 * Bottom input bar for commenting on a feed, or for replying inside the thread of replyTo. onClick
 * checks the text, works out the replied comment id and replied user id, and posts through
 * API_Comment. createResponse re-enables sending, broadcasts the new comment as an event and
 * closes the dialog on success. The sending flag shared between them blocks a second post while
 * one is in flight.
 */
package com.melmerel.android.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melmerel.android.R;
import com.melmerel.android.logic.api.API_Comment;
import com.melmerel.android.logic.bean.CommentBean;
import com.melmerel.android.logic.bean.FeedBean;
import com.melmerel.android.logic.bean.UserBean;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.StringUtil;
import org.lorralix.widget.ToastHelper;

/**
 * Input bar for a comment on a feed, or a reply to replyTo when it is given. A posted comment is
 * announced as event 327684 with the feed id, the replied comment id (0 for none) and the new
 * CommentBean.
 */
public class CommentInputDialog extends BaseDialog implements View.OnClickListener {

    private EditText inputEdit;
    private TextView sendButton;

    FeedBean feed;
    CommentBean replyTo;
    UserBean replyUser;
    /**
     * True from the post until its response arrives. It blocks repeated taps on send.
     */
    boolean sending;

    public CommentInputDialog(Context context, FeedBean feed, CommentBean replyTo) {
        super(context, R.style.ActionSheet);
        this.feed = feed;
        this.replyTo = replyTo;
        setCanceledOnTouchOutside(true);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = dm.widthPixels;
        window.setAttributes(lp);
        // The keyboard opens with the dialog, and the window resizes so the bar stays above it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setContentView(R.layout.dialog_comment_input);
        inputEdit = (EditText) findViewById(R.id.comment_edit);
        sendButton = (TextView) findViewById(R.id.send_button);
        sendButton.setOnClickListener(this);
        // The hint names the replied comment's author. setReplyUser can replace it later.
        if (replyTo != null && replyTo.author != null) {
            inputEdit.setHint("回复 @" + replyTo.author.nickname);
        }
    }

    /**
     * Replies to a user inside the thread of replyTo.
     */
    public void setReplyUser(UserBean user) {
        // Called after construction. It takes precedence over replyTo's author when the reply
        // target is chosen.
        replyUser = user;
        if (user != null) {
            inputEdit.setHint("回复 @" + user.nickname);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on anything but send, and taps while a post is pending, are ignored.
        if (v.getId() != R.id.send_button || sending)
            return;
        // Trimming means input of only whitespace is rejected as empty.
        String content = inputEdit.getText().toString().trim();
        if (content.length() == 0) {
            ToastHelper.show("请输入评论内容");
            return;
        }

        // 0 marks a top-level comment on the feed.
        int replyCommentId = replyTo != null ? replyTo.id : 0;
        // The reply user is chosen in this order: replyUser, else replyTo's author, else 0. For
        // example, replyTo by user 7 with replyUser 9 sends 9.
        int replyUserId = 0;
        if (replyUser != null) {
            replyUserId = replyUser.userId;
        } else if (replyTo != null && replyTo.author != null) {
            replyUserId = replyTo.author.userId;
        }
        // Both the flag and the button are reset in createResponse, whatever the outcome.
        sending = true;
        sendButton.setEnabled(false);
        API_Comment.createComment(feed.id, content, "", replyCommentId, replyUserId, createResponse);
    }

    JSONResponse createResponse = new JSONResponse() {
        @Override
        public void onResponse(JSONObject json, int errCode, String errMsg, boolean isCache) {
            // Resetting on both success and error lets the user retry after a failure.
            sending = false;
            sendButton.setEnabled(true);
            if (errCode == 0) {
                CommentBean comment = new CommentBean().parse(json.optJSONObject("comment"));
                // Recomputed the same way as in onClick, so the event carries the same comment id
                // that was posted.
                int replyCommentId = replyTo != null ? replyTo.id : 0;
                EventManager.getInstance().sendEvent(327684, feed.id, replyCommentId, comment);
                ToastHelper.show(replyTo != null ? "回复成功" : "评论成功");
                // The input is cleared only on success. After a failure the text stays for another
                // try.
                inputEdit.setText("");
                dismiss();
            } else {
                // Falls back to a fixed message when the server gives no error text.
                ToastHelper.show(StringUtil.isEmpty(errMsg) ? "发送失败" : errMsg);
            }
        }
    };
}
