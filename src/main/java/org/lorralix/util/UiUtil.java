/*
 * Collects Activity and View helpers: status bar color and height, screen and relative positions,
 * view snapshots, marker-to-badge spans and a list click listener that filters repeated clicks.
 * Status bar height and badge drawables are read through RT.appContext, so those calls need it
 * set. OnItemClickProxy wraps another listener and forwards a click only when
 * ClickUtil.isFastClick() returns false.
 */
package org.lorralix.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melmerel.android.R;

import org.lorralix.runtime.RT;

/**
 * @Description: 界面工具
 */
public class UiUtil {

	/**
	 * Matches exactly three bracketed markers, such as "[g_m]"; group 1 holds the name that
	 * toSpannable maps to a drawable.
	 */
	private static final Pattern MARK = Pattern.compile("\\[(g_m|cmc|ad)\\]");

	/** 设置状态栏颜色（5.0以上） */
	public static void setStatusBarColor(Activity activity, int colorRes) {
		// Window.setStatusBarColor exists only from API 21; below that the call is skipped and the
		// color stays as it was.
		if (Build.VERSION.SDK_INT >= 21) {
			activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
		}
	}

	/** 状态栏高度 */
	public static int getStatusBarHeight() {
		return PhoneUtil.getStatusBarHeight(RT.appContext);
	}

	/** 状态栏是否透明（4.4起页面延伸到状态栏下） */
	public static boolean isTranslucentStatusBar() {
		return Build.VERSION.SDK_INT >= 19;
	}

	/** 在屏幕上的位置 */
	public static Point getLocationOnScreen(View view) {
		int[] loc = new int[2];
		view.getLocationOnScreen(loc);
		return new Point(loc[0], loc[1]);
	}

	/** view相对于reference的位置 */
	public static Point getRelativePosition(View view, View reference) {
		Point a = getLocationOnScreen(view);
		Point b = getLocationOnScreen(reference);
		// Both points are screen coordinates, so the difference is view's offset from reference's
		// top-left corner and may be negative.
		return new Point(a.x - b.x, a.y - b.y);
	}

	/** 把view画成图片 */
	public static Bitmap getViewBitmap(View view) {
		// Each side is raised to at least 1 because Bitmap.createBitmap throws for a zero size, as
		// with a view that has not been laid out yet.
		int w = Math.max(view.getWidth(), 1);
		int h = Math.max(view.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * 把文字里的标记换成图标：[g_m] 游戏话题，[cmc] 专题，[ad] 广告
	 *
	 * @param baseline 图标按基线对齐，否则按底部对齐
	 */
	public static SpannableString toSpannable(String text, boolean baseline) {
		SpannableString span = new SpannableString(text == null ? "" : text);
		// The matcher runs over the span, whose characters equal the text, so match offsets are
		// span offsets; the marker characters stay in place and the image is drawn over them.
		Matcher m = MARK.matcher(span);
		while (m.find()) {
			int res;
			if ("g_m".equals(m.group(1))) {
				res = R.drawable.topic_game_badge;
			} else if ("cmc".equals(m.group(1))) {
				res = R.drawable.topic_special_badge;
			} else {
				// Any other match must be "ad", since the pattern allows only three names.
				res = R.drawable.feed_ad_badge;
			}
			Drawable d = RT.appContext.getResources().getDrawable(res);
			// ImageSpan draws the drawable within its bounds, so they are set to its intrinsic
			// size.
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			int align = baseline ? DynamicDrawableSpan.ALIGN_BASELINE : DynamicDrawableSpan.ALIGN_BOTTOM;
			span.setSpan(new ImageSpan(d, align), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}

	/** 数字字体 */
	public static void setNumberTypeface(TextView textView) {
		textView.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
	}

	/** 投递到view的消息队列，view挂到窗口后执行 */
	public static void postOnView(View view, Runnable r) {
		view.post(r);
	}

	/**
	 * 列表点击代理，过滤快速重复点击
	 */
	public static class OnItemClickProxy implements AdapterView.OnItemClickListener {

		private final AdapterView.OnItemClickListener target;

		public OnItemClickProxy(AdapterView.OnItemClickListener target) {
			this.target = target;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A null target swallows the click; otherwise the click is passed on only when
			// ClickUtil.isFastClick() reports it is not a fast repeat.
			if (target != null && !ClickUtil.isFastClick()) {
				target.onItemClick(parent, view, position, id);
			}
		}
	}
}
