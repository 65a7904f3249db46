/*
 * Shows a bottom-anchored, full-width sheet for reporting either a feed or a comment: the user
 * picks a reason tag and may type extra text. The constructor sizes the window, binds the views,
 * builds the title from whichever target is set, and loads eight fixed tags with the first one
 * preselected. Tag taps go through tagClickListener, which leaves only the tapped tag selected and
 * redraws the grid through ReportTagAdapter. Submitting joins the selected tags, requires login
 * and calls the feed or comment report API. reportCallback then closes the sheet on success or
 * shows the server message.
 */
package com.melmerel.android.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.melmerel.android.R;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.api.API_System;
import com.melmerel.android.logic.bean.CommentBean;
import com.melmerel.android.logic.bean.FeedBean;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.adapter.RDBaseAdapter;
import org.lorralix.http.JSONResponse;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.widget.CustomGridView;
import org.lorralix.widget.ToastHelper;

public class ContentReportDialog extends BaseDialog implements View.OnClickListener {

    private TextView titleView;

    private TextView hintView;

    private EditText reasonEdit;

    private TextView submitButton;
    private TextView closeButton;
    /**
     * Only one of feed and comment becomes the report target, and feed wins when both are set.
     */
    FeedBean feed;
    CommentBean comment;
    private CustomGridView tagGrid;
    ReportTagAdapter tagAdapter;

    public ContentReportDialog(Context context, FeedBean feed,
            CommentBean comment) {
        super(context, 2131230722);

        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        // The cast requires the context to be an Activity, and the owner activity is later handed
        // to the login check.
        this.setOwnerActivity((Activity) context);

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        Window window = getWindow();
        // Zero decor padding, bottom gravity and a width equal to the display width make the sheet
        // span the screen edge to edge along the bottom.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = dm.widthPixels;

        window.setAttributes(lp);

        setContentView(2130968644);
        initViews();

        this.closeButton.setOnClickListener(this);
        this.submitButton.setOnClickListener(this);

        // The targets must be assigned before updateTitle, which reads them.
        this.feed = feed;
        this.comment = comment;
        updateTitle();
        tagGrid.setOnItemClickListener(tagClickListener);
        tagAdapter = new ReportTagAdapter(this, context);
        tagGrid.setAdapter(tagAdapter);
        
        ArrayList<ListStateItem<String>> tagStringList = new ArrayList<ListStateItem<String>>();
        tagStringList.add(new ListStateItem<String>("垃圾营销", 0));
        tagStringList.add(new ListStateItem<String>("不实信息", 0));
        tagStringList.add(new ListStateItem<String>("有害信息", 0));
        tagStringList.add(new ListStateItem<String>("违法信息", 0));
        tagStringList.add(new ListStateItem<String>("淫秽信息", 0));
        tagStringList.add(new ListStateItem<String>("人身攻击", 0));
        tagStringList.add(new ListStateItem<String>("抄袭我的内容", 0));
        tagStringList.add(new ListStateItem<String>("违规有奖活动", 0));
        // The first tag is preselected, and a tap never clears every tag, so a submit with an
        // empty reason still has a tag to send.
        tagStringList.get(0).selected = true;
        tagAdapter.updateItems(tagStringList);
        
        // Keeps the soft keyboard hidden when the sheet opens, even though it holds an EditText.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    private void initViews() {
        this.titleView = (TextView) findViewById(R.id.title_text);
        this.hintView = (TextView) findViewById(R.id.hint_text);
        this.reasonEdit = (EditText) findViewById(R.id.report_edittext);
        this.submitButton = (TextView) findViewById(R.id.submit_button);
        this.closeButton = (TextView) findViewById(2131427370);
        this.tagGrid = (CustomGridView) findViewById(R.id.report_tag_grid);
    }

    public void updateTitle() {
        String reportTitle = "举报 ";

        // When feed is null the comment's author is used, so at least one target must be non-null
        // or this throws.
        if (feed != null)
            reportTitle += feed.author.nickname + " 发布的内容 ";
        else
            reportTitle += comment.author.nickname + " 发布的内容 ";
        this.titleView.setText(reportTitle);
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtil reports as too fast are ignored before any branch runs.
        if (ClickUtil.isFastClick())
            return;

        switch (v.getId()) {
        // This is the same numeric id that initViews uses to find closeButton.
        case 2131427370:
            dismiss();
            break;

        case R.id.submit_button:
            // If the login check fails, the method returns and nothing is sent.
            if (!UserMgr.requireLogin(getOwnerActivity(), null))
                return;

            String tagString = "";
            String content = reasonEdit.getText().toString();

            // Selected tags are joined with commas in grid order; for example, selected tags A and
            // B give "A,B".
            for (ListStateItem<String> tag : tagAdapter.getItems()) {
                if (tag.selected) {
                    if (tagString.length() != 0)
                        tagString += ",";
                    
                    tagString += tag.data;
                }
            }

            // A report needs a tag or some typed text; with neither, a toast appears and the sheet
            // stays open.
            if (TextUtils.isEmpty(tagString)
                    && TextUtils.isEmpty(content)) {
                ToastHelper.show("无举报内容");
                break;
            }

            submitting = true;
            if (feed != null)
                API_System.reportFeed(feed.id,
                        tagString, content, reportCallback);
            else
                API_System.reportComment(comment.id,
                        tagString, content, reportCallback);
            break;
        default:
            break;
        }
    }

    AdapterView.OnItemClickListener tagClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int pisition, long id) {
            try {
                // Any exception here is ignored and the selection stays as it was; the cast relies
                // on the grid's adapter holding these items.
                ListStateItem<String> selectedItem = (ListStateItem<String>) parent
                        .getAdapter().getItem(pisition);
                selectedItem.selected = true;
                // Reference comparison clears every tag except the tapped one, which gives single
                // selection.
                for (ListStateItem<String> item : tagAdapter.getItems()) {
                    if (selectedItem != item)
                        item.selected = false;
                }
                // Redraws the grid so the check icons follow the new selection.
                tagAdapter.notifyDataSetChanged();
            } catch (Exception ex) {
            }
        }
    };

    boolean submitting;
    JSONResponse reportCallback = new JSONResponse() {

        @Override
        public void onResponse(JSONObject result, int retCode, String message,
                boolean requestSuccess) {
            submitting = false;

            // retCode 0 means success: a toast appears and the sheet closes. Otherwise the server
            // message is shown and the sheet stays open for another try.
            if (retCode == 0) {
                ToastHelper.show("举报成功");
                dismiss();
            } else
                ToastHelper.show(message);
        }
    };

    /**
     * Renders each tag as a single-line TextView with a left icon that reflects the item's
     * selected flag.
     */
    class ReportTagAdapter extends RDBaseAdapter<ListStateItem<String>> {
        int drawablePadding;

        final ContentReportDialog dialog;

        public ReportTagAdapter(ContentReportDialog dialog, Context context) {
            super(context);

            this.dialog = dialog;
            // The icon padding is converted from dp once and reused for every cell.
            drawablePadding = PhoneUtil.dip2px(8, context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A cell is created only when no recycled view is passed in, so its fixed styling is
            // applied once here.
            if (convertView == null) {
                TextView tv = new TextView(dialog.getContext());
                convertView = tv;
                
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                tv.setTextColor(0xFF333333);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setSingleLine();
                tv.setCompoundDrawablePadding(drawablePadding);
                tv.setCompoundDrawablesWithIntrinsicBounds(
                        2130837577, 0, 0, 0);
            }
            
            TextView tv = (TextView)convertView;
            ListStateItem<String> item = (ListStateItem<String>) getItem(position);
            tv.setText(item.data);
            // Both branches set the icon because a recycled cell may still show the other state.
            if (item.selected) 
                tv.setCompoundDrawablesWithIntrinsicBounds(
                        2130837578, 0, 0, 0);
            else 
                tv.setCompoundDrawablesWithIntrinsicBounds(
                        2130837577, 0, 0, 0);
            return convertView;
        }
    }
}
