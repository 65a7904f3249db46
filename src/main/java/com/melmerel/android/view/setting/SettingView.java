/*
 * Builds the main settings screen: rows that open the account, auto-play, help and about screens,
 * a message-notification toggle, cache clearing, and logout. onShow refreshes the cache size, the
 * auto-play description and the switch state from their managers. init registers a listener for
 * event 5 that refreshes the auto-play description, and onDetachedFromWindow removes the same
 * listener, so the two calls stay paired. Clearing the cache and logging out each ask for
 * confirmation in a GbTipDialog before acting.
 */
package com.melmerel.android.view.setting;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmerel.android.R;
import com.melmerel.android.dialog.BaseDialog.BaseDialogOnclicklistener;
import com.melmerel.android.dialog.GbTipDialog;
import com.melmerel.android.dialog.LoadingDialog;
import com.melmerel.android.logic.MsgMgr;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.VideoAutoPlayConfig;
import com.melmerel.android.logic.VideoAutoPlayConfig.Config;
import com.melmerel.android.view.ViewGT;
import com.melmerel.android.view.login.ResetPasswordView;

import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.runtime.CacheMgr;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.ToastHelper;

/**
 * 
 * 设置界面
 * 
 */
public class SettingView extends BaseView implements OnClickListener {

	private View header;
	private ImageView backIcon;
	private TextView titleText;
	private TextView subtitleText;
	private ImageView arrowIcon;
	private LinearLayout topLayout;
	private LinearLayout accountRow;
	private TextView accountLabel;
	private TextView autoPlayDesc;
	private LinearLayout feedbackRow;
	private TextView labelOne;
	private TextView labelTwo;
	private View msgSwitch;
	private LinearLayout settingRow;
	private LinearLayout helpRow;
	private LinearLayout aboutRow;
	TextView cacheSizeText;
	private LinearLayout clearCacheRow;
	private LinearLayout containerLayout;
	LinearLayout logoutRow;

	public SettingView(Context context, ViewParam viewParams) {
		super(context, viewParams);
	}

	private void initViews() {
		header = findViewById(R.id.header);
		backIcon = (ImageView) findViewById(R.id.menu);
		titleText = (TextView) findViewById(R.id.titleText);
		subtitleText = (TextView) findViewById(R.id.rightText);
		arrowIcon = (ImageView) findViewById(R.id.rightIcon);
		topLayout = (LinearLayout) findViewById(R.id.rightLayout);
		accountRow = (LinearLayout) findViewById(R.id.accountRow);
		accountLabel = (TextView) findViewById(R.id.accountLabel);
		autoPlayDesc = (TextView) findViewById(R.id.autoPlayDesc);
		feedbackRow = (LinearLayout) findViewById(R.id.feedbackRow);
		labelOne = (TextView) findViewById(R.id.labelOne);
		labelTwo = (TextView) findViewById(R.id.labelTwo);
		msgSwitch = findViewById(R.id.msgSwitch);
		settingRow = (LinearLayout) findViewById(R.id.settingRow);
		helpRow = (LinearLayout) findViewById(R.id.helpRow);
		aboutRow = (LinearLayout) findViewById(R.id.contentLayout);
		cacheSizeText = (TextView) findViewById(R.id.cacheSizeText);
		clearCacheRow = (LinearLayout) findViewById(R.id.clearCacheRow);
		containerLayout = (LinearLayout) findViewById(R.id.containerLayout);
		logoutRow = (LinearLayout) findViewById(R.id.logoutLayout);
	}

	@Override
	public void onShow() {
		super.onShow();
		// Shows the last known cache size at once, then asks CacheMgr to recompute it and writes
		// the new value from the callback.
		cacheSizeText.setText(CacheMgr.getInstance().getCacheSize());
		CacheMgr.getInstance().refreshCacheSize(new Runnable() {

			@Override
			public void run() {
				cacheSizeText.setText(CacheMgr.getInstance().getCacheSize());
			}
		});

		updateAutoPlayDesc();
		msgSwitch.setSelected(MsgMgr.getInstance().isNotifyEnabled());
	}

	@Override
	public String getViewName() {
		return "SettingView";
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	public void updateAutoPlayDesc() {
		Config config = VideoAutoPlayConfig.getInstance().getConfig();
		autoPlayDesc.setText(config.getDes());
	}

	/**
	 * Event 5 is the one this view registers for; any other event id is ignored.
	 */
	EventListener eventListener = new EventListener() {

		@Override
		public void onEvent(int event, int arg1, int arg2, Object param) {
			switch (event) {
			case 5:
				updateAutoPlayDesc();
				break;
			}
		}
	};

	@Override
	public void init() {
		setContentView(R.layout.setting);
		initViews();

		// Logout visibility is decided once, when the view is built; after a confirmed logout the
		// row is hidden directly in onConfirm.
		if(UserMgr.getInstance().isLogin()) {
			logoutRow.setVisibility(View.VISIBLE);
			logoutRow.setOnClickListener(this);
		} else {
			logoutRow.setVisibility(View.GONE);
		}
		accountRow.setOnClickListener(this);
		feedbackRow.setOnClickListener(this);
		msgSwitch.setOnClickListener(this);
		helpRow.setOnClickListener(this);
		aboutRow.setOnClickListener(this);
		clearCacheRow.setOnClickListener(this);

		EventManager.getInstance().addEventListener(5, eventListener);
	}

	@Override
	public void onClick(View v) {
		if (ClickUtil.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.accountRow:
			// The account row does nothing for a user who is not logged in.
			if(UserMgr.getInstance().isLogin()) {
				getController().showView(ResetPasswordView.class, null);
			}
			break;
		case R.id.feedbackRow:
			// The row with id feedbackRow opens the video auto-play settings screen.
			ViewGT.openVideoAutoPlaySetting(getController());
			break;
		case R.id.msgSwitch:
			// Flips the switch's selected state and saves the new value, so the view and MsgMgr
			// stay in step.
			msgSwitch.setSelected(!msgSwitch.isSelected());
			MsgMgr.getInstance().setNotifyEnabled(msgSwitch.isSelected());
			break;
		case R.id.helpRow:
			ViewGT.openHelpAndFeedback(getController());
			break;
		// The about row was looked up by the id contentLayout, so this case opens the About
		// screen.
		case R.id.contentLayout:
			ViewGT.openAbout(getController());
			break;
		case R.id.clearCacheRow:
			final GbTipDialog msg = new GbTipDialog(getContext());
			msg.setTitle("是否开始清理缓存？？");
			msg.setDialogListener(new BaseDialogOnclicklistener() {

				@Override
				public void onCancel(Dialog dialog) {

				}

				@Override
				public void onConfirm(Dialog dialog) {
					// The loading dialog stays open until clearCache's callback dismisses it and
					// shows the recomputed size.
					final LoadingDialog loading = new LoadingDialog(
							getContext(), "正在清理缓存文件...");
					loading.show();
					CacheMgr.getInstance().clearCache(new Runnable() {

						@Override
						public void run() {
							loading.dismiss();
							cacheSizeText.setText(CacheMgr.getInstance().getCacheSize());
							ToastHelper.show("缓存清理完毕");
						}
					});
				}
			});
			msg.show();
			break;

		case R.id.logoutLayout:
			final GbTipDialog logout = new GbTipDialog(getContext());
			logout.setTitle("是否要退出当前帐号？");
			logout.setDialogListener(new BaseDialogOnclicklistener() {

				@Override
				public void onCancel(Dialog dialog) {

				}

				@Override
				public void onConfirm(Dialog dialog) {
					// After logout the row is hidden and the logout event is logged, but the other
					// rows keep the listeners set in init.
					UserMgr.getInstance().logout();
					ToastHelper.show("帐号已退出登录");
					logoutRow.setVisibility(View.GONE);
					DLOG.onEvent(UMConstant.AppLogout);
				}
			});
			logout.show();
			break;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removes the listener registered in init with the same event id and instance, so the
		// manager stops calling into a detached view.
		EventManager.getInstance().removeEventListener(5, eventListener);
	}

}
