/*
 * Publishes a locally picked video as a feed post. init takes the video and an optional topic from
 * viewParam, then shows the video thumbnail as the cover and a line of tags. The cover editor and
 * the tag editor report back through coverCallback and tagClassEditListener, which replace
 * coverPath and the tag and topic lists and redraw them. Publishing runs as a chain: publish
 * uploads the video unless video.url is already set, uploadCover uploads coverPath, and submitFeed
 * builds a FeedBean and calls API_Feed.createFeed. If an upload returns an empty URL, the chain
 * stops in uploadFailed, and one non-cancelable loading dialog shows the current step throughout.
 */
package com.melmerel.android.view.publish;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.melmerel.android.R;
import com.melmerel.android.dialog.LoadingDialog;
import com.melmerel.android.logic.QiniuMgr;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.api.API_Feed;
import com.melmerel.android.logic.bean.FeedBean;
import com.melmerel.android.logic.bean.LocalVideoBean;
import com.melmerel.android.logic.bean.TagBean;
import com.melmerel.android.logic.bean.TopicBean;
import com.melmerel.android.logic.bean.VideoBean;
import com.melmerel.android.view.ViewGT;
import com.qiniu.android.http.ResponseInfo;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.DMImageTool;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.ToastHelper;

/**
 * 发布视频：viewParam.data 为选好的本地视频，data1 为带入的话题（可为空）。
 * 可换封面、写标题、选品类和话题；发布时先传视频、再传封面，然后创建动态。
 */
public class VideoPublishView extends BaseView implements View.OnClickListener {

    FrescoImageView coverImage;
    EditText textEdit;
    TextView tagsText;
    LoadingDialog loadingDialog;

    /**
     * Comes from viewParam.data. Its url is filled in once the video upload succeeds and is kept
     * after that, so a publish retried after a failed cover upload or a failed submit skips the
     * video upload.
     */
    LocalVideoBean video;
    /** 封面的本地路径 */
    String coverPath;
    /**
     * Category tags from the tag editor. The editor's listener replaces this list object instead
     * of filling it, so keep no reference to the old list.
     */
    ArrayList<TagBean> tags = new ArrayList<TagBean>();
    /** 关联的单个话题 */
    ArrayList<TopicBean> topics = new ArrayList<TopicBean>();
    /** 选中的其他话题 */
    ArrayList<TopicBean> selectedTopics = new ArrayList<TopicBean>();

    public VideoPublishView(Context context, ViewParam param) {
        super(context, param);
    }

    @Override
    public String getViewName() {
        return "VideoPublishView";
    }

    @Override
    public Object getTag() {
        return getViewName();
    }

    @Override
    public void init() {
        setContentView(R.layout.publish_video_view);
        coverImage = (FrescoImageView) findViewById(R.id.video_publish_cover);
        textEdit = (EditText) findViewById(R.id.video_publish_text);
        tagsText = (TextView) findViewById(R.id.video_publish_tags);
        ((TextView) findViewById(R.id.video_publish_title)).setText(viewParam.title);
        findViewById(R.id.video_publish_back).setOnClickListener(this);
        findViewById(R.id.video_publish_button).setOnClickListener(this);
        coverImage.setOnClickListener(this);
        tagsText.setOnClickListener(this);

        // The cast is unchecked: viewParam.data must be a LocalVideoBean with a thumbnail, because
        // showCover reads it just below.
        video = (LocalVideoBean) viewParam.data;
        TopicBean topic = (TopicBean) viewParam.data1;
        if (topic != null) {
            topics.add(topic);
        }
        // showCover also sets coverPath, so the video thumbnail is the cover that gets uploaded
        // unless the user picks another frame.
        showCover(video.thumbnail);
        showTags();
    }

    void showCover(String path) {
        coverPath = path;
        FrescoImageHelper.getImage(new FrescoParam(path, FrescoParam.QiniuParam.Z_MAX_M), coverImage);
    }

    /** 品类、话题连成一行 */
    void showTags() {
        // Example: tags [A], topics [T1] and selectedTopics [T2] give "A  #T1  #T2". Each entry is
        // followed by two spaces, and trim removes the last pair.
        StringBuilder sb = new StringBuilder();
        for (TagBean tag : tags) {
            sb.append(tag.title).append("  ");
        }
        // The linked topics come before the selected ones, the same order submitFeed uses for
        // feedBean.topics.
        ArrayList<TopicBean> all = new ArrayList<TopicBean>(topics);
        all.addAll(selectedTopics);
        for (TopicBean topic : all) {
            sb.append("#").append(topic.title).append("  ");
        }
        tagsText.setText(sb.toString().trim());
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtil reports as too fast are dropped, so one double tap cannot open a
        // screen or start publishing twice.
        if (ClickUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.video_publish_back:
                getController().goBack();
                break;
            case R.id.video_publish_cover:
                ViewGT.openVideoCoverEdit(getController(), video, coverCallback);
                break;
            case R.id.video_publish_tags:
                // The current lists go in as tags, topics, selectedTopics. The edited lists come
                // back through tagClassEditListener in a different order.
                ViewGT.openEditPublishTagClass(getController(), new Object[]{tags, topics, selectedTopics}, tagClassEditListener);
                break;
            case R.id.video_publish_button:
                // The keyboard is hidden before the loading dialog appears.
                hideSoftInput(textEdit);
                publish();
                break;
        }
    }

    VideoCoverEditView.ChooseCoverCallback coverCallback = new VideoCoverEditView.ChooseCoverCallback() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onChoose(LocalVideoBean bean, String path) {
            // 再次打开时选中这一帧
            video.thumbnail = path;
            // showCover updates coverPath, so the frame chosen here is the file that uploadCover
            // sends.
            showCover(path);
        }
    };

    EditPublishTagClassView.OnTagclassEditListener tagClassEditListener = new EditPublishTagClassView.OnTagclassEditListener() {
        @Override
        public void onTagClassEdited(ArrayList<TagBean> tagList, ArrayList<TopicBean> selectedTopicList, ArrayList<TopicBean> topicList) {
            // The parameter order is tags, selected topics, linked topics, which is not the order
            // of the array passed in onClick. A null list becomes an empty list, so showTags and
            // submitFeed can always iterate.
            tags = tagList != null ? tagList : new ArrayList<TagBean>();
            selectedTopics = selectedTopicList != null ? selectedTopicList : new ArrayList<TopicBean>();
            topics = topicList != null ? topicList : new ArrayList<TopicBean>();
            showTags();
        }
    };

    void showLoading(String msg) {
        // The dialog is built once and reused for every step. It ignores the back key and outside
        // taps, so it stays up until hideLoading.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext(), msg);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.setMessage(msg);
        loadingDialog.show();
    }

    void hideLoading() {
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    /** 视频已上传过（上次发布失败后再发）就只传封面 */
    void publish() {
        // Without a login nothing happens and no dialog is shown.
        if (!UserMgr.requireLogin(getContext(), null)) {
            return;
        }
        showLoading("上传视频...");
        if (!StringUtil.isEmpty(video.url)) {
            uploadCover();
            return;
        }
        QiniuMgr.upload(video.localPath, QiniuMgr.Account_Motion.FEED, new QiniuMgr.QiniuUploadListener(video.localPath, false) {
            @Override
            public void onProgress(double ratio) {
                // Example: a ratio of 0.374 shows "37%", because the int cast truncates.
                if (loadingDialog != null) loadingDialog.setMessage("上传视频 " + (int) (ratio * 100) + "%");
            }

            @Override
            public void onComplete(String url, ResponseInfo info) {
                // An empty URL counts as failure. Otherwise the URL is stored on video first, so a
                // retry skips this upload.
                if (StringUtil.isEmpty(url)) {
                    uploadFailed();
                } else {
                    video.url = url;
                    uploadCover();
                }
            }
        });
    }

    void uploadCover() {
        if (loadingDialog != null) loadingDialog.setMessage("上传封面...");
        final String path = coverPath;
        QiniuMgr.upload(path, QiniuMgr.Account_Motion.FEED, new QiniuMgr.QiniuUploadListener(path, true) {
            @Override
            public void onProgress(double ratio) {
            }

            @Override
            public void onComplete(String url, ResponseInfo info) {
                if (StringUtil.isEmpty(url)) {
                    uploadFailed();
                } else {
                    // The remote cover URL is needed by submitFeed, which runs only after both
                    // uploads have succeeded.
                    video.cover = url;
                    submitFeed();
                }
            }
        });
    }

    void uploadFailed() {
        // Ends the chain. The page stays open so the user can tap publish again.
        hideLoading();
        ToastHelper.show("上传失败，请重试");
    }

    void submitFeed() {
        if (loadingDialog != null) loadingDialog.setMessage("提交内容...");
        final FeedBean feedBean = new FeedBean();
        // The text is trimmed and may be empty, because nothing here requires a title.
        feedBean.title = textEdit.getText().toString().trim();
        // The video page shows content, so the text goes there too.
        feedBean.content = feedBean.title;
        feedBean.video = new VideoBean();
        feedBean.video.url = video.url;
        feedBean.video.duration = video.duration;
        feedBean.video.width = video.width;
        feedBean.video.height = video.height;
        feedBean.cover = video.cover;
        // extra carries the local cover path next to the remote URL held in cover.
        feedBean.extra = coverPath;
        // The size is read from the local cover file. If it comes back null, coverWidth and
        // coverHeight keep their FeedBean defaults.
        Point size = DMImageTool.getImageSize(coverPath);
        if (size != null) {
            feedBean.coverWidth = size.x;
            feedBean.coverHeight = size.y;
        }
        // A new list is built so that adding selectedTopics does not change the topics field. The
        // linked topic comes first.
        feedBean.topics = new ArrayList<TopicBean>(topics);
        feedBean.topics.addAll(selectedTopics);
        feedBean.tags = tags;

        API_Feed.createFeed(feedBean, new JSONResponse() {
            @Override
            public void onResponse(JSONObject json, int errno, String errstr, boolean isCache) {
                // The dialog closes on every response, whether it succeeded or failed.
                hideLoading();
                if (json != null && errno == 0) {
                    // On success the bean is completed locally with the server's feedid, the
                    // current time and the logged-in user. It is then sent out with two events and
                    // the page closes.
                    feedBean.id = json.optInt("feedid");
                    feedBean.createTime = System.currentTimeMillis();
                    feedBean.author = UserMgr.getInstance().getLoginUser();
                    EventManager.getInstance().sendEvent(327683, 0, 0, feedBean);
                    EventManager.getInstance().sendEvent(393217, 0, 0, null);
                    close();
                } else if (errno == -2) {
                    ToastHelper.show(RT.getString(R.string.txt_err_upload_forbidden));
                } else {
                    ToastHelper.show(RT.getString(R.string.txt_err_create_feed));
                }
            }
        });
    }
}
