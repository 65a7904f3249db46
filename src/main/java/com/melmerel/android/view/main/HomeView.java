/*
 * Builds a home screen with a top bar of three text tabs and an icon, above a frame that stacks
 * two PPSkipBucketView lists (index 0 and 1) and one TopicChannelView. init inflates the layout,
 * creates the three children, selects the second tab and registers one listener for event types 4,
 * 4097 and 4098, which onDetachedFromWindow unregisters. selectTab restyles the labels and stores
 * currentTab; once this view's data is loaded it calls showCurrentTabView, which shows one child
 * and hides the other two, and onShow repeats that step. Lifecycle calls reach the children:
 * refresh, onHide and onPause go to all three, onResume only to the current one.
 */
package com.melmerel.android.view.main;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmerel.android.R;
import com.melmerel.android.drawable.RedEnvelopeProgressDrawable;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.view.ViewGT;
import com.melmerel.android.view.ppskip.PPSkipBucketView;
import com.melmerel.android.view.topic.TopicChannelView;

import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewManager;
import org.lorralix.view.manager.ViewParam;

/**
 * 首页，顶部三个Tab切换内容
 */
public class HomeView extends BaseView implements View.OnClickListener {

    // 红包
    private ImageView redEnvelopeView;

    // 红包转圈的Drawable
    RedEnvelopeProgressDrawable redEnvelopeDrawable;

    // 顶部Tab
    private View tabRootView;
    /**
     * Tab bar icon: clicking it opens a page through ViewGT.openUrl, and selectTab sets it to
     * tab_bar_icon for tabs 0 and 1 or tab_bar_icon_black for tab 2.
     */
    private ImageView tabIconView;
    private ImageView extraIconView;
    private TextView tabLabelFirst;
    private TextView tabLabelSecond;
    private TextView tabLabelThird;
    /**
     * Tab bar background: event type 4 toggles its visibility, and selectTab swaps its background
     * resource.
     */
    LinearLayout tabBackgroundLayout;

    // 第一个、第二个、第三个Tab的列表
    PPSkipBucketView bucketViewFirst;
    PPSkipBucketView bucketViewSecond;
    TopicChannelView topicChannelView;

    // Tab Content
    private FrameLayout contentContainer;

    // 默认是第二个Tab
    private int defaultTab = 1;

    // 当前Tab
    private int currentTab = -1;

    /**
     * 构造
     */
    public HomeView(Context context, ViewParam viewparam) {
        super(context, viewparam);
    }

    @Override
    public void refresh() {
        // Reloads all three children whatever tab is visible, then passes level 7500 to the red
        // envelope drawable's onLevelChange.
        super.refresh();
        // 重新加载各Tab的数据
        bucketViewFirst.refresh();
        bucketViewSecond.refresh();
        topicChannelView.refresh();
        redEnvelopeDrawable.onLevelChange(7500);
    }

    @Override
    public void onShow() {
        super.onShow();
        // 显示时，就显示当前Tab下的内容
        showCurrentTabView();
    }

    @Override
    public String getViewName() {
        return "HomeView";
    }

    @Override
    public void onHide() {
        super.onHide();
        // Forwards onHide to every child, including the two already hidden by showCurrentTabView.
        bucketViewFirst.onHide();
        bucketViewSecond.onHide();
        topicChannelView.onHide();
    }

    @Override
    public void onPause() {
        super.onPause();
        // 各Tab的内容随之暂停（视频暂停、评论浮层隐藏）
        bucketViewFirst.onPause();
        bucketViewSecond.onPause();
        topicChannelView.onPause();
    }

    @Override
    public void onResume() {
        // With currentTab 0 or 1 the matching bucket view resumes; any other value, including -1
        // before a tab is selected, falls to the else branch and resumes topicChannelView.
        super.onResume();
        // 只恢复当前Tab的内容
        if (currentTab == 0) {
            bucketViewFirst.onResume();
        } else if (currentTab == 1) {
            bucketViewSecond.onResume();
        } else {
            topicChannelView.onResume();
        }
    }

    @Override
    public boolean afterShow() {
        // Returns false without further work; showCurrentTabView calls afterShow on the children
        // but ignores what they return.
        return false;
    }

    @Override
    public Object getTag() {
        return getViewName();
    }

    @Override
    public void init() {
        // 加载"View"
        setContentView(R.layout.home);
        // 绑定View
        this.bindViews();
        // 得到红包转圈的Drawable
        this.redEnvelopeDrawable = new RedEnvelopeProgressDrawable();
        // The ring stroke is 4 dip converted to pixels, so it keeps the same physical thickness on
        // screens of different density.
        this.redEnvelopeDrawable.setStrokeWidth(PhoneUtil.dip2px(4, this.getContext()));
        this.redEnvelopeView.setBackgroundDrawable(this.redEnvelopeDrawable);
        // 设置点击事件
        this.tabLabelFirst.setOnClickListener(this);
        this.tabLabelSecond.setOnClickListener(this);
        this.tabLabelThird.setOnClickListener(this);
        // Only the three labels and the tab icon get this listener; extraIconView and
        // redEnvelopeView get none here.
        this.tabIconView.setOnClickListener(this);
        // 初始化tab的内容View
        ViewParam viewParam1 = new ViewParam();
        // The two PPSkipBucketView instances differ only in ViewParam.index (0 and 1); the topic
        // channel view is created with a null param.
        viewParam1.index = 0;
        ViewParam viewParam2 = new ViewParam();
        viewParam2.index = 1;
        this.bucketViewFirst = (PPSkipBucketView) ViewManager.createView(PPSkipBucketView.class,
                viewParam1, this.getContext());
        this.bucketViewSecond = (PPSkipBucketView) ViewManager.createView(PPSkipBucketView.class,
                viewParam2, this.getContext());
        this.topicChannelView = (TopicChannelView) ViewManager.createView(TopicChannelView.class,
                null, this.getContext());
        // 加入到Tab Content中
        this.contentContainer.addView(this.bucketViewFirst);
        // All three children must be created and added before selectTab runs, because it may call
        // showCurrentTabView, which uses each of them; since currentTab starts at -1,
        // selectTab(defaultTab) here is never skipped.
        this.contentContainer.addView(this.bucketViewSecond);
        this.contentContainer.addView(this.topicChannelView);
        // 默认选中第二个Tab
        this.selectTab(this.defaultTab);
        // 注册事件
        EventManager.getInstance().addEventListener(4, this.eventListener);
        // One listener instance serves three event types; onDetachedFromWindow removes exactly
        // these three, so a type added here needs a matching removal there.
        EventManager.getInstance().addEventListener(4097, this.eventListener);
        EventManager.getInstance().addEventListener(4098, this.eventListener);
    }

    /**
     * 在第三个Tab时快速连点，就重新加载它的数据
     */
    public void reloadTopicChannel() {
        // Acts only when currentTab is 2 and ClickUtil.isFastDoubleClick() returns true; any
        // exception raised while checking or refreshing is caught and dropped, so callers never
        // see it.
        try {
            switch (currentTab) {
                case 2: {
                    if (topicChannelView != null) {
                        if (ClickUtil.isFastDoubleClick()) {
                            topicChannelView.refresh();
                        }
                    }
                }
                break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // A click for which ClickUtil.isFastDoubleClick() returns true is dropped before the id
        // switch, so it changes no tab and opens no page.
        if (ClickUtil.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            // The first tab is selected only when UserMgr.requireLogin returns true; otherwise
            // currentTab and the tab styling stay as they were.
            case R.id.tab_draw_label: {
                // 需要登录
                if (UserMgr.requireLogin(this.getContext(), null)) {
                    this.selectTab(0);
                }
            }
            break;
            case R.id.tab_predict_label: {
                this.selectTab(1);
            }
            break;
            case R.id.tab_team_label: {
                this.selectTab(2);
            }
            break;
            // The icon does not change tabs; it calls ViewGT.openUrl with a null URL.
            case R.id.tab_icon: {
                // 点击Tab的Icon时打开页面
                ViewGT.openUrl(getContext(), null);
            }
            break;
        }
    }

    /**
     * 绑定View
     */
    private void bindViews() {
        // Each cast must match the widget type in R.layout.home, or init fails here with a
        // ClassCastException.
        this.redEnvelopeView = (ImageView) this.findViewById(R.id.red_envelope);
        this.tabRootView = this.findViewById(R.id.tab_bar_root);
        this.tabIconView = (ImageView) this.findViewById(R.id.tab_icon);
        this.extraIconView = (ImageView) this.findViewById(R.id.tab_extra_icon);
        this.tabLabelFirst = (TextView) this.findViewById(R.id.tab_draw_label);
        this.tabLabelSecond = (TextView) this.findViewById(R.id.tab_predict_label);
        this.tabLabelThird = (TextView) this.findViewById(R.id.tab_team_label);
        this.tabBackgroundLayout = (LinearLayout) this.findViewById(R.id.tab_bar_layout);
        this.contentContainer = (FrameLayout) this.findViewById(R.id.content_container);
    }

    /**
     * 显示当前Tab下的内容
     */
    private void showCurrentTabView() {
        // Picks the child for currentTab and treats the other two as listView1 and listView2; any
        // value other than 0 or 1, including -1, takes the third-tab branch. Event type 6 is sent
        // with arg1 1 for the first two tabs and 0 for the third.
        BaseView currentTabView;
        BaseView listView1;
        BaseView listView2;
        if (this.currentTab == 0) {
            // 第一个Tab
            currentTabView = this.bucketViewFirst;
            listView1 = this.bucketViewSecond;
            listView2 = this.topicChannelView;
            EventManager.getInstance().sendEvent(6, 1, 0, null);
        } else if (this.currentTab == 1) {
            // 第二个Tab
            currentTabView = this.bucketViewSecond;
            listView1 = this.bucketViewFirst;
            listView2 = this.topicChannelView;
            EventManager.getInstance().sendEvent(6, 1, 0, null);
        } else {
            // 第三个Tab
            currentTabView = this.topicChannelView;
            listView1 = this.bucketViewFirst;
            listView2 = this.bucketViewSecond;
            EventManager.getInstance().sendEvent(6, 0, 0, null);
        }
        // 显示当前Tab，隐藏其它的
        currentTabView.setVisibility(View.VISIBLE);
        // 显示当前Tab
        currentTabView.onShow();
        // After onShow and afterShow, the child is refreshed only if its isDataLoaded() is false,
        // so switching back to a tab that already loaded keeps its data.
        currentTabView.afterShow();
        // 如果还没有加载，就重新加载
        if (!currentTabView.isDataLoaded())
            currentTabView.refresh();
        // 其它Tab隐藏起来
        listView1.setVisibility(View.GONE);
        // The other two are set GONE and get onHide on every call, even if they were already
        // hidden.
        listView1.onHide();
        listView2.setVisibility(View.GONE);
        listView2.onHide();
    }

    /**
     * 选中tab
     *
     * @param which 要选中的Tab下标
     */
    private void selectTab(int which) {
        // 如果跟当前页的tab相同，就忽略
        if (this.currentTab == which)
            return;
        // 根据which进行设置
        if (which == 0) {
            // 切换到第一页
            this.tabLabelFirst.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            // The selected label gets 24 dip and the others 15 dip. Tabs 0 and 1 use white for the
            // selected label, light gray for the others and a 0x99000000 shadow built from
            // shadowRadius and shadowOffset, and they share the same icon and background.
            this.tabLabelFirst.setTextColor(Color.WHITE);
            this.tabLabelSecond.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            this.tabLabelSecond.setTextColor(Color.LTGRAY);
            this.tabLabelThird.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            this.tabLabelThird.setTextColor(Color.LTGRAY);
            // 字体加阴影
            tabLabelSecond.setShadowLayer(shadowRadius, 0, shadowOffset, 0x99000000);
            tabLabelFirst.setShadowLayer(shadowRadius, 0, shadowOffset, 0x99000000);
            tabLabelThird.setShadowLayer(shadowRadius, 0, shadowOffset, 0x99000000);
            // 设置Tab Background
            this.tabIconView.setImageResource(R.drawable.tab_bar_icon);
            this.tabBackgroundLayout.setBackgroundResource(R.drawable.tab_bar_bg);
        } else if (which == 1) {
            // 切换到第二页
            this.tabLabelSecond.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            this.tabLabelSecond.setTextColor(Color.WHITE);
            this.tabLabelFirst.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            this.tabLabelFirst.setTextColor(Color.LTGRAY);
            this.tabLabelThird.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            this.tabLabelThird.setTextColor(Color.LTGRAY);
            // 字体加阴影
            tabLabelSecond.setShadowLayer(shadowRadius, 0, shadowOffset, 0x99000000);
            tabLabelFirst.setShadowLayer(shadowRadius, 0, shadowOffset, 0x99000000);
            tabLabelThird.setShadowLayer(shadowRadius, 0, shadowOffset, 0x99000000);
            // 设置Tab Background
            this.tabIconView.setImageResource(R.drawable.tab_bar_icon);
            this.tabBackgroundLayout.setBackgroundResource(R.drawable.tab_bar_bg);
        } else if (which == 2) {
            // 切换到第三页
            this.tabLabelThird.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            // Tab 2 uses black for the selected label and 0xFF939393 for the others, clears all
            // shadows, and swaps to the black icon and a color background.
            this.tabLabelThird.setTextColor(Color.BLACK);
            this.tabLabelFirst.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            this.tabLabelFirst.setTextColor(0xFF939393);
            this.tabLabelSecond.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            this.tabLabelSecond.setTextColor(0xFF939393);
            // 去掉阴影
            tabLabelSecond.setShadowLayer(0, 0, 0, 0);
            tabLabelFirst.setShadowLayer(0, 0, 0, 0);
            tabLabelThird.setShadowLayer(0, 0, 0, 0);
            // 设置Tab Background
            this.tabIconView.setImageResource(R.drawable.tab_bar_icon_black);
            this.tabBackgroundLayout.setBackgroundResource(R.color.tab_team_bar_bg);
        }
        // 记录当前页
        this.currentTab = which;
        // 显示该页的数据
        if (isDataLoaded()) {
            // In init, selectTab(1) sets currentTab to 1; if this view's isDataLoaded() is still
            // false, no child is shown yet and showing waits for onShow, which calls
            // showCurrentTabView.
            this.showCurrentTabView();
        }
    }

    // EventListener
    EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(int type, int arg1, int arg2, Object object) {
            // Type 4 hides the tab bar background when arg1 is 0 and shows it for any other value;
            // 4097 refreshes all three children; 4098 selects tab 1 and refreshes the second
            // bucket view, which still happens when selectTab returns early because tab 1 is
            // already current.
            switch (type) {
                case 4: {
                    // arg1 == 0: Gone
                    // 其它: Visible
                    tabBackgroundLayout.setVisibility(arg1 == 0 ? View.GONE : View.VISIBLE);
                }
                break;
                case 4097: {
                    bucketViewFirst.refresh();
                    bucketViewSecond.refresh();
                    topicChannelView.refresh();
                }
                break;
                case 4098: {
                    selectTab(1);
                    bucketViewSecond.refresh();
                }
                break;
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the three registrations made in init, so a detached view no longer receives
        // these events.
        EventManager.getInstance().removeEventListener(4, this.eventListener);
        EventManager.getInstance().removeEventListener(4097, this.eventListener);
        EventManager.getInstance().removeEventListener(4098, this.eventListener);
    }

    /**
     * Instance initializers run in textual order after the super constructor returns, so these
     * pixel values for 2 and 1 dip are computed then from getContext(); selectTab uses them for
     * label shadows.
     */
    int shadowRadius = PhoneUtil.dip2px(2, getContext());
    int shadowOffset = PhoneUtil.dip2px(1, getContext());

}
