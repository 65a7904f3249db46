/*
 * Shows one new-follower row with a follow button that toggles the follow relation through the
 * user API. setData unwraps a UserBean and a timestamp from the ListStateItem, highlights the
 * keyword set through setKeyword in the nickname, and draws the follow state. A tap on the follow
 * area, filtered for fast clicks, calls followUser. Its callback updates the UserBean in place,
 * redraws the button only if the cell still shows that user, and sends an event carrying the new
 * state and the user.
 */
package com.melmerel.android.cell.msg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.melmerel.android.R;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.api.API_User;
import com.melmerel.android.logic.bean.UserBean;

import org.json.JSONObject;
import org.lorralix.adapter.LightKeywordCell;
import org.lorralix.adapter.ListCell;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.adapter.RDBaseAdapter;
import org.lorralix.http.JSONResponse;
import org.lorralix.net.Network;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.TimeUtil;
import org.lorralix.widget.ToastHelper;

/**
 * 新粉丝消息的条目
 */
public class MsgNewFansCell extends LinearLayout implements LightKeywordCell, ListCell {

    /**
     * Fan row. The user comes from stateItem.data and the time, in seconds, from stateItem.time.
     */
    ViewGroup rootView;

    private FrescoImageView avatarImage;
    private ImageView genderIcon;
    private TextView followText;
    private RelativeLayout followLayout;
    private TextView nameText;
    private TextView descText;
    private TextView timeText;

    //数据
    UserBean userBean;
    RDBaseAdapter adapter;
    int position;
    /**
     * Must be set before setData for the highlight to apply; an empty or null keyword shows the
     * plain nickname.
     */
    String keyword;
    ListStateItem stateItem;

    /**
     * Blocks a second follow request while one is in flight. The response callback clears it
     * first, whether the request succeeded or failed.
     */
    boolean requesting;

    public MsgNewFansCell(Context context) {
        super(context);
        inflateLayout();
    }


    private void bindViews() {

        avatarImage = (FrescoImageView) findViewById(R.id.msg_Icon);
        genderIcon = (ImageView) findViewById(R.id.userfans_gender);
        followText = (TextView) findViewById(R.id.msg_followTxt);
        followLayout = (RelativeLayout) findViewById(R.id.msg_followLayout);
        nameText = (TextView) findViewById(R.id.userfans_name);
        descText = (TextView) findViewById(R.id.userfans_desc);
        timeText = (TextView) findViewById(R.id.msg_time);

    }

    /**
     * 更新关注按钮的状态
     */
    final void updateFollowButton() {
        // Maps isFollow 1 to followed, 2 to mutual and 0 to not followed, each with its own text,
        // color, icon and selected state. Any other value matches no case and leaves the button as
        // it was.
        switch (userBean.state.isFollow) {
            case 1:
                followText.setText("已关注");
                followText.setTextColor(0xffffffff);
                followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_followed, 0, 0, 0);
                followLayout.setSelected(true);
                break;
            case 2:
                followText.setText("相互关注");
                followText.setTextColor(0xffffffff);
                followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_follow_each, 0, 0, 0);
                followLayout.setSelected(true);
                break;
            case 0:
                followText.setText("关注Ta");
                followText.setTextColor(0xff333333);
                followText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                followLayout.setSelected(false);
                break;
        }
    }

    final void followUser() {
        if (requesting) {
            return;
        }
        // Returning here happens before requesting is set, so a later tap can try again.
        if (!UserMgr.requireLogin(getContext(), null)) {
            return;
        }
        requesting = true;
        try {
            // Only state 0 sends a follow; states 1 and 2 both send an unfollow. target pins the
            // tapped user, so the callback updates that bean even if the cell is rebound to
            // someone else before the response arrives.
            final boolean follow = userBean.state.isFollow == 0;
            final UserBean target = userBean;
            API_User.followUser(target.userId, follow, new JSONResponse() {
                @Override
                public void onResponse(JSONObject jsonObj, int code,
                                       String msg, boolean cache) {
                    requesting = false;
                    if (jsonObj != null && code == 0) {
                        // Success sets isFollow to 1 or 0, never 2. fansCount moves by one and is
                        // clamped at 0, so an unfollow at count 0 stays 0.
                        target.state.isFollow = follow ? 1 : 0;
                        target.state.fansCount = target.state.fansCount + (follow ? 1 : -1);
                        if (target.state.fansCount < 0) {
                            target.state.fansCount = 0;
                        }
                        // Redraws only if this cell still shows target. Because the bean was
                        // updated in place, a later setData for that user draws the new state.
                        if (userBean == target) {
                            updateFollowButton();
                        }
                        EventManager.getInstance().sendEvent(131073, target.state.isFollow, 0, target);
                    } else {
                        // An empty server message is replaced by a generic failure text when the
                        // network is reported available, or by a network error text otherwise.
                        if (StringUtil.isEmpty(msg)) {
                            if (Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK) {
                                msg = RT.getString(R.string.req_default_fail);
                            } else {
                                msg = RT.getString(R.string.notice_network_invalid);
                            }
                        }
                        ToastHelper.show(msg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    View.OnClickListener cellClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // isFastClick filters rapid repeat taps; requesting separately blocks taps that arrive
            // while a request is pending.
            if (!ClickUtil.isFastClick()) {
                followUser();
            }
        }
    };


    public void inflateLayout() {
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.view_msgfans_cell,
                this);

        bindViews();

        // Only the follow area is clickable, not the whole row.
        followLayout.setOnClickListener(cellClickListener);
    }

    @Override
    public void setData(Object item, int position, BaseAdapter adapter) {
        this.position = position;
        this.adapter = (RDBaseAdapter) adapter;

        try {
            stateItem = (ListStateItem) item;
            userBean = (UserBean) stateItem.data;
        } catch (Exception e) {
            userBean = null;
        }

        if (userBean != null) {
            FrescoImageHelper.getAvatar_M(userBean.avatar, avatarImage);

            if (!StringUtil.isEmpty(keyword)) {
                nameText.setText(StringUtil.highlightKeyword(userBean.nickname, keyword, "#FE2C55"));
            } else {
                nameText.setText(userBean.nickname);
            }


            // The gender icon is shown for every gender value except 1.
            if (1 != userBean.gender) {
                genderIcon.setVisibility(VISIBLE);
            } else {
                genderIcon.setVisibility(GONE);
            }

            // Turns seconds into milliseconds. The long factor keeps large products from
            // overflowing int, e.g. 1,700,000,000 s becomes 1,700,000,000,000 ms.
            long time = stateItem.time * 1000L;
            timeText.setText(TimeUtil.formatTime(time));
            updateFollowButton();

        }

    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
