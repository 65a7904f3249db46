/*
 * Builds the About screen, which shows the app version and hides a developer panel behind a tap
 * code. Taps on the title and on the right header text go into a sliding window that is matched
 * against secretCode. A full match snapshots contentLayout and plays SuckEffectView's true effect,
 * which draws the content into a slot at the bottom. When that effect finishes, developerLayout is
 * shown in place of the content. Tapping the developer logo or pressing back plays the effect with
 * false, and its restore callback swaps the two layouts back. init must run first, because it
 * fills every view field used by the other methods.
 */
package com.melmerel.android.view.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmerel.android.R;
import com.melmerel.android.view.ViewGT;
import com.melmerel.android.view.dev.DeveloperLayout;

import java.util.ArrayList;

import org.lorralix.runtime.RT.AppInfo;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.SuckEffectView;
import org.lorralix.widget.SuckEffectView.MP_Gravity;
import org.lorralix.widget.SuckEffectView.SuckListener;

/**
 * 关于界面
 * 
 */
public class AboutView extends BaseView implements OnClickListener {

	private View header;
	private ImageView logoView;
	private TextView titleText;
	private TextView secretText;
	private ImageView secretIcon;
	private LinearLayout secretContainer;
	private TextView developerEntry;
	private LinearLayout optionLayout;
	private ImageView arrowIcon;
	private TextView nameText;
	private TextView versionText;
	private View shadowView;
	DeveloperLayout developerLayout;
	SuckEffectView suckEffectView;
	RelativeLayout contentLayout;

	/**
	 * Shared by the developer logo and onBackPressed; it ignores its View argument, so null is
	 * accepted, and it does nothing while an effect is still animating.
	 */
	View.OnClickListener secretListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			//播放相关特效动画
			if (!suckEffectView.isAnimating()) {
				suckEffectView.playEffect(false);
			}

		}
	};

	public AboutView(Context context, ViewParam viewParams) {
		super(context, viewParams);
	}

	/**
	 * Code taps: 0 is a tap on titleText and 1 is a tap on rightText, so the sequence is title,
	 * right, right, title, right, right, right.
	 */
	Integer[] secretCode = new Integer[] { 0, 1, 1, 0, 1, 1, 1 };
	/**
	 * Holds only the most recent taps, oldest first, and never more than secretCode.length of them
	 * once a tap is added.
	 */
	ArrayList<Integer> inputHistory = new ArrayList<Integer>();
	View.OnClickListener tapListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Drops the oldest taps before the new one is appended, so the history acts as a 7-tap
			// sliding window and an earlier mistake does not block a later correct run.
			while (inputHistory.size() >= secretCode.length) {
				inputHistory.remove(0);
			}

			// Only titleText and secretText use this listener, so every tap adds exactly one
			// entry.
			switch (v.getId()) {
			case R.id.titleText:
				inputHistory.add(0);
				break;
			case R.id.rightText:
				inputHistory.add(1);
				break;
			}
			// With fewer than 7 taps recorded there is nothing full to compare yet.
			if (inputHistory.size() != secretCode.length) {
				return;
			}
			boolean correct = true;

			for (int index = 0; index < secretCode.length; index++) {
				if (inputHistory.get(index) != secretCode[index]) {
					correct = false;
					break;
				}
			}
			if (correct) {
				// Clears the history so the whole sequence has to be entered again to trigger the
				// effect a second time.
				inputHistory.clear();
				runSuckEffect();
			}
		}
	};
	
	private void initViews() {
		header = findViewById(R.id.header);
		logoView = (ImageView) findViewById(R.id.menu);
		titleText = (TextView) findViewById(R.id.titleText);
		secretText = (TextView) findViewById(R.id.rightText);
		secretIcon = (ImageView) findViewById(R.id.rightIcon);
		secretContainer = (LinearLayout) findViewById(R.id.rightLayout);
		developerEntry = (TextView) findViewById(R.id.developerEntry);
		optionLayout = (LinearLayout) findViewById(R.id.optionLayout);
		arrowIcon = (ImageView) findViewById(R.id.arrowIcon);
		nameText = (TextView) findViewById(R.id.nameText);
		versionText = (TextView) findViewById(R.id.versionText);
		shadowView = findViewById(R.id.shadowView);
		developerLayout = (DeveloperLayout) findViewById(R.id.developerLayout);
		suckEffectView = (SuckEffectView) findViewById(R.id.suckEffectView);
		contentLayout = (RelativeLayout) findViewById(R.id.contentLayout);
	}

	void runSuckEffect() {
		//播放相关特效动画
		if (suckEffectView.isAnimating())
			return;

		// If the content is already sucked away (INVISIBLE), a second match must not snapshot a
		// hidden layout.
		if (contentLayout.getVisibility() != View.VISIBLE)
			return;

		// The animation draws this snapshot of the content rather than the live views.
		Bitmap bitmap = UiUtil.getViewBitmap(contentLayout);

		int width = suckEffectView.getMeasuredWidth();
		int height = suckEffectView.getMeasuredHeight();

		// The sink is a slot on the bottom edge, 10% of the width wide and starting at 45%; with a
		// 1000x1600 view, startPos is (450,1600) and endPos is (550,1600).
		Point startPos = new Point((int) (0.45f * width), height);
		Point endPos = new Point(startPos.x + (int) (width * 0.1f), startPos.y);

		int[] loc = new int[2];
		contentLayout.getLocationOnScreen(loc);

		int[] parentLoc = new int[2];
		suckEffectView.getLocationOnScreen(parentLoc);

		// Maps the content's screen position into suckEffectView's own coordinates; content at
		// screen y 300 and the effect view at y 100 give top 200, and the bitmap size gives the
		// right and bottom edges.
		Rect drawTarget = new Rect();
		drawTarget.left = loc[0] - parentLoc[0];
		drawTarget.top = loc[1] - parentLoc[1];
		drawTarget.right = drawTarget.left + bitmap.getWidth();
		drawTarget.bottom = drawTarget.top + bitmap.getHeight();

		suckEffectView.setupEffect(bitmap, drawTarget, MP_Gravity.Bottom, startPos,
				endPos);

		// The listener is replaced on every run; onRestoreFinish fires after a playEffect(false)
		// started from secretListener.
		suckEffectView.setSuckListener(new SuckListener() {

			@Override
			public void onRestoreFinish() {
				contentLayout.setVisibility(View.VISIBLE);
				developerLayout.setVisibility(View.GONE);
				// Drops the snapshot and redraws, so the effect view stops drawing the old content
				// over the restored layout.
				suckEffectView.bitmap = null;
				suckEffectView.invalidate();

			}

			@Override
			public void onSuckFinish() {
				// Swaps the layouts once the content has fully disappeared; INVISIBLE keeps its
				// space so the later restore lands in the same place.
				developerLayout.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.INVISIBLE);
			}
		});

		suckEffectView.playEffect(true);
	}


	@Override
	public void onShow() {
		super.onShow();
		versionText.setText("V" + AppInfo.versionName);
	}

	@Override
	public String getViewName() {
		return "AboutView";
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	/**
	 * While the developer panel is open, back restores the content with the reverse effect and
	 * returns false instead of letting the base view handle it.
	 */
	@Override
	public boolean onBackPressed() {
		//屏蔽返回键操作
		if (developerLayout.getVisibility() == View.VISIBLE) {
			secretListener.onClick(null);
			return false;
		}
		return super.onBackPressed();
	}

	@Override
	public void init() {
		setContentView(R.layout.about);
		initViews();

		developerEntry.setOnClickListener(this);
		developerLayout.setLogoClickListener(secretListener);
		titleText.setOnClickListener(tapListener);
		// Blank text keeps the right header slot visible and tappable as the second key of the
		// code without showing a label.
		secretText.setText("    ");
		secretText.setVisibility(View.VISIBLE);
		secretText.setOnClickListener(tapListener);
	}

	@Override
	public void onClick(View v) {
		// Ignores a tap that comes too quickly after the last one, so a double tap cannot open the
		// developer view twice.
		if (ClickUtil.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.developerEntry:
			ViewGT.showDeveloperView(getController());
			break;
		}
	}

}
