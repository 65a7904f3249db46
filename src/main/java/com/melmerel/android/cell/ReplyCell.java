/*
 * List row for one reply, read from the item's CommentBean. It shows the author's avatar and
 * nickname, the text (prefixed with the replied-to user's nickname when there is one), and the
 * time formatted by TimeUtil.formatTime.
 */
package com.melmerel.android.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.melmerel.android.R;
import com.melmerel.android.logic.bean.CommentBean;

import org.lorralix.adapter.ListCell;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.util.TimeUtil;

/**
 * Row for one reply in a comment's reply list: author, text and time. A reply to another reply
 * starts with "回复 @name: ".
 */
public class ReplyCell extends LinearLayout implements ListCell {

    private FrescoImageView avatarView;
    private TextView nameView;
    private TextView contentView;
    private TextView timeView;

    /**
     * Holds the reply bound most recently, replaced on each setData call.
     */
    CommentBean reply;

    public ReplyCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.cell_reply, this);
        avatarView = (FrescoImageView) findViewById(R.id.image_avatar);
        nameView = (TextView) findViewById(R.id.textview_name);
        contentView = (TextView) findViewById(R.id.textview_post_content);
        timeView = (TextView) findViewById(R.id.textview_time);
    }

    @Override
    public void setData(Object item, int position, BaseAdapter adapter) {
        reply = (CommentBean) ((ListStateItem) item).data;
        // With no author, the avatar is hidden but not reloaded. INVISIBLE keeps its space so the
        // text stays aligned, and the name is cleared so a reused row does not show the previous
        // author.
        if (reply.author != null) {
            avatarView.setVisibility(VISIBLE);
            FrescoImageHelper.getAvatar_M(reply.author.avatar, avatarView);
            nameView.setText(reply.author.nickname);
        } else {
            avatarView.setVisibility(INVISIBLE);
            nameView.setText("");
        }
        if (reply.replyUser != null) {
            // For a reply to a user with nickname X and content "hi", the text becomes "回复 @X:
            // hi".
            contentView.setText("回复 @" + reply.replyUser.nickname + ": " + reply.content);
        } else {
            contentView.setText(reply.content);
        }
        timeView.setText(TimeUtil.formatTime(reply.createTime));
    }
}
