/*
 * Hosts the app's main screen: four tab pages in one FrameLayout, switched by a MainTabHost whose
 * tab indexes are the HostTitle ordinals. Each page is built the first time its tab is chosen,
 * brought to the front and resumed, while every other page is hidden and paused. A shared listener
 * reacts to global EventManager codes: it drops the Mine page, toggles the header and the tab-bar
 * style, refreshes the message badge and reports publish results. Publishing runs from a login
 * gate to a topic dialog, a camera permission check, the system video picker, a one-shot result
 * listener on event 2, and metadata checks before the publish screen opens with the chosen topic.
 */
package com.melmerel.android.view.main;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.melmerel.android.R;
import com.melmerel.android.dialog.FeedPublishedTipDialog;
import com.melmerel.android.dialog.UserPublishDialog;
import com.melmerel.android.logic.MsgMgr;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.bean.FeedBean;
import com.melmerel.android.logic.bean.LocalVideoBean;
import com.melmerel.android.logic.bean.TopicBean;
import com.melmerel.android.view.ViewGT;
import com.melmerel.android.view.publish.VideoCoverEditView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.lorralix.log.DLOG;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.DMImageTool;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseActivity;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.ToastHelper;
import org.lorralix.widget.tabhost.main.MainTabButton;
import org.lorralix.widget.tabhost.main.MainTabHost;

public class MainView extends BaseView implements View.OnClickListener , MainTabHost.OnCheckedChangeListener{
	private LinearLayout tabBar;
	private View separatorTop;
	private View separatorBottom;
	public MainTabHost tabHost;
	FrameLayout  contentLayout;
	public HomeView homeView;
	/**
	 * Ordinals double as tab indexes in tabHost and as child positions in applyTabStyle: HT_HOME
	 * is 0, HT_DISCOVER 1, HT_MSG 2 and HT_MINE 3, so the order must match the tab buttons in the
	 * layout.
	 */
	public enum HostTitle {
		HT_HOME, HT_DISCOVER,  HT_MSG,  HT_MINE,
	};
	/**
	 * Holds a HostTitle ordinal, not the enum; starting at home makes init's setCurrentTab select
	 * the first tab.
	 */
	public int currentTab = HostTitle.HT_HOME.ordinal();
	public MsgView msgView;
	public DiscoverView discoverView;
	public MineView mineView;

	private MainTabButton homeTab;
	private MainTabButton discoverTab;
	private MainTabButton msgTab;
	private MainTabButton mineTab;
	private ImageView publishButton;
	/**
	 * Registered for several codes in init and removed in onDetachedFromWindow; codes with no case
	 * here are ignored.
	 */
	EventListener eventListener = new EventListener() {
		
		@Override
		public void onEvent(int event, int arg1, int arg2, Object data) {
			switch (event) {
			case 4098:
			
				// Moves the host to the message tab before the Mine page is discarded, so the page
				// being removed is not left as the selected one.
				if(currentTab == HostTitle.HT_MINE.ordinal()){
					tabHost.setCurrentTab(HostTitle.HT_MSG.ordinal());
				}
				// Nulling mineView makes onCheckedChanged build a new MineView, behind a fresh
				// login check, the next time that tab is chosen.
				if(mineView != null ){
					try{
						contentLayout.removeView(mineView);
						mineView = null;
					}catch(Exception e){
					}
				}
			
				break;
			case 4:
				if(currentTab == HostTitle.HT_HOME.ordinal()){
					// The header follows arg1 only while home is current: 0 hides it, any other
					// value shows it.
					headerLayout.setVisibility(arg1 == 0 ? GONE : VISIBLE);
				}
				break;
			case 12289:
			case 12290:
				refreshMsgBadge();
				break;
			case 6:
				// arg1 of 1 asks for the overlay style; any other value asks for the normal style.
				applyTabStyle( arg1 == 1);
				break;
			case 327683:
				try {
					// A payload of another type throws here and lands in the catch, which still
					// shows the success toast; only a feed with a positive id gets the tip dialog.
					FeedBean feed = (FeedBean) data;
					if(feed != null && feed.id > 0){
						new FeedPublishedTipDialog(getContext(), feed).show();
					}else{
						ToastHelper.show("发布成功!");
					}
					
				} catch (Exception e) {
					
					ToastHelper.show("发布成功!");
				}
				
				break;

			case 327689:
				try {
					// Only a TopicBean payload starts the publish flow; anything else is dropped.
					if (data != null && data instanceof TopicBean) {
						publish((TopicBean) data);
					}

				} catch (Exception e) {
				}
				break;
			}
		}
	};
	/**
	 * Set by publish and passed to the publish screen after a video is picked; null when
	 * publishing starts from the button.
	 */
	TopicBean topic;
	RelativeLayout headerLayout;
	private boolean firstLoad = true;
	/**
	 * Last style applied, so repeating event 6 with the same value returns early without touching
	 * the tabs.
	 */
	boolean showingHome = false;
	private void applyTabStyle( boolean showHome) {
		
		if(showHome != showingHome ){
			
			showingHome =  showHome;
		}else{
			return;
		}
		// The tab bar is hidden only when the overlay is requested and home is the current tab.
		if(showHome && currentTab == HostTitle.HT_HOME.ordinal()){
			tabBar.setVisibility(GONE);
		}else{
			tabBar.setVisibility(VISIBLE);
		}
		if (showHome && currentTab == HostTitle.HT_HOME.ordinal()) {
			int childCount = tabHost.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View v = tabHost.getChildAt(i);
				if (v instanceof MainTabButton) {
					MainTabButton tab = (MainTabButton) v;
					// Child i is read as the tab for ordinal i, so tabHost must hold exactly the
					// HostTitle tabs in order; a fifth child would index past values().
					switch (HostTitle.values()[i]) {
					case HT_HOME:
						tab.setTabIcon(R.drawable.main_tab_home_overlay);
						// In the overlay style home is drawn white and the other three tabs grey.
						tab.setTabTextColor(0xFFffffff);
						break;
					case HT_DISCOVER:
						tab.setTabIcon(R.drawable.main_tab_search_overlay);
						tab.setTabTextColor(0xFF999999);
						break;
					case HT_MSG:
						tab.setTabIcon(R.drawable.main_tab_msg_overlay);
						tab.setTabTextColor(0xFF999999);
						break;
					case HT_MINE:
						tab.setTabIcon(R.drawable.main_tab_mine_overlay);
						tab.setTabTextColor(0xFF999999);
						break;
					}
				}
			}
		} else {
			// Outside the overlay a ColorStateList is used, so the text colour follows each
			// button's checked state.
			ColorStateList buttonColorList = getContext().getResources()
					.getColorStateList(R.color.main_tab_text_color);
			int childCount = tabHost.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View v = tabHost.getChildAt(i);
				if (v instanceof MainTabButton) {
					MainTabButton tab = (MainTabButton) v;
					switch (HostTitle.values()[i]) {
					case HT_HOME:
						tab.setTabIcon(R.drawable.main_tab_home_bg);
						tab.setTabTextColor(buttonColorList);
						break;
					case HT_DISCOVER:
						tab.setTabIcon(R.drawable.main_tab_search_bg);
						tab.setTabTextColor(buttonColorList);
						break;
					case HT_MSG:
						tab.setTabIcon(R.drawable.main_tab_msg_bg);
						tab.setTabTextColor(buttonColorList);
						break;
					case HT_MINE:
						tab.setTabIcon(R.drawable.main_tab_mine_bg);
						tab.setTabTextColor(buttonColorList);
						break;
					}
				}
			}
		}
	}
	/**
	 * Returns the page field for currentTab, which is null when that page was never built or
	 * mineView was discarded.
	 */
	private BaseView currentView( ){
		if (currentTab == HostTitle.HT_HOME.ordinal()) {
			return homeView;
		} else if (currentTab ==  HostTitle.HT_DISCOVER.ordinal()) {
			return discoverView;
		} else if (currentTab == HostTitle.HT_MSG.ordinal()) {
			return msgView;
		} else if (currentTab == HostTitle.HT_MINE.ordinal()) {
			return mineView;
		}
		return null;
	}
	/**
	 * Every contentLayout child except the current page is hidden and paused; the cast requires
	 * all children to be BaseView, and nothing happens when the current page is null.
	 */
	private void hideInactiveViews( ){
		BaseView currentView = currentView();
		if(currentView != null){
			BaseView view = null;
			int childCount = contentLayout.getChildCount();
			for (int i = 0; i < childCount; i++) {
				view = (BaseView) contentLayout.getChildAt(i);
				if (currentView != view) {
					view.setVisibility(View.GONE);
					view.onPause();
				}
			}
		}
	}
	public MainView(Context context, ViewParam param) {
		super(context, param);
	}
	private void findViews() {
		contentLayout = (FrameLayout) findViewById(R.id.mainview_content_layout);
		tabBar = (LinearLayout) findViewById(R.id.mainview_bottom_tabbar);
		separatorTop = findViewById(R.id.mainview_top_separator);
		separatorBottom = findViewById(R.id.mainview_bottom_separator);
		homeTab= (MainTabButton) findViewById(R.id.mainview_home_tabitem);
		discoverTab = (MainTabButton) findViewById(R.id.mainview_discover_tabitem);
		msgTab = (MainTabButton) findViewById(R.id.mainview_msg_tabitem);
		mineTab = (MainTabButton) findViewById(R.id.mainview_mine_tabitem);
		tabHost = (MainTabHost) findViewById(R.id.mainview_tabhost);
		publishButton = (ImageView) findViewById(R.id.mainview_publish_button);
		headerLayout = (RelativeLayout) findViewById(R.id.headerLayout);
	}
	/**
	 * The dialog is shown only when UserMgr.requireLogin returns true; its callback opens the
	 * video picker, so a topic chosen here reaches handleVideoFile through the topic field.
	 */
	public void publish(TopicBean topic)
	{
		this.topic = topic;
		if(UserMgr.requireLogin(getContext() , null)){ 
			
			UserPublishDialog dialog = new UserPublishDialog(getContext());
			dialog.setTopic(this.topic);
			dialog.setCallback(new Runnable() {
				
				@Override
				public void run() {
					openVideoPicker();
				}
			});
			dialog.show();
		}
		
		
	}
	/**
	 * Reads the video's metadata, rejects lengths outside 5 to 600 seconds, saves a thumbnail,
	 * fills a LocalVideoBean and opens the publish screen; each failure ends with a toast.
	 */
	public void handleVideoFile(final String file){
//		召唤视频预处理界面
		MediaMetadataRetriever mmr = null;
		if (StringUtil.isEmpty(file)) {
			ToastHelper.show("没有找到视频文件");
		}else{
			File tempFile = new File(file);
			if(tempFile.exists()){
				int duration = 0;
				// width, height and bitrate are set only inside the try, and the catch returns, so
				// the later uses always see assigned values.
				int width, height, bitrate, degree = 0;
				String mimeType = "";
				try{
					mmr = new MediaMetadataRetriever();
					mmr.setDataSource(file);
					// A missing metadata key gives null, and Integer.valueOf then throws; the
					// catch reports this as an invalid video.
					degree = Integer.valueOf(mmr
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
					width = Integer.valueOf(mmr
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
					height = Integer.valueOf(mmr
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
					// Milliseconds are cut down to whole seconds: 4999 ms becomes 4 and is
					// rejected below.
					duration = Integer.valueOf(mmr
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
					bitrate = Integer.valueOf(mmr
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
					mimeType = mmr
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
				}catch(Exception e){
					e.printStackTrace();
					ToastHelper.show("视频文件无效");
					return;
				}finally{
					if(mmr != null){
						try{
							mmr.release();
						}catch(Exception e){}
					}
				}
				// Both bounds are inclusive: 5 and 600 seconds pass, 601 is rejected.
				if (duration < 5
						|| 600 < duration) {
					ToastHelper.show("只能上传5秒～10分钟内的视频");
					return;
				} else {
					boolean emptyDimension = (width == 0 && height == 0);

					String thumbPath = null;
					try {
						Bitmap videoThumb = ThumbnailUtils
								.createVideoThumbnail(
										file,
										MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
						// Any failure while making or saving the thumbnail is swallowed, and
						// publishing goes on with whatever thumbPath holds, possibly null.
						thumbPath = VideoCoverEditView.thumbnailPath(file, 0);
						DMImageTool.saveBitmap(videoThumb, thumbPath);

						// no size in the metadata: compare with the thumbnail to guess the orientation
						if (emptyDimension) {
							int vW = videoThumb.getWidth();
							int vH = videoThumb.getHeight();
							if (width != vW) {
								degree = 90;
							}
						}

					} catch (Exception e) {

					}
					LocalVideoBean model = new LocalVideoBean();
					model.localPath = file;
					model.thumbnail = thumbPath;
					model.duration = duration;
					model.size = (float) (0 / 1024.0 / 1024.0);
					model.width = width;
					model.height = height;
					// status carries the rotation in degrees for the publish screen.
					model.status = degree;
					model.rate = bitrate;
					if (!TextUtils.isEmpty(mimeType)) {
						// "video/mp4" yields format "mp4"; a type with no slash is used whole.
						if (mimeType.contains("/")) {
							String[] split = mimeType.split("/");
							model.format = split[split.length - 1];
						} else {
							model.format = mimeType;
						}
					}
					// Width and height are swapped for 90 or 270 degrees so the bean holds the
					// displayed size: 1920x1080 at 90 becomes 1080x1920.
					if (degree == 90 || degree == 270) {
						model.width = height;
						model.height = width;
					}
					ViewGT.openVideoPublish(getController(), model , topic);
					
				}
			
				
			}else{
				ToastHelper.show("没有找到视频文件");
			}
		}
	}
	/**
	 * Added on event 2 by openVideoPicker right after the picker starts; it handles only request
	 * code 1111 and removes itself on that result, so each pick needs a fresh registration.
	 */
	EventListener videoPickResultListener = new EventListener() {
		
		@Override
		public void onEvent(int eventCode, int requestCode, int resultCode, Object data) {
			DLOG.debug("picker", "data ="+data);
			switch(requestCode){
			case 1111:
				// Removal comes before the result check, so a cancelled pick also unregisters the
				// listener.
				EventManager.getInstance().removeEventListener(2, this);
				if(resultCode == Activity.RESULT_OK){
					try {
						String path = "";
						Intent data1 = (Intent) data;
						String type = data1.getType();
						// A missing type is let through and resolved by path; any other type must
						// start with "video/".
						if(StringUtil.isEmpty(type) || type.startsWith("video/")){
							Uri uri = data1.getData();
							Cursor cursor = null;
							try{
								// Asks the content resolver for the MediaStore DATA column; any
								// failure is logged and leaves path empty for the fallback below.
								cursor = getContext().getContentResolver().query(uri , null , null, null, null);
								if (cursor != null) {
									cursor.moveToFirst();  
									path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
								}
							}catch(Exception e){
								e.printStackTrace();
							}
							finally{
								if(cursor != null){
									try{
										cursor.close();
									}catch(Exception e){}
								}
							}
							// no path from the content resolver: derive the file from the uri
							if(StringUtil.isEmpty(path)){
								// Fallback: file URIs use their path directly, and content URIs
								// under /external_files/ map onto RT.externalRoot, so
								// /external_files/DCIM/a.mp4 becomes externalRoot + "/DCIM/a.mp4".
								String og = uri.getPath();
								
								String full = "";
								if(ContentResolver.SCHEME_FILE.equals(uri.getScheme())){
									full = uri.getPath();
								}else if(ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && og.startsWith("/external_files/")){
									String sub = og.substring("/external_files/".length());
									
									full = RT.externalRoot.concat( "/").concat(sub);
								}else{
									full = og;
								}
								File tempFile = new File(full);
								// path is set only for an existing regular file; otherwise it
								// stays empty and handleVideoFile shows the not-found toast.
								if(tempFile.exists() & tempFile.isFile()){
									path = tempFile.getAbsolutePath();
								}
							}
							handleVideoFile(path);
						}else{
							ToastHelper.show("非视频文件");
						}
					} catch (Exception e) {
						
						e.printStackTrace();
						ToastHelper.show("加载视频文件失败");
					}
				}
			}
		}
	};
	@Override
	public boolean onCheckedChanged(int tab, boolean anim) {
		// Reselecting the shown tab refreshes that page in place; the child-count test sends
		// init's first call through the switch branch even though currentTab already equals home.
		if (currentTab == tab && contentLayout.getChildCount() > 0) {
			try{
				if (tab == HostTitle.HT_HOME.ordinal()) {
					homeView.reloadTopicChannel();
				} else if (tab == HostTitle.HT_DISCOVER.ordinal()) {
					discoverView.scrollToTopOrRefresh();
				}  else if (tab == HostTitle.HT_MSG.ordinal()) {
					msgView.onRefresh();
				} else if (tab == HostTitle.HT_MINE.ordinal()) {
					mineView.onRefresh();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			
		} else {
			
			// Fresco's in-memory image caches are cleared on every real tab switch.
			ImagePipeline imagePipeline = Fresco.getImagePipeline();
			imagePipeline.clearMemoryCaches();
			boolean fullScreen = false;
			if (tab == HostTitle.HT_HOME.ordinal()) {
				if (homeView == null) {
					homeView = new HomeView(getContext(), null);
					homeView.init();
				}
				homeView.setVisibility(View.VISIBLE);
				// A page is added to the layout once, and onShow runs only then; later switches
				// just bring it to the front, resume it and refresh it.
				if (contentLayout.indexOfChild(homeView) == -1) {
					contentLayout.addView(homeView);
					homeView.onShow();
				}
				homeView.bringToFront();
				homeView.onResume();
				homeView.refresh();
				// Only the home tab sets fullScreen, which applyTabStyle uses to pick the overlay
				// style.
				fullScreen = true;
			} else if (tab == HostTitle.HT_DISCOVER.ordinal()) {
				if (discoverView == null) {
					discoverView = new DiscoverView(getContext(), null);
					discoverView.init();
				}
				discoverView.setVisibility(View.VISIBLE);
				if (contentLayout.indexOfChild(discoverView) == -1) {
					contentLayout.addView(discoverView);
					discoverView.onShow();
				}
				discoverView.bringToFront();
				discoverView.onResume();
				discoverView.refresh();
			} else if (tab == HostTitle.HT_MSG.ordinal()) {
				if (msgView == null) {
					msgView = new MsgView(getContext(), null);
					msgView.init();
				}
				msgView.setVisibility(View.VISIBLE);
				if (contentLayout.indexOfChild(msgView) == -1) {
					contentLayout.addView(msgView);
					msgView.onShow();
				}
				msgView.bringToFront();
				msgView.onResume();
				msgView.refresh();
			} else if (tab == HostTitle.HT_MINE.ordinal()) {
				if(UserMgr.requireLogin(getContext(), new UserMgr.LoginListener() {
					
					@Override
					public void onLoginSuccess() {
						// After a successful login the Mine tab is reselected, so this method runs
						// again and builds the page.
						tabHost.setCurrentTab(HostTitle.HT_MINE.ordinal());
					}
					
					@Override
					public void onLoginFailed() {
						
					}
					
					@Override
					public void onLoginCancelled() {
						
					}
				})){
					if (mineView == null) {
						mineView = new MineView(getContext(), null);
						mineView.init();
					}
					mineView.setVisibility(View.VISIBLE);
					if (contentLayout.indexOfChild(mineView) == -1) {
						contentLayout.addView(mineView);
						mineView.onShow();
					}
					mineView.bringToFront();
					mineView.onResume();
					mineView.refresh();
				}else{
					// Returns false before currentTab is updated, so the previous page stays
					// current while login is pending.
					return false;
				}
			}
			
			currentTab = tab;
			// The style is reapplied on every switch except switches back to home after the first
			// load, where it is left to event 6.
			if(tab != 0 || firstLoad){
				firstLoad = false;
				applyTabStyle(fullScreen);
			}
			// Runs after currentTab is updated so that currentView returns the newly shown page.
			hideInactiveViews();
			contentLayout.postInvalidate();
		}
		return true;
	}

	@Override
	public void onShow() {
		// hasShown gates startBackgroundTask so it runs only on the first show.
		if(!hasShown()){
			startBackgroundTask();
		}
		super.onShow();
		refreshMsgBadge();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the current page is resumed and refreshed; hidden pages stay paused.
		BaseView currentView = currentView();
		View view = null;
		int childCount = contentLayout.getChildCount();

		for (int i = 0; i < childCount; i++) {
			view = (View) contentLayout.getChildAt(i);
			if (view != null) {
				if (currentView == view) {
					((BaseView) view).onResume();
					((BaseView) view).refresh();
					break;
				}
			}
		}

	}

	@Override
	public String getViewName() {
		return "MainView";
	}

	@Override
	public void onPause() {
		// Every page is paused, hidden ones included, which again requires all children to be
		// BaseView.
		super.onPause();
		BaseView view = null;
		int childCount = contentLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			view = (BaseView) contentLayout.getChildAt(i);
			view.onPause();
		}
	}

	@Override
	public void refresh() {

	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	private void startBackgroundTask() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
			}
		});
		t.start();
	}


	
	/**
	 * Called from onShow and on events 12289 and 12290; the message tab's badge tracks
	 * MsgMgr.hasAnyMsgs.
	 */
	public void refreshMsgBadge() {
	
			
		boolean hasMsg = MsgMgr.getInstance().hasAnyMsgs();
		tabHost.showBadge(HostTitle.HT_MSG.ordinal(),hasMsg);
	}

	public void openVideoPicker(){
		// The cast requires this view to live in a BaseActivity.
		final BaseActivity  activity = (BaseActivity) getContext();
		List<String> permissions = new ArrayList<String>();
		permissions.add(Manifest.permission.CAMERA);
		activity.checkPermissions(new BaseActivity.PermissionRequestObj(permissions) {
			
			@Override
			public void onResult(boolean allow, List<String> ungranted,
					BaseActivity.PermissionRequestObj request) {
				if(allow){
					try{
						// The picker's result comes back as event 2 carrying request code 1111,
						// which is the code videoPickResultListener checks.
						final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);  
						intent.setType("video/*");
						activity.startActivityForResult(intent, 1111);
						// Clearing every event 2 listener first leaves this one as the only
						// listener for the pick result.
						EventManager.getInstance().unregisterAll(2);
						EventManager.getInstance().addEventListener(2, videoPickResultListener);
					}catch(Exception e){
						e.printStackTrace();
					}
				}else{
					// When the permission is refused, the helper's denied dialog is shown.
					request.showDeniedDialog(activity, "相机权限");
				}
			}
		});
		
	}
	@Override
	public void init() {
		// The layout must be inflated before findViews, and the checked-change listener set before
		// setCurrentTab so the first selection reaches onCheckedChanged.
		setContentView(R.layout.mainview);
		findViews();
		tabHost.setOnCheckedChangeListener(this);
		tabHost.setCurrentTab(currentTab);
		
		EventManager ev = EventManager.getInstance();
		ev.addEventListener(4097,eventListener);
		ev.addEventListener(4098,eventListener);
		ev.addEventListener(4,eventListener);
		ev.addEventListener(6,eventListener);
		ev.addEventListener(327689,eventListener);
		ev.addEventListener(327683,eventListener);
		ev.addEventListener(12289,eventListener);
		ev.addEventListener(12290,eventListener);
		publishButton.setOnClickListener(this);
		// Called directly so the home page is built and shown even if setCurrentTab did not report
		// a change.
		onCheckedChanged(HostTitle.HT_HOME.ordinal(), false);
	}
	@Override
	protected void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		// Removes the codes added in init and clears event 2, so a pending picker listener does
		// not outlive this view.
		EventManager ev = EventManager.getInstance();
		ev.removeEventListener(4097,eventListener);
		ev.removeEventListener(4098,eventListener);
		ev.removeEventListener(4,eventListener);
		ev.removeEventListener(6,eventListener);
		ev.unregisterAll(2);
		ev.removeEventListener(327689,eventListener);
		ev.removeEventListener(327683,eventListener);
		ev.removeEventListener(12289,eventListener);
		ev.removeEventListener(12290,eventListener);
	}
	@Override
	public void onClick(View v) {
		// Clicks that ClickUtil.isFastClick(500) flags as too fast are dropped.
		if(ClickUtil.isFastClick(500)){
			return;
		}
		int id = v.getId();
		switch (id) {
			case R.id.mainview_publish_button:
				// A null topic starts publishing without a preselected topic.
				publish(null);
				break;

		}
	}
	
}
