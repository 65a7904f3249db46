/*
 * Shows a dialog pinned to the bottom of the screen and as wide as the display, with cancel,
 * publish and close controls for one topic. The constructor sizes the window. onCreate sets the
 * layout, looks up the three views and registers the dialog as their click listener. onClick then
 * runs the callback on cancel, or opens feed creation with the stored topic on publish.
 */
package com.melmerel.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmerel.android.R;
import com.melmerel.android.logic.bean.TopicBean;
import com.melmerel.android.view.ViewGT;

import org.lorralix.view.manager.ViewController;

public class UserPublishDialog extends Dialog  implements View.OnClickListener {
	TopicBean  topic;  //正在发布的主题
	private ImageView closeView;

	public UserPublishDialog(Context context) {
		super(context, R.style.Dialog);
		// The context has to be an Activity or this cast throws; onClick later casts the same
		// owner activity to ViewController.
		setOwnerActivity((Activity)context);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		Window window = this.getWindow();
		// With the decor padding at zero, setting the width to metrics.widthPixels makes the
		// dialog span the whole screen width.
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = metrics.widthPixels;
		window.setAttributes(lp);
	}

	private void initViews() {
		// This runs from onCreate after setContentView, because findViewById returns null before
		// the layout is set.
		cancelView = (TextView) findViewById(R.id.tv_cancle);
		publishView = (TextView) findViewById(R.id.tv_publish);
		closeView = (ImageView) findViewById(R.id.iv_close);
	}

	public void setTopic(TopicBean topic) {
		this.topic = topic;
	}

    Runnable callback;
    public void setCallback(Runnable topCallback) {
        this.callback=topCallback;
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Close does nothing of its own and reaches only the dismiss below.
		case R.id.iv_close:

			break;
		case R.id.tv_cancle:
		    if(callback!=null){
                callback.run();
            }
			break;
		case R.id.tv_publish:
			// The topic is passed exactly as set; if setTopic was never called it is null here.
			ViewGT.openFeedCreate((ViewController) getOwnerActivity(), topic);
			break;
		}
		// Every click dismisses the dialog, whichever view was tapped.
		dismiss();

	}

	public TextView cancelView;
	private TextView publishView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share);
		initViews();
		cancelView.setOnClickListener(this);
		publishView.setOnClickListener(this);
		closeView.setOnClickListener(this);
	}

}
