package com.melmerel.android.view.mtn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melmerel.android.AppLaunch;
import com.melmerel.android.R;
import com.melmerel.android.activity.MainActivity;
import com.melmerel.android.activity.SplashActivity;
import com.melmerel.android.cell.MtnBillCell;
import com.melmerel.android.dialog.MtnCurveChartDialog;
import com.melmerel.android.logic.AppActiveTimeStat;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.view.main.MainView;
import com.melmerel.android.view.main.MtnView;
import com.melmerel.android.view.web.GeneralWebView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.util.ClickUtil;
import org.lorralix.view.manager.ActivityRecord;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ContentStateLayout.ContentStateType;
import org.lorralix.view.manager.GenericActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 15 (MTN) from the start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppLaunch.App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MtnJobTest {

    @Before
    public void before() throws Exception {
        startsAfresh();
    }

    /**
     * What a new process would have, where statics outlive a test: no activities of earlier tests,
     * click guards that forget the last click (the clock starts over), today's stored active time;
     * and a second gone since an earlier test opened the login page (it opens at most once a second).
     */
    public static void startsAfresh() throws InterruptedException {
        Thread.sleep(1000);
        ActivityRecord.getInstance().clear();
        ClickUtil.isFastClick();
        ClickUtil.isFastDoubleClick();
        AppActiveTimeStat.getInstance().loadToday();
    }

    @After
    public void logout() {
        UserMgr.getInstance().logout();
    }

    @Test
    public void reachesEveryMtnScreenWithTheServersFigures() throws Exception {
        final MainView mainView = loginToMine("13800000001");
        final MainActivity main = (MainActivity) mainView.getContext();
        AppLaunch.tap(mainView.mineView.findViewById(R.id.rlAccountMtn));
        final MtnView mtn = (MtnView) main.getTopView();
        // 阿星 (level 2): usable 320.5-50, locked 41.25, AP 120 of a 150 base at a 1.1 rate, second by AP
        assertTrue(AppLaunch.runUntil(() -> texts(mtn).containsAll(Arrays.asList("阅读MTN攻略", "270.5000", "250/300",
                "星海远征礼包")), 10000));
        assertEquals("361.75", text(mtn, R.id.totalText));
        assertEquals("120.0", text(mtn, R.id.rewardText));
        assertEquals("/165.0", text(mtn, R.id.targetText));
        assertEquals("2", text(mtn, R.id.rewardAction));
        assertEquals("150.0", text(mtn, R.id.maxText));
        assertEquals("15(10%)", text(mtn, R.id.bonusText));
        assertEquals("Lv.2", text(mtn, R.id.currentLevelText));
        assertEquals("250/300", text(mtn, R.id.progressText));
        assertTrue(text(mtn, R.id.countdownText).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(texts(mtn).containsAll(Arrays.asList("每日任务", "分享内容", "新手任务")));
        // a task row opens to show its description
        ListView tasks = (ListView) mtn.findViewById(R.id.taskListView);
        assertEquals(View.GONE, tasks.getAdapter().getView(1, null, tasks).findViewById(R.id.description_text).getVisibility());
        tasks.performItemClick(tasks.getChildAt(1), 1, 1);
        assertEquals(View.VISIBLE, tasks.getAdapter().getView(1, null, tasks).findViewById(R.id.description_text).getVisibility());

        // the manual reports its task; the next refresh shows it done and its 2 AP at the 1.1 rate
        AppLaunch.tap(mtn.findViewById(R.id.loginButton));
        assertTrue(main.getTopView() instanceof GeneralWebView);
        main.goBack();
        AppLaunch.advance(600000);
        assertTrue(AppLaunch.runUntil(() -> texts(mtn).contains("1/1") && text(mtn, R.id.rewardText).equals("122.2"), 10000));

        AppLaunch.tap(mtn.findViewById(R.id.rewardActionAlt));
        final BaseView ranking = main.getTopView();
        assertTrue(ranking instanceof MtnRankingListView);
        assertTrue(AppLaunch.runUntil(() -> texts(ranking).contains("Kiki") && text(ranking, R.id.secondCount).equals("41.25"), 10000));
        List<String> rows = texts(ranking);
        assertTrue(rows.indexOf("老王") < rows.indexOf("阿星") && rows.indexOf("阿星") < rows.indexOf("小鹿"));
        main.goBack();

        AppLaunch.tap(mtn.findViewById(R.id.ruleButton));
        final BaseView wallet = main.getTopView();
        assertTrue(AppLaunch.runUntil(() -> bills(wallet).size() == 3 && text(wallet, R.id.wallet_mtn_text).equals("270.5"), 10000));
        assertEquals("锁定中 41.25", text(wallet, R.id.wallet_lock_text));
        AppLaunch.tap(wallet.findViewById(R.id.wallet_tab_expense));
        AppLaunch.advance(100);
        assertEquals("[-50]", bills(wallet).toString());
        main.goBack();

        AppLaunch.tap(mtn.findViewById(R.id.infoButton));
        BaseView mall = main.getTopView();
        assertTrue(mall instanceof MtnMallWebView);
        AppLaunch.tap(mall.findViewById(R.id.titlebar_right_tv));
        final BaseView orders = main.getTopView();
        assertTrue(orders instanceof MtnExchangeView);
        assertEquals("Exchange history", text(orders, R.id.titlebar_title_tv));
        // only the paid order (state 2) is listed; a tap copies its key
        assertTrue(AppLaunch.runUntil(() -> texts(orders).contains("-50.00MTN"), 10000));
        assertTrue(!texts(orders).contains("周边抱枕"));
        AppLaunch.tap(((MtnExchangeView) orders).recyclerView.getChildAt(0));
        assertEquals("SEA-7F3K-22QA", ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("CDKEY已复制", ShadowToast.getTextOfLatestToast());
        AppLaunch.tap(orders.findViewById(R.id.titlebar_back_iv));
        main.goBack();
        main.goBack();
        assertTrue(main.getTopView() instanceof MainView);

        AppLaunch.tap(mainView.mineView.findViewById(R.id.tvFan));
        assertTrue(ShadowDialog.getLatestDialog() instanceof MtnCurveChartDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aLevelOneUserSeesNoLockedTaskNoBonusAndPagesBillsToTheirEnd() throws Exception {
        final MainView mainView = loginToMine("13800000002");
        final MainActivity main = (MainActivity) mainView.getContext();
        AppLaunch.tap(mainView.mineView.findViewById(R.id.rlAccountMtn));
        final MtnView mtn = (MtnView) main.getTopView();
        assertTrue(AppLaunch.runUntil(() -> texts(mtn).contains("阅读MTN攻略") && text(mtn, R.id.bonusText).length() > 0, 10000));
        assertTrue(!texts(mtn).contains("分享内容"));
        assertEquals("0(0%)", text(mtn, R.id.bonusText));

        // 22 bills: a page of 20, then 2, then an empty page ends the list
        AppLaunch.tap(mtn.findViewById(R.id.ruleButton));
        final BaseView wallet = main.getTopView();
        assertTrue(AppLaunch.runUntil(() -> bills(wallet).size() == 20, 10000));
        final ListView list = ((MtnBillInnerView) ((android.view.ViewGroup) wallet.findViewById(R.id.wallet_bill_layout))
                .getChildAt(0)).listView;
        final TextView footer = (TextView) list.findViewById(R.id.cube_views_load_more_default_footer_text_view);
        assertTrue(AppLaunch.runUntil(() -> {
            list.setSelection(list.getCount() - 1);
            return footer.getVisibility() == View.VISIBLE && "No more".contentEquals(footer.getText());
        }, 10000));
        assertEquals(22, bills(wallet).size());
        // a bill of 0 counts as spending, not income
        AppLaunch.tap(wallet.findViewById(R.id.wallet_tab_income));
        AppLaunch.advance(100);
        assertEquals(21, bills(wallet).size());
        AppLaunch.tap(wallet.findViewById(R.id.wallet_tab_expense));
        AppLaunch.advance(100);
        assertEquals("[0]", bills(wallet).toString());
        main.goBack();

        // no orders yet: the empty state; after an exchange in the mall page, a pull shows it
        AppLaunch.tap(mtn.findViewById(R.id.infoButton));
        AppLaunch.tap(main.getTopView().findViewById(R.id.titlebar_right_tv));
        final MtnExchangeView orders = (MtnExchangeView) main.getTopView();
        assertTrue(AppLaunch.runUntil(() -> orders.contentStateLayout.isShown()
                && texts(orders).contains(main.getString(R.string.content_empty)), 10000));
        assertEquals(200, post(AppLaunch.server.url() + "h/order/exchange?session="
                + UserMgr.getInstance().getLoginUser().session, "commodityid=2"));
        orders.ptrLayout.autoRefresh();
        assertTrue(AppLaunch.runUntil(() -> texts(orders).contains("-108.00MTN"), 10000));
        assertTrue(!orders.contentStateLayout.isShown());
    }

    @Test
    public void billsAndWalletWithTheServerDownShowTheNetworkError() throws Exception {
        final MainView mainView = loginToMine("13800000001");
        final MainActivity main = (MainActivity) mainView.getContext();
        AppLaunch.server.stop();
        AppLaunch.tap(mainView.mineView.findViewById(R.id.rlAccountToken));
        final MtnWalletView wallet = (MtnWalletView) main.getTopView();
        final MtnBillInnerView bills = wallet.billView;
        assertTrue(AppLaunch.runUntil(() -> bills.contentStateLayout.isShown()
                && bills.contentStateLayout.getState() == ContentStateType.NetErr && ShadowToast.getTextOfLatestToast() != null, 10000));
        assertEquals(0, bills.listView.getAdapter().getCount() - bills.listView.getHeaderViewsCount()
                - bills.listView.getFooterViewsCount());
        assertEquals("", text(wallet, R.id.wallet_mtn_text));
    }

    /** Starts the app and logs in from the Me tab, which then shows MineView. */
    public static MainView loginToMine(String phone) throws Exception {
        SplashActivity splash = AppLaunch.startFromLauncher();
        AppLaunch.advance(2000);
        MainActivity main = AppLaunch.follow(splash, MainActivity.class);
        final MainView mainView = (MainView) main.getTopView();
        AppLaunch.tap(mainView.tabHost.getChildAt(3));
        login((Activity) main, phone);
        assertTrue(AppLaunch.runUntil(() -> mainView.currentTab == 3, 5000));
        return mainView;
    }

    /** Logs in on the login page that from opened; the finished page is destroyed as the system would. */
    public static void login(Activity from, String phone) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(GenericActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<GenericActivity> page = Robolectric.buildActivity(GenericActivity.class, next).setup();
        GenericActivity login = page.get();
        ((TextView) login.findViewById(R.id.phone_input)).setText(phone);
        AppLaunch.tap(login.findViewById(R.id.send_code_button));
        assertTrue(AppLaunch.runUntil(() -> AppLaunch.server.codeSentTo(phone) != null, 5000));
        ((TextView) login.findViewById(R.id.code_input)).setText(AppLaunch.server.codeSentTo(phone));
        AppLaunch.tap(login.findViewById(R.id.login_button));
        assertTrue(AppLaunch.runUntil(login::isFinishing, 5000));
        page.pause().stop().destroy();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts shown under v, in order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The amounts of the bill rows the wallet shows. */
    static List<String> bills(View wallet) {
        List<String> out = new ArrayList<String>();
        ListView list = ((MtnBillInnerView) ((android.view.ViewGroup) wallet.findViewById(R.id.wallet_bill_layout))
                .getChildAt(0)).listView;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item != null) {
                View cell = list.getAdapter().getView(i, null, list);
                if (cell instanceof MtnBillCell) {
                    out.add(text(cell, R.id.mtn_text).replace("+", ""));
                }
            }
        }
        return out;
    }

    static int post(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        return c.getResponseCode();
    }
}
