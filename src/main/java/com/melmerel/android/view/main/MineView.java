/*
 * Shows the signed-in user's own profile: a header with nickname, signature, avatar, badge and
 * three formatted counts, above a tab host and a three-page pager built from the same user object.
 * init inflates the layout, binds the views, reads the login user from UserMgr and then calls
 * setupViews, which wires the clicks and builds the pager. Last, init registers one listener for
 * four event codes; each code either redraws the header or refreshes pager pages by index. The tab
 * host and pager keep each other in step through two listeners, and currentPage records the page
 * shown. onHide and onShow share a flag so the profile is reloaded once each time the view comes
 * back.
 */
package com.melmerel.android.view.main;

import android.content.Context;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.melmerel.android.R;
import com.melmerel.android.dialog.MtnCurveChartDialog;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.bean.MtnProfit;
import com.melmerel.android.logic.bean.UserBean;
import com.melmerel.android.view.ViewGT;
import com.melmerel.android.view.user.subpage.UserFeedInnerView;
import com.melmerel.android.view.user.subpage.UserLikedInnerView;
import com.melmerel.android.view.user.subpage.UserPublishedVideoInnerView;

import java.util.ArrayList;

import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.ptr.PtrClassicFrameLayout;
import org.lorralix.widget.tabhost.horbtn.HorBtnTabHost;
import org.lorralix.widget.tabhost.horbtn.HorBtnTabHost.OnCheckedChangeListener;
import org.lorralix.widget.viewpager.RDPagerAdapter;
import org.lorralix.widget.viewpager.RDPagerAdapter.PagerParam;
import org.lorralix.widget.viewpager.RDViewPager;

public class MineView extends BaseView implements View.OnClickListener
{
    HorBtnTabHost tabHost;
    RDPagerAdapter pagerAdapter;
    RDViewPager pager;
    /**
     * Login user read once in init; updateUserInfo reads its fields again on every call, and each
     * pager page gets this same reference as its data.
     */
    UserBean user;

    /**
     * Avatar address last sent to Fresco, kept so updateUserInfo reloads the image only when the
     * address changes.
     */
    String avatarUrl;
    private View topBackground;
    private FrescoImageView avatarImage;
    private ImageView levelIcon;
    private TextView nameText;
    private TextView idText;
    private TextView signatureText;
    private TextView followText;
    private TextView fansText;
    private TextView statText1;
    private RelativeLayout statLayout1;
    private TextView statText2;
    private RelativeLayout statLayout2;
    private TextView statText3;
    private RelativeLayout statLayout3;
    private LinearLayout infoLayout;
    private RelativeLayout menuLayout1;
    private RelativeLayout avatarLayout;
    private RelativeLayout levelLayout;
    private LinearLayout tabContainer;
    private View headerSpacer;
    private ImageView settingsButton;
    private LinearLayout pagerContainer;

    /**
     * Screen y of the tab container as measured in setupViews, handed to each pager page through
     * ViewParam.objectType.
     */
    int tabOffsetY = 0;
    /**
     * Index of the page shown, from 0 to 2; it starts the pager and tab host in setupViews and is
     * kept current by onPageSelected.
     */
    int currentPage = 0;

    EventListener eventListener = new EventListener()
    {

        @Override
        public void onEvent(int what, int arg1, int arg2, Object msgObj)
        {
            switch (what)
            {
                // Both codes only redraw the header from the current user fields and trigger no
                // network reload.
                case 4097:
                case 4099:
                    updateUserInfo();
                    break;

                // Refreshes page 1 and then page 0, in that order.
                case 327683:
                    refreshPage(1);
                    refreshPage(0);
                    break;

                case 327688:
                    refreshPage(2);
                    break;

                default:
                    break;
            }

        }

    };
    /**
     * Must run after setContentView in init, because every later method uses these fields without
     * null checks.
     */
    private void findViews()
    {
        topBackground = findViewById(R.id.lvPullCobe);
        avatarImage = (FrescoImageView) findViewById(R.id.ivAvatar);
        levelIcon = (ImageView) findViewById(R.id.ivUserLevel);
        nameText = (TextView) findViewById(R.id.tvNickname);
        idText = (TextView) findViewById(R.id.tvId);
        signatureText = (TextView) findViewById(R.id.tvSignature);
        followText = (TextView) findViewById(R.id.tvFollow);
        fansText = (TextView) findViewById(R.id.tvFan);
        statText1 = (TextView) findViewById(R.id.tvAccountMtn);
        statLayout1 = (RelativeLayout) findViewById(R.id.rlAccountMtn);
        statText2 = (TextView) findViewById(R.id.tvAccountAttention);
        statLayout2 = (RelativeLayout) findViewById(R.id.rlAccountRate);
        statText3 = (TextView) findViewById(R.id.tvAccountIncome);
        statLayout3 = (RelativeLayout) findViewById(R.id.rlAccountIncome);
        infoLayout = (LinearLayout) findViewById(R.id.mine_profile_layout);
        menuLayout1 = (RelativeLayout) findViewById(R.id.rlAccountToken);
        avatarLayout = (RelativeLayout) findViewById(R.id.rlAccountAvatar);
        levelLayout = (RelativeLayout) findViewById(R.id.rlAccountLevel);
        tabHost = (HorBtnTabHost) findViewById(R.id.hbt_mine);
        tabContainer = (LinearLayout) findViewById(R.id.llWrapTitleContainer);
        headerSpacer = findViewById(R.id.vTitleLayoutWrap);
        settingsButton = (ImageView) findViewById(R.id.ivSetting);
        pagerContainer = (LinearLayout) findViewById(R.id.vPagerContainer);
        pager = (RDViewPager) findViewById(R.id.ptPager);
    }

    /**
     * Needs findViews done and user set, because the user is copied into each page's ViewParam
     * below.
     */
    private void setupViews()
    {
        avatarImage.setOnClickListener(this);
        signatureText.setOnClickListener(this);
        nameText.setOnClickListener(this);
        statLayout1.setOnClickListener(this);
        statLayout2.setOnClickListener(this);
        statLayout3.setOnClickListener(this);
        followText.setOnClickListener(this);
        fansText.setOnClickListener(this);
        menuLayout1.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);
        levelLayout.setOnClickListener(this);

        UiUtil.setNumberTypeface(statText1);
        UiUtil.setNumberTypeface(statText2);
        UiUtil.setNumberTypeface(statText3);

        // reserve room for the status bar when it is drawn over the content
        if (UiUtil.isTranslucentStatusBar())
        {
            // The top background's height is set to the status bar height so the header content
            // starts below the bar.
            int barHeight = UiUtil.getStatusBarHeight();
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topBackground.getLayoutParams();
            params.height = barHeight;
            topBackground.setLayoutParams(params);

            topBackground.setVisibility(View.VISIBLE);
        }

        // Read once here; the pages get this value and it is not measured again later.
        tabOffsetY = UiUtil.getLocationOnScreen(tabContainer).y;

        // The tab host is selected before its listener is attached, so this call cannot trigger
        // tabCheckListener.
        tabHost.select(currentPage);

        // The list order gives the page indexes 0, 1 and 2 that refreshPage, the event cases and
        // the tab host all use.
        ArrayList<PagerParam> params = new ArrayList<PagerParam>();
        ViewParam param1 = new ViewParam(RT.getString(R.string.title_mine_video));
        param1.index = 0;
        param1.data = user;
        param1.objectType = tabOffsetY;
        params.add(new PagerParam(UserPublishedVideoInnerView.class, param1));

        ViewParam param2 = new ViewParam(RT.getString(R.string.title_mine_feed));
        param2.index = 1;
        param2.data = user;
        param2.objectType = tabOffsetY;
        params.add(new PagerParam(UserFeedInnerView.class, param2));

        // The third page gets an empty title and no string resource.
        ViewParam param3 = new ViewParam("");
        param3.index = 2;
        param3.data = user;
        param3.objectType = tabOffsetY;
        params.add(new PagerParam(UserLikedInnerView.class, param3));

        pagerAdapter = new RDPagerAdapter(params, true);

        // Listeners are attached before the adapter is set, so the tab host also follows the
        // initial setCurrentItem below if it causes a page change.
        tabHost.setOnCheckedChangeListener(tabCheckListener);
        pager.addOnPageChangeListener(pageChangeListener);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(currentPage, false);
    }

    /**
     * Looks up a page by index and prefers a pull-to-refresh layout: the divider id first, then
     * the no-divider id; it calls autoRefresh on the first one found, or falls back to the page's
     * own refresh. A null page is skipped.
     */
    public void refreshPage(int index)
    {
        try
        {
            BaseView v = pagerAdapter.getPageView(index);
            if (v != null)
            {
                PtrClassicFrameLayout f = (PtrClassicFrameLayout) v.findViewById(R.id.rdvPtr);
                if (f == null)
                    f = (PtrClassicFrameLayout) v.findViewById(R.id.rdvPtrNoDivider);
                if (f != null)
                    f.autoRefresh();
                else
                    v.refresh();
            }
        }
        catch (Exception e)
        {
            // Any exception, such as a failed cast or an index the adapter cannot serve, is
            // printed and dropped, so event handling goes on.
            e.printStackTrace();
        }
    }

    public MineView(Context context, ViewParam params)
    {
        super(context, params);
    }

    /**
     * Redraws the header from the user fields already held, then asks UserMgr to reload the
     * profile info.
     */
    @Override
    public void refresh()
    {
        super.refresh();

        updateUserInfo();
        UserMgr.getInstance().refreshMineInfo();
    }

    /**
     * A reload runs only when needRefresh was set by an earlier onHide. The first show starts with
     * the flag false, so it does not reload.
     */
    @Override
    public void onShow()
    {
        super.onShow();
        if (needRefresh)
        {
            needRefresh = false;
            UserMgr.getInstance().refreshMineInfo();
        }

    }

    /**
     * Set by onHide and cleared by the next onShow, so each hide and show cycle causes at most one
     * refreshMineInfo call.
     */
    boolean needRefresh = false;

    @Override
    public String getViewName()
    {
        return "MineView";
    }

    @Override
    public void onHide()
    {
        super.onHide();
        needRefresh = true;
    }

    @Override
    public Object getTag()
    {
        return getViewName();
    }

    /**
     * Runs only when ClickUtil reports a fast double click. It then refreshes the header and the
     * current page together.
     */
    public void onRefresh()
    {
        if (ClickUtil.isFastDoubleClick())
        {
            refresh();
            refreshCurrentPage();
        }
    }

    /**
     * Fills the header from the user fields. An empty signature is replaced by a resource string,
     * and the three counts pass through StringUtil.formatCount.
     */
    public void updateUserInfo()
    {
        nameText.setText(user.nickname);
        String sig = user.signature;
        if (StringUtil.isEmpty(sig))
            sig = getResources().getString(R.string.signature_empty);
        signatureText.setText(sig);

        // Example: if avatarUrl holds "x/a.jpg" and user.avatar is "a.jpg", endsWith matches and
        // the image is not reloaded; a new name such as "b.jpg" replaces avatarUrl and loads
        // again.
        if (TextUtils.isEmpty(avatarUrl) || !avatarUrl.endsWith(user.avatar))
        {
            avatarUrl = user.avatar;
            FrescoImageHelper.getAvatar_M(user.avatar, avatarImage);
        }

        statText1.setText(StringUtil.formatCount(user.state.points));
        statText2.setText(StringUtil.formatCount(user.state.myFollowCount));
        statText3.setText(StringUtil.formatCount(user.state.income));

        // Shown on every update, whatever the data holds.
        infoLayout.setVisibility(View.VISIBLE);
        // 2 and 3 share one badge, 4 has its own
        switch (user.verified)
        {
            case 2:
            case 3:
                levelIcon.setImageResource(R.drawable.icon_user_v);
                levelIcon.setVisibility(View.VISIBLE);
                break;
            case 4:
                levelIcon.setImageResource(R.drawable.ic_user_gin);
                levelIcon.setVisibility(View.VISIBLE);
                break;
            // Any verified value other than 2, 3 or 4, including 0, hides the badge.
            default:
                levelIcon.setVisibility(View.GONE);
                break;
        }
    }

    public void refreshCurrentPage()
    {
        refreshPage(currentPage);
    }

    /**
     * The order of the steps matters: content view, then findViews, then the user, then
     * setupViews. The event listeners are added last and are removed in onDetachedFromWindow.
     */
    @Override
    public void init()
    {

        setContentView(R.layout.view_mine);

        findViews();

        // The settings button gets its listener here, apart from the header views wired in
        // setupViews.
        settingsButton.setOnClickListener(this);
        user = UserMgr.getInstance().getLoginUser();
        setupViews();

        EventManager.getInstance().addEventListener(4097, eventListener);
        EventManager.getInstance().addEventListener(4099, eventListener);
        EventManager.getInstance().addEventListener(327688, eventListener);
        EventManager.getInstance().addEventListener(327683, eventListener);

    }

    MtnProfit profit = new MtnProfit();
    /**
     * A tab pick moves the pager without animation. onPageSelected then sets currentPage.
     */
    OnCheckedChangeListener tabCheckListener = new OnCheckedChangeListener()
    {

        @Override
        public void onCheckedChanged(int index, boolean fromUser)
        {
            pager.setCurrentItem(index, false);
        }
    };

    /**
     * A pager swipe selects the matching tab, informs the adapter and records currentPage; the
     * scroll callbacks do nothing.
     */
    OnPageChangeListener pageChangeListener = new OnPageChangeListener()
    {

        @Override
        public void onPageScrollStateChanged(int arg0)
        {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2)
        {

        }

        @Override
        public void onPageSelected(int index)
        {
            tabHost.select(index);
            if (pagerAdapter != null)
            {
                // A failure in the adapter's page hook is swallowed so that currentPage is still
                // updated below.
                try
                {
                    pagerAdapter.onPageSelected(index);
                }
                catch (Exception e)
                {
                }
            }
            currentPage = index;
        }

    };

    /**
     * Routes header clicks by view id. Several ids share one target: avatar, nickname, signature
     * and the avatar row all open the edit screen, and both the points row and the level row call
     * openMtn.
     */
    @Override
    public void onClick(View v)
    {
        // A click that comes within the fast double-click window is ignored.
        if (ClickUtil.isFastDoubleClick())
            return;

        switch (v.getId())
        {
            case R.id.ivAvatar:
            case R.id.tvNickname:
            case R.id.tvSignature:
                ViewGT.openUserInfoEdit(getController());
                break;
            case R.id.rlAccountMtn:
                ViewGT.openMtn(getController());
                break;
            case R.id.rlAccountRate:
                ViewGT.openMtnRanking(getController(), null);
                break;
            case R.id.tvFollow:
                ViewGT.openUserFollow(getController(), user);
                break;
            case R.id.tvFan:
                // A new dialog is made on each click and is filled from the profit field's points.
                MtnCurveChartDialog mtnDi = new MtnCurveChartDialog(getContext());
                mtnDi.setChartData(profit.getPoints());
                mtnDi.show();
                break;
            case R.id.rlAccountToken:
                ViewGT.openMtnWallet(getController());
                break;
            case R.id.rlAccountAvatar:
                ViewGT.openUserInfoEdit(getController());
                break;
            case R.id.rlAccountLevel:
                ViewGT.openMtn(getController());
                break;
            case R.id.ivSetting:
                ViewGT.openSettings(getController());
                break;
            default:
                break;
        }
    }

    /**
     * Removes the same four codes that init registered, so the event manager no longer calls this
     * view after it is detached.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        EventManager.getInstance().removeEventListener(4097, eventListener);
        EventManager.getInstance().removeEventListener(4099, eventListener);
        EventManager.getInstance().removeEventListener(327683, eventListener);
        EventManager.getInstance().removeEventListener(327688, eventListener);
    }
}
