/*
 * Checks that CommentInputDialog posts a comment only for non-blank text. A local HttpServer
 * records each request's path and decoded body and answers with a fixed created comment. setUp
 * points API_Serviceinfo.commentUrl at that server and registers a listener for event type 327684;
 * tearDown removes the listener and stops the server. The test reads the recorded bodies to see
 * what the dialog sent, and the recorded event to see what it announced.
 */
package com.melmerel.android.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.melmerel.android.AppLaunch;
import com.melmerel.android.R;
import com.melmerel.android.logic.api.API_Serviceinfo;
import com.melmerel.android.logic.bean.CommentBean;
import com.melmerel.android.logic.bean.FeedBean;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentInputDialogTest {

    HttpServer server;
    final List<String> bodies = new ArrayList<>();
    final List<Object> events = new ArrayList<>();
    /**
     * Keeps arg1, arg2 and the payload of each event as one array, which the test unpacks by
     * index.
     */
    final EventListener listener = new EventListener() {
        @Override
        public void onEvent(int type, int arg1, int arg2, Object obj) {
            events.add(new Object[]{arg1, arg2, obj});
        }
    };

    @Before
    public void setUp() throws Exception {
        RT.init(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port, which is read back to build commentUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Reads the whole form body, then stores the path plus the URL-decoded body, so assertions
        // can look for plain name=value pairs.
        server.createContext("/", exchange -> {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0)
                buf.write(b, 0, n);
            // The handler runs on the server's own thread, so additions are made under the list's
            // lock.
            synchronized (bodies) {
                bodies.add(exchange.getRequestURI().getPath() + "?" + URLDecoder.decode(buf.toString("UTF-8"), "UTF-8"));
            }
            // A success answer (errno 0) with a comment of id 55 on feed 7; the test expects to
            // find that id in the event payload below.
            byte[] answer = "{\"errno\":0,\"errstr\":\"\",\"data\":{\"comment\":{\"id\":55,\"feedid\":7,\"content\":\"nice\"}}}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream os = exchange.getResponseBody();
            os.write(answer);
            os.close();
        });
        server.start();
        API_Serviceinfo.commentUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/h/comment/";
        EventManager.getInstance().addEventListener(327684, listener);
    }

    @After
    public void tearDown() {
        EventManager.getInstance().removeEventListener(327684, listener);
        server.stop(0);
    }

    @Test
    public void blankTextSendsNothingAndTextIsPosted() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FeedBean feed = new FeedBean();
        feed.id = 7;
        CommentInputDialog dialog = new CommentInputDialog(activity, feed, null);
        dialog.show();
        EditText edit = (EditText) dialog.findViewById(R.id.comment_edit);

        // Whitespace only is rejected before any request: no body arrives, a prompt toast shows
        // and the dialog stays open.
        edit.setText("   ");
        dialog.findViewById(R.id.send_button).performClick();
        // Waits 300 ms on a condition that never holds, giving any wrongly sent request time to
        // arrive.
        AppLaunch.runUntil(() -> false, 300);
        assertEquals(0, bodies.size());
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // The surrounding spaces are trimmed, so content=nice is sent with feedid=7; with the
        // third constructor argument null, no replycommentid goes out.
        edit.setText(" nice ");
        dialog.findViewById(R.id.send_button).performClick();
        AppLaunch.runUntil(() -> !events.isEmpty(), 10000);
        assertEquals(1, bodies.size());
        assertTrue(bodies.get(0), bodies.get(0).startsWith("/h/comment/create?"));
        assertTrue(bodies.get(0), bodies.get(0).contains("content=nice"));
        assertTrue(bodies.get(0), bodies.get(0).contains("feedid=7"));
        assertFalse(bodies.get(0), bodies.get(0).contains("replycommentid"));
        // The event carries feed id 7 as arg1, 0 as arg2 and the CommentBean parsed from the
        // answer, and the dialog has closed.
        Object[] event = (Object[]) events.get(0);
        assertEquals(7, event[0]);
        assertEquals(0, event[1]);
        assertEquals(55, ((CommentBean) event[2]).id);
        assertFalse(dialog.isShowing());
    }
}
