/*
 * Lets the user pick one of three video auto-play modes, with exactly one option row marked as
 * selected. onShow reads the stored mode from the VideoAutoPlayConfig singleton and marks the
 * matching row. A tap on a row marks that row and writes the chosen mode back through the same
 * singleton. init must run before onShow so the option fields exist.
 */
package com.melmerel.android.view.setting;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmerel.android.R;
import com.melmerel.android.logic.VideoAutoPlayConfig;
import com.melmerel.android.logic.VideoAutoPlayConfig.Config;

import org.lorralix.util.ClickUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;

public class SettingVideoAutoPlayView extends BaseView implements
		OnClickListener {

	private View headerView;
	private ImageView backIcon;
	private TextView titleText;
	private TextView subtitleText;
	private ImageView arrowIcon;
	private LinearLayout topContainer;
	private View anyNetLine;
	private LinearLayout anyNetOption;
	private View wifiLine;
	private LinearLayout wifiOption;
	private View notPlayLine;
	private LinearLayout notPlayOption;
	private LinearLayout containerLayout;

	public SettingVideoAutoPlayView(Context context, ViewParam viewParams) {
		super(context, viewParams);
	}

	private void initViews() {
		headerView = findViewById(R.id.header);
		backIcon = (ImageView) findViewById(R.id.menu);
		titleText = (TextView) findViewById(R.id.titleText);
		subtitleText = (TextView) findViewById(R.id.rightText);
		arrowIcon = (ImageView) findViewById(R.id.rightIcon);
		topContainer = (LinearLayout) findViewById(R.id.rightLayout);
		anyNetLine = findViewById(R.id.anyNetLine);
		anyNetOption = (LinearLayout) findViewById(R.id.anyNetOption);
		wifiLine = findViewById(R.id.wifiLine);
		wifiOption = (LinearLayout) findViewById(R.id.wifiOption);
		notPlayLine = findViewById(R.id.notPlayLine);
		notPlayOption = (LinearLayout) findViewById(R.id.notPlayOption);
		containerLayout = (LinearLayout) findViewById(R.id.containerLayout);
	}
	
	/**
	 * Turns on only the row for the given mode and turns off the other two; any value outside the
	 * three cases leaves the current selection as it is.
	 */
	public void updateSelection(Config config){
		switch (config) {
		case ANYNET:
			anyNetOption.setSelected(true);
			wifiOption.setSelected(false);
			notPlayOption.setSelected(false);
			break;
		case ONLYWIFI:
			anyNetOption.setSelected(false);
			wifiOption.setSelected(true);
			notPlayOption.setSelected(false);
			break;

		case NOTPLAY:
			anyNetOption.setSelected(false);
			wifiOption.setSelected(false);
			notPlayOption.setSelected(true);
			break;
		}
	}

	/**
	 * Re-reads the stored mode on every show, so a change made elsewhere appears when the screen
	 * is shown again.
	 */
	@Override
	public void onShow() {
		super.onShow();
		Config config = VideoAutoPlayConfig.getInstance().getConfig();
		updateSelection(config);
	}

	@Override
	public String getViewName() {
		return "SettingVideoAutoPlayView";
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	@Override
	public void init() {
		setContentView(R.layout.setting_videoautoplay);
		initViews();
		
		anyNetOption.setOnClickListener(this);
		wifiOption.setOnClickListener(this);
		notPlayOption.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (ClickUtil.isFastDoubleClick()) {
			return;
		}

		// Starts as ANYNET, which only survives if a view with another id ever reaches this
		// listener; the three option rows each set their own mode.
		Config cfg = Config.ANYNET;

		switch (v.getId()) {
		case R.id.anyNetOption:
			cfg = Config.ANYNET;
			break;

		case R.id.wifiOption:
			cfg = Config.ONLYWIFI;
			break;

		case R.id.notPlayOption:
			cfg = Config.NOTPLAY;
			break;
		}

		// Updates the rows at once for feedback, then stores the mode so later reads through
		// getConfig see it.
		updateSelection(cfg);
		VideoAutoPlayConfig.getInstance().setConfig(cfg);
	}

}
