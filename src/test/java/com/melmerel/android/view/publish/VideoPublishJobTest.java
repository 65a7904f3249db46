/*
 * Drives a video post end to end under Robolectric. The main screen's publish button opens a
 * sheet, and its video entry starts an ACTION_PICK request that the test answers with a file it
 * wrote itself. video() writes repeatable bytes and registers the metadata and frames that
 * ShadowMediaMetadataRetriever returns for that path, so the app's duration, size and rotation
 * checks and its cover thumbnails all read these values. pickVideo() returns the publish page, or
 * null when the app refuses the file and stays where it was. The server API is then queried so the
 * stored post can be compared with the local bytes.
 */
package com.melmerel.android.view.publish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.melmerel.android.AppLaunch;
import com.melmerel.android.R;
import com.melmerel.android.activity.MainActivity;
import com.melmerel.android.dialog.FeedPublishedTipDialog;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.bean.FeedBean;
import com.melmerel.android.logic.bean.LocalVideoBean;
import com.melmerel.android.view.main.MainView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.adapter.ListStateItem;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** Publishing a video, from the main screen's publish button. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppLaunch.App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoPublishJobTest {

    /**
     * Each test logs in through FeedPublishJobTest.loggedInMain, so logging out here keeps the
     * login from carrying into the next test.
     */
    @After
    public void tearDown() {
        UserMgr.getInstance().logout();
    }

    @Test
    public void publishesAVideoWithTheCoverChosen() throws Exception {
        // 8000 ms is long enough to pass the duration check, and the server should record it as 8
        // seconds.
        File video = video("clip.mp4", 8000, 0);
        final MainView mainView = FeedPublishJobTest.loggedInMain("13800000002");
        final MainActivity main = (MainActivity) mainView.getContext();
        // the publish sheet's close shows and closes it
        AppLaunch.tap(mainView.findViewById(R.id.mainview_publish_button));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull(((ImageView) sheet.findViewById(R.id.iv_close)).getDrawable());
        AppLaunch.tap(sheet.findViewById(R.id.iv_close));
        assertFalse(sheet.isShowing());
        VideoPublishView publish = pickVideo(mainView, video, "video/mp4");

        // the cover: the fourth frame
        AppLaunch.tap(publish.findViewById(R.id.video_publish_cover));
        final VideoCoverEditView coverEdit = (VideoCoverEditView) main.getTopView();
        // Index 3 is the fourth thumbnail, and the uploaded cover must equal this file on disk
        // byte for byte.
        final File frame = new File(VideoCoverEditView.thumbnailPath(video.getPath(), 3));
        // the frames are written in the background: the fourth is whole once the run is over
        assertTrue(AppLaunch.runUntil(() -> frame.exists() && !coverEdit.generating.get(), 5000));
        ViewGroup thumbs = (ViewGroup) coverEdit.findViewById(R.id.choose_cover_thumbnail_list_container);
        // Child 3 of the strip is the same fourth frame whose file was awaited above.
        AppLaunch.tap(thumbs.getChildAt(3));
        AppLaunch.tap(coverEdit.findViewById(R.id.choose_cover_confirm_button));
        // Confirming closes the cover editor and leaves the publish page on top again.
        assertEquals(publish, main.getTopView());

        ((EditText) publish.findViewById(R.id.video_publish_text)).setText("山顶日出");
        AppLaunch.tap(publish.findViewById(R.id.video_publish_button));
        // The tip dialog appears only after the background upload and post finish, so it marks the
        // end of that work.
        assertTrue(AppLaunch.runUntil(() -> ShadowDialog.getLatestDialog() instanceof FeedPublishedTipDialog, 10000));
        assertTrue(main.getTopView() instanceof MainView);

        // The first entry of user 2's video list is taken as the post just made.
        JSONObject feed = AppLaunch.api("h/feed/myfeedlist?userid=2&type=video").getJSONArray("feeds").getJSONObject(0);
        assertEquals("山顶日出", feed.getString("title"));
        JSONObject v = feed.getJSONObject("video");
        // Duration is stored in whole seconds, so 8000 ms becomes 8.
        assertEquals(8, v.getInt("duration"));
        assertEquals(640, v.getInt("width"));
        assertEquals(360, v.getInt("height"));
        // The uploaded video and cover are fetched back and compared with the local file and with
        // the chosen frame's file.
        assertArrayEquals(Files.readAllBytes(video.toPath()), FeedPublishJobTest.read(v.getString("url")));
        assertArrayEquals(Files.readAllBytes(frame.toPath()), FeedPublishJobTest.read(feed.getString("cover")));

        // the video is in the author's videos
        AppLaunch.tap(mainView.tabHost.getChildAt(3));
        final int id = feed.getInt("id");
        // The test polls because the author's list loads asynchronously after the switch to the
        // fourth tab.
        assertTrue(AppLaunch.runUntil(() -> lists(mainView.mineView, id), 5000));
    }

    /** Whether a shown list under v holds the feed id. */
    static boolean lists(View v, int id) {
        // A hidden view and everything under it is skipped, so a feed in a tab that is not shown
        // does not count.
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) v).getAdapter();
            // A null adapter ends the loop at once, and ListStateItem wrappers are unwrapped to
            // reach the FeedBean.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (item instanceof ListStateItem) item = ((ListStateItem) item).data;
                if (item instanceof FeedBean && ((FeedBean) item).id == id) return true;
            }
        }
        // AdapterViews are also ViewGroups, so after their adapter is checked their child views
        // are searched too, depth first.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (lists(((ViewGroup) v).getChildAt(i), id)) return true;
            }
        }
        return false;
    }

    @Test
    public void thePickedFileIsChecked() throws Exception {
        final MainView mainView = FeedPublishJobTest.loggedInMain("13800000002");
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // The path is only built and never written, so the pick fails on a missing file and no
        // publish page opens.
        assertNull(pickVideo(mainView, new File(dir, "gone.mp4"), "video/mp4"));
        assertEquals("没有找到视频文件", ShadowToast.getTextOfLatestToast());
        // A JPEG answered with an image type is refused.
        assertNull(pickVideo(mainView, FeedPublishJobTest.photo("c.jpg", 0xFF999999), "image/jpeg"));
        assertEquals("非视频文件", ShadowToast.getTextOfLatestToast());
        // 4999 ms is one millisecond under 5000, which is just below the shortest length the app
        // accepts.
        assertNull(pickVideo(mainView, video("short.mp4", 4999, 0), "video/mp4"));
        assertEquals("只能上传5秒～10分钟内的视频", ShadowToast.getTextOfLatestToast());

        // one filmed upright is shown with its sides swapped
        VideoPublishView publish = pickVideo(mainView, video("upright.mp4", 600000, 90), "video/mp4");
        LocalVideoBean bean = (LocalVideoBean) publish.viewParam.data;
        assertEquals(360, bean.width);
        assertEquals(640, bean.height);
        // Duration is in seconds, so 600000 ms becomes 600.
        assertEquals(600, bean.duration);
        assertEquals("mp4", bean.format);
    }

    @Test
    public void aFailedUploadKeepsThePage() throws Exception {
        // 6000 ms passes the duration check, so the page opens before the file is taken away.
        File video = video("lost.mp4", 6000, 0);
        final MainView mainView = FeedPublishJobTest.loggedInMain("13800000002");
        final VideoPublishView publish = pickVideo(mainView, video, "video/mp4");
        // The post count before publishing is kept to show that a failed upload adds nothing.
        int videos = AppLaunch.api("h/feed/myfeedlist?userid=2&type=video").getInt("total");
        // Deleting the file after it was accepted makes the upload itself fail.
        video.delete();
        AppLaunch.tap(publish.findViewById(R.id.video_publish_button));
        assertTrue(AppLaunch.runUntil(() -> "上传失败，请重试".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The publish page stays on top so the user can try again.
        assertEquals(publish, ((MainActivity) mainView.getContext()).getTopView());
        assertEquals(videos, AppLaunch.api("h/feed/myfeedlist?userid=2&type=video").getInt("total"));
    }

    /** The publish button's dialog, its video entry and the system's video picker answering with file. */
    static VideoPublishView pickVideo(MainView mainView, File file, String type) {
        MainActivity main = (MainActivity) mainView.getContext();
        AppLaunch.tap(mainView.findViewById(R.id.mainview_publish_button));
        // The video entry is found by its label inside the sheet's view.
        AppLaunch.tap(AppLaunch.find(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancle), "视频"));
        // The pick request must be the next activity started for a result, and it must be
        // ACTION_PICK.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answers as a picker would, with RESULT_OK and the file's URI and MIME type.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setDataAndType(Uri.fromFile(file), type));
        // Lets the work posted after the result run before the top view is read.
        AppLaunch.advance(100);
        // Null means the app refused the file and did not open the publish page.
        return main.getTopView() instanceof VideoPublishView ? (VideoPublishView) main.getTopView() : null;
    }

    /** A video on the device's storage: its bytes, and what the media framework reads from it. */
    static File video(String name, int durationMs, int rotation) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        // Seeding Random with the duration makes the bytes repeatable, so a file can be compared
        // with its upload. Two files with the same duration get the same bytes.
        byte[] bytes = new byte[40000];
        new Random(durationMs).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        String path = file.getPath();
        // The shadow answers by path, so these values apply only to this file. Width and height
        // are 640x360 for every video, and only the rotation decides whether the app swaps them.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(rotation));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, "800000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
        // the frames asked for, each of its own colour: the middle one for the first thumbnail,
        // six along the video to choose the cover from
        long[] times = { durationMs / 2, 0, 1, 2, 3, 4, 5 };
        for (int i = 0; i < times.length; i++) {
            // The first entry is already a time, and the rest are multiples of (durationMs - 1) /
            // 6. For 8000 ms the step is 1333, giving frames at 0, 1333, 2666, 3999, 5332 and 6665
            // ms, plus 4000 for the middle frame.
            long ms = i == 0 ? times[i] : times[i] * ((durationMs - 1) / 6);
            Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
            // Multiples of 0x203040 up to seven times stay under 0x1000000, so the alpha byte
            // stays opaque and each frame gets a distinct colour.
            frame.eraseColor(0xFF000000 | (0x203040 * (i + 1)));
            // addFrame takes microseconds, which is why the time is multiplied by 1000.
            ShadowMediaMetadataRetriever.addFrame(path, ms * 1000, frame);
        }
        return file;
    }
}
