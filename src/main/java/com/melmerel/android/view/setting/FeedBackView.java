/*
 * Feedback form with a type choice, a text box and up to MAX_IMAGES pictures. Each picked image
 * goes into ImageAdapter as an UpdateImgObj and starts uploading at once. Its listener updates the
 * progress and the URL, or removes the image if the upload fails. submit refuses while any image
 * still has no URL. Otherwise it sends a FeedbackBean with the type, the text and the picture
 * URLs, and the submitting flag blocks a second send until the response arrives.
 */
package com.melmerel.android.view.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melmerel.android.R;
import com.melmerel.android.cell.UpdateImageCell;
import com.melmerel.android.dialog.ChooseImageDialog;
import com.melmerel.android.logic.QiniuMgr;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.api.API_System;
import com.melmerel.android.logic.bean.FeedbackBean;
import com.melmerel.android.view.ViewGT;
import com.qiniu.android.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.lorralix.adapter.RDBaseAdapter;
import org.lorralix.http.JSONResponse;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.ToastHelper;
import org.lorralix.widget.cobe.ChooseImageFeature.ChooseImageCallback;

/**
 * 意见反馈：选类型、填内容、最多配 4 张图（选好即上传七牛），提交后关闭。
 * 标题栏右侧进入历史反馈。
 */
public class FeedBackView extends BaseView implements View.OnClickListener {

	/**
	 * The cap is checked both before the picker opens and again when its results arrive.
	 */
	static final int MAX_IMAGES = 4;

	/** 一张待上传或已上传的配图 */
	public static class UpdateImgObj {
		/**
		 * Local file path that gets uploaded.
		 */
		public String path;
		/** 上传后的地址，上传完成前为空 */
		public String url;
		/** 上传进度 0 到 1，小于 0 时不显示进度 */
		public double progress = 0;

		public UpdateImgObj(String path) {
			this.path = path;
		}
	}

	private RadioGroup typeGroup;
	private EditText contentInput;
	private TextView addImageButton;
	ImageAdapter imageAdapter;
	/**
	 * Set once validation passes and cleared on the response, so taps in between do not send
	 * twice.
	 */
	boolean submitting = false;

	public FeedBackView(Context context, ViewParam param) {
		super(context, param);
	}

	@Override
	public String getViewName() {
		return "FeedBackView";
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	@Override
	public void init() {
		setContentView(R.layout.feedback_view);
		typeGroup = (RadioGroup) findViewById(R.id.type_group);
		contentInput = (EditText) findViewById(R.id.content_input);
		addImageButton = (TextView) findViewById(R.id.add_image_button);
		TextView historyText = (TextView) findViewById(R.id.titlebar_right_tv);

		((TextView) findViewById(R.id.titlebar_title_tv)).setText(viewParam != null ? viewParam.title : null);
		historyText.setText("历史反馈");
		historyText.setVisibility(View.VISIBLE);

		imageAdapter = new ImageAdapter(getContext());
		((GridView) findViewById(R.id.image_grid)).setAdapter(imageAdapter);

		findViewById(R.id.titlebar_back_iv).setOnClickListener(this);
		historyText.setOnClickListener(this);
		addImageButton.setOnClickListener(this);
		findViewById(R.id.submit_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (ClickUtil.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
			case R.id.titlebar_back_iv:
				close();
				break;
			case R.id.titlebar_right_tv:
				if (UserMgr.requireLogin(getContext(), null)) {
					ViewGT.openFeedbackHistory(getController());
				}
				break;
			case R.id.add_image_button:
				// Remaining slots: with 3 images already shown, left is 1, and that count is
				// passed to the picker.
				int left = MAX_IMAGES - imageAdapter.getCount();
				if (left <= 0) {
					ToastHelper.show("最多添加" + MAX_IMAGES + "张图片");
				} else {
					new ChooseImageDialog(getContext(), null, left, 1, false, 1.0f, imagesChosen).show();
				}
				break;
			case R.id.submit_button:
				submit();
				break;
		}
	}

	ChooseImageCallback imagesChosen = new ChooseImageCallback() {
		@Override
		public void onImagesChosen(List<String> uriList) {
			if (uriList == null) {
				return;
			}
			for (String path : uriList) {
				// The picker may return more paths than fit; any past MAX_IMAGES are dropped.
				if (imageAdapter.getCount() >= MAX_IMAGES) {
					break;
				}
				UpdateImgObj img = new UpdateImgObj(path);
				// The image is added before its upload starts, so the failure path can find it and
				// remove it.
				imageAdapter.addItem(img);
				upload(img);
			}
			// The grid is redrawn once for the whole batch.
			imageAdapter.notifyDataSetChanged();
		}
	};

	void upload(final UpdateImgObj img) {
		QiniuMgr.upload(img.path, QiniuMgr.Account_Motion.FEED, new QiniuMgr.QiniuUploadListener(img.path, true) {
			@Override
			public void onProgress(double ratio) {
				// Every progress report stores the ratio and redraws the grid.
				img.progress = ratio;
				imageAdapter.notifyDataSetChanged();
			}

			@Override
			public void onComplete(String url, ResponseInfo info) {
				if (!StringUtil.isEmpty(url)) {
					img.url = url;
					// A negative progress hides the progress display once the upload is done.
					img.progress = -1;
				} else {
					// A failed image is dropped; it can be added again.
					imageAdapter.removeItem(img);
					ToastHelper.show("图片上传失败");
				}
				imageAdapter.notifyDataSetChanged();
			}
		});
	}

	int getFeedbackType() {
		// Maps the checked button to a type code: content gives 2 and function gives 0. Any other
		// button, or none checked (id -1), gives 1.
		switch (typeGroup.getCheckedRadioButtonId()) {
			case R.id.type_content:
				return 2;
			case R.id.type_function:
				return 0;
			default:
				return 1;
		}
	}

	void submit() {
		// A login prompt is shown through UserMgr when needed, and the method stops.
		if (submitting || !UserMgr.requireLogin(getContext(), null)) {
			return;
		}
		String content = contentInput.getText().toString().trim();
		if (StringUtil.isEmpty(content)) {
			ToastHelper.show("请填写反馈内容");
			return;
		}
		FeedbackBean feedback = new FeedbackBean();
		feedback.type = getFeedbackType();
		feedback.content = content;
		feedback.pictures = new ArrayList<String>();
		for (UpdateImgObj img : imageAdapter.getItems()) {
			// One image still uploading blocks the whole submit. Failed images were already
			// removed, so they never block it.
			if (StringUtil.isEmpty(img.url)) {
				ToastHelper.show("图片上传中，请稍候");
				return;
			}
			feedback.pictures.add(img.url);
		}
		// Set only after every check has passed, so the early returns above leave it false.
		submitting = true;
		hideSoftInput(contentInput);
		API_System.sendFeedback(feedback, new JSONResponse() {
			@Override
			public void onResponse(JSONObject json, int errno, String errstr, boolean isCache) {
				// Cleared on every response, so a failed send can be retried.
				submitting = false;
				if (errno == 0) {
					ToastHelper.show("感谢您的反馈");
					close();
				} else {
					// The server's errstr is shown when it has one, otherwise a generic message.
					ToastHelper.show(StringUtil.isEmpty(errstr) ? "提交失败" : errstr);
				}
			}
		});
	}

	/** 配图格子，每格一个 UpdateImageCell */
	static class ImageAdapter extends RDBaseAdapter<UpdateImgObj> {

		ImageAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A non-null convertView is reused, and the cast assumes every cell in this grid is an
			// UpdateImageCell.
			UpdateImageCell cell = (UpdateImageCell) convertView;
			if (cell == null) {
				cell = new UpdateImageCell(context);
				// The progress bar grows with the cell's width, so the width must be set.
				int size = PhoneUtil.dip2px(72, context);
				cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
			}
			cell.setData(getItem(position), position, this);
			return cell;
		}
	}
}
