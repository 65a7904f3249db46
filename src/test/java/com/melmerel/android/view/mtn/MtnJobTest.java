/*
 * Drives the MTN screens end to end under Robolectric against the server that AppLaunch runs.
 * loginToMine starts MainView and logs a phone in through the Me tab. openMtn then opens MtnView
 * and waits until the server's figures are drawn, and each test walks on from there. The three
 * tests cover a level-2 user reaching every MTN screen, a level-1 user paging bills to their end
 * and seeing a new order after a pull, and the wallet with the server stopped. The bills and
 * billView helpers read the wallet's bill rows straight from the list adapter.
 */
package com.melmerel.android.view.mtn;

import static com.melmerel.android.AppLaunch.find;
import static com.melmerel.android.AppLaunch.runUntil;
import static com.melmerel.android.AppLaunch.tap;
import static com.melmerel.android.AppLaunch.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melmerel.android.AppLaunch;
import com.melmerel.android.R;
import com.melmerel.android.activity.MainActivity;
import com.melmerel.android.cell.MtnBillCell;
import com.melmerel.android.dialog.MtnCurveChartDialog;
import com.melmerel.android.logic.AppActiveTimeStat;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.bean.UserBean;
import com.melmerel.android.view.main.MainView;
import com.melmerel.android.view.main.MtnView;
import com.melmerel.android.view.web.GeneralWebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.GenericActivity;
import org.lorralix.view.manager.ContentStateLayout.ContentStateType;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** MTN from the start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppLaunch.App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MtnJobTest {

    /**
     * Runs before every test, so each one starts with today's stored active time loaded into
     * AppActiveTimeStat.
     */
    @Before
    public void setUp() {
        // as a new process has it: today's stored active time
        AppActiveTimeStat.getInstance().loadToday();
    }

    /**
     * Starts the app and logs phone in on the login page the Me tab opens; Me then shows MineView,
     * and the system destroys the finished login page.
     */
    public static MainView loginToMine(String phone) throws Exception {
        // Index 3 of the tab host is the Me tab. Tapping it while logged out starts the login page
        // as a new activity instead of switching tabs.
        final MainView mainView = AppLaunch.startMain();
        tap(mainView.tabHost.getChildAt(3));
        // Robolectric does not launch started activities by itself, so the intent the tab fired is
        // taken from the shadow and used to build and set up a GenericActivity by hand.
        ActivityController<GenericActivity> page = Robolectric.buildActivity(GenericActivity.class,
                shadowOf((Activity) mainView.getContext()).getNextStartedActivity()).setup();
        AppLaunch.logIn(page.get(), phone);
        // Taking the login page through pause, stop and destroy mimics the system finishing it.
        // MainView then has up to 5000 ms to land on tab 3.
        page.pause().stop().destroy();
        assertTrue(runUntil(() -> mainView.currentTab == 3, 5000));
        return mainView;
    }

    /** MineView's MTN entry, and MtnView once the server's answers are all shown. */
    public static MtnView openMtn(MainView mainView) throws Exception {
        // Tapping the MTN row pushes MtnView, which is then read as the activity's top view.
        tap(mainView.mineView.findViewById(R.id.rlAccountMtn));
        final MtnView mtn = (MtnView) ((MainActivity) mainView.getContext()).getTopView();
        // The four markers come from separate server answers, so waiting on only one could read a
        // half-filled screen; the wait is capped at 10000 ms.
        assertTrue(runUntil(() -> find(mtn, "阅读MTN攻略") != null && text(mtn, R.id.balanceText).length() > 0
                && text(mtn, R.id.levelValueText).length() > 0 && find(mtn, "星海远征礼包") != null, 10000));
        return mtn;
    }

    @Test
    public void reachesEveryMtnScreenWithTheServersFigures() throws Exception {
        final MainView mainView = loginToMine("13800000001");
        final MainActivity main = (MainActivity) mainView.getContext();
        final MtnView mtn = openMtn(mainView);
        // 阿星 (level 2): usable 320.5-50, locked 41.25, AP 120 of a 150 base at a 1.1 rate, second by AP
        assertEquals("270.5000", text(mtn, R.id.balanceText));
        assertEquals("361.75", text(mtn, R.id.totalText));
        assertEquals("120.0", text(mtn, R.id.rewardText));
        assertEquals("/165.0", text(mtn, R.id.targetText));
        assertEquals("2", text(mtn, R.id.rewardAction));
        assertEquals("150.0", text(mtn, R.id.maxText));
        assertEquals("15(10%)", text(mtn, R.id.bonusText));
        assertEquals("Lv.2", text(mtn, R.id.currentLevelText));
        assertEquals("250/300", text(mtn, R.id.progressText));
        // The countdown keeps ticking, so only its hh:mm:ss shape is checked.
        assertTrue(text(mtn, R.id.countdownText).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(find(mtn, "每日任务") != null && find(mtn, "分享内容") != null && find(mtn, "新手任务") != null);
        // a task row opens to show its description
        ListView tasks = (ListView) mtn.findViewById(R.id.taskListView);
        // getView with a null convertView builds a fresh row from the adapter's current state, so
        // the visibility follows the adapter and not a row drawn earlier. Row 1 starts with its
        // description gone.
        assertEquals(View.GONE, tasks.getAdapter().getView(1, null, tasks).findViewById(R.id.description_text).getVisibility());
        // The click passes the child at index 1 with position 1 and id 1. The same fresh-row read
        // then finds the description visible.
        tasks.performItemClick(tasks.getChildAt(1), 1, 1);
        assertEquals(View.VISIBLE, tasks.getAdapter().getView(1, null, tasks).findViewById(R.id.description_text).getVisibility());

        // the manual reports its task; the next refresh shows it done and its 2 AP at the 1.1 rate
        tap(mtn.findViewById(R.id.loginButton));
        // The login button opens the manual as a GeneralWebView, and going back returns to
        // MtnView.
        assertTrue(main.getTopView() instanceof GeneralWebView);
        AppLaunch.back(main);
        // Moves the app's clock 600000 ms (ten minutes) before waiting. The expected 122.2 is 120
        // + 2 × 1.1.
        AppLaunch.advance(600000);
        assertTrue(runUntil(() -> find(mtn, "1/1") != null && text(mtn, R.id.rewardText).equals("122.2"), 10000));

        // rewardActionAlt opens the ranking. It counts as ready once four users are listed and the
        // second place shows 41.25.
        tap(mtn.findViewById(R.id.rewardActionAlt));
        final MtnRankingListView ranking = (MtnRankingListView) main.getTopView();
        assertTrue(runUntil(() -> ranking.rankAdapter.getCount() == 4 && text(ranking, R.id.secondCount).equals("41.25"), 10000));
        List<String> names = new ArrayList<String>();
        // Each row's data is a UserBean, so the nicknames give the ranking order. 阿星 in second
        // place matches the rewardAction value 2 checked above.
        for (ListStateItem item : ranking.rankAdapter.getItems()) {
            names.add(((UserBean) item.data).nickname);
        }
        assertEquals("[老王, 阿星, 小鹿, Kiki]", names.toString());
        AppLaunch.back(main);

        // ruleButton opens the wallet. Its figure 270.5 is the same balance as above without the
        // trailing places, and the wait also needs its three bills loaded.
        tap(mtn.findViewById(R.id.ruleButton));
        final BaseView wallet = main.getTopView();
        assertTrue(runUntil(() -> bills(wallet).size() == 3 && text(wallet, R.id.wallet_mtn_text).equals("270.5"), 10000));
        assertEquals("锁定中 41.25", text(wallet, R.id.wallet_lock_text));
        // The expense tab keeps only spending, leaving the single -50 bill that makes up the gap
        // between 320.5 and 270.5.
        tap(wallet.findViewById(R.id.wallet_tab_expense));
        assertEquals("[-50]", bills(wallet).toString());
        AppLaunch.back(main);

        tap(mtn.findViewById(R.id.infoButton));
        BaseView mall = main.getTopView();
        // infoButton opens the mall web page, whose title bar right text leads on to the exchange
        // history.
        assertTrue(mall instanceof MtnMallWebView);
        tap(mall.findViewById(R.id.titlebar_right_tv));
        final MtnExchangeView orders = (MtnExchangeView) main.getTopView();
        assertEquals("Exchange history", text(orders, R.id.titlebar_title_tv));
        // only the paid order (state 2) is listed; a tap copies its key
        assertTrue(runUntil(() -> find(orders, "-50.00MTN") != null, 10000));
        // A single adapter item confirms that only one order reached the list.
        assertEquals(1, orders.exchangeAdapter.getData().size());
        // Tapping the order row copies its key to the system clipboard and raises a toast, and
        // both are read back here.
        tap(orders.recyclerView.getChildAt(0));
        assertEquals("SEA-7F3K-22QA", ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("CDKEY已复制", ShadowToast.getTextOfLatestToast());
        // The order list closes through its own title bar arrow. The two backs that follow close
        // the mall page and then MtnView, which leaves MainView on top.
        tap(orders.findViewById(R.id.titlebar_back_iv));
        AppLaunch.back(main);
        AppLaunch.back(main);
        assertTrue(main.getTopView() instanceof MainView);

        // tvFan on MineView opens the curve chart as a dialog, found through the shadow's latest
        // dialog.
        tap(mainView.mineView.findViewById(R.id.tvFan));
        assertTrue(ShadowDialog.getLatestDialog() instanceof MtnCurveChartDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aLevelOneUserSeesNoLockedTaskNoBonusAndPagesBillsToTheirEnd() throws Exception {
        // Phone 13800000002 is the level-1 user. For this user the locked task is absent and the
        // bonus reads 0(0%).
        MainView mainView = loginToMine("13800000002");
        final MainActivity main = (MainActivity) mainView.getContext();
        MtnView mtn = openMtn(mainView);
        assertNull(find(mtn, "分享内容"));
        assertEquals("0(0%)", text(mtn, R.id.bonusText));

        // 22 bills: a page of 20, then 2, then an empty page ends the list
        tap(mtn.findViewById(R.id.ruleButton));
        final BaseView wallet = main.getTopView();
        // The first page holds exactly 20 bills.
        assertTrue(runUntil(() -> bills(wallet).size() == 20, 10000));
        final ListView list = billView(wallet).listView;
        final TextView footer = (TextView) list.findViewById(R.id.cube_views_load_more_default_footer_text_view);
        // Each poll scrolls to the last row, which makes the list ask for its next page. The loop
        // ends when the footer reads No more, after the 2-bill page and the empty one, which
        // leaves 22 bills.
        assertTrue(runUntil(() -> {
            list.setSelection(list.getCount() - 1);
            return footer.getVisibility() == View.VISIBLE && "No more".contentEquals(footer.getText());
        }, 10000));
        assertEquals(22, bills(wallet).size());
        // a bill of 0 counts as spending, not income
        tap(wallet.findViewById(R.id.wallet_tab_income));
        assertEquals(21, bills(wallet).size());
        tap(wallet.findViewById(R.id.wallet_tab_expense));
        assertEquals("[0]", bills(wallet).toString());
        AppLaunch.back(main);

        // no orders yet: the empty state; after an exchange in the mall page, a pull shows it
        tap(mtn.findViewById(R.id.infoButton));
        tap(main.getTopView().findViewById(R.id.titlebar_right_tv));
        final MtnExchangeView orders = (MtnExchangeView) main.getTopView();
        // With no orders, the content layout shows its Empty state and the app's empty-content
        // string.
        assertTrue(runUntil(() -> orders.contentStateLayout.getState() == ContentStateType.Empty
                && find(orders, main.getString(R.string.content_empty)) != null, 10000));
        // The exchange is placed straight through the server's API with the logged-in session. A
        // positive orderid shows it was stored.
        assertTrue(AppLaunch.api("h/order/exchange?commodityid=2&session="
                + UserMgr.getInstance().getLoginUser().session).optInt("orderid") > 0);
        // autoRefresh runs the pull-to-refresh, so the list asks again. The new -108.00MTN order
        // appears and the state layer hides.
        orders.ptrLayout.autoRefresh();
        assertTrue(runUntil(() -> find(orders, "-108.00MTN") != null, 10000));
        assertTrue(!orders.contentStateLayout.isShown());
    }

    @Test
    public void billsAndWalletWithTheServerDownShowTheNetworkError() throws Exception {
        MainView mainView = loginToMine("13800000001");
        final MainActivity main = (MainActivity) mainView.getContext();
        // The server is stopped only after login, so the wallet's requests are the ones that fail.
        AppLaunch.server.stop();
        tap(mainView.mineView.findViewById(R.id.rlAccountToken));
        final MtnWalletView wallet = (MtnWalletView) main.getTopView();
        final MtnBillInnerView bills = wallet.billView;
        // Passing needs the bill view's layer shown in its NetErr state and some toast raised.
        // After that the bill list stays empty and the wallet's MTN text stays blank.
        assertTrue(runUntil(() -> bills.contentStateLayout.isShown()
                && bills.contentStateLayout.getState() == ContentStateType.NetErr && ShadowToast.getTextOfLatestToast() != null, 10000));
        assertEquals(0, bills(wallet).size());
        assertEquals("", text(wallet, R.id.wallet_mtn_text));
    }

    /**
     * The bill view is the first child of the wallet's bill layout. Both the MtnWalletView and the
     * wallet opened from MtnView are read this way.
     */
    static MtnBillInnerView billView(View wallet) {
        return (MtnBillInnerView) ((ViewGroup) wallet.findViewById(R.id.wallet_bill_layout)).getChildAt(0);
    }

    /** The amounts of the bill rows the wallet shows. */
    static List<String> bills(View wallet) {
        List<String> out = new ArrayList<String>();
        ListView list = billView(wallet).listView;
        // Rows come from the adapter, not the screen, so rows scrolled out of view still count.
        // Null items and views that are not MtnBillCell are skipped, and a leading + is removed so
        // income compares as a plain number.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) != null) {
                View cell = list.getAdapter().getView(i, null, list);
                if (cell instanceof MtnBillCell) {
                    out.add(text(cell, R.id.mtn_text).replace("+", ""));
                }
            }
        }
        return out;
    }
}
