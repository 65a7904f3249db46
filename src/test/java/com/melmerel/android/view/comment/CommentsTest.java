/*
 * Drives the comment features on the home feed's first video against the local test server.
 * Helpers open that video's comment list, type into the input dialog, pick items from action
 * sheets and read the server's stored rows back, so every test checks both what the screen shows
 * and what the server saved. Each test starts the app through FeedDriver.startMain with a phone
 * number, or null for no login, and polls with AppLaunch.runUntil because list loads and posts
 * finish asynchronously. firstVideo must see the expected author before openComments taps the
 * comment button, or the tap could land on a page that has not loaded yet.
 */
package com.melmerel.android.view.comment;

import static com.melmerel.android.AppLaunch.tap;
import static com.melmerel.android.view.ppskip.FeedDriver.dialog;
import static com.melmerel.android.view.ppskip.FeedDriver.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melmerel.android.AppLaunch;
import com.melmerel.android.R;
import com.melmerel.android.adapter.CommentAdapter;
import com.melmerel.android.dialog.CommentInputDialog;
import com.melmerel.android.dialog.ContentReportDialog;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.view.login.PhoneQuickLoginView;
import com.melmerel.android.view.main.MainView;
import com.melmerel.android.view.ppskip.FeedDriver;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.view.manager.BaseActivity;
import org.lorralix.view.manager.ContentStateLayout.ContentStateType;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;
import server.StoredRows;

/** The comments of the home's first video (阿星's, feed 1). */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppLaunch.App.class)
public class CommentsTest {

    /** The first video's page, once it shows. */
    static View firstVideo(MainView mainView) throws Exception {
        // The second argument picks the home tab, and the current page of its pager is read; the
        // author's name appears only once the feed has loaded, so it is polled for up to 10
        // seconds.
        final View page = FeedDriver.currentPage(FeedDriver.homeTab(mainView, 1));
        assertTrue(AppLaunch.runUntil(() -> "阿星".equals(text(page, R.id.username_tv)), 10000));
        return page;
    }

    /** The comment list over the first video, opened with its comment button. */
    static VideoCommentListViewInMask openComments(MainView mainView, final int rows) throws Exception {
        // The comment button opens the list as the top view of the activity's mask manager, not as
        // an activity.
        tap(firstVideo(mainView).findViewById(R.id.fth_layout));
        final VideoCommentListViewInMask list = (VideoCommentListViewInMask)
                ((BaseActivity) mainView.getContext()).getViewManager().getMaskManager().getTopView();
        // Callers pass the row count they expect for the first page; the wait fails after 5000 ms
        // if it never matches.
        assertTrue(AppLaunch.runUntil(() -> list.adapter.getCount() == rows, 5000));
        return list;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static View row(CommentAdapter adapter, int position) {
        // Asks the adapter for a row view with no recycled view and no parent, so the row's texts
        // can be read without a ListView laying it out.
        return adapter.getView(position, null, null);
    }

    /** Types into the input dialog that is showing and sends it. */
    static CommentInputDialog send(String words) {
        // dialog() returns the latest dialog, which must be the input dialog already opened by the
        // caller's tap.
        CommentInputDialog input = (CommentInputDialog) dialog();
        assertTrue(input.isShowing());
        ((EditText) input.findViewById(R.id.comment_edit)).setText(words);
        tap(input.findViewById(R.id.send_button));
        return input;
    }

    static String hint(Dialog input) {
        return ((EditText) input.findViewById(R.id.comment_edit)).getHint().toString();
    }

    static void pickFromSheet(String item) {
        ViewGroup items = (ViewGroup) dialog().findViewById(R.id.actionsheet_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (item.equals(((TextView) items.getChildAt(i)).getText().toString())) {
                tap(items.getChildAt(i));
                return;
            }
        }
        // Failing with the item's name when no row of the sheet matches it.
        throw new AssertionError("no " + item + " in the sheet");
    }

    static List<JSONObject> commentsSaying(String content) {
        return StoredRows.of(AppLaunch.server, "comments", "content", content);
    }

    static boolean toastIs(String text) throws Exception {
        // Polls the latest toast for up to 5000 ms, so a toast that appears after the request
        // returns is still seen.
        return AppLaunch.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    @Test
    public void aCommentAndRepliesArePostedAndShown() throws Exception {
        // This phone number logs in as the user whose id, 4, is later checked as the new comment's
        // authorid.
        MainView mainView = startMain("13800000004");
        final VideoCommentListViewInMask list = openComments(mainView, 2);
        assertEquals("评论 2", text(list, R.id.comment_count));
        View mine = row(list.adapter, 0);
        assertEquals("老王", text(mine, R.id.textview_name));
        // The first row shows the link to its two replies.
        assertEquals("查看全部2条评论 >", text(mine, R.id.textview_more_replies));
        assertEquals("好快！", text(row(list.adapter, 1), R.id.textview_post_content));

        // a comment goes to the top of the list
        tap(list.findViewById(R.id.et_comment));
        Dialog input = send("好看");
        // A success toast is awaited, after which the input dialog must have closed.
        assertTrue(toastIs("评论成功"));
        assertFalse(input.isShowing());
        assertEquals("评论 3", text(list, R.id.comment_count));
        // The new comment is at position 0 and the header count goes from 2 to 3.
        assertEquals("好看", text(row(list.adapter, 0), R.id.textview_post_content));
        JSONObject posted = commentsSaying("好看").get(0);
        assertEquals(1, posted.getInt("feedid"));
        assertEquals(4, posted.getInt("authorid"));
        // A top-level comment is stored with replycommentid 0; a reply stores the id of the
        // comment it answers.
        assertEquals(0, posted.getInt("replycommentid"));

        // a reply to 小鹿's comment
        tap(row(list.adapter, 2).findViewById(R.id.textview_reply));
        assertEquals("回复 @小鹿", hint(dialog()));
        send("谢谢");
        assertTrue(toastIs("回复成功"));
        JSONObject reply = commentsSaying("谢谢").get(0);
        // The reply is stored against comment 1 and user 2, and, not being a top-level comment,
        // leaves the list at 3 rows.
        assertEquals(1, reply.getInt("replycommentid"));
        assertEquals(2, reply.getInt("replyuserid"));
        assertEquals(3, list.adapter.getCount());

        // the replies to his own comment open over the feed, the comment list steps aside
        tap(row(list.adapter, 1).findViewById(R.id.layout_replys));
        // The reply list is a top view of the activity rather than a mask view, and the comment
        // list is hidden while it shows.
        final CommentReplysListView replies = (CommentReplysListView) ((BaseActivity) mainView.getContext()).getTopView();
        assertTrue(AppLaunch.runUntil(() -> replies.adapter.getCount() == 3, 5000));
        assertEquals(View.GONE, list.getVisibility());
        // The adapter holds 3 rows while the title counts 2 replies.
        assertEquals("全部回复(2)", replies.titleView.getText().toString());
        assertEquals("回复 @老王: 下期讲第二关", text(row(replies.adapter, 1), R.id.textview_post_content));

        // answering a reply addresses its author and adds the answer at the end
        AppLaunch.advance(1000);
        // An item click on row 1 of the reply list opens an action sheet, whose reply entry
        // addresses that reply's author.
        replies.listView.performItemClick(null, 1, 0);
        pickFromSheet("回复");
        assertEquals("回复 @阿星", hint(dialog()));
        send("好的");
        assertTrue(AppLaunch.runUntil(() -> replies.adapter.getCount() == 4, 5000));
        // The answer is appended as row 3 and shows the addressee before the text.
        assertEquals("回复 @阿星: 好的", text(row(replies.adapter, 3), R.id.textview_post_content));
        JSONObject answer = commentsSaying("好的").get(0);
        // Answering a reply stores that reply's id, 2, and its author's id, 1.
        assertEquals(2, answer.getInt("replycommentid"));
        assertEquals(1, answer.getInt("replyuserid"));
    }

    @Test
    public void aCommentIsUpvotedItsAuthorDeletesHersAndAnotherIsReported() throws Exception {
        // This phone number logs in as user 2, who owns comment 1 and reports comment 2 below.
        MainView mainView = startMain("13800000002");
        final VideoCommentListViewInMask list = openComments(mainView, 2);
        final View his = row(list.adapter, 0);
        assertEquals("1", text(his, R.id.textview_like_count));
        tap(his.findViewById(R.id.relative_likelayout));
        assertTrue(AppLaunch.runUntil(() -> "2".equals(text(his, R.id.textview_like_count)), 5000));
        // The upvote is stored on the server; comment 2 now has two upvote rows, matching the
        // count of 2 shown.
        assertEquals(2, StoredRows.of(AppLaunch.server, "upvotes", "commentid", 2).size());

        // her own comment offers only delete, after a confirmation
        AppLaunch.advance(1000);
        ((ListView) list.findViewById(R.id.content)).performItemClick(null, 1, 0);
        // On her own comment the sheet holds a single item.
        assertEquals(1, ((ViewGroup) dialog().findViewById(R.id.actionsheet_items)).getChildCount());
        pickFromSheet("删除");
        // Delete first asks for confirmation in a second dialog, read from its window's decor
        // view.
        assertEquals("删除后，将不可恢复，确定删除？", text(dialog().getWindow().getDecorView(), R.id.dialog_title));
        tap(dialog().findViewById(R.id.submit_button));
        assertTrue(AppLaunch.runUntil(() -> list.adapter.getCount() == 1, 5000));
        // The deleted comment keeps its stored row with isdelete set to 1 and leaves the list with
        // one row.
        assertEquals(1, StoredRows.of(AppLaunch.server, "comments", "id", 1).get(0).getInt("isdelete"));

        // his comment is reported with the first reason, chosen from the start
        AppLaunch.advance(1000);
        ((ListView) list.findViewById(R.id.content)).performItemClick(null, 0, 0);
        pickFromSheet("举报");
        Dialog report = dialog();
        assertTrue(report instanceof ContentReportDialog);
        assertEquals("举报 老王 发布的内容 ", text(report.getWindow().getDecorView(), R.id.title_text));
        // Submitting without tapping a reason sends the one preselected, stored as the report's
        // tags.
        tap(report.findViewById(R.id.submit_button));
        assertTrue(toastIs("举报成功"));
        JSONObject reported = StoredRows.of(AppLaunch.server, "reports", "targetid", 2).get(0);
        assertEquals("comment", reported.getString("type"));
        assertEquals("垃圾营销", reported.getString("tags"));
        // The report's userid is the reporter, user 2, while targetid is the reported comment, 2.
        assertEquals(2, reported.getInt("userid"));
    }

    @Test
    public void blankTextPostsNothingAndTheListCloses() throws Exception {
        MainView mainView = startMain("13800000004");
        VideoCommentListViewInMask list = openComments(mainView, 2);
        // Counts every stored comment so the blank send can be shown to add none.
        int stored = StoredRows.of(AppLaunch.server, "comments", null, null).size();
        tap(list.findViewById(R.id.et_comment));
        // Three spaces count as blank text: a prompt toast appears and the dialog stays open.
        Dialog input = send("   ");
        assertTrue(toastIs("请输入评论内容"));
        assertTrue(input.isShowing());
        // The condition is always false, so this only lets 300 ms pass for any request to reach
        // the server before counting again.
        AppLaunch.runUntil(() -> false, 300);
        assertEquals(stored, StoredRows.of(AppLaunch.server, "comments", null, null).size());
        assertEquals(2, list.adapter.getCount());

        // closed, the list leaves the feed
        input.dismiss();
        // Closing the list removes it from the mask manager, which leaves no top view, and
        // detaches it from the window.
        tap(list.findViewById(R.id.iv_close));
        assertEquals(null, ((BaseActivity) mainView.getContext()).getViewManager().getMaskManager().getTopView());
        assertFalse(list.isAttachedToWindow());
    }

    @Test
    public void writingAsksForLoginFirst() throws Exception {
        // null starts the app with no login; the list still loads for a guest.
        MainView mainView = startMain(null);
        VideoCommentListViewInMask list = openComments(mainView, 2);
        tap(list.findViewById(R.id.et_comment));
        // Writing while logged out starts a new activity whose extra names the phone login view,
        // and no input dialog opens.
        Intent next = shadowOf((Activity) mainView.getContext()).getNextStartedActivity();
        assertEquals(PhoneQuickLoginView.class.getName(), next.getStringExtra("baseview_class_name"));
        assertFalse(dialog() instanceof CommentInputDialog);
    }

    @Test
    public void aNetworkErrorShowsItsStateAndATapLoadsAgain() throws Exception {
        MainView mainView = startMain(null);
        View page = firstVideo(mainView);
        // The port is kept so a server restarted on it is reachable at the address the app already
        // uses.
        int port = AppLaunch.server.port();
        AppLaunch.server.stop();
        tap(page.findViewById(R.id.fth_layout));
        final VideoCommentListViewInMask list = (VideoCommentListViewInMask)
                ((BaseActivity) mainView.getContext()).getViewManager().getMaskManager().getTopView();
        // With the server stopped, the list's state layout must switch to the network-error state
        // within 5000 ms.
        assertTrue(AppLaunch.runUntil(() -> list.contentStateLayout.getState() == ContentStateType.NetErr, 5000));

        AppLaunch.server = new StandInServer(port).start();
        // Tapping the error state loads again; success fills the two rows and hides the state
        // layout.
        tap(list.contentStateLayout);
        assertTrue(AppLaunch.runUntil(() -> list.adapter.getCount() == 2, 5000));
        assertEquals(View.GONE, list.contentStateLayout.getVisibility());
    }

    @Test
    public void aLongListLoadsItsSecondPageAtTheEnd() throws Exception {
        MainView mainView = startMain("13800000004");
        // Nineteen comments posted through the API plus the two existing make 21, one more than
        // the 20 rows of the first page.
        for (int i = 0; i < 19; i++) {
            AppLaunch.api("h/comment/create?feedid=1&content=c" + i + "&session=" + UserMgr.getInstance().getSession());
        }
        final VideoCommentListViewInMask list = openComments(mainView, 20);
        assertEquals("评论 21", text(list, R.id.comment_count));
        // scrolled to the end
        ListView rows = (ListView) list.findViewById(R.id.content);
        // Selects a row near the end, then scrolls by one list height so the list reaches its end
        // and asks for the next page.
        rows.setSelection(rows.getCount() - 2);
        AppLaunch.advance(100);
        rows.scrollListBy(rows.getHeight());
        assertTrue(AppLaunch.runUntil(() -> list.adapter.getCount() == 21, 5000));
        // The second page brings the oldest comment, which ends at position 20, and the footer
        // reports that nothing more is left.
        assertEquals("好快！", text(row(list.adapter, 20), R.id.textview_post_content));
        assertEquals("No more", text(list, R.id.cube_views_load_more_default_footer_text_view));
    }
}
