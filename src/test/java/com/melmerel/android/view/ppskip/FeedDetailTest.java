/*
 * Tests a feed's detail page under Robolectric against the server that AppLaunch runs, checking
 * both what the page shows and what the server stores. openTravelFeed walks from Home through the
 * topic channels to a bucket and waits for Kiki's feed page. feed5 and upvotesOf5 read feed 5's
 * stored row and its upvote rows, so each action can be checked on the server side. The sheet
 * helpers wait for a row to lay out before reading item titles. The tests cover upvoting, sharing,
 * deleting, reporting, logging in before an upvote, and undoing an upvote.
 */
package com.melmerel.android.view.ppskip;

import static com.melmerel.android.AppLaunch.tap;
import static com.melmerel.android.view.ppskip.FeedDriver.dialog;
import static com.melmerel.android.view.ppskip.FeedDriver.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melmerel.android.AppLaunch;
import com.melmerel.android.R;
import com.melmerel.android.dialog.ContentReportDialog;
import com.melmerel.android.dialog.MultiShareDialog;
import com.melmerel.android.view.ViewGT;
import com.melmerel.android.view.login.PhoneQuickLoginView;
import com.melmerel.android.view.main.MainView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.view.manager.BaseActivity;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ContentStateLayout.ContentStateType;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.StoredRows;

/** A feed's detail page (Kiki's travel feed, opened from the home's topic channels). */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppLaunch.App.class)
public class FeedDetailTest {

    /** Home, Topics, the 生活 channel, its 旅行日记 topic: a bucket of its feeds, newest first. */
    static PPSkipFeedView openTravelFeed(MainView mainView) throws Exception {
        // The team tab label opens the topic channels. FeedDriver.shown searches only visible
        // views, so a hidden list with the same id is never returned.
        tap(mainView.findViewById(R.id.tab_team_label));
        final ListView channels = FeedDriver.shown(mainView, R.id.pv_channel_list);
        // Waits up to 5000 ms for both channels to be listed.
        assertTrue(AppLaunch.runUntil(() -> channels.getAdapter().getCount() == 2, 5000));
        // each answer for the channels shows the first one; all the start's are in
        assertTrue(AppLaunch.requestsAnswered(5000));
        // Each 1000 ms advance lets posted work run before the next step reads the lists.
        AppLaunch.advance(1000);
        // Position 1 is the second channel. No view is passed because the click only needs the
        // position.
        channels.performItemClick(null, 1, 0);
        ListView topics = FeedDriver.shown(mainView, R.id.pv_topic_list);
        AppLaunch.advance(1000);
        // read once the channel's topics are in, so the tap hits the row that was read
        assertTrue(AppLaunch.runUntil(() -> topics.getAdapter().getCount() > 3 && "旅行".equals(((TextView) topics.getAdapter()
                .getView(3, null, topics).findViewById(R.id.tv_name)).getText().toString()), 5000));
        // Clicks position 3 with the freshly built row that was just checked.
        topics.performItemClick(topics.getAdapter().getView(3, null, topics), 3, 0);
        BaseActivity main = (BaseActivity) mainView.getContext();
        final PPSkipBucketView bucket = (PPSkipBucketView) main.getTopView();
        // the bucket shows its first feed once the topic's feeds are in
        assertTrue(AppLaunch.runUntil(() -> FeedDriver.currentPage(bucket) instanceof PPSkipFeedView
                && "Kiki".equals(text(bucket.currentView, R.id.text_username)), 10000));
        return (PPSkipFeedView) bucket.currentView;
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    static JSONObject feed5() {
        // Called again for each check rather than cached here. It gives the first stored row of
        // the feeds table whose id is 5.
        return StoredRows.of(AppLaunch.server, "feeds", "id", 5).get(0);
    }

    static int upvotesOf5() {
        // Upvotes are counted as rows for feed 5, so an undone upvote must remove its row to bring
        // this back to 0.
        return StoredRows.of(AppLaunch.server, "upvotes", "feedid", 5).size();
    }

    /** The share sheet's row (share_list or action_list) once laid out. */
    static RecyclerView sheetRow(final Dialog sheet, int id) throws Exception {
        final RecyclerView row = (RecyclerView) sheet.findViewById(id);
        // The row may have no children right after the dialog shows, so this waits up to 5000 ms
        // for the first one.
        assertTrue(AppLaunch.runUntil(() -> row.getChildCount() > 0, 5000));
        return row;
    }

    static String title(RecyclerView row, int i) {
        // Reads item_title from the child at i, so the row must already be laid out.
        return ((TextView) row.getChildAt(i).findViewById(R.id.item_title)).getText().toString();
    }

    @Test
    public void theAuthorOpensHerFeedUpvotesSharesAndDeletesIt() throws Exception {
        MainView mainView = startMain("13800000005");
        final PPSkipFeedView page = openTravelFeed(mainView);
        // The view count must match the stored read field, whatever the server holds. The like
        // count starts at 0.
        assertEquals(String.valueOf(feed5().getInt("read")), text(page, R.id.text_view_count));
        assertEquals("0", text(page, R.id.text_like));
        // the article comes from the server's page; once loaded, the loading layer goes
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl().startsWith(AppLaunch.server.url()));
        // The page stays in its Loading state until the web client reports progress. webPageLoaded
        // sends 100, and 300 ms later the layer is gone.
        assertEquals(ContentStateType.Loading, page.contentStateLayout.getState());
        FeedDriver.webPageLoaded(page);
        AppLaunch.advance(300);
        assertEquals(View.GONE, page.contentStateLayout.getVisibility());

        tap(page.findViewById(R.id.text_like));
        assertTrue(AppLaunch.runUntil(() -> "1".equals(text(page, R.id.text_like)), 5000));
        assertEquals(1, upvotesOf5());

        // shared to a chat app: the server counts the forward
        final int forwards = feed5().getInt("forward");
        tap(page.findViewById(R.id.icon_share));
        Dialog sheet = dialog();
        assertTrue(sheet instanceof MultiShareDialog);
        RecyclerView targets = sheetRow(sheet, R.id.share_list);
        assertEquals("微信好友", title(targets, 0));
        // Picking the first target closes the sheet at once. The forward reaches the server later,
        // hence the wait.
        tap(targets.getChildAt(0));
        assertFalse(sheet.isShowing());
        assertTrue(AppLaunch.runUntil(() -> feed5().getInt("forward") == forwards + 1, 5000));

        // her own feed offers delete, not report
        tap(page.findViewById(R.id.icon_share));
        RecyclerView actions = sheetRow(dialog(), R.id.action_list);
        assertEquals("复制链接", title(actions, 0));
        assertEquals("删除", title(actions, 1));
        // The bucket is kept before deleting, so the test can show it is no longer the top view
        // once the page closes.
        BaseView bucket = page.getParentView();
        tap(actions.getChildAt(1));
        assertTrue(AppLaunch.runUntil(() -> "文章已删除".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Deletion shows up on the stored row as isdelete set to 1.
        assertEquals(1, feed5().getInt("isdelete"));
        // and its page closes
        AppLaunch.advance(300);
        assertNotSame(bucket, ((BaseActivity) mainView.getContext()).getTopView());
    }

    @Test
    public void theAuthorDeletesHerVideoAndItsPageCloses() throws Exception {
        BaseActivity main = (BaseActivity) startMain("13800000001").getContext();
        // Opens the detail directly through ViewGT with 1, skipping the channels, then waits for
        // the bucket.
        ViewGT.openFeedDetail(main, 1);
        assertTrue(AppLaunch.runUntil(() -> main.getTopView() instanceof PPSkipBucketView, 5000));
        BaseView bucket = main.getTopView();
        View page = FeedDriver.currentPage((PPSkipBucketView) bucket);
        // On this page the sheet opens from oper_iv instead of icon_share. For the author, its
        // second action is delete.
        tap(page.findViewById(R.id.oper_iv));
        RecyclerView actions = sheetRow(dialog(), R.id.action_list);
        assertEquals("删除", title(actions, 1));
        tap(actions.getChildAt(1));
        assertTrue(AppLaunch.runUntil(() -> "文章已删除".equals(ShadowToast.getTextOfLatestToast()), 5000));
        AppLaunch.advance(300);
        assertNotSame(bucket, main.getTopView());
    }

    @Test
    public void aReportSendsTheChosenReason() throws Exception {
        MainView mainView = startMain("13800000004");
        PPSkipFeedView page = openTravelFeed(mainView);
        tap(page.findViewById(R.id.icon_share));
        RecyclerView actions = sheetRow(dialog(), R.id.action_list);
        // For a user who is not the author, the second action is report, which opens
        // ContentReportDialog.
        assertEquals("举报", title(actions, 1));
        tap(actions.getChildAt(1));

        Dialog report = dialog();
        assertTrue(report instanceof ContentReportDialog);
        // The expected title keeps a trailing space after the text.
        assertEquals("举报 Kiki 发布的内容 ", ((TextView) report.findViewById(R.id.title_text)).getText().toString());
        GridView reasons = (GridView) report.findViewById(R.id.report_tag_grid);
        // The grid cell at position 5 is a plain TextView, and clicking position 5 picks it as the
        // reason.
        assertEquals("人身攻击", ((TextView) reasons.getAdapter().getView(5, null, reasons)).getText().toString());
        reasons.performItemClick(null, 5, 0);
        ((EditText) report.findViewById(R.id.report_edittext)).setText("评论区骂人");
        tap(report.findViewById(R.id.submit_button));
        assertTrue(AppLaunch.runUntil(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(report.isShowing());
        // Exactly one report is stored for target 5. It carries the type, the reporter's user id
        // 4, the chosen tag and the typed text.
        List<JSONObject> reports = StoredRows.of(AppLaunch.server, "reports", "targetid", 5);
        assertEquals(1, reports.size());
        assertEquals("feed", reports.get(0).getString("type"));
        assertEquals(4, reports.get(0).getInt("userid"));
        assertEquals("人身攻击", reports.get(0).getString("tags"));
        assertEquals("评论区骂人", reports.get(0).getString("content"));
    }

    @Test
    public void upvotingAsksForLoginFirst() throws Exception {
        MainView mainView = startMain(null);
        PPSkipFeedView page = openTravelFeed(mainView);
        tap(page.findViewById(R.id.text_like));
        // When logged out, the tap starts a new activity whose baseview_class_name extra names
        // PhoneQuickLoginView.
        Intent next = shadowOf((Activity) mainView.getContext()).getNextStartedActivity();
        assertEquals(PhoneQuickLoginView.class.getName(), next.getStringExtra("baseview_class_name"));
        // Runs the app for 500 ms with a condition that never holds. Any request the tap might
        // have sent gets time to land before the counts are checked.
        AppLaunch.runUntil(() -> false, 500);
        assertEquals("0", text(page, R.id.text_like));
        assertEquals(0, upvotesOf5());
    }

    @Test
    public void aSecondTapTakesTheUpvoteBackAndAFailureKeepsTheCount() throws Exception {
        MainView mainView = startMain("13800000005");
        final PPSkipFeedView page = openTravelFeed(mainView);
        tap(page.findViewById(R.id.text_like));
        assertTrue(AppLaunch.runUntil(() -> "1".equals(text(page, R.id.text_like)), 5000));
        // A second tap on the same control removes the upvote, bringing both the label and the
        // stored rows back to 0.
        tap(page.findViewById(R.id.text_like));
        assertTrue(AppLaunch.runUntil(() -> "0".equals(text(page, R.id.text_like)), 5000));
        assertEquals(0, upvotesOf5());

        // deleted meanwhile: the server's answer is shown and the count stays
        AppLaunch.api("h/feed/delete?feedid=5");
        tap(page.findViewById(R.id.text_like));
        assertTrue(AppLaunch.runUntil(() -> "此内容已被删除".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("0", text(page, R.id.text_like));
        assertEquals(0, upvotesOf5());
    }
}
