/*
 * Shows a full-width sheet anchored to the bottom of the screen. It has a fixed row of four share
 * targets and an optional row of actions supplied by the caller. Tapping a target dismisses the
 * sheet and builds the url, title, text and image from the ShareObj's data. It fills in defaults
 * and passes everything to ShareUtil together with shareListener. When a feed share completes, it
 * is reported to the server and broadcast through EventManager. Both rows use ItemAdapter, whose
 * holders get a cell width and margins computed once in the constructor so that four cells span
 * the screen width.
 */
package com.melmerel.android.dialog;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.melmerel.android.R;
import com.melmerel.android.logic.ShareUtil;
import com.melmerel.android.logic.api.API_Active;
import com.melmerel.android.logic.api.API_Feed;
import com.melmerel.android.logic.api.API_Serviceinfo;
import com.melmerel.android.logic.bean.FeedBean;
import com.melmerel.android.logic.bean.ShareObj;
import com.melmerel.android.logic.bean.TopicBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.DMImageTool;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.widget.recycler.BaseRecyclerAdapter;
import org.lorralix.widget.recycler.BaseViewHolder;
import org.lorralix.widget.recycler.hor.HorLinearLayoutManager;

/**
 * Bottom sheet sharing a feed (ShareObj type 1), a web page (type 2) or a topic (type 3) to four targets. The extra
 * items, when given, make a second row whose clicks go to the listener set with
 * setOnItemClickListener, by their position in that list.
 */
public class MultiShareDialog extends BaseDialog implements View.OnClickListener {

    /**
     * One icon with its label. For share targets type is 0 WeChat, 1 Moments, 2 QQ, 3 QZone,
     * 4 Weibo.
     */
    public static class ItemBean {
        /**
         * Picks the case in shareClickListener's switch, where only 0 to 3 start a share; the
         * extra-item row does not read it here.
         */
        public int type;
        public String title;
        public int icon;

        public ItemBean(int type, String title, int icon) {
            this.type = type;
            this.title = title;
            this.icon = icon;
        }
    }

    /**
     * Holder of one cell_multi_share_dialog_item. The first cell starts edgeMargin from the left,
     * the others spacing after the previous one, and the last keeps edgeMargin on its right.
     */
    public static class ItemViewHolder extends BaseViewHolder {
        public int itemWidth;
        public int edgeMargin;
        public int spacing;

        ImageView iconView;
        TextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.item_icon);
            titleView = (TextView) itemView.findViewById(R.id.item_title);
        }

        @Override
        public void bind(Object bean, BaseRecyclerAdapter adapter) {
            ItemBean item = (ItemBean) bean;
            iconView.setImageResource(item.icon);
            titleView.setText(item.title);

            // Margins are set on every bind because a recycled view may have held another
            // position; a one-item list gets edgeMargin on both sides.
            int position = getPosition();
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            lp.leftMargin = position == 0 ? edgeMargin : spacing;
            // The right margin is reset to 0 for non-last cells, so a view recycled from the last
            // slot does not keep edgeMargin.
            lp.rightMargin = position == adapter.getItemCount() - 1 ? edgeMargin : 0;
            itemView.setLayoutParams(lp);
        }
    }

    class ItemAdapter extends BaseRecyclerAdapter<ItemBean, ItemViewHolder> {
        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating against parent without attaching gives the view RecyclerView layout
            // params, so the next line can fix its width.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.cell_multi_share_dialog_item, parent, false);
            view.getLayoutParams().width = itemWidth;
            ItemViewHolder vh = new ItemViewHolder(view);
            // The values are copied from the dialog's fields when the holder is created, so those
            // fields must be set before either RecyclerView lays out.
            vh.itemWidth = itemWidth;
            vh.edgeMargin = edgeMargin;
            vh.spacing = itemSpacing;
            return vh;
        }
    }

    /**
     * May be null, in which case tapping a target still dismisses the sheet but shares nothing.
     */
    ShareObj share;
    ItemAdapter shareAdapter;
    /**
     * Stays null when no extra items are given; setOnItemClickListener depends on that.
     */
    ItemAdapter actionAdapter;

    int edgeMargin;
    int itemWidth;
    int itemSpacing;

    /**
     * A null or empty extraItems hides the second row entirely.
     */
    public MultiShareDialog(Context context, ShareObj share, ArrayList<ItemBean> extraItems) {
        super(context, R.style.ActionSheet);
        this.share = share;
        setCanceledOnTouchOutside(true);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Window window = getWindow();
        // The decor view's default padding is cleared so that the window width set below really is
        // the screen width.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = dm.widthPixels;
        window.setAttributes(lp);

        setContentView(R.layout.dialog_share_multi);
        findViewById(R.id.cancel).setOnClickListener(this);

        // Four 45dp items between two 30dp margins, as in the published tip.
        edgeMargin = PhoneUtil.dip2px(30, context);
        itemWidth = PhoneUtil.dip2px(45, context);
        // For example, on a 1080px screen where 30dp and 45dp give 90px and 135px, (1080 - 180 -
        // 540) / 3 = 120, and 90 + 4*135 + 3*120 + 90 = 1080; integer division can drop up to 2px
        // at the right.
        itemSpacing = (dm.widthPixels - edgeMargin * 2 - itemWidth * 4) / 3;

        ArrayList<ItemBean> targets = new ArrayList<ItemBean>();
        targets.add(new ItemBean(0, "微信好友", R.drawable.share_wechat));
        targets.add(new ItemBean(1, "朋友圈", R.drawable.share_moments));
        targets.add(new ItemBean(2, "QQ好友", R.drawable.share_qq));
        targets.add(new ItemBean(3, "QQ空间", R.drawable.share_qzone));
        shareAdapter = new ItemAdapter();
        shareAdapter.addItems(targets);
        // shareClickListener is a field initializer, which runs before this constructor body, so
        // it is already non-null here.
        shareAdapter.setOnItemClickListener(shareClickListener);
        RecyclerView shareList = (RecyclerView) findViewById(R.id.share_list);
        shareList.setLayoutManager(new HorLinearLayoutManager(context));
        shareList.setAdapter(shareAdapter);

        RecyclerView actionList = (RecyclerView) findViewById(R.id.action_list);
        // Extra cells reuse the share row's width and spacing, so only four of them line up with
        // the targets above.
        if (extraItems != null && extraItems.size() > 0) {
            actionAdapter = new ItemAdapter();
            actionAdapter.addItems(extraItems);
            actionList.setLayoutManager(new HorLinearLayoutManager(context));
            actionList.setAdapter(actionAdapter);
        } else {
            actionList.setVisibility(View.GONE);
        }
    }

    /**
     * Receives clicks on the extra items. Without extra items there is nothing to click.
     */
    public void setOnItemClickListener(BaseRecyclerAdapter.OnItemClickListener listener) {
        // When called on a dialog without extra items, the listener is dropped without any notice.
        if (actionAdapter != null) {
            actionAdapter.setOnItemClickListener(listener);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the cancel view is registered with this listener.
        dismiss();
    }

    BaseRecyclerAdapter.OnItemClickListener shareClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // A quick second tap is ignored, so one share is not started twice.
            if (ClickUtil.isFastClick())
                return;
            ItemBean item = shareAdapter.getItem(position);
            if (item == null || share == null)
                return;
            // The sheet closes before the share starts, including when the type below matches no
            // case.
            dismiss();

            String url = null, text = null, title = null, image = null;
            // The FeedBean test comes first, so feed data is treated as a feed whatever share.type
            // says; a type-2 share must carry a String url in data and a String[] of title and
            // summary in extra.
            if (share.data instanceof FeedBean) {
                FeedBean feed = (FeedBean) share.data;
                url = feed.getShareUrl();
                text = "@" + feed.author.nickname + (feed.hasVideo() ? "发了一个短视频，赶紧看看吧！" : "发了一篇文章，赶紧看看吧！");
                title = feed.title;
                image = feed.extra;
            } else if (share.type == 2) {
                // 网页：data 为网址，extra 为标题和摘要
                String[] info = (String[]) share.extra;
                url = (String) share.data;
                title = info[0];
                text = info[1];
            } else if (share.data instanceof TopicBean) {
                TopicBean topic = (TopicBean) share.data;
                // Built on API_Serviceinfo.getBaseUrl(), which returns webUrl, so a
                // server-supplied web URL changes the topic link.
                url = API_Serviceinfo.getBaseUrl() + "melmerel/share/topic/" + topic.id;
                text = topic.description;
                title = "#" + topic.title;
                image = topic.getIcon();
            }
            if (StringUtil.isEmpty(title))
                title = RT.getString(R.string.share_def_des);
            // Web shares never set image, so they always take this fallback; if the lookup throws,
            // image stays null and ShareUtil then sends no image.
            if (StringUtil.isEmpty(image)) {
                try {
                    image = DMImageTool.getResourceImagePath(R.mipmap.ic_launcher);
                } catch (Exception ex) {
                }
            }
            DLOG.debug("sharelog", "share url=" + url);

            // Any type outside 0 to 3 makes no share and logs no event.
            switch (item.type) {
                case 0:
                    ShareUtil.shareToWechat(text, title, image, url, shareListener);
                    DLOG.onEvent(UMConstant.ShareTo, "Wechat");
                    break;
                case 1:
                    ShareUtil.shareToWechatMoments(text, title, image, url, shareListener);
                    DLOG.onEvent(UMConstant.ShareTo, "WechatMoments");
                    break;
                case 2:
                    ShareUtil.shareToQQ(text, title, image, url, shareListener);
                    DLOG.onEvent(UMConstant.ShareTo, "QQ");
                    break;
                case 3:
                    ShareUtil.shareToQZone(text, title, image, url, shareListener);
                    DLOG.onEvent(UMConstant.ShareTo, "QZone");
                    break;
            }
        }
    };

    /**
     * A completed feed share counts for the share task and the feed's forwards, as in the published
     * tip.
     */
    PlatformActionListener shareListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            // Only feed shares are reported; web and topic shares finish with no further action.
            if (share != null && share.data instanceof FeedBean) {
                FeedBean feed = (FeedBean) share.data;
                // Both server calls pass null callbacks, so their results are not observed here.
                API_Active.updateTask("share", feed.id, null);
                API_Feed.reportForward(feed.id, null);
                EventManager.getInstance().sendEvent(393217, 0, 0, null);
                EventManager.getInstance().sendEvent(327686, 0, 0, feed);
            }
        }

        // Errors and cancellations are ignored, so nothing is reported and no event is sent.
        @Override
        public void onError(Platform platform, int action, Throwable t) {
        }

        @Override
        public void onCancel(Platform platform, int action) {
        }
    };
}
