/*
 * Logs in a known phone number and then walks through Me: its name and signature, its counts
 * checked against the wallet endpoint, the profile edit page, the three feed tabs, the following
 * lists, a followed user's fans, and the user's own page. Each new page is pushed onto the
 * activity, which acts as a ViewController, and goBack removes it again. Pages and lists fill in
 * asynchronously, so the helpers poll with runUntil. shownPage and listOfPage find a page's list,
 * and names turns an adapter's beans into their titles or nicknames. logout runs after each test
 * so the shared UserMgr singleton does not carry a login into the next test.
 */
package com.melmerel.android.view.main;

import static com.melmerel.android.AppLaunch.tapItem;
import static com.melmerel.android.AppLaunch.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melmerel.android.AppLaunch;
import com.melmerel.android.R;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.bean.FeedBean;
import com.melmerel.android.logic.bean.TopicBean;
import com.melmerel.android.logic.bean.UserBean;
import com.melmerel.android.view.login.LoginJobTest;
import com.melmerel.android.view.mine.UserinfoEditView;
import com.melmerel.android.view.user.UserFansListView;
import com.melmerel.android.view.user.UserFollowView;
import com.melmerel.android.view.user.UserinfoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewController;
import org.lorralix.widget.tabhost.horbtn.HorBtnTabHost;
import org.lorralix.widget.viewpager.RDViewPager;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Me with the user's counts and pages, the following lists and a fans list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppLaunch.App.class)
public class MineJobTest {

    @After
    public void logout() {
        // UserMgr.getInstance() is shared across tests, so without this the next test would start
        // logged in.
        UserMgr.getInstance().logout();
    }

    @Test
    public void mineShowsTheUserPagesFollowingAndFans() throws Exception {
        final MineView mine = LoginJobTest.startAndLogin("13800000001").mineView;
        // Me's context is the activity, which pushes pages and answers getTopView and goBack.
        final ViewController vc = (ViewController) mine.getContext();
        assertEquals("阿星", text(mine, R.id.tvNickname));
        assertEquals("爱玩游戏的摄影师", text(mine, R.id.tvSignature));
        // The following count arrives after a request, so the test polls until it reads "2".
        assertTrue(AppLaunch.runUntil(() -> "2".equals(text(mine, R.id.tvAccountAttention)), 5000));
        // MTN and income as the wallet gives them
        JSONObject wallet = AppLaunch.api("h/mtn/wallet?uid=" + UserMgr.getInstance().getUserId()
                + "&session=" + UserMgr.getInstance().getSession());
        // The expected text is formatted from the wallet endpoint's own figures with
        // StringUtil.formatCount, so no format is hard-coded here.
        assertEquals(StringUtil.formatCount(wallet.getDouble("mtn")), text(mine, R.id.tvAccountMtn));
        assertEquals(StringUtil.formatCount(wallet.getDouble("mtngettotal")), text(mine, R.id.tvAccountIncome));

        // the profile entry names what it opens
        assertTrue(AppLaunch.find(mine.findViewById(R.id.rlAccountAvatar), "Edit profile") != null);
        AppLaunch.tap(mine.findViewById(R.id.rlAccountAvatar));
        assertTrue(vc.getTopView() instanceof UserinfoEditView);
        // Removes the edit page so that the taps below reach Me again.
        vc.goBack();

        // videos, feeds and liked feeds, each page loaded when its tab is chosen
        assertEquals(Arrays.asList("星海远征第一关速通", "今天的快乐来自一只鸭子"), shownPage(mine, 0));
        // Choosing a tab is what creates and loads that tab's page; shownPage then waits for its
        // titles.
        AppLaunch.tap(mine.tabHost.getChildAt(1));
        assertEquals(Arrays.asList("官方活动：晒出你的游戏截图"), shownPage(mine, 1));
        AppLaunch.tap(mine.tabHost.getChildAt(2));
        assertEquals(Arrays.asList("猫咪起床", "五分钟画一只猫"), shownPage(mine, 2));

        // following: users, then topics
        AppLaunch.tap(mine.findViewById(R.id.tvFollow));
        final UserFollowView follow = (UserFollowView) vc.getTopView();
        // Page 0 of the follow pager lists users; it is found by its viewParam.index.
        final AdapterView<?> users = listOfPage(follow, R.id.pager, 0);
        assertTrue(AppLaunch.runUntil(() -> names(users).size() == 2, 5000));
        assertEquals(Arrays.asList("老王", "小鹿"), names(users));
        AppLaunch.tap(((HorBtnTabHost) follow.findViewById(R.id.followtab)).getChildAt(1));
        final AdapterView<?> topics = listOfPage(follow, R.id.pager, 1);
        assertTrue(AppLaunch.runUntil(() -> names(topics).size() == 2, 5000));
        // containsAll is used because the order of the topics is not checked.
        assertTrue(names(topics).containsAll(Arrays.asList("星海远征", "官方活动")));

        // a followed user's fans, one of them the user himself
        tapItem(users, 1);
        UserinfoView other = (UserinfoView) vc.getTopView();
        AppLaunch.tap(other.findViewById(R.id.fans_count_text));
        UserFansListView fans = (UserFansListView) vc.getTopView();
        final AdapterView<?> fansList = (AdapterView<?>) fans.findViewById(R.id.listview);
        assertTrue(AppLaunch.runUntil(() -> names(fansList).size() == 2, 5000));
        // The second fan has the same nickname as the logged-in user in the check at the top of
        // this test.
        assertEquals(Arrays.asList("Kiki", "阿星"), names(fansList));

        // his own page has no follow button, and its last page lists games
        tapItem(fansList, 1);
        UserinfoView own = (UserinfoView) vc.getTopView();
        assertEquals(View.GONE, own.findViewById(R.id.follow_button).getVisibility());
        AppLaunch.tap(((HorBtnTabHost) own.findViewById(R.id.tab_host)).getChildAt(3));
        // Index 3 matches the fourth tab tapped just above.
        final AdapterView<?> games = listOfPage(own, R.id.view_pager, 3);
        assertTrue(AppLaunch.runUntil(() -> names(games).size() > 0, 5000));
    }

    /** Titles of the feeds page index of Me lists, once loaded. */
    static List<String> shownPage(final MineView mine, final int index) throws Exception {
        // Filled inside the polling lambda; it is cleared on every attempt so that rows from an
        // earlier attempt do not pile up.
        final List<String> titles = new ArrayList<String>();
        // The result of runUntil is ignored, so after a timeout the list may be empty or partial,
        // and the caller's assertEquals is what reports the failure.
        AppLaunch.runUntil(() -> {
            titles.clear();
            // getPageView returns null until the page has been made, which counts as not loaded
            // yet.
            BaseView page = mine.pagerAdapter.getPageView(index);
            // Each page keeps its list under a different id: grid_view for index 0, recyclerview
            // for index 1, recycler_view for any other index.
            View list = page == null ? null : page.findViewById(index == 0 ? R.id.grid_view : index == 1 ? R.id.recyclerview : R.id.recycler_view);
            if (list instanceof RecyclerView) {
                // RecyclerView pages use a BaseQuickAdapter whose data are ListStateItems wrapping
                // FeedBeans; any other list must be an AdapterView, or the cast below throws.
                for (Object item : ((BaseQuickAdapter<?, ?>) ((RecyclerView) list).getAdapter()).getData()) {
                    titles.add(((FeedBean) ((ListStateItem) item).data).title);
                }
            } else if (list != null) {
                titles.addAll(names((AdapterView<?>) list));
            }
            return !titles.isEmpty();
        }, 5000);
        return titles;
    }

    /** The list of the pager's page index, once the page is made. */
    public static AdapterView<?> listOfPage(final View host, int pagerId, final int index) throws Exception {
        final RDViewPager pager = (RDViewPager) host.findViewById(pagerId);
        // A one-element array lets the lambda store the list it finds, since captured locals
        // cannot be reassigned.
        final AdapterView<?>[] list = new AdapterView<?>[1];
        assertTrue(AppLaunch.runUntil(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                // Each pager child is a container whose first child is the page itself.
                View page = ((android.view.ViewGroup) pager.getChildAt(i)).getChildAt(0);
                // Pages are matched by viewParam.index rather than by their position among the
                // pager's children. If several match, the last one wins.
                if (page != null && ((BaseView) page).viewParam.index == index) {
                    list[0] = (AdapterView<?>) page.findViewById(R.id.listview);
                }
            }
            return list[0] != null;
        }, 5000));
        // Not null here, because the assertTrue above passed.
        return list[0];
    }

    /** Names of the users, topics and feeds an adapter view lists. */
    public static List<String> names(AdapterView<?> list) {
        List<String> names = new ArrayList<String>();
        Adapter adapter = list.getAdapter();
        // A null adapter gives an empty list instead of throwing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Items that are not ListStateItems, or whose data is not one of the three bean types,
            // are skipped, so the result can be shorter than getCount().
            Object data = item instanceof ListStateItem ? ((ListStateItem) item).data : null;
            if (data instanceof UserBean) {
                names.add(((UserBean) data).nickname);
            } else if (data instanceof TopicBean) {
                names.add(((TopicBean) data).title);
            } else if (data instanceof FeedBean) {
                names.add(((FeedBean) data).title);
            }
        }
        return names;
    }
}
