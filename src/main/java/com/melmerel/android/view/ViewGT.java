/*
 * Opens the app's screens and external targets through static methods that callers invoke with a
 * context or a ViewController. Screens shown through a ViewController get a ViewParam holding a
 * title and the payload in its data, data1, type or index fields, which the target view class
 * reads. Screens started from a plain Context go through startGenericView, which hosts the named
 * view class inside GenericActivity and hands over its ViewParam through the IntentParams
 * singleton, not through the Intent itself. The static lastClickTime and the activity record
 * together keep the quick login screen from opening twice.
 */
package com.melmerel.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.melmerel.android.dialog.LoadingDialog;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.api.API_Active;
import com.melmerel.android.logic.api.API_Feed;
import com.melmerel.android.logic.api.API_Serviceinfo;
import com.melmerel.android.logic.bean.ActiveBean;
import com.melmerel.android.logic.bean.CommentBean;
import com.melmerel.android.logic.bean.FeedBean;
import com.melmerel.android.logic.bean.LocalVideoBean;
import com.melmerel.android.logic.bean.TagBean;
import com.melmerel.android.logic.bean.TopicBean;
import com.melmerel.android.logic.bean.UserBean;
import com.melmerel.android.logic.loader.DataLoader;
import com.melmerel.android.view.comment.CommentReplysListView;
import com.melmerel.android.view.dev.QNcloudBucketListView;
import com.melmerel.android.view.login.PhoneQuickLoginView;
import com.melmerel.android.view.main.MtnView;
import com.melmerel.android.view.mine.MyFeedbackListview;
import com.melmerel.android.view.mine.UserinfoEditView;
import com.melmerel.android.view.mtn.MtnExchangeView;
import com.melmerel.android.view.mtn.MtnMallWebView;
import com.melmerel.android.view.mtn.MtnRankingListView;
import com.melmerel.android.view.mtn.MtnWalletView;
import com.melmerel.android.view.ppskip.PPSkipBucketView;
import com.melmerel.android.view.publish.EditPublishTagClassView;
import com.melmerel.android.view.publish.EditPublishTagClassView.OnTagclassEditListener;
import com.melmerel.android.view.publish.FeedCreateView;
import com.melmerel.android.view.publish.VideoCoverEditView;
import com.melmerel.android.view.publish.VideoCoverEditView.ChooseCoverCallback;
import com.melmerel.android.view.publish.VideoPublishView;
import com.melmerel.android.view.search.ChooseTopicOfficialView;
import com.melmerel.android.view.search.ChooseTopicOfficialView.ChooseTopicOfficialListener;
import com.melmerel.android.view.search.ChooseTopicProductAndCreateView;
import com.melmerel.android.view.search.ChooseTopicProductAndCreateView.ChooseTopicProductListener;
import com.melmerel.android.view.search.SearchView;
import com.melmerel.android.view.setting.AboutView;
import com.melmerel.android.view.setting.FeedBackView;
import com.melmerel.android.view.setting.HelpAndFeedBackView;
import com.melmerel.android.view.setting.SettingVideoAutoPlayView;
import com.melmerel.android.view.setting.SettingView;
import com.melmerel.android.view.topic.AllTopicInTagView;
import com.melmerel.android.view.topic.AllTopicView;
import com.melmerel.android.view.topic.ScreenTopicByTagView;
import com.melmerel.android.view.topic.TopicDetailsView;
import com.melmerel.android.view.user.UserFansListView;
import com.melmerel.android.view.user.UserFollowView;
import com.melmerel.android.view.user.UserinfoView;
import com.melmerel.android.view.web.GeneralWebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.http.JSONResponse;
import org.lorralix.localimage.LocalImageGroupListView;
import org.lorralix.runtime.RT;
import org.lorralix.view.manager.ActivityRecord;
import org.lorralix.view.manager.BaseActivity;
import org.lorralix.view.manager.GenericActivity;
import org.lorralix.view.manager.IntentParams;
import org.lorralix.view.manager.ViewController;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.ToastHelper;
import org.lorralix.widget.cobe.ChooseImageFeature;
import org.lorralix.widget.cobe.ChooseImageFeature.ChooseImageCallback;
import org.lorralix.widget.cropimage.CropView;
import org.lorralix.widget.cropimage.CropView.CropImageCallBack;

/**
 * 页面跳转、页面启动器类，主要通过此类启动其它Android组件
 */
public class ViewGT {

    /**
     * Time in milliseconds of the last quick login call that got past the debounce; it is static,
     * so it is shared across all callers and contexts.
     */
    private static long lastClickTime;

    public ViewGT() {

    }

    /**
     * Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
     * context such as an application or service context; an Activity context starts into its own
     * task unchanged.
     */
    public static void startActivityFromContext(Context context, Intent intent) {

        if(!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openPhoneQuickLogin(Context context, UserMgr.LoginListener listener) {

        // Debounce: if the last accepted call was at 5000 ms and this one is at 5600 ms, elapsed
        // is 600 and the call is dropped. A negative elapsed time, as after a clock change, is not
        // dropped.
        long currentClickTime = System.currentTimeMillis();
        long elapsedTime = (currentClickTime - lastClickTime);
        if (0 <= elapsedTime && elapsedTime < 1000) {
            return;
        }
        // The time is recorded before the duplicate page check below, so a call rejected there
        // still suppresses further calls for the next second.
        lastClickTime = currentClickTime;

        // Skip if a quick login page is already open
        try {
            // Walks the weak references to live activities and returns if any GenericActivity is
            // already hosting PhoneQuickLoginView; cleared references and non-generic activities
            // are skipped.
            if (ActivityRecord.getInstance().getActivityList() != null && ActivityRecord.getInstance().getActivityList().size() > 0) {
                for (WeakReference<BaseActivity> item : ActivityRecord.getInstance().getActivityList()) {
                    BaseActivity activity = item == null ? null : item.get();
                    if (activity != null && activity instanceof GenericActivity) {
                        if (PhoneQuickLoginView.class.getName().equals(((GenericActivity) activity).viewClassName)) {
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        // The login listener travels in param.data, and the screen opens with ANIM_NONE for both
        // opening and closing.
        ViewParam param = new ViewParam();
        param.data = listener;
        startGenericView(context, PhoneQuickLoginView.class, param, ANIM_NONE, ANIM_NONE);
    }

    public static void startGenericView(Context context, Class viewClass, ViewParam param, int[] animOpen, int[] animFinish) {

        // GenericActivity is told which view to host by its class name under the extra key
        // "baseview_class_name".
        Intent intent = new Intent(context, GenericActivity.class);
        intent.putExtra("baseview_class_name", viewClass.getName());
        // The ViewParam is stored in the IntentParams singleton under a key built from the calling
        // context's class and the view class, and only that key rides in the Intent, so param can
        // carry callbacks and other objects an Intent extra could not.
        String key = IntentParams.getInstance().createKey(context.getClass(), viewClass);
        IntentParams.getInstance().put(key, param);
        intent.putExtra("intent_params_key", key);
        // The closing animation pair is passed as an extra for the hosted activity to use when it
        // finishes; null leaves it out.
        if (animFinish != null) {
            intent.putExtra("anim_finish", animFinish);
        }
        startActivityFromContext(context, intent);
        // overridePendingTransition takes the enter and exit animation from indices 0 and 1, so
        // animOpen needs at least two entries; it only applies when context is an Activity, and
        // failures are ignored.
        if (animOpen != null && context instanceof Activity) {
            try {
                ((Activity) context).overridePendingTransition(animOpen[0], animOpen[1]);
            } catch (Exception e) {
            }
        }
    }

    public static void openUrl(Context context, String url) {

        // Any failure, such as a URL no app can handle, is swallowed so the call does nothing.
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            String scheme = content_url.getScheme();
            if (TextUtils.isEmpty(scheme)) {
                scheme = "http://";
                url = scheme + url.trim();
                content_url = Uri.parse(url);
            }
            intent.setData(content_url);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public static void openCropImage(Context context, String filePath, float ratio, CropImageCallBack callback) {

        // The image path goes in data, the callback in data1, and the crop ratio as text in type,
        // so a ratio of 1.5f arrives as "1.5".
        ViewParam param = new ViewParam();
        param.data = filePath;
        param.data1 = callback;
        param.type = String.valueOf(ratio);
        ViewGT.startGenericView(context, CropView.class, param, null, null);
    }

    public static void openLocalImageGroup(Context context, ArrayList<String> checkedImagePaths, int maxSelectNumber, int minSelectNumber, ChooseImageCallback callback) {

        // The feature is built with minimum before maximum, the reverse of this method's own
        // parameter order.
        ChooseImageFeature f = new ChooseImageFeature(checkedImagePaths, minSelectNumber, maxSelectNumber, callback);
        ViewParam param = new ViewParam();
        param.data = f;
        ViewGT.startGenericView(context, LocalImageGroupListView.class, param, null, null);
    }

    public static void openSettings(ViewController c) {

        // The title comes from a string resource.
        c.showView(SettingView.class, new ViewParam(RT.getString(2131165310)));
    }

    public static void openFeedDetail(final ViewController controller, int feedId) {

        try {
            // The controller is cast to BaseActivity to own the loading dialog; any exception
            // while setting up the request is swallowed and no screen opens.
            final LoadingDialog dialog = new LoadingDialog((BaseActivity) controller, RT.getString(2131165206));
            dialog.show();
            API_Feed.fetchFeed(feedId, new JSONResponse() {
                // Becomes false after the first successful response, so any later onResponse call
                // for this request only dismisses the dialog and opens nothing more.
                boolean waitingForFeed = true;

                @Override
                public void onResponse(JSONObject response, int errno, String errmsg, boolean noCache) {

                    if (!waitingForFeed) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        return;
                    }
                    try {
                        if (errno == 0) {
                            waitingForFeed = false;
                            JSONObject jo = response.optJSONObject("feed");
                            FeedBean bean = new FeedBean().parse(jo);
                            dialog.dismiss();
                            // A hidden feed opens only for its own author; everyone else gets a
                            // toast and nothing opens.
                            if (bean.hidden && bean.author.userId != UserMgr.getInstance().getUserId()) {
                                ToastHelper.show("此内容不存在");
                                return;
                            }
                            // The parsed feed is opened through openDetailForItem, which shows it
                            // as a single-entry feed bucket.
                            openDetailForItem(controller, bean);
                        } else {
                            dialog.dismiss();
                            // errno 501 and 502 replace the server message with fixed local texts;
                            // any other error shows errmsg as received.
                            if (501 == errno) {
                                errmsg = "此内容不存在";
                            } else if (502 == errno) {
                                errmsg = "此内容已被删除";
                            }
                            ToastHelper.show(errmsg);
                        }

                    } catch (Exception e) {
                        dialog.dismiss();
                    }
                }
            }, true);
        } catch (Exception e) {
        }
    }

    public static void openMtnRanking(ViewController vc, ActiveBean act) {

        // The activity bean goes to the ranking screen in data under a fixed title.
        ViewParam param = new ViewParam("MTN排行榜");
        param.data = act;
        vc.showView(MtnRankingListView.class, param);
    }

    public static void openCommentReplies(ViewController controller, FeedBean feedBean, CommentBean commentBean) {

        // The title embeds the reply count, so 12 replies gives "全部回复(12)". The comment goes in
        // data and its feed in data1.
        ViewParam param = new ViewParam("全部回复(" + commentBean.replyCount + ")");
        param.data = commentBean;
        param.data1 = feedBean;
        controller.showView(CommentReplysListView.class, param);
    }

    public static void openVideoPublish(ViewController controller, LocalVideoBean bean, TopicBean topic) {

        // The local video goes in data and the optional topic in data1.
        ViewParam param = new ViewParam("发布视频");
        param.data = bean;
        param.data1 = topic;
        controller.showView(VideoPublishView.class, param);
    }

    public static void openVideoCoverEdit(ViewController controller, LocalVideoBean bean, ChooseCoverCallback callback) {

        // An empty title; the video is in data and the cover callback in data1.
        ViewParam param = new ViewParam("");
        param.data = bean;
        param.data1 = callback;
        controller.showView(VideoCoverEditView.class, param);
    }

    public static void openTagTopics(ViewController controller, TagBean bean) {

        ViewParam param = new ViewParam(RT.getString(2131165316));
        // The tag is set through setData rather than the data field directly.
        param.setData(bean);
        controller.showView(AllTopicInTagView.class, param);
    }

    public static void openTopicDetails(ViewController controller, TopicBean bean) {

        // A null topic or one with id 0 opens nothing.
        if (bean == null || bean.id == 0) {
            return;
        }
        // The title is the topic title prefixed with "#".
        ViewParam param = new ViewParam("#" + bean.title);
        param.data = bean;
        controller.showView(TopicDetailsView.class, param);
    }

    public static void openUserInfo(ViewController controller, UserBean ub) {

        // A null user or one with userId 0 opens nothing; the title is left empty.
        if (ub == null || ub.userId == 0) {
            return;
        }
        ViewParam param = new ViewParam("");
        param.data = ub;
        controller.showView(UserinfoView.class, param);
    }

    public static void openFeedBucketAt(ViewController c, DataLoader<FeedBean> dataLoader, int position) {

        // Negative positions open nothing. Here the feed source is a loader in data1, while
        // openFeedBucket passes a ready list in data.
        if (position < 0) {
            return;
        }
        ViewParam param = new ViewParam();
        param.data1 = dataLoader;
        param.index = position;
        c.showView(PPSkipBucketView.class, param);
    }

    public static void openChooseOfficialTopic(ViewController controller, ChooseTopicOfficialListener listener) {

        ViewParam param = new ViewParam("选择话题");
        param.data = listener;
        controller.showView(ChooseTopicOfficialView.class, param);
    }

    public static void openChooseProductTopic(ViewController controller, ChooseTopicProductListener listener) {

        ViewParam param = new ViewParam("关联作品");
        param.data = listener;
        controller.showView(ChooseTopicProductAndCreateView.class, param);
    }

    public static void openEditPublishTagClass(ViewController controller, Object topic, OnTagclassEditListener listener) {

        ViewParam param = new ViewParam("选择标签");
        param.data = listener;
        param.data1 = topic;
        controller.showView(EditPublishTagClassView.class, param);
    }

    public static void openSearch(ViewController controller, String keyWord) {

        // The keyword, which may be null, goes in data.
        ViewParam param = new ViewParam();
        param.data = keyWord;
        controller.showView(SearchView.class, param);
    }

    public static void openWebPage(ViewController controller, String title, String url) {

        // The URL is trimmed when present; a null URL is passed through as is.
        if (url != null) {
            url = url.trim();
        }
        ViewParam param = new ViewParam(title);
        param.data = url;
        controller.showView(GeneralWebView.class, param);
    }

    public static void openFeedBucket(ViewController c, ArrayList<FeedBean> list, int position) {

        // Negative positions open nothing; the index is not checked against the list size here.
        if (position < 0) {
            return;
        }
        ViewParam param = new ViewParam();
        param.data = list;
        param.index = position;
        c.showView(PPSkipBucketView.class, param);
    }

    public static void openFeedBucketFromItems(ViewController c, List<ListStateItem> list, int position) {

        // Every item must carry a FeedBean in its data field, since each one is cast without a
        // check.
        ArrayList<FeedBean> feedList = new ArrayList<FeedBean>();
        for (ListStateItem item : list) {
            feedList.add((FeedBean) item.data);
        }
        openFeedBucket(c, feedList, position);
    }

    public static boolean openDetailForItem(ViewController vc, Object data) {

        boolean ret = false;
        // A list item is unwrapped first, so callers can pass either the row or the bean it holds.
        if (data != null && data instanceof ListStateItem) {
            data = ((ListStateItem) data).data;
        }
        // ret is set to true only in the UserBean and TopicBean branches; other data types,
        // including null, leave it false.
        if (data instanceof UserBean) {
            openUserInfo(vc, (UserBean) data);
            ret = true;
        } else if (data instanceof TopicBean) {
            openTopicDetails(vc, (TopicBean) data);
            ret = true;
        } else if (data instanceof FeedBean) {
            // A single feed is shown as a one-entry bucket starting at position 0.
            ArrayList<FeedBean> list = new ArrayList<FeedBean>();
            list.add((FeedBean) data);
            openFeedBucket(vc, list, 0);
        } else if (data instanceof TagBean) {
            openTagTopics(vc, (TagBean) data);
        }
        return ret;
    }

    public static void openVideoAutoPlaySetting(ViewController controller) {
        ViewParam param = new ViewParam(RT.getString(2131165327));
        controller.showView(SettingVideoAutoPlayView.class, param);
    }

    public static void openMallGoods(ViewController controller, int goodsId) {
        // The goods page URL is the service base URL plus the goods path, so goodsId 42 gives the
        // base URL followed by "app/shop/goods/42".
        String url = API_Serviceinfo.getBaseUrl() + "app/shop/goods/" + goodsId;
        if (url != null) {
            url = url.trim();
        }
        ViewParam param = new ViewParam("MTN商城");
        param.data = url;
        controller.showView(MtnMallWebView.class, param);
    }

    public static void openFeedCreate(ViewController controller, TopicBean topic) {
        ViewParam param = new ViewParam("发布文章");
        param.data1 = topic;
        controller.showView(FeedCreateView.class, param);
    }

    public static void openUserFollow(ViewController controller, UserBean user) {
        // The user must not be null. Viewing your own profile while logged in switches to a
        // different title resource than viewing someone else's.
        String title = RT.getString(2131165290);
        if (UserMgr.getInstance().isLogin() && UserMgr.getInstance().getUserId() == user.userId) {
            title = RT.getString(2131165284);
        }

        ViewParam param = new ViewParam(title);
        param.data = user;
        controller.showView(UserFollowView.class, param);
    }

    public static void openAbout(ViewController controller) {
        controller.showView(AboutView.class, new ViewParam(RT.getString(2131165187)));
    }

    public static void openUserFans(ViewController controller, UserBean user) {
        // Same title rule as openUserFollow: one resource for one's own fans list when logged in,
        // another for anyone else's.
        String title = RT.getString(2131165291);
        if (UserMgr.getInstance().isLogin() && UserMgr.getInstance().getUserId() == user.userId) {
            title = RT.getString(2131165285);
        }

        ViewParam param = new ViewParam(title);
        param.data = user;
        controller.showView(UserFansListView.class, param);
    }

    public static void openUserInfoEdit(ViewController controller) {
        controller.showView(UserinfoEditView.class, new ViewParam(RT.getString(2131165228)));
    }

    public static void openMtnExchange(ViewController controller) {
        controller.showView(MtnExchangeView.class, new ViewParam(RT.getString(2131165233)));
    }

    public static void openAllTopics(ViewController controller) {
        controller.showView(AllTopicView.class, new ViewParam(RT.getString(2131165192)));
    }

    public static void openScreenTopicByTag(ViewController controller) {
        controller.showView(ScreenTopicByTagView.class, new ViewParam(RT.getString(2131165191)));
    }

    public static void openMtnWallet(ViewController controller) {
        // requireLogin receives the controller cast to a Context; when it returns false the wallet
        // is not shown.
        if (!UserMgr.requireLogin((Context) controller, null)) return;
        controller.showView(MtnWalletView.class, new ViewParam(RT.getString(2131165278)));
    }

    public static void openMtnMall(ViewController controller) {
        // The mall home page is loaded in the same web view as openMallGoods, from the base URL
        // plus "app/shop".
        String url = API_Serviceinfo.getBaseUrl() + "app/shop";
        if (url != null) {
            url = url.trim();
        }
        ViewParam param = new ViewParam("MTN商城");
        param.data = url;
        controller.showView(MtnMallWebView.class, param);
    }

    public static void openAgreement(ViewController controller) {
        // Opens through openWebPage, so the composed URL is trimmed before loading.
        ViewGT.openWebPage(controller, "Motion平台协议", API_Serviceinfo.getBaseUrl() + "melmerel/agreement");
    }

    public static void openMtnManual(ViewController controller) {
        ViewGT.openWebPage(controller, "MTN攻略", API_Serviceinfo.getBaseUrl() + "app/mobile/strategy");
        // After the page opens, the "mtnmanual" task is reported to the server with a value of 0
        // and no response handler.
        API_Active.updateTask("mtnmanual", 0, null);
    }

    public static void openHelpAndFeedback(ViewController controller) {
        ViewParam param = new ViewParam("帮助与意见反馈");
        // The help page URL goes in the type field, not in data as with the web views.
        param.type = API_Serviceinfo.getBaseUrl() + "app/mobile/help";
        controller.showView(HelpAndFeedBackView.class, param);
    }

    public static void openFeedBack(ViewController controller) {
        controller.showView(FeedBackView.class, new ViewParam("意见反馈"));
    }

    public static void openFeedbackHistory(ViewController controller) {
        controller.showView(MyFeedbackListview.class, new ViewParam("历史反馈"));

    }

    /** 开发者工具：七牛存储空间列表 */
    public static void showDeveloperView(ViewController controller) {
        controller.showView(QNcloudBucketListView.class, new ViewParam("存储空间"));
    }

    public static void openMtn(ViewController controller) {
        // Opens the MTN screen under the fixed title "MTN".
        controller.showView(MtnView.class, new ViewParam("MTN"));
    }

    /**
     * Each animation array holds an enter animation at index 0 and an exit animation at index 1,
     * in the order overridePendingTransition takes them.
     */
    public static final int[] ANIM_PUSH = new int[]{2131034117, 2131034114};
    public static final int[] ANIM_POP = new int[]{2131034114, 2131034118};
    /**
     * Both entries are the same resource, which also serves as the exit half of ANIM_PUSH and the
     * enter half of ANIM_POP.
     */
    public static final int[] ANIM_NONE = new int[]{2131034114, 2131034114};
}
