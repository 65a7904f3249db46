/*
 * Shows a comment or reply notification using the inherited row views. setData unwraps a
 * CommentBean from the ListStateItem, puts the author's avatar and nickname where the base class
 * shows icon and title, and appends a type label to the formatted time. Tapping the avatar opens
 * the author's profile.
 */
package com.melmerel.android.cell.msg;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoParam;
import com.melmerel.android.logic.bean.CommentBean;
import com.melmerel.android.view.ViewGT;

import org.lorralix.adapter.ListStateItem;
import org.lorralix.adapter.RDBaseAdapter;
import org.lorralix.util.TimeUtil;
import org.lorralix.view.manager.ViewController;

/**
 * 卡到显示消息,点评,回复
 */
public class MsgCommentCell extends MsgAssistantCell {
    CommentBean commentBean;

    public MsgCommentCell(Context context) {
        super(context);
    }

    /**
     * Reads commentBean at click time, so it follows whichever comment the recycled cell was last
     * bound to. The context must be a ViewController for the cast to succeed.
     */
    View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (commentBean != null && commentBean.author != null) {
                ViewGT.openUserInfo((ViewController) getContext(), commentBean.author);
            }
        }
    };

    private void bindViews() {
        String imageUrl = "";
        if (TextUtils.isEmpty(imageUrl)) {
            feedImage.setVisibility(View.GONE);
        } else {
            FrescoImageHelper.getImage(imageUrl, FrescoParam.QiniuParam.C_M, feedImage);
            feedImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setData(Object item, int position, BaseAdapter adapter) {
        this.position = position;
        this.adapter = (RDBaseAdapter) adapter;
        try {
            stateItem = (ListStateItem) item;
            // A failed cast nulls commentBean, so the row hides instead of showing an earlier
            // comment.
            commentBean = (CommentBean) stateItem.data;
        } catch (Exception e) {
            commentBean = null;
        }
        if (commentBean != null) {
            FrescoImageHelper.getAvatar_M(commentBean.author.avatar, iconImage);
            iconImage.setOnClickListener(avatarClickListener);

            titleText.setText(commentBean.author.nickname);
            contentText.setText(commentBean.content);
            String actionNum = "";
            // Type 0 is labelled as a comment on the user's work; every other value, not just 1,
            // is labelled as a reply.
            if (commentBean.type == 0) {
                actionNum = "评论了您的作品";
            } else {
                actionNum = "回复了您的评论";
            }
            // The time view holds the formatted time, two spaces, then the action label.
            timeText.setText(TimeUtil.formatTime(commentBean.createTime) + "  " + actionNum);
            bindViews();

            rootView.setVisibility(VISIBLE);
        } else {
            rootView.setVisibility(View.GONE);
        }

    }

}
