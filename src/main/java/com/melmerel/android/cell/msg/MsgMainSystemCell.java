/*
 * Draws the message-home rows for the assistant and system channels. setData reads only the item's
 * id to pick a channel, then asks the MsgMgr singleton for that channel's latest push and unread
 * state. The row therefore shows the manager's current data rather than anything held in the list
 * item. Each channel sets a header image, a fixed title, the last message's title and time, and an
 * unread marker; any other id hides the row.
 */
package com.melmerel.android.cell.msg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.melmerel.android.R;
import com.melmerel.android.logic.MsgMgr;
import com.melmerel.android.logic.bean.MsgPushBean;

import org.lorralix.adapter.ListCell;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.adapter.RDBaseAdapter;
import org.lorralix.util.TimeUtil;

/**
 * 消息主页 系统通知与客服通知
 *
 */
public class MsgMainSystemCell extends LinearLayout implements ListCell {
    /**
     * One row per channel, chosen by stateItem.id rather than by its data: -1 is the assistant
     * and -2 is system notices.
     */
    ViewGroup rootView;

    // 内容
    private TextView titleText;
    private TextView contentText;
    private TextView timeText;
    /**
     * Plain ImageView used only as the unread marker, shown or hidden per channel.
     */
    private ImageView iconImage;
    private FrescoImageView avatarImage;

    //数据
    ListStateItem stateItem;
    RDBaseAdapter adapter;
    int position;


    public MsgMainSystemCell(Context context) {
        super(context);
        inflateLayout();
    }


    /**
     * Called once after inflation; the views it finds are reused on every rebind.
     */
    private void bindViews() {
        iconImage = (ImageView) findViewById(R.id.msgMainSystem_unreadIcon);
        avatarImage = (FrescoImageView) findViewById(R.id.msg_Icon);
        titleText = (TextView) findViewById(R.id.msg_title);
        contentText = (TextView) findViewById(R.id.msg_content);
        timeText = (TextView) findViewById(R.id.msg_time);
    }


    public void inflateLayout() {
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.view_msgmainsystem_cell,
                this);

        bindViews();
    }

    @Override
    public void setData(Object item, int position, BaseAdapter adapter) {
        this.position = position;
        this.adapter = (RDBaseAdapter) adapter;
        try {
            stateItem = (ListStateItem) item;
        } catch (Exception e) {

        }

        // The two cases differ only in the header image, the title and the channel key passed to
        // MsgMgr. That key must match the one the manager stores pushes under.
        switch (stateItem.id) {
            case -1:
                //小助手
                FrescoImageHelper.getImage(new FrescoParam("res:///2130903040", FrescoParam.QiniuParam.C_M), avatarImage);
                titleText.setText("游戏帝小助手");
                MsgPushBean lastItem = MsgMgr.getInstance().getLastMsg("assistant");
                boolean unread = MsgMgr.getInstance().hasMsgs("assistant");
                // With no stored push both texts are cleared, which matters on a recycled row that
                // showed a message before.
                if (lastItem != null) {
                    contentText.setText(lastItem.title);
                    timeText.setText(TimeUtil.formatTime(lastItem.pushTime));
                } else {
                    contentText.setText("");
                    timeText.setText("");
                }


                // The marker follows hasMsgs alone, so it can be visible even when no last message
                // was found.
                iconImage.setVisibility(unread ? VISIBLE : GONE);

                rootView.setVisibility(VISIBLE);
                break;

            case -2:
                //系统通知
                FrescoImageHelper.getImage(new FrescoParam("res:///" + R.drawable.msg_header_system, FrescoParam.QiniuParam.C_M), avatarImage);
                titleText.setText("系统通知");
                // Reuses the lastItem and unread locals declared in the first case, since all
                // cases share the switch block's scope.
                lastItem = MsgMgr.getInstance().getLastMsg("system");
                unread = MsgMgr.getInstance().hasMsgs("system");

                if (lastItem != null) {
                    contentText.setText(lastItem.title);
                    timeText.setText(TimeUtil.formatTime(lastItem.pushTime));
                } else {
                    contentText.setText("");
                    timeText.setText("");
                }

                iconImage.setVisibility(unread ? VISIBLE : GONE);

                rootView.setVisibility(VISIBLE);
                break;

            default:
                // The row is hidden, not removed, so the adapter still counts this position.
                rootView.setVisibility(GONE);
                break;
        }


    }
}
