package com.melmerel.android.view.login;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmerel.android.R;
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
import org.lorralix.widget.tagcells.TagCells;
import org.lorralix.widget.tagcells.TagObj;

/**
 * Onboarding step shown after login. The user picks recommended tags and topics, and the choice is
 * reported. The activity then finishes and the login listener passed in as view data is notified.
 */
public class NewUserChooseTagsView extends BaseView implements View.OnClickListener {

	private View statusView;
	private ImageView iconView;
	private TextView titleText;
	private TextView skipText;
	private LinearLayout bottomLayout;
	TagCells tagCells;
	private TextView confirmText;
	UserMgr.LoginListener loginListener;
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
		// viewParam.data must be a UserMgr.LoginListener or null, or this cast fails.
		loginListener = (UserMgr.LoginListener) viewParam.data;
		
		// Skip stays hidden. The ways out are confirming, the back-press exit dialog, or an empty
		// tag list from the network.
		skipText.setVisibility(View.GONE);
		skipText.setOnClickListener(this);
		
		confirmText.setOnClickListener(this);
		
		tagCells.setOnItemSelectListener(itemSelectListener);
		
		// Nothing is selected yet, so confirm starts disabled.
		updateSubmitState();
		
		((GenericActivity) getContext()).setBackPressedProxy(new NewUserChooseTagsView$1(this));
	}

	@Override
	public void refresh() {
		// Tags arrive asynchronously in tagsResponse, which may be called once from cache and
		// again from the network.
		API_Discover.fetchRegistRecommendTagList(tagsResponse, true);
		super.refresh();
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	TagCells.OnItemSelectListener itemSelectListener = new NewUserChooseTagsView$4(this);
	
	JSONResponse tagsResponse = new NewUserChooseTagsView$5(this);
	
	/**
	 * Enables confirm only when at least one tag is selected, and returns that result. A null
	 * selection counts as none.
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
		// Taps in quick succession are dropped, so one selection is not reported twice.
		if (!ClickUtil.isFastDoubleClick()) {
			switch (v.getId()) {
				case R.id.confirm_text:
					ArrayList<TagObj> viewList = tagCells.getSelectedTags();
					JSONArray jaTags = new JSONArray();
					for (TagObj obj : viewList) {
						// A failure building one entry skips only that entry; the rest are still
						// reported.
						try {
							JSONObject jo = new JSONObject();
							jo.put("type", obj.type);
							// Type 1 carries a TagBean and type 2 a TopicBean. Any other type is
							// sent with its type and no id.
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
					// Success and failure of the report are handled in NewUserChooseTagsView$3.
					API_Discover.reportRecommendTags(jaTags, new NewUserChooseTagsView$3(this));
					break;
			}
		}
	}

	@Override
	protected void showExitConfirm() {
		GbTipDialog dialog = new GbTipDialog(getContext());
		dialog.setMessage("确定退出?");
		dialog.setDialogListener(new NewUserChooseTagsView$2(this));
		dialog.show();
	}
}
