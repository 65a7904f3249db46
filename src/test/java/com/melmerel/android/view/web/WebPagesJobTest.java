/*
 * Checks the web pages and the feedback flow against the test server, with the account 13800000002
 * logged in before every test. It covers the help page and its feedback form with one uploaded
 * photo, and the feedback history entry that form creates. It covers the agreement page's script
 * interface: the session is given only to the app's own server, only http links open, only http
 * pages can be shared, and quit closes the page. It also covers a failed upload being dropped from
 * the grid and a submit refused for an unknown session. setUp fills the shared activity field, and
 * tearDown stops the test server after each test.
 */
package com.melmerel.android.view.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.melmerel.android.AppLaunch;
import com.melmerel.android.R;
import com.melmerel.android.activity.MainActivity;
import com.melmerel.android.dialog.MultiShareDialog;
import com.melmerel.android.logic.QiniuMgr;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.view.ViewGT;
import com.melmerel.android.view.main.MainView;
import com.melmerel.android.view.mine.MyFeedbackListview;
import com.melmerel.android.view.setting.FeedBackView;
import com.melmerel.android.view.setting.HelpAndFeedBackView;
import com.melmerel.android.view.setting.SettingSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Web pages, help and feedback with images, the feedback history. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppLaunch.App.class)
public class WebPagesJobTest {

    /**
     * The main activity started in setUp and used by every step of each test.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = (MainActivity) AppLaunch.startMain().getContext();
        AppLaunch.logIn("13800000002");
    }

    @After
    public void tearDown() {
        AppLaunch.server.stop();
    }

    @Test
    public void helpPageThenFeedbackWithAPhotoShowsInTheHistory() throws Exception {
        AppLaunch.tap(SettingSteps.openSettings(main).findViewById(R.id.helpRow));
        HelpAndFeedBackView help = SettingSteps.top(main, HelpAndFeedBackView.class);
        // The shadow records the last URL the web view loaded; the help page loads app/mobile/help
        // from the test server.
        String url = shadowOf((AppWebView) help.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(AppLaunch.server.url() + "app/mobile/help", url);
        // read fetches the same URL directly to check what the server actually serves there.
        assertTrue(AppLaunch.read(url).contains("<h1>帮助</h1>"));

        AppLaunch.tap(help.findViewById(R.id.titlebar_right_tv));
        final FeedBackView feedback = SettingSteps.top(main, FeedBackView.class);
        // empty feedback is refused
        AppLaunch.tap(feedback.findViewById(R.id.submit_button));
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
        assertTrue(main.getTopView() == feedback);

        ((RadioButton) feedback.findViewById(R.id.type_content)).setChecked(true);
        ((EditText) feedback.findViewById(R.id.content_input)).setText("话题页打不开");
        // The picked photo appears in the grid at once, before its upload completes.
        AppLaunch.takePhoto(main, feedback.findViewById(R.id.add_image_button));
        final GridView grid = (GridView) feedback.findViewById(R.id.image_grid);
        assertEquals(1, grid.getAdapter().getCount());
        // the cell shows the upload's progress until it is done
        assertTrue(AppLaunch.runUntil(() -> grid.getAdapter().getCount() == 1 && grid.getAdapter().getView(0, null, grid)
                .findViewById(R.id.progress_frame).getVisibility() == View.GONE, 10000));

        AppLaunch.tap(feedback.findViewById(R.id.submit_button));
        // A successful submit closes the form and returns to the help page.
        assertTrue(AppLaunch.runUntil(() -> main.getTopView() == help, 10000));
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());

        // the history holds it, with its type and picture
        AppLaunch.tap(help.findViewById(R.id.titlebar_right_tv));
        AppLaunch.tap(main.getTopView().findViewById(R.id.titlebar_right_tv));
        final ListView list = SettingSteps.top(main, MyFeedbackListview.class).listView;
        assertTrue(AppLaunch.runUntil(() -> SettingSteps.rows(list).getCount() > 0, 10000));
        // After rows appear, exactly one entry must exist, the submission made above.
        assertEquals(1, SettingSteps.rows(list).getCount());
        View cell = SettingSteps.rows(list).getView(0, null, list);
        assertEquals("内容建议", AppLaunch.text(cell, R.id.textview_title));
        assertEquals("话题页打不开", AppLaunch.text(cell, R.id.textview_content));
        // The image container is visible because the entry carries the uploaded picture.
        assertEquals(View.VISIBLE, cell.findViewById(R.id.layout_image_container).getVisibility());
    }

    @Test
    public void pageScriptGetsTheSessionOpensHttpLinksSharesAndQuits() throws Exception {
        ViewGT.openAgreement(main);
        GeneralWebView page = SettingSteps.top(main, GeneralWebView.class);
        AppWebView web = (AppWebView) page.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(AppLaunch.server.url() + "melmerel/agreement", url);
        assertTrue(AppLaunch.read(url).contains("<h1>Motion平台协议</h1>"));
        assertEquals("Motion平台协议", AppLaunch.text(page, R.id.titlebar_title_tv));

        // The interface object is the one registered under the name motionmobile on the web view.
        AppWebView$JavaScriptInterface js = (AppWebView$JavaScriptInterface) shadowOf(web).getJavascriptInterface("motionmobile");
        // Robolectric's WebView calls no client on a load; the engine reports each page start
        web.webViewClient.onPageStarted(web, url, null);
        // After a page start on the app's own server URL, the script gets the user manager's
        // current session.
        assertEquals(UserMgr.getInstance().getSession(), js.getSession());
        // a page from elsewhere gets no session
        web.webViewClient.onPageStarted(web, "http://elsewhere.example/agreement", null);
        assertNull(js.getSession());
        // The own URL is started again, so the calls below run as if from the app's page.
        web.webViewClient.onPageStarted(web, url, null);

        // only http links open, each in a page of its own
        js.openUrl("melmerel://client/msg");
        AppLaunch.advance(100);
        assertTrue(main.getTopView() == page);
        String guide = AppLaunch.server.url() + "app/mobile/strategy";
        // An http link opens a new GeneralWebView on top that loads it; back then returns to the
        // agreement page.
        js.openUrl(guide);
        AppLaunch.advance(100);
        GeneralWebView opened = SettingSteps.top(main, GeneralWebView.class);
        assertEquals(guide, shadowOf((AppWebView) opened.findViewById(R.id.webview)).getLastLoadedUrl());
        AppLaunch.back(main);

        // The latest dialog is kept so the file URL share below can be shown to open none.
        Dialog before = ShadowDialog.getLatestDialog();
        js.shareUrl("协议", "Motion平台协议", "file:///agreement");
        AppLaunch.advance(100);
        assertTrue(ShadowDialog.getLatestDialog() == before);
        js.shareUrl("协议", "Motion平台协议", url);
        AppLaunch.advance(100);
        Dialog share = ShadowDialog.getLatestDialog();
        // An http URL opens the share dialog, and tapping its first target dismisses it.
        assertTrue(share instanceof MultiShareDialog && share.isShowing());
        RecyclerView targets = (RecyclerView) share.findViewById(R.id.share_list);
        AppLaunch.tap(targets.getChildAt(0));
        assertFalse(share.isShowing());

        // quit closes the web page and leaves the main view on top.
        js.quit();
        AppLaunch.advance(100);
        assertTrue(main.getTopView() instanceof MainView);
        UserMgr.getInstance().logout();
        // After logout the same interface returns null, so the session is read at call time rather
        // than kept from the page start.
        assertNull(js.getSession());
    }

    @Test
    public void failedImageIsDroppedAndARefusedFeedbackKeepsThePage() throws Exception {
        ViewGT.openFeedBack(main);
        FeedBackView feedback = SettingSteps.top(main, FeedBackView.class);
        // The upload host is saved and pointed at port 1 on the loopback address, where no server
        // answers, so the upload fails; it is restored before the second photo.
        String host = QiniuMgr.uploadHost;
        QiniuMgr.uploadHost = "127.0.0.1:1";
        AppLaunch.takePhoto(main, feedback.findViewById(R.id.add_image_button));
        final GridView grid = (GridView) feedback.findViewById(R.id.image_grid);
        // A failed upload shows its toast and removes the image from the grid, leaving it empty.
        assertTrue(AppLaunch.runUntil(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(0, grid.getAdapter().getCount());
        QiniuMgr.uploadHost = host;
        // an uploaded one can be taken out again
        AppLaunch.takePhoto(main, feedback.findViewById(R.id.add_image_button));
        assertTrue(AppLaunch.runUntil(() -> grid.getAdapter().getCount() == 1 && grid.getAdapter().getView(0, null, grid)
                .findViewById(R.id.progress_frame).getVisibility() == View.GONE, 10000));
        // The delete icon on a finished cell removes that image from the grid.
        AppLaunch.tap(grid.getAdapter().getView(0, null, grid).findViewById(R.id.delete_icon));
        assertEquals(0, grid.getAdapter().getCount());

        // the server refuses a session it does not know
        ((EditText) feedback.findViewById(R.id.content_input)).setText("无法登录");
        // With an unknown session the submit is refused; only the start of the message is matched,
        // and the form stays on top.
        UserMgr.getInstance().getLoginUser().session = "gone";
        AppLaunch.tap(feedback.findViewById(R.id.submit_button));
        assertTrue(AppLaunch.runUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("登录已过期"), 10000));
        assertTrue(main.getTopView() == feedback);
    }
}
