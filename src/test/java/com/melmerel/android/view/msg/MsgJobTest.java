/*
 * Message tab tests. setUp starts the main view, opens the message tab and logs in through the
 * upvote header. push() broadcasts a custom message in the form the push SDK's receiver expects,
 * and badge() reads a count from the tab. rows() waits for a list to fill and then joins the
 * visible texts of each data row. texts() collects every visible non-empty text in a view tree,
 * and state() reports which content state a view shows. tearDown logs out so that counts and
 * sessions do not leak into the next test.
 */
package com.melmerel.android.view.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melmerel.android.AppLaunch;
import com.melmerel.android.R;
import com.melmerel.android.activity.MainActivity;
import com.melmerel.android.logic.MsgMgr;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.bean.FeedBean;
import com.melmerel.android.logic.bean.UserBean;
import com.melmerel.android.view.main.MainView;
import com.melmerel.android.view.ppskip.PPSkipBucketView;
import com.melmerel.android.view.user.UserinfoView;
import com.melmerel.android.view.web.GeneralWebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.view.manager.BaseListView;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ContentStateLayout.ContentStateType;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The message tab, its counts and its lists, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppLaunch.App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MsgJobTest {

    /**
     * Set in setUp; every badge read and list lookup starts from here.
     */
    MainView mainView;
    /**
     * The same object as mainView's context. getTopView and goBack on it show and pop the pages
     * the taps open.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        mainView = AppLaunch.startMain();
        main = (MainActivity) mainView.getContext();
        // the message tab; its header asks for a login first
        AppLaunch.tap(mainView.tabHost.getChildAt(2));
        // The upvote header asks for a login first; logIn taps it and completes the login as this
        // number.
        AppLaunch.logIn(mainView.msgView.findViewById(R.id.upvoteLayout), "13800000001");
    }

    @After
    public void tearDown() {
        UserMgr.getInstance().logout();
    }

    @Test
    public void tabShowsCountsAndTheUpvoteListClearsThem() throws Exception {
        // After the login the main view is back on top, not the upvote list.
        assertTrue(main.getTopView() instanceof MainView);
        // Two feed upvotes plus one comment upvote make the upvote badge 3. The follow push feeds
        // the fans badge and the reply feeds the comment badge.
        push("小鹿赞了您的作品", "upvotefeed", "\"feedid\":1");
        push("老王赞了您的作品", "upvotefeed", "\"feedid\":1");
        push("小鹿赞了您的评论", "upvotecomment", "\"commentid\":3");
        push("Kiki关注了您", "follow", "\"fromid\":5");
        push("小鹿回复了您", "replycomment", "\"commentid\":3");
        // badge() returns "" for a hidden badge, so a wrong count and a hidden badge fail
        // differently.
        assertEquals("3", badge(R.id.upvoteBadge));
        assertEquals("1", badge(R.id.fansBadge));
        assertEquals("1", badge(R.id.commentBadge));
        assertEquals(View.VISIBLE, mainView.tabHost.getChildAt(2).findViewById(R.id.main_tab_badge).getVisibility());

        // each button reads what it opens
        assertTrue(AppLaunch.find(mainView.msgView.findViewById(R.id.upvoteLayout), "Upvotes") != null);
        assertTrue(AppLaunch.find(mainView.msgView.findViewById(R.id.fansLayout), "New fans") != null);
        assertTrue(AppLaunch.find(mainView.msgView.findViewById(R.id.commentLayout), "Comments") != null);
        AppLaunch.tap(mainView.msgView.findViewById(R.id.upvoteLayout));
        MsgUpvoteListView upvotes = (MsgUpvoteListView) main.getTopView();
        assertEquals("赞", upvotes.titleView.getText().toString());
        // reading clears the count
        assertEquals(0, MsgMgr.getInstance().getMsgCount("upvotefeed") + MsgMgr.getInstance().getMsgCount("upvotecomment"));
        assertEquals(View.GONE, mainView.msgView.findViewById(R.id.upvoteBadge).getVisibility());
        // who upvoted user 1's feeds and comments on the server, newest first
        List<String> rows = rows(upvotes);
        assertTrue(rows.get(0).startsWith("小鹿 赞了您的评论"));
        assertTrue(rows.get(1).startsWith("老王 赞了您的作品"));
        assertEquals(5, rows.size());
        // Row 1 is the feed upvote row; openedFeedId waits for the feed page and reads its id.
        AppLaunch.tapItem(upvotes.listView, 1);
        assertEquals(1, openedFeedId());
    }

    @Test
    public void eachListOpensItsItemsFeedUserOrLink() throws Exception {
        // new fans: who follows user 1, newest first; a row opens that user
        AppLaunch.tap(mainView.msgView.findViewById(R.id.fansLayout));
        MsgNewFansListView fans = (MsgNewFansListView) main.getTopView();
        // The first space-separated word of a row is the user's nickname.
        assertEquals("Kiki", rows(fans).get(0).split(" ")[0]);
        assertEquals(3, rows(fans).size());
        AppLaunch.tapItem(fans.listView, 0);
        assertEquals(5, ((UserBean) main.getTopView().viewParam.data).userId);
        // Two pops, first the user page and then the fans list, to get back to the main view.
        main.goBack();
        main.goBack();

        // comments on user 1's feeds and replies to their comments; a row opens the feed
        AppLaunch.tap(mainView.msgView.findViewById(R.id.commentLayout));
        MsgCommentListView comments = (MsgCommentListView) main.getTopView();
        // Joining the rows with "|" lets one contains() search across all of them.
        assertTrue(String.join("|", rows(comments)).contains("评论了您的作品"));
        assertTrue(String.join("|", rows(comments)).contains("回复了您的评论"));
        AppLaunch.tapItem(comments.listView, 0);
        // The feed page opens after a request, so the test polls for it.
        assertTrue(AppLaunch.runUntil(() -> main.getTopView() instanceof PPSkipBucketView, 5000));
        main.goBack();
        main.goBack();

        // system notices: a feed notice opens the feed, a page notice its page
        ListView rows = mainView.msgView.findViewById(R.id.lvPage);
        // Row 2 of the main message list opens the system notices; rows 1 and 2 are matched by
        // position.
        AppLaunch.tapItem(rows, 2);
        MsgSystemListView system = (MsgSystemListView) main.getTopView();
        assertEquals("系统通知", system.titleView.getText().toString());
        // The newest notice is first and the oldest is last.
        assertTrue(last(rows(system)).startsWith("欢迎来到Motion 看看大家都在玩什么"));
        assertTrue(rows(system).get(0).startsWith("你的内容被推荐"));
        AppLaunch.tapItem(system.listView, 0);
        assertEquals(1, openedFeedId());
        main.goBack();
        // The last row is a page notice; it opens a GeneralWebView whose data is a URL built from
        // AppLaunch.server.
        AppLaunch.tapItem(system.listView, rows(system).size() - 1);
        assertEquals(AppLaunch.server.url() + "app/mobile/help", ((GeneralWebView) main.getTopView()).viewParam.data);
        main.goBack();
        main.goBack();
        // the main list shows the newest notice
        AppLaunch.advance(100);
        assertTrue(texts(mainView.msgView).contains("星海远征第一关速通"));

        // the assistant: a user notice opens that user
        AppLaunch.tapItem(rows, 1);
        MsgAssistantListView assistant = (MsgAssistantListView) main.getTopView();
        assertEquals(1, rows(assistant).size());
        AppLaunch.tapItem(assistant.listView, 0);
        assertTrue(main.getTopView() instanceof UserinfoView);
        assertEquals(1, ((UserBean) main.getTopView().viewParam.data).userId);
    }

    @Test
    public void countsBelongToTheUserLoggedIn() throws Exception {
        push("Kiki关注了您", "follow", "\"fromid\":5");
        push("老王关注了您", "follow", "\"fromid\":4");
        assertEquals("2", badge(R.id.fansBadge));
        // After logout the fans badge must be hidden, even though two follows arrived for this
        // user.
        UserMgr.getInstance().logout();
        AppLaunch.advance(100);
        assertEquals(View.GONE, mainView.msgView.findViewById(R.id.fansBadge).getVisibility());
        // After a fresh process, logging in as the same number shows the same count, 2, so counts
        // outlive the process and belong to the user.
        AppLaunch.freshProcess();
        AppLaunch.logIn(mainView.msgView.findViewById(R.id.fansLayout), "13800000001");
        assertEquals("2", badge(R.id.fansBadge));
    }

    @Test
    public void moreThan99ShowsAs99Plus() throws Exception {
        // 99 comment pushes still show as "99"; the 100th push switches the badge to "99+".
        for (int i = 0; i < 99; i++) {
            push("评论 " + i, "commentfeed", "\"feedid\":1");
        }
        assertEquals("99", badge(R.id.commentBadge));
        push("评论 99", "commentfeed", "\"feedid\":1");
        assertEquals("99+", badge(R.id.commentBadge));
    }

    @Test
    public void aListShowsTheNetworkErrorWhenTheServerIsDown() throws Exception {
        // With the server stopped, the system list's request fails, so the list shows the NetErr
        // state.
        AppLaunch.server.stop();
        ListView rows = mainView.msgView.findViewById(R.id.lvPage);
        AppLaunch.tapItem(rows, 2);
        final MsgSystemListView system = (MsgSystemListView) main.getTopView();
        assertTrue(AppLaunch.runUntil(() -> system.contentStateLayout.getVisibility() == View.VISIBLE
                && state(system) == ContentStateType.NetErr, 10000));
        // Footer rows are subtracted, so this checks that no data rows were added.
        assertEquals(0, system.listView.getAdapter().getCount() - system.listView.getFooterViewsCount());
    }

    // ---- shared with the push job's tests ----

    /** A custom message as the push service delivers it to the app's receiver. */
    public static Intent push(String title, String type, String more) throws Exception {
        // This action, and the extras below, are what the push SDK's receiver reads.
        Intent intent = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
        // A fresh id on each call, so no two pushes share a message id.
        intent.putExtra("cn.jpush.android.MSG_ID", String.valueOf(System.nanoTime()));
        intent.putExtra("cn.jpush.android.MESSAGE", title);
        // Title and type are inserted as they are, so they must not contain quotes or backslashes.
        // more is raw JSON members added after a comma, e.g. push("x","follow","\"fromid\":5")
        // gives {"title":"x","type":"follow","fromid":5}.
        intent.putExtra("cn.jpush.android.EXTRA", "{\"title\":\"" + title + "\",\"type\":\"" + type + "\""
                + (more.isEmpty() ? "" : "," + more) + "}");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Advancing 10 ms lets the broadcast be handled before the caller reads any badge.
        AppLaunch.advance(10);
        return intent;
    }

    String badge(int id) {
        TextView badge = mainView.msgView.findViewById(id);
        // A hidden badge reads as "", so a cleared count compares equal to "".
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /** The texts of each row of a list once the server's answer has filled it. */
    public static List<String> rows(final BaseListView list) throws Exception {
        // Waits up to 10000 ms until the list has more than one child or shows the Empty state.
        assertTrue(AppLaunch.runUntil(() -> list.listView.getChildCount() > 1 || state(list) == ContentStateType.Empty, 10000));
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.listView.getChildCount(); i++) {
            View row = list.listView.getChildAt(i);
            // Only laid-out children whose adapter position comes before the footers count, so
            // rows scrolled off screen are not included.
            if (list.listView.getPositionForView(row) < list.listView.getAdapter().getCount() - list.listView.getFooterViewsCount()) {
                // A row's visible texts are joined with spaces, such as a nickname followed by the
                // action text.
                rows.add(String.join(" ", texts(row)).trim());
            }
        }
        return rows;
    }

    static ContentStateType state(BaseView view) {
        // Gives null while the state layout is hidden, so a comparison with any state type fails
        // while the content is showing.
        return view.contentStateLayout.getVisibility() == View.VISIBLE ? view.contentStateLayout.getState() : null;
    }

    /** The id of the feed the feed detail page shows, once it has opened. */
    int openedFeedId() throws Exception {
        assertTrue(AppLaunch.runUntil(() -> main.getTopView() instanceof PPSkipBucketView, 5000));
        // The feed page's data is a list of FeedBeans; the id of its first feed is returned.
        return ((List<FeedBean>) main.getTopView().viewParam.data).get(0).id;
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        // A hidden view is skipped together with all of its descendants.
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty texts are left out, so blank labels do not add extra spaces to a joined row.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    static String last(List<String> list) {
        // Throws on an empty list; callers use it only after rows() has returned rows.
        return list.get(list.size() - 1);
    }
}
