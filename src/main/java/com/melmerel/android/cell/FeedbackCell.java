/*
 * Renders one submitted feedback entry: setData unwraps a ListStateItem holding a FeedbackBean and
 * maps its numeric type to a label. It then shows the trimmed content, the pictures through
 * bindImages, the creation time from a millisecond timestamp formatted with TimeUtil.dateFormat,
 * and the trimmed reply. Empty content, no pictures or no reply each hide their own block. When
 * the item is not a FeedbackBean, setData changes no views.
 */
package com.melmerel.android.cell;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.melmerel.android.R;
import com.melmerel.android.logic.bean.FeedbackBean;

import java.util.Date;

import org.lorralix.adapter.ListCell;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.adapter.RDBaseAdapter;
import org.lorralix.util.TimeUtil;

public class FeedbackCell extends LinearLayout implements ListCell{

    private TextView typeView;
    private TextView contentView;
    private LinearLayout imageContainer;
    private LinearLayout contactLayout;
    private TextView timeView;

    private TextView contactView;

    ViewGroup rootView;

    int position;
    RDBaseAdapter adapter;
    FeedbackBean feedback;
    ListStateItem stateItem;

    public FeedbackCell(Context context) {
        super(context);
        initView();
    }

    private void findViews() {
        typeView = (TextView) findViewById(R.id.textview_title);	// 类型
        contentView = (TextView) findViewById(R.id.textview_content);

        imageContainer = (LinearLayout) findViewById(R.id.layout_image_container);

        // Despite their names, contactLayout and contactView hold the reply block and reply text
        // shown at the end of setData.
        contactLayout = (LinearLayout) findViewById(R.id.layout_replys);
        timeView = (TextView) findViewById(R.id.textview_time);

        contactView = (TextView) findViewById(R.id.textview_maincontent);

    }

    /**
     * Fills the image views already in imageContainer, one per picture in order, and hides the
     * spare ones; pictures beyond the child count are not shown. For example, 4 child views with 2
     * pictures show children 0 and 1 and hide 2 and 3. Every child must be a FrescoImageView, and
     * an absent or empty list hides the whole container.
     */
    private void bindImages() {
        // 批量引用九宫格图片
        if (feedback==null || feedback.pictures==null
            || feedback.pictures.size()==0) {
            imageContainer.setVisibility(View.GONE);
        } else {
            for (int i=0; i<imageContainer.getChildCount(); i++) {
                FrescoImageView childView = (FrescoImageView) imageContainer.getChildAt(i);
                // This test equals i < size, so index i has a matching picture.
                if (i <= feedback.pictures.size() - 1) {
                    String imgUrl = feedback.pictures.get(i);
                    // Each image loads with the C_M size parameter and shows the default gallery
                    // drawable until it arrives.
                    FrescoParam param = new FrescoParam(imgUrl, FrescoParam.QiniuParam.C_M);
                    param.DefaultImageID = R.drawable.default_home_gallery_image;
                    FrescoImageHelper.getImage(param, childView, null);
                    childView.setVisibility(View.VISIBLE);
                } else {
                    childView.setVisibility(View.GONE);
                }
            }
            imageContainer.setVisibility(View.VISIBLE);
        }
    }

    public void initView(){
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(
                R.layout.view_list_cell_feedback, this);
        findViews();
    }

    @Override
    public void setData(Object object, int position, BaseAdapter adapter1) {
        this.position = position;
        // This cast is outside the try, so the adapter must be an RDBaseAdapter.
        this.adapter = (RDBaseAdapter) adapter1;
        try {
            stateItem = (ListStateItem) object;
            // A null or mismatched item lands in the catch, and the if below then skips every view
            // update.
            feedback = (FeedbackBean)(stateItem.data);
        } catch (Exception e){
            feedback = null;
        }
        if (feedback !=null) {

            String typename;
            // Types 1 and 2 get their own labels; any other value, including 0, gets the default
            // label.
            switch (feedback.type) {
                case 1: typename = "问题故障"; break;
                case 2: typename = "内容建议"; break;
                default: typename = "功能建议"; break;
            }

            // 类型
            typeView.setText(typename);

            // 内容
            if (!TextUtils.isEmpty(feedback.content)) {
                // Trimmed for display only; the bean keeps the original text.
                contentView.setText(feedback.content.trim());
                contentView.setVisibility(View.VISIBLE);
            } else {
                contentView.setVisibility(View.GONE);
            }

            // 配图
            bindImages();

            // 时间
            timeView.setText(TimeUtil.dateFormat.format(new Date(feedback.createTime)));

            // 回复
            if (!TextUtils.isEmpty(feedback.reply)) {
                // The reply is trimmed the same way as the content, and its block shows only when
                // the reply is non-empty.
                contactView.setText(feedback.reply.trim());
                contactLayout.setVisibility(View.VISIBLE);
            } else {
                contactLayout.setVisibility(View.GONE);
            }
        }
    }

}
