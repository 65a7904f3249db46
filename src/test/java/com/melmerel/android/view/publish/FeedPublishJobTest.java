/*
 * Publishes feeds through the main screen's publish button in Robolectric with native graphics,
 * then checks the result on the server through AppLaunch.api. Each test logs in with loggedInMain,
 * opens the FeedCreateView with openEditor, and fills it through taps, typed text and pickers,
 * each taken from MainActivity.getTopView as it opens. pickImages registers MediaIndex as the
 * media provider, so the album lists the JPEG files that photo writes under DCIM. Every wait goes
 * through AppLaunch.runUntil, which polls tapText, shows or indexOf until the text it looks for
 * appears. tearDown logs out after each test, so the next one starts logged out.
 */
package com.melmerel.android.view.publish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melmerel.android.AppLaunch;
import com.melmerel.android.R;
import com.melmerel.android.activity.MainActivity;
import com.melmerel.android.dialog.FeedPublishedTipDialog;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.bean.TagBean;
import com.melmerel.android.logic.bean.TopicBean;
import com.melmerel.android.view.main.MainView;
import com.melmerel.android.view.search.ChooseTagAndLocalSearchView;
import com.melmerel.android.view.search.ChooseTopicAndCreateView;
import com.melmerel.android.view.search.ChooseTopicOfficialView;
import com.melmerel.android.view.search.ChooseTopicProductAndCreateView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.localimage.LocalImageGroup;
import org.lorralix.localimage.LocalImageGroupListView;
import org.lorralix.runtime.RT;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.GenericActivity;
import org.lorralix.view.manager.ViewParam;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Publishing a feed, from the main screen's publish button. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppLaunch.App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedPublishJobTest {

    @After
    public void tearDown() {
        // UserMgr is a shared instance, so without this logout the login would carry into the next
        // test, and loggedInMain would not reach its login page.
        UserMgr.getInstance().logout();
    }

    @Test
    public void publishesAFeedWithTextAndAnImage() throws Exception {
        File photo = photo("a.jpg", 0xFF3366CC);
        final MainView mainView = loggedInMain("13800000001");
        MainActivity main = (MainActivity) mainView.getContext();
        final FeedCreateView editor = openEditor(mainView);

        ViewGroup content = (ViewGroup) editor.findViewById(R.id.ll_edit_content);
        ((EditText) content.getChildAt(0)).setText("周末去爬山");
        pickImages(editor, photo);
        // Adding the picture splits the content into three children: the first text at 0, the
        // picture at 1, and a new text after it.
        assertEquals(3, content.getChildCount());

        // a topic from the official ones
        AppLaunch.tap(editor.findViewById(R.id.btn_add_tag));
        // Each picker opens as the activity's top view, and picking returns to the editor.
        final ChooseTopicOfficialView official = (ChooseTopicOfficialView) main.getTopView();
        // The official list loads asynchronously, so the test polls until the wanted topic is in
        // its adapter before clicking it.
        assertTrue(AppLaunch.runUntil(() -> indexOf(official.listView, "官方活动") >= 0, 5000));
        click(official.listView, indexOf(official.listView, "官方活动"));
        assertEquals(editor, main.getTopView());

        // a category, one of its topics and a topic of one's own
        AppLaunch.tap(editor.findViewById(R.id.btn_add_official_topic));
        final EditPublishTagClassView tags = (EditPublishTagClassView) main.getTopView();
        // tapText returns false until the text is shown, so runUntil keeps trying until the
        // category, and then its topic, can be tapped.
        assertTrue(AppLaunch.runUntil(() -> tapText(tags.findViewById(R.id.tagcell), "动漫"), 5000));
        assertTrue(AppLaunch.runUntil(() -> tapText(tags.findViewById(R.id.tc_tag_cells), "二次元"), 5000));
        EditText input = (EditText) tags.findViewById(R.id.et_pub_tags_input);
        input.setText("山野");
        // Sending DONE from the input creates a topic of one's own from the typed name.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(AppLaunch.runUntil(() -> shows(tags.findViewById(R.id.tc_pub_tags_item), "山野"), 5000));
        AppLaunch.tap(tags.findViewById(R.id.tv_subtitle));
        assertEquals(editor, main.getTopView());

        AppLaunch.tap(editor.findViewById(R.id.btn_publish));
        // The tip dialog shows up only after the upload and publish requests finish, so the wait
        // is longer than for the other steps.
        assertTrue(AppLaunch.runUntil(() -> ShadowDialog.getLatestDialog() instanceof FeedPublishedTipDialog, 10000));
        assertTrue(main.getTopView() instanceof MainView);

        // Index 0 of user 1's list is taken to be the feed just published.
        JSONObject feed = AppLaunch.api("h/feed/myfeedlist?userid=1&type=feed").getJSONArray("feeds").getJSONObject(0);
        assertEquals("周末去爬山", feed.getString("title"));
        String cover = feed.getString("cover");
        // The body is the text as a paragraph followed by an image block whose src starts with the
        // cover URL.
        assertTrue(feed.getString("content").startsWith("<p>周末去爬山</p>\n<div class=\"img-warp\"><img class=\"w100\" src=\"" + cover));
        // The file on the server must match the local photo byte for byte.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), read(cover));
        // Topics keep the order they were added in (official, then the category's, then one's
        // own), and the category goes under tags.
        assertEquals("[官方活动, 二次元, 山野]", titles(feed.getJSONArray("topics")));
        assertEquals("[动漫]", titles(feed.getJSONArray("tags")));
        // A topic made from the input gets type 3. A work created in the work picker gets type 0,
        // as checked at the end of the tag-editor test.
        assertEquals(3, serverTopic("山野").getInt("type"));

        // the published tip offers share
        Dialog tip = ShadowDialog.getLatestDialog();
        RecyclerView shares = (RecyclerView) tip.findViewById(R.id.share_list);
        // Tapping the first share entry closes the tip, and the server's forward count for the
        // feed becomes 1.
        AppLaunch.tap(shares.getChildAt(0));
        assertFalse(tip.isShowing());
        assertTrue(AppLaunch.runUntil(() -> AppLaunch.api("h/feed/get?feedid=" + feed.getInt("id")).getJSONObject("feed").getJSONObject("state").getInt("forward") == 1, 5000));

        // and the feed is in the author's list
        AppLaunch.tap(mainView.tabHost.getChildAt(3));
        AppLaunch.tap(((ViewGroup) mainView.mineView.findViewById(R.id.hbt_mine)).getChildAt(1));
        assertTrue(AppLaunch.runUntil(() -> shows(mainView.mineView, "周末去爬山"), 5000));
    }

    @Test
    public void refusesAnEmptyFeedAndSendsTheTextStyle() throws Exception {
        final MainView mainView = loggedInMain("13800000001");
        FeedCreateView editor = openEditor(mainView);
        // Taken before publishing so the later wait can look for exactly one more feed.
        int feeds = feedCount(1);
        AppLaunch.tap(editor.findViewById(R.id.btn_publish));
        // An editor whose only text box is empty is refused with a toast and stays open.
        assertEquals("没有输入内容", ShadowToast.getTextOfLatestToast());
        assertEquals(editor, ((MainActivity) mainView.getContext()).getTopView());

        // bold and the large size from the style popup, for the text in focus
        EditText text = (EditText) ((ViewGroup) editor.findViewById(R.id.ll_edit_content)).getChildAt(0);
        text.requestFocus();
        View popup = editor.findViewById(R.id.fl_popup);
        // With the text box focused, btn_add_topic opens the style popup, and the two buttons that
        // follow set the style sent with that text.
        AppLaunch.tap(editor.findViewById(R.id.btn_add_topic));
        assertEquals(View.VISIBLE, popup.getVisibility());
        AppLaunch.tap(editor.findViewById(R.id.btn_bold));
        AppLaunch.tap(editor.findViewById(R.id.btn_small));
        text.setText("山顶见");
        AppLaunch.tap(editor.findViewById(R.id.btn_publish));
        // Publishing closes the popup.
        assertEquals(View.GONE, popup.getVisibility());
        assertTrue(AppLaunch.runUntil(() -> feedCount(1) == feeds + 1, 10000));
        JSONObject feed = AppLaunch.api("h/feed/myfeedlist?userid=1&type=feed").getJSONArray("feeds").getJSONObject(0);
        // The style reaches the server as classes on the paragraph.
        assertEquals("<p class=\"ftw_700 fts_l\">山顶见</p>", feed.getString("content").trim());
    }

    @Test
    public void aFailedUploadOrNetworkKeepsTheEditor() throws Exception {
        File photo = photo("b.jpg", 0xFF66CC33);
        final MainView mainView = loggedInMain("13800000001");
        final FeedCreateView editor = openEditor(mainView);
        final ViewGroup content = (ViewGroup) editor.findViewById(R.id.ll_edit_content);
        ((EditText) content.getChildAt(0)).setText("路上");
        pickImages(editor, photo);
        int feeds = feedCount(1);

        // the picture is gone by the time it is sent
        photo.delete();
        AppLaunch.tap(editor.findViewById(R.id.btn_publish));
        // The latest dialog right after the tap is the loading one, and the test waits for it to
        // close.
        final Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(AppLaunch.runUntil(() -> !loading.isShowing(), 10000));
        assertEquals(editor, ((MainActivity) mainView.getContext()).getTopView());
        assertEquals(feeds, feedCount(1));

        // without the picture, the texts around it join; then the network fails
        AppLaunch.tap(content.getChildAt(1).findViewById(R.id.btn_delete));
        assertEquals(1, content.getChildCount());
        // With the server down, publishing ends in the upload-forbidden toast, and the editor
        // stays on top.
        AppLaunch.server.stop();
        AppLaunch.tap(editor.findViewById(R.id.btn_publish));
        assertTrue(AppLaunch.runUntil(() -> RT.getString(R.string.txt_err_upload_forbidden).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(editor, ((MainActivity) mainView.getContext()).getTopView());
    }

    @Test
    public void theTagEditorNeedsACategoryAndCreatesTopics() throws Exception {
        final MainView mainView = loggedInMain("13800000001");
        final MainActivity main = (MainActivity) mainView.getContext();
        FeedCreateView editor = openEditor(mainView);
        AppLaunch.tap(editor.findViewById(R.id.btn_add_official_topic));
        final EditPublishTagClassView tags = (EditPublishTagClassView) main.getTopView();
        // Confirming with no category chosen is refused with a toast, and the tag editor stays on
        // top.
        AppLaunch.tap(tags.findViewById(R.id.tv_subtitle));
        assertEquals("必须选择一个品类", ShadowToast.getTextOfLatestToast());
        assertEquals(tags, main.getTopView());
        assertTrue(AppLaunch.runUntil(() -> tapText(tags.findViewById(R.id.tagcell), "动漫"), 5000));

        // a name already taken (802) is that topic; one too long (801) is refused
        createIn(tags, "手绘教程");
        assertTrue(AppLaunch.runUntil(() -> shows(tags.findViewById(R.id.tc_pub_tags_item), "手绘教程"), 5000));
        // A 31-character name makes creation fail with a toast.
        createIn(tags, TOO_LONG);
        assertTrue(AppLaunch.runUntil(() -> "创建标签失败".equals(ShadowToast.getTextOfLatestToast()), 5000));

        // the work it is about, found or created
        AppLaunch.tap(tags.findViewById(R.id.tv_pub_product_show));
        final ChooseTopicProductAndCreateView works = (ChooseTopicProductAndCreateView) main.getTopView();
        final EditText search = (EditText) works.findViewById(R.id.search_input);
        search.setText("攻略");
        assertTrue(AppLaunch.runUntil(() -> shows(works.findViewById(R.id.list_view), "攻略合集"), 5000));
        search.setText(TOO_LONG);
        // Tapping the offered entry tries to create it, and the too-long name fails with a toast.
        assertTrue(AppLaunch.runUntil(() -> tapText(works.findViewById(R.id.list_view), TOO_LONG), 5000));
        assertTrue(AppLaunch.runUntil(() -> "创建新作品失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        search.setText("山海图鉴");
        assertTrue(AppLaunch.runUntil(() -> tapText(works.findViewById(R.id.list_view), "山海图鉴"), 5000));
        // Creating a work succeeds and returns to the tag editor, whose label then shows the new
        // work's name.
        assertTrue(AppLaunch.runUntil(() -> main.getTopView() == tags, 5000));
        assertEquals("山海图鉴", ((TextView) tags.findViewById(R.id.tv_pub_product_show)).getText().toString());

        AppLaunch.tap(tags.findViewById(R.id.tv_subtitle));
        assertEquals(editor, main.getTopView());
        // After confirming, the category, the topic and the work each appear in their own cell
        // group in the editor.
        assertTrue(shows(editor.findViewById(R.id.tag_cells_tagclass), "动漫"));
        assertTrue(shows(editor.findViewById(R.id.tag_cells_official_topic), "手绘教程"));
        assertTrue(shows(editor.findViewById(R.id.tag_cells_topic), "山海图鉴"));
        assertEquals(0, serverTopic("山海图鉴").getInt("type"));
    }

    /** The topic and the tag pickers, which no page opens yet: shown as the editor would show them. */
    @Test
    public void thePickersChooseOrCreate() throws Exception {
        final MainActivity main = (MainActivity) loggedInMain("13800000001").getContext();
        // A one-element array gives the lambda something it can write the picked topic into.
        final TopicBean[] topic = new TopicBean[1];
        ViewParam param = new ViewParam("选择话题");
        // The picker gets its listener through param.data and calls it with the topic that was
        // picked or created.
        param.data = (ChooseTopicAndCreateView.ChooseTopicListener) t -> topic[0] = t;
        main.showView(ChooseTopicAndCreateView.class, param);
        final ChooseTopicAndCreateView topics = (ChooseTopicAndCreateView) main.getTopView();
        final View list = topics.findViewById(R.id.listview_xlistview);
        EditText search = (EditText) topics.findViewById(R.id.et_search);
        search.setText(TOO_LONG);
        assertTrue(AppLaunch.runUntil(() -> tapText(list, TOO_LONG), 5000));
        assertTrue(AppLaunch.runUntil(() -> "创建话题失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        search.setText("猫咪日常");
        assertTrue(AppLaunch.runUntil(() -> tapText(list, "猫咪日常"), 5000));
        assertTrue(AppLaunch.runUntil(() -> topic[0] != null, 5000));
        // The listener receives a created topic with id 8, and the picker closes back to the main
        // view.
        assertEquals(8, topic[0].id);
        assertTrue(main.getTopView() instanceof MainView);

        final TagBean[] tag = new TagBean[1];
        param = new ViewParam("选择品类");
        param.data = (ChooseTagAndLocalSearchView.ChooseTagListener) t -> tag[0] = t;
        main.showView(ChooseTagAndLocalSearchView.class, param);
        final ChooseTagAndLocalSearchView tags = (ChooseTagAndLocalSearchView) main.getTopView();
        assertTrue(AppLaunch.runUntil(() -> shows(tags.findViewById(R.id.custom_layout_1), "萌宠"), 5000));
        ((EditText) tags.findViewById(R.id.search_input)).setText("动");
        assertEquals(View.GONE, tags.findViewById(R.id.search_tag_cells_scroll_view).getVisibility());
        ListView found = (ListView) tags.findViewById(R.id.search_result_list);
        assertEquals("动漫", ((TagBean) found.getAdapter().getItem(0)).title);
        assertFalse(found.getAdapter().getItem(1) instanceof TagBean);
        click(found, 0);
        assertEquals("动漫", tag[0].title);
        assertTrue(main.getTopView() instanceof MainView);
    }

    /**
     * 31 characters long; every create attempt made with it in these tests is expected to fail.
     */
    static final String TOO_LONG = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一";

    static void createIn(EditPublishTagClassView tags, String name) {
        EditText input = (EditText) tags.findViewById(R.id.et_pub_tags_input);
        input.setText(name);
        // A second of simulated time lets any work from the text change run before DONE is sent.
        AppLaunch.advance(1000);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * Scans the first 100 topics and returns the first one with an equal title, or null if none
     * matches. Callers call getInt on the result directly.
     */
    static JSONObject serverTopic(String title) throws Exception {
        JSONArray topics = AppLaunch.api("h/topic/list?pagesize=100").getJSONArray("topics");
        for (int i = 0; i < topics.length(); i++) {
            if (title.equals(topics.getJSONObject(i).getString("title"))) return topics.getJSONObject(i);
        }
        return null;
    }

    static int feedCount(int userId) throws Exception {
        // Reads the list's total rather than counting the entries, so the count does not depend on
        // page size.
        return AppLaunch.api("h/feed/myfeedlist?userid=" + userId + "&type=feed").getInt("total");
    }

    /** The main screen after the user has logged in through the publish button's login page. */
    static MainView loggedInMain(String phone) throws Exception {
        // Tapping publish while logged out opens the login page in a GenericActivity. The test
        // waits until that activity finishes before returning the main view.
        MainView mainView = AppLaunch.startMain();
        AppLaunch.tap(mainView.findViewById(R.id.mainview_publish_button));
        final GenericActivity login = AppLaunch.follow((Activity) mainView.getContext(), GenericActivity.class);
        AppLaunch.logIn(login, phone);
        assertTrue(AppLaunch.runUntil(() -> login.isFinishing(), 5000));
        return mainView;
    }

    /** The publish button's dialog, and its feed entry. */
    static FeedCreateView openEditor(MainView mainView) {
        // Once logged in, the publish button shows a dialog, and its tv_publish entry opens the
        // feed editor.
        AppLaunch.tap(mainView.findViewById(R.id.mainview_publish_button));
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppLaunch.tap(dialog.findViewById(R.id.tv_publish));
        BaseView top = ((MainActivity) mainView.getContext()).getTopView();
        // On failure, the message gives whatever view is on top.
        assertTrue(String.valueOf(top), top instanceof FeedCreateView);
        return (FeedCreateView) top;
    }

    /** A photo on the device's storage, noisy enough to be a real picture's size. */
    static File photo(String name, int color) throws Exception {
        // The folder sits under DCIM, so MediaIndex finds the file when it walks that folder.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        // Seeding with the color makes each call with the same color produce the same noise.
        Random random = new Random(color);
        for (int y = 0; y < 90; y++) {
            for (int x = 0; x < 120; x++) {
                // Only the low five bits of each color channel are flipped, and alpha stays 0xFF.
                // For 0xFF3366CC the darkest result per channel is 0xFF2C79D3. The noise keeps the
                // JPEG from shrinking to a trivially small file.
                bitmap.setPixel(x, y, color ^ (random.nextInt() & 0x1F1F1F));
            }
        }
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static String titles(JSONArray beans) throws Exception {
        List<String> titles = new ArrayList<String>();
        // List.toString joins the titles as "[a, b]", which is the form the assertions compare
        // against.
        for (int i = 0; i < beans.length(); i++) titles.add(beans.getJSONObject(i).getString("title"));
        return titles.toString();
    }

    static int indexOf(AdapterView<?> list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Rows may come wrapped in ListStateItem, so the wrapped data is unwrapped before
            // checking for a TopicBean. Returns -1 when no title matches.
            if (item instanceof ListStateItem) item = ((ListStateItem) item).data;
            if (item instanceof TopicBean && title.equals(((TopicBean) item).title)) return i;
        }
        return -1;
    }

    /** Taps the text view under v that shows text, where it takes taps; false while there is none. */
    static boolean tapText(View v, String text) {
        // Climbs from the found text view to the first ancestor with a click listener and stops at
        // v. If the climb reaches v, v itself is tapped. Returns false only when the text is not
        // under v.
        View t = AppLaunch.find(v, text);
        while (t != null && t != v && !t.hasOnClickListeners()) t = (View) t.getParent();
        if (t != null) AppLaunch.tap(t);
        return t != null;
    }

    static boolean shows(View v, String text) {
        return AppLaunch.find(v, text) != null;
    }

    static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Reads until read returns -1 at end of stream. With an 8192-byte buffer, read never
            // returns 0 here.
            for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    /** Adds pictures through the editor's image button, the album and its first group. */
    static void pickImages(FeedCreateView editor, File... photos) throws Exception {
        // Registers MediaIndex under the "media" authority, so the album's media queries are
        // answered from DCIM on disk.
        Robolectric.setupContentProvider(MediaIndex.class, "media");
        AppLaunch.tap(editor.findViewById(R.id.btn_add_image));
        AppLaunch.tap(ShadowDialog.getLatestDialog().findViewById(R.id.album_button));
        GenericActivity album = AppLaunch.follow((Activity) editor.getContext(), GenericActivity.class);
        final LocalImageGroupListView groups = (LocalImageGroupListView) album.getTopView();
        // Waits for the group list to load and then opens its first group.
        assertTrue(AppLaunch.runUntil(() -> groups.listView.getAdapter().getItem(0) instanceof LocalImageGroup, 5000));
        click(groups.listView, 0);
        GridView grid = (GridView) groups.findViewById(R.id.local_image_grid);
        for (File f : photos) {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                // Grid items are path strings, so each photo is matched by its path and clicked.
                if (f.getPath().equals(grid.getAdapter().getItem(i))) click(grid, i);
            }
        }
        AppLaunch.tap(groups.findViewById(R.id.local_image_done));
        // Confirming the choice finishes the album activity right away.
        assertTrue(album.isFinishing());
    }

    static void click(AdapterView<?> list, int position) {
        // The 1000 ms lets earlier work run first. The click passes a null view, along with the
        // position and the adapter's item id.
        AppLaunch.advance(1000);
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
    }

    /** The device's media index: every picture under DCIM, newest first. */
    public static class MediaIndex extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] { "_data", "_size", "mime_type" });
            add(cursor, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
            return cursor;
        }

        private void add(MatrixCursor cursor, File dir) {
            File[] files = dir.listFiles();
            // listFiles returns null for a folder that does not exist or cannot be read, and that
            // folder then adds no rows.
            if (files == null) return;
            for (File f : files) {
                if (f.isDirectory()) add(cursor, f);
                else cursor.addRow(new Object[] { f.getPath(), f.length(), "image/jpeg" });
            }
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
