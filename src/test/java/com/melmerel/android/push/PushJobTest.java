/*
 * Drives the app's push handling end to end under Robolectric. Each test starts on the main
 * screen, taps the third tab and logs a user in, then sends push broadcasts built by
 * MsgJobTest.push and checks message counts, badges, posted notifications and where a tapped
 * notification leads. The static helpers read Robolectric shadows: notifications() lists what the
 * NotificationManager posted, open() replays a notification's saved content intent through the
 * scheme, splash and main activities, and lastAliasAnswer() finds the push service's latest reply
 * among the sent broadcasts. tearDown logs out so the UserMgr singleton's login does not carry
 * into the next test.
 */
package com.melmerel.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ListView;

import com.melmerel.android.AppLaunch;
import com.melmerel.android.R;
import com.melmerel.android.activity.MainActivity;
import com.melmerel.android.activity.SchemeActivity;
import com.melmerel.android.activity.SplashActivity;
import com.melmerel.android.logic.MsgMgr;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.bean.FeedBean;
import com.melmerel.android.view.ViewGT;
import com.melmerel.android.view.main.MainView;
import com.melmerel.android.view.msg.MsgJobTest;
import com.melmerel.android.view.msg.MsgSystemListView;
import com.melmerel.android.view.ppskip.PPSkipBucketView;
import com.melmerel.android.view.web.GeneralWebView;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Push messages reach the app as the push service's broadcasts; the alias follows the login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppLaunch.App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushJobTest {

    /**
     * Both are set in setUp for every test; main is the activity that hosts mainView, used to open
     * settings and to read the top view.
     */
    MainView mainView;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        mainView = AppLaunch.startMain();
        main = (MainActivity) mainView.getContext();
        // Taps the third tab, then logs in through msgView's comment row with a fixed phone
        // number; the alias "1" asserted later is this user's id.
        AppLaunch.tap(mainView.tabHost.getChildAt(2));
        AppLaunch.logIn(mainView.msgView.findViewById(R.id.commentLayout), "13800000001");
    }

    @After
    public void tearDown() {
        // Resets the shared UserMgr singleton, so the next setUp logs in from a logged-out state.
        UserMgr.getInstance().logout();
    }

    @Test
    public void aPushNotifiesCountsAndOpensItsLink() throws Exception {
        // logging in set the push alias to the user's id, and the service's answer came back
        assertEquals("1", lastAlias());
        // The answer carries the request's sequence number; a null entry for it in the helper's
        // pending map means no alias request is still waiting under that number.
        assertEquals(null, TagAliasOperatorHelper.getInstance().pending.get(lastAliasAnswer().getIntExtra("sequence", -1)));

        // The extra fragment asks for a popup and carries feed id 1 and a link, so the same push
        // exercises counting, the notification and the link.
        MsgJobTest.push("小鹿评论了您的作品", "commentfeed", "\"popup\":true,\"feedid\":1,\"link\":\"app-home.example/client/feed/1\"");
        // One push gives a count of 1 for its type, shown as "1" on the comment badge and as a
        // visible badge on the third tab.
        assertEquals(1, MsgMgr.getInstance().getMsgCount("commentfeed"));
        assertEquals("1", AppLaunch.text(mainView.msgView, R.id.commentBadge));
        assertEquals(View.VISIBLE, mainView.tabHost.getChildAt(2).findViewById(R.id.main_tab_badge).getVisibility());
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals("小鹿评论了您的作品", shadowOf(shown.get(0)).getContentTitle().toString());

        // Follows the notification's intent through the activities to the main screen it ends on.
        MainActivity opened = open(shown.get(0));
        // The feed link puts PPSkipBucketView on top asynchronously, so the test polls for up to
        // 5000 ms; its data list starts with the feed whose id, 1, came from the push.
        assertTrue(AppLaunch.runUntil(() -> opened.getTopView() instanceof PPSkipBucketView, 5000));
        assertEquals(1, ((List<FeedBean>) opened.getTopView().viewParam.data).get(0).id);
        // opened is read
        assertEquals(0, MsgMgr.getInstance().getMsgCount("commentfeed"));

        // logging out sets the alias back to 0
        UserMgr.getInstance().logout();
        // Advancing 10 ms lets the logout's alias request be answered before the last reply is
        // read.
        AppLaunch.advance(10);
        assertEquals("0", lastAlias());
    }

    @Test
    public void aMessagePageLinkKeepsTheCountAndNoLinkOpensTheMessagePage() throws Exception {
        // This link points at the message page rather than at one feed.
        MsgJobTest.push("系统维护通知", "system", "\"popup\":true,\"link\":\"app-home.example/client/msg\"");
        MainActivity opened = open(notifications().get(0));
        // 300 ms lets the main screen switch tabs after the splash hands over.
        AppLaunch.advance(300);
        // Only the messages tab is selected; opening it does not mark the message read, so the
        // count stays at 1.
        assertEquals(MainView.HostTitle.HT_MSG.ordinal(), ((MainView) opened.getTopView()).currentTab);
        assertEquals(1, MsgMgr.getInstance().getMsgCount("system"));

        // without a link it opens the server's message page, and is read
        MsgJobTest.push("新活动", "assistant", "\"popup\":true");
        // Index 1, because the first notification is still posted.
        Notification noLink = notifications().get(1);
        opened = open(noLink);
        assertTrue(opened.getTopView() instanceof GeneralWebView);
        // Without a link the opened page's data is the server's base URL plus "client/msg".
        assertEquals(AppLaunch.server.url() + "client/msg", opened.getTopView().viewParam.data);
        assertEquals(0, MsgMgr.getInstance().getMsgCount("assistant"));
    }

    @Test
    public void sameMessageTwiceIsCountedOnce() throws Exception {
        // push() returns the intent it already sent; broadcasting that same intent a second time
        // must neither add to the count nor post a second notification.
        Intent push = MsgJobTest.push("Kiki关注了您", "follow", "\"popup\":true,\"fromid\":5");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        AppLaunch.advance(10);
        assertEquals(1, MsgMgr.getInstance().getMsgCount("follow"));
        assertEquals(1, notifications().size());
    }

    @Test
    public void notificationsSwitchedOffStillCount() throws Exception {
        // Opens settings and taps the message switch, which turns notifications off for the push
        // below.
        ViewGT.openSettings(main);
        AppLaunch.tap(main.getTopView().findViewById(R.id.msgSwitch));
        MsgJobTest.push("Kiki关注了您", "follow", "\"popup\":true,\"fromid\":5");
        assertEquals(1, MsgMgr.getInstance().getMsgCount("follow"));
        // The message is still counted, but nothing is posted.
        assertEquals(0, notifications().size());
    }

    @Test
    public void aMessageForAnOpenListRefreshesItInsteadOfCounting() throws Exception {
        // Tapping row 2 of the message list opens MsgSystemListView on top.
        ListView rows = mainView.msgView.findViewById(R.id.lvPage);
        AppLaunch.tapItem(rows, 2);
        MsgSystemListView list = (MsgSystemListView) main.getTopView();
        MsgJobTest.rows(list);
        // Set from onInvalidated, which fires when the open list's adapter reloads its data.
        final AtomicBoolean reloaded = new AtomicBoolean();
        list.listView.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onInvalidated() {
                reloaded.set(true);
            }
        });
        MsgJobTest.push("系统维护通知", "system", "\"popup\":true");
        // The push for the list that is showing must reload it within 5000 ms, leave its count at
        // 0 and post no notification.
        assertTrue(AppLaunch.runUntil(reloaded::get, 5000));
        assertEquals(0, MsgMgr.getInstance().getMsgCount("system"));
        assertEquals(0, notifications().size());
    }

    @Test
    public void theReceiverDropsWhatIsNotAMessage() throws Exception {
        // push() already sends this one; its empty title is the first case that must be dropped.
        Intent noBody = MsgJobTest.push("", "follow", "\"popup\":true");
        // Copies of one intent, each with one fault: a message but an extra without a title, an
        // extra that is cut-off JSON, and a well-formed extra under the notification-received
        // action instead.
        Intent noTitle = new Intent(noBody).putExtra("cn.jpush.android.MESSAGE", "x")
                .putExtra("cn.jpush.android.EXTRA", "{\"type\":\"follow\",\"popup\":true}");
        Intent badExtra = new Intent(noTitle).putExtra("cn.jpush.android.EXTRA", "{\"title\":");
        Intent notification = new Intent(noTitle).putExtra("cn.jpush.android.EXTRA", "{\"title\":\"Kiki\",\"type\":\"follow\"}")
                .setAction("cn.jpush.android.intent.NOTIFICATION_RECEIVED");
        // Sends the three copies; together with the empty-title push, none of the four may add a
        // count or post a notification.
        for (Intent intent : new Intent[] { noTitle, badExtra, notification }) {
            RuntimeEnvironment.getApplication().sendBroadcast(intent);
        }
        AppLaunch.advance(10);
        assertEquals(0, MsgMgr.getInstance().getMsgCount("follow"));
        assertEquals(0, notifications().size());
    }

    static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /** A tap on the notification: its activity, then the splash, then the main screen. */
    static MainActivity open(Notification n) {
        // getSavedIntent returns the intent the notification's PendingIntent was built from.
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        // setup() runs the scheme activity through create, start and resume, so it can start the
        // next activity.
        SchemeActivity scheme = Robolectric.buildActivity(SchemeActivity.class, intent).setup().get();
        SplashActivity splash = AppLaunch.follow(scheme, SplashActivity.class);
        return AppLaunch.follow(splash, MainActivity.class);
    }

    /** The alias the push service was last told, as its answer to the app says. */
    static String lastAlias() {
        return lastAliasAnswer().getStringExtra("alias");
    }

    /**
     * Scans the sent broadcasts from the newest backwards, so the first match is the latest
     * answer; it returns null when none was sent, and lastAlias then throws a
     * NullPointerException.
     */
    static Intent lastAliasAnswer() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("cn.jpush.android.intent.RECEIVE_MESSAGE".equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }
}
