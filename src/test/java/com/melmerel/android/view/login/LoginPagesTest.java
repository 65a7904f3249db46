/*
 * Robolectric tests that open the phone quick login page and the new user's tag page, each in its
 * own GenericActivity, with a LoginListener as the page's data. The tests tap buttons and then
 * check toasts, the send button's label, whether the activity is finishing, and which listener
 * callbacks have run. host() must run first in each test. It starts the page and stores the
 * activity controller in host, so that a test can later destroy the activity. Callbacks are
 * recorded in calls, and JUnit makes a new instance for each test, so each test begins with an
 * empty list.
 */
package com.melmerel.android.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.melmerel.android.AppLaunch;
import com.melmerel.android.R;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.api.API_Serviceinfo;
import com.melmerel.android.logic.api.API_User;
import com.melmerel.android.view.ViewGT;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.GenericActivity;
import org.lorralix.view.manager.ViewParam;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The login page's and the new user's tag page's refusals and ways out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppLaunch.App.class)
public class LoginPagesTest {

    /**
     * Callbacks are appended in the order they arrive, so a test can compare the whole list at
     * once, as in "[success]".
     */
    final List<String> calls = new ArrayList<String>();
    /**
     * host() passes this as ViewParam.data, which is how the page under test reports how the login
     * ended.
     */
    final UserMgr.LoginListener listener = new UserMgr.LoginListener() {
        @Override
        public void onLoginCancelled() {
            calls.add("cancelled");
        }

        @Override
        public void onLoginSuccess() {
            calls.add("success");
        }

        @Override
        public void onLoginFailed() {
            calls.add("failed");
        }
    };

    /**
     * Set by host() and later used to destroy the activity, because the cancel callback is only
     * heard during teardown.
     */
    ActivityController<GenericActivity> host;

    @Test
    public void aRefusedCodeCanBeAskedAgainAtOnceAndLeavingCancels() throws Exception {
        PhoneQuickLoginView login = (PhoneQuickLoginView) host(PhoneQuickLoginView.class);
        TextView send = (TextView) login.findViewById(R.id.send_code_button);
        ((EditText) login.findViewById(R.id.phone_input)).setText("2380000000");
        // Ten digits are refused by the page itself with a toast, before any request is sent.
        AppLaunch.tap(send);
        assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast());

        // eleven digits, but no phone number to the server
        ((EditText) login.findViewById(R.id.phone_input)).setText("23800000000");
        AppLaunch.tap(send);
        // The button shows a countdown label as soon as the send starts, before any reply has come
        // back.
        assertEquals("60s", send.getText().toString());
        // runUntil polls for up to 5000 ms for the refusal toast; after that the button's label is
        // back to the normal send text.
        assertTrue(AppLaunch.runUntil(() -> "手机号格式不正确".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_send_code), send.getText().toString());

        // left without a login: the listener hears it was cancelled
        AppLaunch.tap(login.findViewById(R.id.titlebar_back_iv));
        assertTrue(host.get().isFinishing());
        // Finishing alone has not reported anything yet; the listener is only told about the
        // cancel during destroy below.
        assertTrue(calls.isEmpty());
        host.destroy();
        assertEquals("[cancelled]", calls.toString());
    }

    @Test
    public void tagsRefusedStayBackAsksBeforeLeaving() throws Exception {
        // nobody logged in: the server refuses the report
        final NewUserChooseTagsView tags = (NewUserChooseTagsView) host(NewUserChooseTagsView.class);
        // Tag cells are added asynchronously. The tap below uses index 1, so at least two cells
        // must exist by then.
        assertTrue(AppLaunch.runUntil(() -> tags.tagCells.getChildCount() > 0, 5000));
        AppLaunch.tap(tags.tagCells.getChildAt(1));
        AppLaunch.tap(tags.findViewById(R.id.confirm_text));
        assertTrue(AppLaunch.runUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The page's context is the GenericActivity that host() built.
        GenericActivity activity = (GenericActivity) tags.getContext();
        assertFalse(activity.isFinishing());

        // back asks first; cancel stays, confirm leaves without a login
        AppLaunch.back(activity);
        // The first back press opens a confirmation dialog instead of leaving.
        assertFalse(activity.isFinishing());
        AppLaunch.tap(ShadowDialog.getLatestDialog().findViewById(R.id.close_button));
        assertFalse(activity.isFinishing());
        // The earlier dialog was closed, so a second back press is needed to show it again before
        // confirming.
        activity.onBackPressed();
        AppLaunch.tap(ShadowDialog.getLatestDialog().findViewById(R.id.submit_button));
        assertTrue(activity.isFinishing());
        // The activity is finishing but has not been destroyed, so no callback has been recorded
        // yet.
        assertTrue(calls.isEmpty());
    }

    @Test
    public void noTagsToChooseFromEndTheStep() throws Exception {
        // Waits until the user API's base URL points at AppLaunch.server before discoverUrl is
        // overridden.
        assertTrue(AppLaunch.runUntil(() -> API_User.getBaseUrl() != null
                && API_User.getBaseUrl().startsWith(AppLaunch.server.url()), 5000));
        // the tag list can't be had: nothing to choose
        API_Serviceinfo.discoverUrl = "http://127.0.0.1:1/h/discover/";
        NewUserChooseTagsView tags = (NewUserChooseTagsView) host(NewUserChooseTagsView.class);
        GenericActivity activity = (GenericActivity) tags.getContext();
        // With no tags to load, the page closes by itself and reports success, not cancelled.
        assertTrue(AppLaunch.runUntil(() -> activity.isFinishing(), 5000));
        assertEquals("[success]", calls.toString());
    }

    /** The page opened in its own activity as ViewGT opens it, with the listener as its data. */
    BaseView host(Class<? extends BaseView> page) {
        Application app = RuntimeEnvironment.getApplication();
        // The listener goes in as the view data, the same way the pages receive it in the app.
        ViewParam param = new ViewParam();
        param.data = listener;
        // Under Robolectric, starting an activity from the application only records the intent;
        // the next line builds the activity from that intent and takes it through setup.
        ViewGT.startGenericView(app, page, param, null, null);
        host = Robolectric.buildActivity(GenericActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // The page under test is the activity's top view.
        return host.get().getTopView();
    }
}
