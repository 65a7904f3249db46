/*
 * Renders one hot-search topic row: setData unwraps a ListStateItem holding a TopicBean, prefixes
 * the title with '#', picks an icon by topic type, and styles a rank badge from the list position.
 * Here the constructor calls findViews itself after initView, because initView only inflates.
 */
package com.melmerel.android.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmerel.android.R;
import com.melmerel.android.logic.bean.TopicBean;

import org.lorralix.adapter.ListCell;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.adapter.RDBaseAdapter;

public class HotSearchCell extends LinearLayout implements ListCell {

    private RelativeLayout rankLayout;
    private TextView rankView;
    private TextView titleView;	// 标题
    private ImageView hotIconView;

    ViewGroup rootView;

    int position;
    RDBaseAdapter adapter;
    TopicBean topic;
    ListStateItem stateItem;

    public HotSearchCell(Context context) {
        super(context);
        initView();
        // Must follow initView, because before inflation every lookup finds nothing.
        findViews();
    }

    private void findViews() {
        rankLayout = (RelativeLayout) findViewById(R.id.relative_ranklayout);
        rankView = (TextView) findViewById(R.id.textview_rank);
        titleView = (TextView) findViewById(R.id.textview_title);
        hotIconView = (ImageView) findViewById(R.id.image_hot);
    }

    public void initView(){
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(
                R.layout.view_list_cell_hot_search, this);
    }

    @Override
    public void setData(Object object, int position, BaseAdapter adapter1) {
        // The rank is derived from this index, so the adapter must pass the position within the
        // hot list.
        this.position = position;
        // This cast is outside the try, so the adapter must be an RDBaseAdapter.
        this.adapter = (RDBaseAdapter) adapter1;
        try {
            stateItem = (ListStateItem) object;
            topic = (TopicBean)(stateItem.data);
        } catch (Exception e){
            topic = null;
        }
        if (topic !=null) {

            // Types 1 and 2 each get their own icon drawable and any other type hides the icon;
            // every branch builds the title the same way.
            if (topic.type==1) {
                // 类型
                titleView.setText("#"+topic.title);
                hotIconView.setImageResource(R.drawable.icon_hot_cell_bedhot);
                hotIconView.setVisibility(View.VISIBLE);
            } else if (topic.type == 2) {
                // 类型
                titleView.setText("#"+topic.title);
                hotIconView.setImageResource(R.drawable.icon_hot_cell_hot);
                hotIconView.setVisibility(View.VISIBLE);
            } else {
                titleView.setText("#"+topic.title);
                hotIconView.setVisibility(View.GONE);
            }
            // 排名
            rankView.setText(String.valueOf(position+1));
            // The rank shown is position + 1, so position 0 reads 1. Positions 0 to 2 use the same
            // colour value as the search highlight, and later rows use grey.
            if (position<3) {
                rankView.setTextColor(0xFFFE2C55);
            } else {
                rankView.setTextColor(0xFFAAAAAA);
            }
            // Only the first row gets the gradient. Both branches set a background because the
            // cell is reused, and a cell that once showed rank 1 would otherwise keep it.
            if (position==0) {
                rankLayout.setBackgroundResource(R.drawable.gradient_rankbg);
            } else {
                rankLayout.setBackgroundColor(0xFFF2F2F2);
            }

            // Visibility is set on every bind so a reused row hidden for a bad item becomes
            // visible again.
            rootView.setVisibility(View.VISIBLE);
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

}
