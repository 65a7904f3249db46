/*
 * Shows a post-login screen where a new user picks recommended tags and topics, then reports the
 * picks to the server. init inflates the layout, takes a UserMgr.LoginListener from the view
 * parameters, wires clicks and selection, and installs a back-press proxy; refresh then requests
 * the recommended list, which TagsResponse turns into TagObj cells. Each selection change
 * re-evaluates whether confirm is enabled, and confirm sends the chosen ids, answered by
 * ReportTagsResponse. A successful report, or an empty non-cached recommendation list, finishes
 * the activity and then notifies the login listener, while a back press asks before finishing.
 */
package com.melmerel.android.view.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmerel.android.R;
import com.melmerel.android.dialog.BaseDialog;
import com.melmerel.android.dialog.GbTipDialog;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.api.API_Discover;
import com.melmerel.android.logic.bean.TagBean;
import com.melmerel.android.logic.bean.TopicBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.GenericActivity;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.ToastHelper;
import org.lorralix.widget.tagcells.TagCells;
import org.lorralix.widget.tagcells.TagObj;

public class NewUserChooseTagsView extends BaseView implements View.OnClickListener {

	private View statusView;
	private ImageView iconView;
	private TextView titleText;
	private TextView skipText;
	private LinearLayout bottomLayout;
	TagCells tagCells;
	private TextView confirmText;
	/**
	 * Taken from viewParam.data in init and notified with onLoginSuccess once the screen
	 * completes; every use checks for null first.
	 */
	UserMgr.LoginListener loginListener;
	/**
	 * Replaced by each TagsResponse with a freshly built list, so it never holds cells from an
	 * earlier response.
	 */
	ArrayList<TagObj> tags;
	
	public NewUserChooseTagsView(Context context, ViewParam params) {
		super(context, params);
	}

	private void initViews() {
		statusView = findViewById(R.id.view_status_bar);
		iconView = (ImageView) findViewById(R.id.title_icon);
		titleText = (TextView) findViewById(R.id.title_text);
		skipText = (TextView) findViewById(R.id.skip_text);
		bottomLayout = (LinearLayout) findViewById(R.id.header_layout);
		tagCells = (TagCells) findViewById(R.id.tag_cells);
		confirmText = (TextView) findViewById(R.id.confirm_text);
	}
	
	@Override
	public String getViewName() {
		return "NewUserChooseTagsView";
	}

	@Override
	protected void adjustStatusBar() {
		// Size the placeholder view to the height of a translucent status bar
		if (UiUtil.isTranslucentStatusBar()) {
			statusBarHeight = UiUtil.getStatusBarHeight();
			View statusBar = findViewById(R.id.view_status_bar);
			if (statusBar != null) {
				statusBar.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
				layoutParams.height = statusBarHeight;
				statusBar.setLayoutParams(layoutParams);
			}
		}
	}
	
	@Override
	public void init() {
		setContentView(R.layout.view_new_user_choose_tags);
		initViews();
		// The cast requires the caller to pass a UserMgr.LoginListener or null as view data; any
		// other type throws ClassCastException here.
		loginListener = (UserMgr.LoginListener) viewParam.data;
		
		skipText.setVisibility(View.GONE);
		skipText.setOnClickListener(this);
		
		confirmText.setOnClickListener(this);
		
		tagCells.setOnItemSelectListener(itemSelectListener);
		
		// Before any tags arrive the selection is empty or null, so this starts confirm disabled.
		updateSubmitState();
		
		((GenericActivity) getContext()).setBackPressedProxy(new BackPressedHandler(this));
	}

	@Override
	public void refresh() {
		// Responses may be delivered with iscache set, which TagsResponse uses to avoid closing
		// the screen on an empty cached list.
		API_Discover.fetchRegistRecommendTagList(tagsResponse, true);
		super.refresh();
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	/**
	 * Field initializers run before the constructor body, so these handlers hold this view from
	 * construction on.
	 */
	TagCells.OnItemSelectListener itemSelectListener = new ItemSelectListener(this);
	
	JSONResponse tagsResponse = new TagsResponse(this);
	
	/**
	 * Confirm is enabled only when at least one tag is selected; a null and an empty selection
	 * both disable it, and the return value mirrors that choice.
	 */
	public boolean updateSubmitState() {
		boolean yes = false;
		ArrayList<TagObj> viewList = tagCells.getSelectedTags();
		if (viewList != null && viewList.size() != 0) {
			yes = true;
			confirmText.setEnabled(true);
		} else {
			confirmText.setEnabled(false);
		}
		return yes;
	}

	@Override
	public void onClick(View v) {
		// Clicks that ClickUtil reports as a fast double click are dropped, so one tap cannot send
		// the report twice.
		if (!ClickUtil.isFastDoubleClick()) {
			switch (v.getId()) {
				case R.id.confirm_text:
					ArrayList<TagObj> viewList = tagCells.getSelectedTags();
					JSONArray jaTags = new JSONArray();
					for (TagObj obj : viewList) {
						// Each tag is built in its own try, so a JSON error drops only that tag
						// and the rest are still sent.
						try {
							JSONObject jo = new JSONObject();
							jo.put("type", obj.type);
							// Type 1 cells carry a TagBean and type 2 a TopicBean, as TagsResponse
							// built them; any other type is sent with its type but no id.
							switch (obj.type) {
								case 1:
									jo.put("id", ((TagBean) obj.data).id);
									break;
								case 2:
									jo.put("id", ((TopicBean) obj.data).id);
									break;
							}
							jaTags.put(jo);
						} catch (Exception e) {}
					}
					// Success and failure of the report are handled in ReportTagsResponse.
					API_Discover.reportRecommendTags(jaTags, new ReportTagsResponse(this));
					break;
			}
		}
	}

	@Override
	protected void showExitConfirm() {
		GbTipDialog dialog = new GbTipDialog(getContext());
		dialog.setMessage("确定退出?");
		dialog.setDialogListener(new ExitDialogListener(this));
		dialog.show();
	}

	/**
	 * Routes the activity's back key to the exit confirmation for as long as this proxy stays
	 * installed.
	 */
	static class BackPressedHandler implements GenericActivity.BackPressedProxy {

		final NewUserChooseTagsView owner;

		BackPressedHandler(NewUserChooseTagsView view) {
			owner = view;
		}

		@Override
		public boolean onBackPressed() {
			owner.showExitConfirm();
			return false;
		}
	}

	static class ExitDialogListener
		implements BaseDialog.BaseDialogOnclicklistener {

		final NewUserChooseTagsView owner;

		ExitDialogListener(NewUserChooseTagsView view) {
			owner = view;
		}

		@Override
		public void onCancel(Dialog dialog) {
		}

		/**
		 * Confirming removes the back-press proxy before finishing, so the activity no longer
		 * routes back presses to this view; cancelling leaves the screen open.
		 */
		@Override
		public void onConfirm(Dialog dialog) {
			((GenericActivity)owner.getContext()).setBackPressedProxy(null);
			((GenericActivity)owner.getContext()).finish();
		}
	}

	static class ReportTagsResponse implements JSONResponse {

		final NewUserChooseTagsView owner;

		ReportTagsResponse(NewUserChooseTagsView view) {
			owner = view;
		}

		@Override
		public void onResponse(JSONObject joresponse, int errcode, String errmsg,
				boolean iscache) {
			// A null body or nonzero errcode shows the server message and keeps the screen open,
			// so the user can press confirm again.
			if (joresponse == null || errcode != 0) {
				ToastHelper.show(errmsg);
			} else {
				((Activity)owner.getContext()).finish();
				// The listener runs after finish() is requested, so login completion follows
				// closing this screen.
				if (owner.loginListener != null) {
					owner.loginListener.onLoginSuccess();
				}
			}
		}
	}

	/**
	 * Re-checks the confirm state on every selection change in the cells.
	 */
	static class ItemSelectListener
		implements TagCells.OnItemSelectListener {

		final NewUserChooseTagsView owner;

		ItemSelectListener(NewUserChooseTagsView view) {
			owner = view;
		}

		@Override
		public void onItemSelect(TagCells tagcells, View child, int p, TagObj to) {
			owner.updateSubmitState();
		}
	}

	static class TagsResponse implements JSONResponse {

		final NewUserChooseTagsView owner;

		TagsResponse(NewUserChooseTagsView view) {
			owner = view;
		}

		@Override
		public void onResponse(JSONObject joresponse, int errcode, String errmsg,
				boolean iscache) {
			// Starts empty, so a failed or malformed response still yields an empty list rather
			// than null.
			ArrayList<TagObj> tagobjs = new ArrayList<TagObj>();
			if (joresponse != null && errcode == 0) {
				try {
					JSONArray jaList = joresponse.optJSONArray("list");
					if (jaList != null && jaList.length() > 0) {
						for (int i = 0; i < jaList.length(); i++) {
							// A per-entry try skips one bad entry without discarding the entries
							// already parsed.
							try {
								JSONObject obj = jaList.optJSONObject(i);
								if (obj != null && obj.length() > 0) {
									// optInt gives 0 when type is absent; 0 matches no case, so
									// tagObj stays null and the entry is skipped.
									int jType = obj.optInt("type");
									TagObj tagObj = null;
									switch (jType) {
										case 1:
											TagBean tag = new TagBean().parse(obj
													.optJSONObject("tag"));
											tagObj = new TagObj(1, tag.title,
													false, tag);
											break;

										case 2:
											TopicBean topic = new TopicBean()
													.parse(obj
															.optJSONObject("topic"));
											tagObj = new TagObj(2, topic.title,
													false, topic);
											break;
									}
									if (tagObj != null) {
										tagobjs.add(tagObj);
									}
								}
							} catch (Exception e) {
							}
						}

					}
				} catch (Exception e) {
				}
			}
			owner.tags = tagobjs;
			owner.tagCells.setTags(owner.tags);
			// Cells are set even for an empty list, but only a non-cached empty result ends the
			// screen: a cached empty list followed by a network list of 3 shows those 3, while an
			// empty network list finishes and reports login success because there is nothing to
			// choose.
			if (!iscache && (owner.tags == null || owner.tags.size() == 0)) {
				((Activity)owner.getContext()).finish();
				if (owner.loginListener != null) {
					owner.loginListener.onLoginSuccess();
				}
			}
		}
	}
}
