/*
 * Drives a scrolling activity screen that shows balance and reward figures, a daily reset
 * countdown ring, the user's level and experience progress, an expandable task list and a
 * horizontal row of recommended goods. refresh() fires four server requests, and each JSONResponse
 * callback writes its own part of the screen. activeBean is shared by the callbacks, the countdown
 * handler and the ranking click. timerHandler restarts its one-second tick loop whenever message 0
 * arrives: from refreshActiveData, from onShow, or when the countdown runs out. The timers stop in
 * onHide, and the event listeners added in init are removed on detach.
 */
package com.melmerel.android.view.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.FrescoConfigConstants.FrescoPreHandleListener;
import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.facebook.imagepipeline.image.ImageInfo;
import com.melmerel.android.R;
import com.melmerel.android.adapter.RecommendCommodityGridAdapter;
import com.melmerel.android.adapter.TaskAdapter;
import com.melmerel.android.dialog.LoadingDialog;
import com.melmerel.android.drawable.MtnTimeProgressDrawable;
import com.melmerel.android.logic.AppActiveTimeStat;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.api.API_Active;
import com.melmerel.android.logic.api.API_Commodity;
import com.melmerel.android.logic.bean.ActiveBean;
import com.melmerel.android.logic.bean.MtnTaskBean;
import com.melmerel.android.logic.bean.RecommendCommodityBean;
import com.melmerel.android.view.ViewGT;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.lorralix.adapter.GridSpacingItemDecoration;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.PreferenceHelper;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.TimeUtil;
import org.lorralix.view.manager.BaseActivity;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.CustomListView;

public class MtnView extends BaseView implements View.OnClickListener {
	public MtnView(Context context , ViewParam params) {
		super(context, params);
	}

	private TextView balanceText;
	private TextView titleText;
	private TextView totalText;
	private TextView rewardText;
	private TextView targetText;
	private TextView rewardAction; //排行榜
	private TextView rewardActionAlt; //排行榜
	private TextView countdownText;
	private RelativeLayout headerLayout;
	private RelativeLayout footerLayout;
	private TextView infoButton;
	private TextView ruleButton;
	private TextView loginButton;
	TextView expValueText;
	TextView levelValueText;
	TextView taskLevelText;
	private TextView progressText;
	TextView currentLevelText;
	TextView nextLevelText;
	private TextView ruleText;
	private TextView noticeText;
	private TextView signText;
	private TextView maxText;
	private TextView bonusText;
	private LinearLayout actionBar;
	
	private View progressBar;
	private RelativeLayout progressLayout;
	private RelativeLayout taskLayout;
	private RelativeLayout recommendLayout;
	private CustomListView taskListView;
	private ScrollView scrollView;
	private RelativeLayout progressContainer;
	private FrescoImageView bannerImage;
	LinearLayout taskPanel;
	FrescoImageView effectImage;
	
	TaskAdapter taskAdapter;
	private RecyclerView recommendList;
	RecommendCommodityGridAdapter recommendAdapter;
	MtnTimeProgressDrawable timeDrawable;
	ActiveBean activeBean;
	LoadingDialog loadingDialog;
	
	/**
	 * Opens the goods page for the tapped recommendation; a bad position or cast is swallowed, so
	 * the tap does nothing.
	 */
	BaseQuickAdapter.OnItemClickListener recommendItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
			try {
				RecommendCommodityBean bean = (RecommendCommodityBean) adapter.getItem(position);
				ViewGT.openMallGoods(getController(), bean.commodityId);
			} catch(Exception e) {
				
			}
		}
    };
	
	/**
	 * Sizes the bar by layout weight: the ratio is clamped to 0..1 and scaled to 0..100, so 150 of
	 * 200 gives weight 75 and the label "150/200". A max of 0 gives weight 0 instead of dividing
	 * by zero.
	 */
	private void setProgress(int value , int max) {
		float per = max == 0 ? 0 : value*1.0f/max;
	    if(per > 1)
	    	per = 1;
	    if(per < 0)
	    	per = 0;
	    
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
		layoutParams.weight = (int) (per * 100);
	    progressBar.setLayoutParams(layoutParams);
	    progressText.setText(value + "/" + max);
	}
	
	/**
	 * Codes 4097 and 4098 reload the screen at once; 393217 reloads it after a 500 ms delay
	 * through the view's postDelayed.
	 */
	EventListener eventListener = new EventListener() {
		@Override
		public void onEvent(int event, int arg1, int arg2, Object data) {
			switch (event) {
				case 4097: {
					refresh();
					break;
				}
				case 4098: {
					refresh();
					break;
				}
				case 393217: {
					postDelayed(new Runnable() {
						@Override
						public void run() {
							refresh();
						}
					}, 500);
					break;
				}
			}
		}
	};
	
	/**
	 * A fresh bean is made on every reply, so a failed request shows default values rather than
	 * stale ones. The dialog is dismissed only on success; otherwise it closes on its 5 s
	 * auto-hide.
	 */
	JSONResponse activeResponse = new JSONResponse() {
		@Override
		public void onResponse(JSONObject jobject, int code, String message, boolean updating) {
			activeBean = new ActiveBean();
			if(code == 0) {
				activeBean.parse(jobject);
				dismissLoading();
			}
			refreshActiveData();
		}
	};
	
	/**
	 * On failure every value stays 0, so the labels read 0 and the bar shows "0/0" at weight 0. On
	 * success the level is stored on the logged-in user and saved; taskResponse reads that stored
	 * level when it builds its rows.
	 */
	JSONResponse userResponse = new JSONResponse() {
		@Override
		public void onResponse(JSONObject jobject, int code, String message, boolean updating) {
			int exp = 0;
			int level = 0;
			int currentLevelExp = 0;
			if(code == 0) {
				exp = jobject.optInt("exp");
				level = jobject.optInt("level");
				currentLevelExp = jobject.optInt("currentlevelexp");
				if(UserMgr.getInstance().isLogin()) {
					UserMgr.getInstance().getLoginUser().level = level;
					UserMgr.getInstance().saveLoginUser();
				}
				dismissLoading();
			}
			expValueText.setText(String.valueOf(exp));
			levelValueText.setText(String.valueOf(level));
			currentLevelText.setText("Lv." + level);
			nextLevelText.setText("Lv." + (level+1));
			setProgress(exp, currentLevelExp);
		}
	};
	
	/**
	 * Rebuilds the task rows for the stored user level and reveals the panel. Any exception during
	 * parsing or building is swallowed, which leaves the old rows and the old panel visibility in
	 * place.
	 */
	JSONResponse taskResponse = new JSONResponse() {
		@Override
		public void onResponse(JSONObject jobject, int code, String message, boolean updating) {
			if(code == 0) {
				try {
					ArrayList<MtnTaskBean> tabList = MtnTaskBean.parseTasks(jobject.optJSONObject("tasks"));
					taskAdapter.clearItems();
					taskAdapter.addItems(MtnTaskBean.buildListItems(tabList, UserMgr.getInstance().getLoginUser().level));
					taskAdapter.notifyDataSetInvalidated();
					taskLevelText.setText("Lv." + UserMgr.getInstance().getLoginUser().level + "等级权益");
					taskPanel.setVisibility(View.VISIBLE);
				}catch(Exception e) {
					
				}
			}
		}
	};
	
	JSONResponse recommendResponse = new JSONResponse() {
		@Override
		public void onResponse(JSONObject jobject, int code, String message, boolean updating) {
			if(code == 0) {
				// Items are replaced only when the list is non-empty, so an empty or missing list
				// keeps the goods already shown.
				ArrayList<RecommendCommodityBean> beans = RecommendCommodityBean.parseList(jobject.optJSONArray("list"));
				if(beans != null && beans.size() > 0) {
					recommendAdapter.setNewData(beans);
				}
			}
		}
	};
	
	/**
	 * Holds the countdown state: the next reset time, today's reset time, the end of the claim
	 * window and whether the claim effect has already shown. Message 0 reloads this state and
	 * message 1 is the per-second tick.
	 */
	Handler timerHandler = new Handler() {
		long startTime = 0;
		long endTime = 0;
		long expireTime = 0;
		boolean rewarded = false;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: {
				if(activeBean == null) {
					activeBean = new ActiveBean();
				}
				this.startTime = activeBean.getNextResetTime();
				this.endTime = activeBean.getResetTimeOfToday();
				
				/**
				 * 领取时间控制在活动结束后30分钟内
				 */
				this.expireTime = this.endTime + 30*60*1000l;
				/**
				 * 领取记录命名规则：GCA + 用户ID + _ + 活动结束那天的日期
				 */
				this.rewarded = PreferenceHelper.getInstance().getBoolean("GCA" + UserMgr.getInstance().getUserId() + "_" + TimeUtil.dateFormat.format(new Date(this.endTime)), false);
							
				// Removing pending 0 and 1 messages before sending a single 1 keeps only one tick
				// loop alive, however often message 0 is posted.
				this.removeMessages(msg.what);
				this.removeMessages(1);
				this.sendEmptyMessage(1);
				break;
			}
			// The tick reschedules itself only while updateCountdown returns true. A false return
			// means message 0 was already posted to reload the times, so this loop ends there.
			case 1: {
				if (updateCountdown(startTime)) {
					/**
					 * 1秒最多检查一次
					 */
					sendEmptyMessageDelayed(1, 1000);
					
					/**
					 * 活动结束后有30分钟领取时间
					 */
					long stamp = System.currentTimeMillis();
					// The window check uses the raw device clock, with no timeOffset. The flag is
					// set in memory and in preferences before the effect plays, so later ticks and
					// later reloads on the same day skip it.
					if(this.endTime <= stamp && stamp <= this.expireTime && !this.rewarded)  {
						this.rewarded = true;
						/**
						 * 领取记录命名规则：GCA + 用户ID + _ + 活动结束那天的日期
						 */
						PreferenceHelper.getInstance().putBoolean("GCA" + UserMgr.getInstance().getUserId() + "_" + TimeUtil.dateFormat.format(new Date(this.endTime)), true);
						PreferenceHelper.getInstance().commit();
						showEffectImage();
					}
				}
				break;
			}
			}
		}
	};
	
	/**
	 * The remaining time is stmp minus the server-corrected now (device time minus timeOffset),
	 * taken as a fraction of a day and capped at 1. For example, 6 hours left gives 0.25 and
	 * drawable level 2500 of 10000. A negative remainder posts message 0 instead of drawing.
	 */
	private boolean updateCountdown(long stmp) {
		long timeDiff = stmp - (System.currentTimeMillis() - activeBean.timeOffset);
		float v = timeDiff/(24*3600*1000f);
		if(v > 1)
			v = 1;
		if(v < 0) {
			timerHandler.sendEmptyMessage(0);
			return false;
		}
		else {
			timeDrawable.onLevelChange((int)(v * 10000));
			countdownText.setText(TimeUtil.formatDuration(timeDiff));
		}
		return true;
	}
	
	/**
	 * Only rows holding a MtnTaskBean toggle open or shut; other rows are left unchanged, and
	 * errors are only printed.
	 */
	AdapterView.OnItemClickListener taskItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
			try {
				ListStateItem linearItem = (ListStateItem)adapterView.getAdapter().getItem(i);
				if(linearItem.data instanceof MtnTaskBean) {
					linearItem.expanded = !linearItem.expanded;
					taskAdapter.notifyDataSetChanged();
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Needs the layout set by init first; until this runs, every view field is null.
	 */
	private void bindViews() {
		countdownText = (TextView)findViewById(R.id.countdownText);
		progressContainer = (RelativeLayout)findViewById(R.id.progressContainer);
		
		balanceText = (TextView)findViewById(R.id.balanceText);
		titleText = (TextView)findViewById(R.id.titleText);
		totalText = (TextView)findViewById(R.id.totalText);
		rewardText = (TextView)findViewById(R.id.rewardText);
		targetText = (TextView)findViewById(R.id.targetText);
		rewardAction = (TextView)findViewById(R.id.rewardAction);
		rewardActionAlt = (TextView)findViewById(R.id.rewardActionAlt);
		headerLayout = (RelativeLayout)findViewById(R.id.headerLayout);
		footerLayout = (RelativeLayout)findViewById(R.id.footerLayout);
		infoButton = (TextView)findViewById(R.id.infoButton);
		ruleButton = (TextView)findViewById(R.id.ruleButton);
		loginButton = (TextView)findViewById(R.id.loginButton);
		actionBar = (LinearLayout)findViewById(R.id.actionBar);
		signText = (TextView)findViewById(R.id.signText);
		expValueText = (TextView)findViewById(R.id.expValueText);
		levelValueText = (TextView)findViewById(R.id.levelValueText);
		progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
		progressBar = findViewById(R.id.progressBar);
		currentLevelText = (TextView)findViewById(R.id.currentLevelText);
		nextLevelText = (TextView)findViewById(R.id.nextLevelText);
		progressText = (TextView)findViewById(R.id.progressText);
		taskLayout = (RelativeLayout)findViewById(R.id.taskLayout);
		taskLevelText = (TextView)findViewById(R.id.taskLevelText);
		ruleText = (TextView)findViewById(R.id.ruleText);
		noticeText = (TextView)findViewById(R.id.noticeText);
		maxText = (TextView)findViewById(R.id.maxText);
		bonusText = (TextView)findViewById(R.id.bonusText);
		recommendLayout = (RelativeLayout)findViewById(R.id.recommendLayout);
		taskListView = (CustomListView)findViewById(R.id.taskListView);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		bannerImage = (FrescoImageView)findViewById(R.id.bannerImage);
		taskPanel = (LinearLayout)findViewById(R.id.taskPanel);
		recommendList = (RecyclerView)findViewById(R.id.recommendList);
		effectImage = (FrescoImageView)findViewById(R.id.effectImage);
	}
	
	/**
	 * Scrolls to the top so the effect is in view. Autoplay is off, so the animation starts only
	 * when FivHandler gets the final image.
	 */
	public void showEffectImage() {
		scrollView.scrollTo(0, 0);
    	FrescoParam param = new FrescoParam("res:///2131099649" , FrescoParam.QiniuParam.Z_MAX_L);
    	param.setAutoPlayAnimations(false);
    	FrescoImageHelper.getImage(param, effectImage , new FivHandler(effectImage , 2640));
    	effectImage.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The handle override is left empty, so nothing is done with the size data from the pre-handle
	 * step.
	 */
	private class FivHandler extends FrescoPreHandleListener {
		long delay = 0;
		public FivHandler(SimpleDraweeView sdv , long delay) {
			super(sdv);
			this.delay = delay;
		}

		@Override
		public void handle(ImageInfo imageInfo, boolean finaled, int width, int height, float ratio) {
			
		}

		@Override
		public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
			super.onFinalImageSet(id, imageInfo, animatable);
			
			// Reflection forces the loop count to 1 so the animation plays once. If the field
			// lookup or set fails, the error is printed and the animation still starts with its
			// default loop count.
			if (animatable != null) {
				try {
					/**
					 * 播放动趣的图只播放一次
					 */
					Field field = AnimatedDrawable2.class.getDeclaredField("mTotalLoops");
					field.setAccessible(true);
					field.set(animatable, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				animatable.start();
			}
		}
	};
	
	/**
	 * Sets the layout before bindViews so that findViewById can resolve the fields, then wires up
	 * the adapters, the drawable and the event listeners.
	 */
	@Override
	public void init() {
		this.setContentView(R.layout.v_mtn);
		bindViews();
		
		ruleButton.setOnClickListener(this);
		infoButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		rewardAction.setOnClickListener(this);
		rewardActionAlt.setOnClickListener(this);
		
		timeDrawable = new MtnTimeProgressDrawable();
		progressContainer.setBackgroundDrawable(timeDrawable);
		taskAdapter = new TaskAdapter(getContext());
		taskListView.setAdapter(taskAdapter);
		taskListView.setOnItemClickListener(taskItemClickListener);
		
		// Starts the ring full (level 10000) until the first tick draws the real remaining
		// fraction.
		timeDrawable.onLevelChange(10000);
		timeDrawable.setStrokeWidth(PhoneUtil.dip2px(6, getContext()));
		
		// These three registrations must match the removals in onDetachedFromWindow, or the
		// listener keeps a reference to this view after it is gone.
		EventManager.getInstance().addEventListener(4097, eventListener);
		EventManager.getInstance().addEventListener(4098, eventListener);
		EventManager.getInstance().addEventListener(393217, eventListener);
		
		// A one-span GridLayoutManager set to horizontal lays the goods out in a single scrolling
		// row.
		GridLayoutManager manager = new GridLayoutManager(getContext() , 1);
	    manager.setOrientation(GridLayoutManager.HORIZONTAL);
		recommendList.setLayoutManager(manager);
		int spaceing = PhoneUtil.dip2px(10.0f , getContext());
		GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(1 , 0 , spaceing , 0 , 0 , 0 , 0 , 0); 
		recommendList.addItemDecoration(itemDecoration);
		int viewWidth = ((BaseActivity)getContext()).screenWidth;
		// Three cells fill the screen width less two gaps. For example, 1080 px with 30 px spacing
		// gives (1080-60)/3 = 340 px per cell.
		int cellWidth = (viewWidth - spaceing * 2)/3;
		int cellHeight = PhoneUtil.dip2px(106.0f , getContext());
		
		recommendAdapter = new RecommendCommodityGridAdapter(R.layout.view_mtn_commodity_item , cellWidth , cellHeight);
		recommendAdapter.setOnItemClickListener(recommendItemClickListener);
		recommendList.setAdapter(recommendAdapter);
		// Asks the base view to call onAutoRefresh every 600000 ms, which is ten minutes.
		autoRefresh = true;
		autoRefreshInterval = 600000L;
	}
	
	@Override
	public void refresh() {
		// With data already loaded, the screen is redrawn at once from the current bean. On first
		// load, a loading dialog is shown instead and hides itself after 5 s.
		if(this.isDataLoaded()) {
			if (this.activeBean == null)
				this.activeBean = new ActiveBean();
			this.refreshActiveData();
		} else {
			showLoading(RT.getString(R.string.all_loading_hint), true);
		}
		API_Active.fetchWorld(this.activeResponse);
		// The flag passed here equals isDataLoaded(): false on first load and true afterwards.
		API_Commodity.fetchRecommendList(this.recommendResponse , !this.isDataLoaded() ? false : true);
		API_Active.fetchTaskList(this.taskResponse);
		
		// Logged-out users get zeroed level labels, a 0/200 bar and no task panel. The task
		// request above is still sent; its handler then hits the missing login user, and the
		// exception is swallowed.
		if(UserMgr.getInstance().isLogin()) {
			API_Active.fetchMine(this.userResponse);
			//活跃时间满30分钟时更新在线任务（每天一次；它发的 393217 会再刷新本页）
			if (AppActiveTimeStat.getInstance().getActiveTime() >= 30 * 60 * 1000L) {
				AppActiveTimeStat.getInstance().reportOnline();
			}
		} else {
			expValueText.setText("0");
			levelValueText.setText("0");
			currentLevelText.setText("Lv." + 0);
			nextLevelText.setText("Lv." + (0+1));
			setProgress(0, 200);
			taskPanel.setVisibility(View.GONE);
		}
		super.refresh();
	}
	
	/**
	 * Needs a non-null activeBean. Ends by posting message 0 so the countdown picks up the bean's
	 * new reset times.
	 */
	final void refreshActiveData() {
		balanceText.setText(StringUtil.formatBalance(activeBean.balance));
		totalText.setText(StringUtil.formatNumber(activeBean.mtnGetTotal));
		rewardText.setText(StringUtil.formatDecimal(activeBean.ap , 1));
		targetText.setText("/" + StringUtil.formatDecimal(activeBean.targetAmount , 1));
		
		rewardAction.setText(StringUtil.formatNumber(activeBean.mtnRank));
		maxText.setText(StringUtil.formatDecimal(activeBean.baseAp , 1));
		
		// The bonus is the rate above 1, floored at 0. For example, apRate 1.25 and baseAp 80 give
		// f = 0.25, so bonusText shows 20 formatted, followed by "(25%)".
		float f = activeBean.apRate - 1;
		if(f < 0)
			f = 0;
		
		String t1 = StringUtil.formatNumber(activeBean.baseAp * f);
		String t2 = "" + (int)(f * 100);
		bonusText.setText(t1 + "(" + t2 + "%)");
		
		timerHandler.sendEmptyMessage(0);		
	}
	
	@Override
	public void onShow() {
		super.onShow();
		// Restarts the countdown when the screen appears; onHide clears both message kinds so
		// nothing ticks while it is hidden.
		timerHandler.sendEmptyMessage(0);
	}
	
	@Override
	public void onHide() {
		super.onHide();
		timerHandler.removeMessages(0);
		timerHandler.removeMessages(1);
	}
	
	@Override
	public String getViewName() {
		return MtnView.class.getSimpleName();
	}
	
	@Override
	public Object getTag() {
		return getViewName();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventManager.getInstance().removeEventListener(4097, eventListener);
		EventManager.getInstance().removeEventListener(4098, eventListener);
		EventManager.getInstance().removeEventListener(393217, eventListener);
	}
	
	@Override
	public void onAutoRefresh() {
		super.onAutoRefresh();
		this.refresh();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.infoButton:
				ViewGT.openMtnMall(getController());
				break;
			case R.id.ruleButton:
				ViewGT.openMtnWallet(getController());
				break;
			case R.id.loginButton:
				ViewGT.openMtnManual(getController());
				break;
			case R.id.rewardAction:
			case R.id.rewardActionAlt:
				// Both reward labels open the ranking page, passing the current bean, which is
				// null until refresh or the timer has made one.
				ViewGT.openMtnRanking(getController(), activeBean);
				break;
		}
	}
	
	/**
	 * Reuses one non-cancelable dialog and only changes its text on later calls. With autoHide
	 * set, the dialog closes after 5000 ms even if no reply arrives.
	 */
	private void showLoading(String msg , boolean autoHide) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getContext(), msg);
			loadingDialog.setCancelable(false);
			loadingDialog.setCanceledOnTouchOutside(false);
		} else {
			loadingDialog.setMessage(msg);
		}
		if(autoHide)
			loadingDialog.dismissAfter(5000);
		loadingDialog.show();
	}
	
	/**
	 * Safe to call before any dialog exists; it does nothing then.
	 */
	final void dismissLoading() {
		if (loadingDialog != null)
			loadingDialog.dismiss();
	}
}
