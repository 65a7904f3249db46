/*
 * Shows a bottom-anchored, full-width sheet for a published feed, with a horizontal row of four
 * share targets. The constructor sizes the window, attaches a horizontal layout manager and fills
 * MIAdapter with the preset targets. Tapping an item closes the sheet, builds the share text,
 * title, image and URL from the feed into fields, and passes them to the ShareUtil call for that
 * item's type. When a share completes, shareListener records it with the server and sends two
 * events; errors and cancellations do nothing.
 */
package com.melmerel.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.melmerel.android.R;
import com.melmerel.android.logic.ShareUtil;
import com.melmerel.android.logic.api.API_Active;
import com.melmerel.android.logic.api.API_Feed;
import com.melmerel.android.logic.bean.FeedBean;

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
import org.lorralix.widget.recycler.hor.HorLinearLayoutManager;

public class FeedPublishedTipDialog extends Dialog implements
        android.view.View.OnClickListener {
    private ImageView closeButton;

    private RecyclerView shareList;

    FeedBean feed;

    MIAdapter shareAdapter;
    String shareUrl;
    String shareText;
    String shareTitle;
    String shareImage;

    public FeedPublishedTipDialog(Context context, FeedBean feed) {
        super(context, 2131230722);
        
        // The cast requires an Activity, and the owner activity also serves as the layout
        // manager's context.
        setOwnerActivity((Activity) context);

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        Window window = getWindow();
        // Zero decor padding, bottom gravity and full display width pin the sheet to the bottom
        // edge across the whole screen.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = dm.widthPixels;

        window.setAttributes(lp);

        setContentView(2130968645);
        initViews();

        this.closeButton.setOnClickListener(this);
        shareList.setLayoutManager(new HorLinearLayoutManager(getOwnerActivity()));

        this.feed = feed;
        // Each item's first argument is the type that the click switch maps to a share target, 0
        // to 3 here.
        ArrayList<MultiShareDialog.ItemBean> presetData = new ArrayList<MultiShareDialog.ItemBean>();
        presetData.add(new MultiShareDialog.ItemBean(0, "微信好友", 2130837693));
        presetData.add(new MultiShareDialog.ItemBean(1, "朋友圈", 2130837694));
        presetData.add(new MultiShareDialog.ItemBean(2, "QQ好友", 2130837691));
        presetData.add(new MultiShareDialog.ItemBean(3, "QQ空间", 2130837692));

        shareAdapter = new MIAdapter(this);
        shareAdapter.addItems(presetData);
        shareAdapter.setOnItemClickListener(itemClickListener);
        shareList.setAdapter(shareAdapter);
    }

    class MIAdapter extends BaseRecyclerAdapter<MultiShareDialog.ItemBean, MultiShareDialog.ItemViewHolder> {
        final FeedPublishedTipDialog dialog;

        /**
         * edgeMargin and itemWidth are fixed dp sizes converted once; itemSpacing takes up the
         * leftover width.
         */
        public int edgeMargin = PhoneUtil.dip2px(30, RT.appContext);
        public int itemWidth = PhoneUtil.dip2px(45, RT.appContext);
        public int itemSpacing;

        MIAdapter(FeedPublishedTipDialog dialog) {
            super();
            this.dialog = dialog;

            // Four items leave three gaps, hence the division by 3. For example, a 1080-px screen
            // with 90-px margins and 135-px items gives (1080 - 180 - 540) / 3 = 120 px, and
            // integer division drops any remainder.
            itemSpacing = (PhoneUtil.getScreenWidth(dialog.getContext()) - edgeMargin * 2 - itemWidth * 4) / 3;
        }

        @Override
        public MultiShareDialog.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(dialog.getContext()).inflate(2130968610, parent, false);
            // Overriding the inflated width makes every cell exactly itemWidth, which the spacing
            // calculation assumes.
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
            marginParams.width = itemWidth;
            marginParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            
            MultiShareDialog.ItemViewHolder vh = new MultiShareDialog.ItemViewHolder(view);
            // The holder receives the same sizes that the spacing calculation used.
            vh.itemWidth = itemWidth;
            vh.edgeMargin = edgeMargin;
            vh.spacing = itemSpacing;
            return vh;
        }
    }

    private void initViews() {
        this.closeButton = (ImageView) findViewById(R.id.close_button);
        this.shareList = (RecyclerView)findViewById(R.id.share_list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_button:
                dismiss();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    BaseRecyclerAdapter.OnItemClickListener itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            try {
                // Taps that ClickUtil reports as too fast are ignored, and any exception in the
                // whole handler is swallowed.
                if (ClickUtil.isFastClick())
                    return;

                MultiShareDialog.ItemBean item = shareAdapter.getItem(position);
                if ((item == null) || (item == null))
                    return;

                // The sheet closes before the share starts, while the feed and the share fields
                // are still read afterwards.
                dismiss();

                try {
                    // Share values are kept in fields. If anything here throws, the stack trace is
                    // printed and the share still runs with whatever values are set, including
                    // values left from an earlier tap.
                    shareUrl = feed.getShareUrl();

                    // The text names the author and says whether the feed has a video or is an
                    // article.
                    if (feed.hasVideo())
                        shareText = "@" + feed.author.nickname + "发了一个短视频，赶紧看看吧！";
                    else
                        shareText = "@" + feed.author.nickname + "发了一篇文章，赶紧看看吧！";

                    shareTitle = feed.title;
                    // An empty title falls back to a string resource.
                    if (StringUtil.isEmpty(shareTitle))
                        shareTitle = RT.getString(2131165311);

                    // The feed's extra field serves as the image. When it is empty, a bundled
                    // image path is used, and a failure there is ignored.
                    shareImage = feed.extra;
                    try {
                        if (StringUtil.isEmpty(shareImage))
                            shareImage = DMImageTool
                                    .getResourceImagePath(2130903040);
                    } catch (Exception ex) {
                    }

                    // Type 4 appends the URL to the text, reuses that text as the title and sends
                    // no image.
                    if (item.type == 4) {
                        shareText += shareUrl;
                        shareTitle = shareText;
                        shareImage = null;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                DLOG.debug("sharelog", "share url=" + shareUrl);
                PlatformActionListener l = shareListener;

                // Each known type calls its ShareUtil method and logs an analytics event naming
                // the target; any other type shares nothing.
                switch (item.type) {
                    case 0:
                        ShareUtil.shareToWechat(shareText, shareTitle,
                                shareImage, shareUrl, l);
                        DLOG.onEvent(UMConstant.ShareTo, "Wechat");
                        break;
                    case 1:
                        ShareUtil.shareToWechatMoments(shareText, shareTitle, shareImage,
                                shareUrl, l);
                        DLOG.onEvent(UMConstant.ShareTo, "WechatMoments");
                        break;
                    case 2:
                        ShareUtil.shareToQQ(shareText, shareTitle,
                                shareImage, shareUrl, l);
                        DLOG.onEvent(UMConstant.ShareTo, "QQ");
                        break;
                    case 3:
                        ShareUtil.shareToQZone(shareText, shareTitle,
                                shareImage, shareUrl, l);
                        DLOG.onEvent(UMConstant.ShareTo, "QZone");
                        break;
                    case 4:
                        ShareUtil.shareToSinaWeibo(shareText, shareTitle,
                                shareImage, shareUrl, l);
                        DLOG.onEvent(UMConstant.ShareTo, "SinaWeibo");
                        break;
                }
            } catch (Exception e) {
            }
        }
    };

    PlatformActionListener shareListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int arg1,
                HashMap<String, Object> arg2) {
            // Only a completed share with a non-null feed reports the share task and the forward
            // and sends two events, the second carrying the feed. Any exception is ignored.
            try {
                if (feed != null) {
                    API_Active.updateTask("share",
                            feed.id, null);
                    API_Feed.reportForward(feed.id, null);

                    EventManager.getInstance().sendEvent(393217, 0, 0, null);
                    EventManager.getInstance().sendEvent(327686, 0, 0, feed);
                }
            } catch (Exception ex) {
            }

        }

        @Override
        public void onError(Platform arg0, int arg1, Throwable arg2) {
        }

        @Override
        public void onCancel(Platform arg0, int arg1) {
        }
    };
}
