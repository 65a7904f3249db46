/*
 * Renders one message row in a list. The constructor inflates the row layout into this view and
 * caches its child views. setData, called by the adapter for each position, unwraps a
 * ListStateItem carrying a MsgSystemBean. A non-null message fills the icon, title, content and
 * formatted push time, then updateByType uses the message type to choose which of the action
 * label, feed cover and user avatar stay visible; otherwise the whole row is hidden. Subclasses
 * reuse the inflated views and fields, overriding setData or the icon id.
 */
package com.melmerel.android.cell.msg;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.melmerel.android.R;
import com.melmerel.android.logic.bean.FeedBean;
import com.melmerel.android.logic.bean.MsgSystemBean;
import com.melmerel.android.logic.bean.UserBean;

import org.lorralix.adapter.ListCell;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.adapter.RDBaseAdapter;
import org.lorralix.util.TimeUtil;

/**
 * 卡到显示消息
 */
public class MsgAssistantCell extends LinearLayout implements ListCell {
    ViewGroup rootView;

    // 内容
    protected TextView titleText;
    protected TextView contentText;
    protected TextView timeText;
    protected FrescoImageView iconImage;
    // 左侧图标的资源id
    protected int iconResId = 2130903040;
    protected RelativeLayout actionLayout;
    protected TextView actionText;
    protected FrescoImageView feedImage;
    protected FrescoImageView userAvatar;
    protected RelativeLayout mediaLayout;

    //数据
    ListStateItem stateItem;
    MsgSystemBean msgBean;
    RDBaseAdapter adapter;
    int position;


    public MsgAssistantCell(Context context) {
        super(context);
        inflateLayout();
    }


    /**
     * Must run after inflation, because findViewById only finds children once the layout has been
     * added to this view.
     */
    private void bindViews() {
        actionText = (TextView) findViewById(R.id.msgMainSystem_action);
        feedImage = (FrescoImageView) findViewById(R.id.feedMsg_media);
        userAvatar = (FrescoImageView) findViewById(R.id.feedMsg_avatar);
        mediaLayout = (RelativeLayout) findViewById(R.id.msg_mediaLayout);
        iconImage = (FrescoImageView) findViewById(R.id.msg_Icon);
        titleText = (TextView) findViewById(R.id.msg_title);
        contentText = (TextView) findViewById(R.id.msg_content);
        timeText = (TextView) findViewById(R.id.msg_time);
        actionLayout = (RelativeLayout) findViewById(R.id.msgMainSystem_actionLayout);
    }


    /**
     * Each branch sets the visibility of the views it controls, because adapter rows are recycled
     * and a view left shown by an earlier message would otherwise stay visible. Example: type
     * "topic" shows the label and hides both images, while an unknown type with an empty link
     * hides all three.
     */
    private void updateByType() {
        switch (msgBean.type) {
            case "feed":
                //内容动图或头像
            case "video":
                FeedBean feedBean = (FeedBean) msgBean.data;
                if (!TextUtils.isEmpty(feedBean.cover)) {
                    FrescoImageHelper.getImage(feedBean.cover, FrescoParam.QiniuParam.C_M, feedImage);
                    feedImage.setVisibility(VISIBLE);
                } else {
                    feedImage.setVisibility(GONE);
                }
                actionText.setVisibility(GONE);
                userAvatar.setVisibility(GONE);

                break;
            //用户头像
            case "user":
                UserBean userBean = (UserBean) msgBean.data;
                FrescoImageHelper.getAvatar_M(userBean.avatar, userAvatar);
                userAvatar.setVisibility(VISIBLE);

                actionText.setVisibility(GONE);
                feedImage.setVisibility(GONE);
                break;
            //主题
            case "topic":
                actionText.setText("参与");
                actionText.setVisibility(VISIBLE);
                feedImage.setVisibility(GONE);
                userAvatar.setVisibility(GONE);
                break;
            //默认有链接显示详情
            default:
                if (!TextUtils.isEmpty(msgBean.link)) {
                    actionText.setText("详情");
                    actionText.setVisibility(VISIBLE);
                    feedImage.setVisibility(GONE);
                    userAvatar.setVisibility(GONE);
                } else {
                    actionText.setVisibility(GONE);
                    userAvatar.setVisibility(GONE);
                    feedImage.setVisibility(GONE);
                }
                break;
        }
    }


    /**
     * With this as the root, inflate attaches the layout and returns this cell, so hiding rootView
     * hides the whole row.
     */
    public void inflateLayout() {
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.view_systemmsg_cell,
                this);

        bindViews();
    }

    @Override
    public void setData(Object item, int position, BaseAdapter adapter) {
        this.position = position;
        this.adapter = (RDBaseAdapter) adapter;
        try {
            stateItem = (ListStateItem) item;
            msgBean = (MsgSystemBean) stateItem.data;
        } catch (Exception e) {

        }

        if (msgBean != null) {
            // The icon is loaded as a local resource URI built from iconResId, so a subclass
            // changes only the number to get a different header image.
            FrescoImageHelper.getImage(new FrescoParam("res:///" + iconResId, FrescoParam.QiniuParam.C_M), iconImage);
            titleText.setText(msgBean.title);
            contentText.setText(msgBean.content);
            timeText.setText(TimeUtil.formatTime(msgBean.pushTime));

            updateByType();

            // Visibility is restored here because a recycled cell may have been hidden by an
            // earlier null message.
            rootView.setVisibility(VISIBLE);
        } else {
            rootView.setVisibility(GONE);
        }

    }

}
