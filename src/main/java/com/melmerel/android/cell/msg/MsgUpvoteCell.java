/*
 * Shows a like notification. The liker is the item's UserBean, and the liked object in the item's
 * extra is either a feed or a comment. setData keeps whichever of feedBean and commentBean matches
 * the extra and nulls the other. It then fills the liker's avatar and nickname, picks the content
 * text by which one is set, and shows the feed cover only for liked feeds.
 */
package com.melmerel.android.cell.msg;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoParam;
import com.melmerel.android.logic.bean.CommentBean;
import com.melmerel.android.logic.bean.FeedBean;
import com.melmerel.android.logic.bean.UserBean;
import com.melmerel.android.view.ViewGT;

import org.lorralix.adapter.ListStateItem;
import org.lorralix.adapter.RDBaseAdapter;
import org.lorralix.util.TimeUtil;
import org.lorralix.view.manager.ViewController;

/**
 * 卡到显示消息,点赞
 */
public class MsgUpvoteCell extends MsgAssistantCell {
    UserBean userBean;
    FeedBean feedBean;
    CommentBean commentBean;

    public MsgUpvoteCell(Context context) {
        super(context);

    }

    /**
     * Opens the liker's profile, reading userBean at click time; the context must be a
     * ViewController.
     */
    View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (userBean != null) {
                ViewGT.openUserInfo((ViewController) getContext(), userBean);
            }
        }
    };

    private void bindViews() {
        String imageUrl = "";
        if (feedBean != null) {
            imageUrl = feedBean.cover;
        }
        // A feed with an empty cover, or a liked comment, hides the cover view.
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
            userBean = (UserBean) stateItem.data;
            if (stateItem.extra instanceof FeedBean) {
                feedBean = (FeedBean) stateItem.extra;
                commentBean = null;
            } else if (stateItem.extra instanceof CommentBean) {
                feedBean = null;
                commentBean = (CommentBean) stateItem.extra;
            }
        } catch (Exception e) {

        }
        // Both the liker and one liked object are required; otherwise the row is hidden.
        if (userBean != null && (feedBean != null || commentBean != null)) {
            FrescoImageHelper.getAvatar_M(userBean.avatar, iconImage);
            iconImage.setOnClickListener(avatarClickListener);

            titleText.setText(userBean.nickname);
            if (feedBean != null) {
                contentText.setText("赞了您的作品");
            } else {
                contentText.setText("赞了您的评论");
            }
            // Converts stateItem.time from seconds to milliseconds; the long factor avoids int
            // overflow for values like 1,700,000,000.
            long time = stateItem.time * 1000L;
            timeText.setText(TimeUtil.formatTime(time));
            bindViews();

            rootView.setVisibility(VISIBLE);
        } else {
            rootView.setVisibility(View.GONE);
        }

    }

}
