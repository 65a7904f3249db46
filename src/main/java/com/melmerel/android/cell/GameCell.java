/*
 * Renders one game topic row: setData unwraps a ListStateItem holding a TopicBean, loads the game
 * icon, and shows the topic title with the keyword highlighted when one is set. It then fills the
 * tag strip from the game's tags and calls updateActionButton. That last call is the point
 * GameFollowCell overrides to restyle the action button on every bind. setKeyword only stores the
 * term, so it must come before setData to take effect.
 */
package com.melmerel.android.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.melmerel.android.R;
import com.melmerel.android.logic.bean.TagBean;
import com.melmerel.android.logic.bean.TopicBean;

import java.util.ArrayList;

import org.lorralix.adapter.LightKeywordCell;
import org.lorralix.adapter.ListCell;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.adapter.RDBaseAdapter;
import org.lorralix.util.StringUtil;
import org.lorralix.widget.tagcells.TagCells;

public class GameCell extends LinearLayout implements ListCell, LightKeywordCell {

    private FrescoImageView coverView; // 游戏logo封面
    /**
     * Public and non-private so the updateActionButton override in GameFollowCell can restyle
     * them.
     */
    public TextView actionView;
    public RelativeLayout actionLayout;
    private TextView nameView; // 游戏名
    private TagCells tagsView;

    ViewGroup rootView;

    int position;
    RDBaseAdapter adapter;
    TopicBean topic;
    ListStateItem stateItem;
    String keyword;

    public GameCell(Context context) {
        super(context);
        initView();
    }

    private void findViews() {
        coverView = (FrescoImageView) findViewById(R.id.image_avatar);
        actionView = (TextView) findViewById(R.id.textview_action);
        actionLayout = (RelativeLayout) findViewById(R.id.relative_actionlayout);

        nameView = (TextView) findViewById(R.id.textview_name);
        tagsView = (TagCells) findViewById(R.id.tagcells_subname);
    }

    public void initView(){
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(
                R.layout.view_list_cell_game, this);
        findViews();
    }

    @Override
    public void setData(Object object, int position, BaseAdapter adapter1) {
        this.position = position;
        // This cast is outside the try, so the adapter must be an RDBaseAdapter.
        this.adapter = (RDBaseAdapter) adapter1;
        try {
            // A null or mismatched item is caught, and the row's views are then left untouched.
            stateItem = (ListStateItem) object;
            topic = (TopicBean)(stateItem.data);
        } catch (Exception e){
            topic = null;
        }
        // The icon load reads topic.game without a null check, so every bound topic needs a game.
        if (topic !=null) {

            // logo
            FrescoImageHelper.getImage(new FrescoParam(topic.game.icon, FrescoParam.QiniuParam.C_M), coverView);

            // 游戏名称
            if (!StringUtil.isEmpty(keyword)) {
                // Highlighting uses the same colour string as FeedInSearchCell; a null or empty
                // keyword shows the title plain.
                nameView.setText(StringUtil.highlightKeyword(topic.title, keyword, "#FE2C55"));
            } else {
                nameView.setText(topic.title);
            }

            // 游戏标签
            if (topic.game != null && topic.game.tags != null) {
                // setTags runs only when the game has a tag list, collecting each tag's title in
                // order.
                ArrayList<String> tags = new ArrayList<>();
                for (TagBean tag : topic.game.tags) {
                    tags.add(tag.title);
                }
                tagsView.setTags(tags);
            }

            // Called last on every bind, so a subclass override always decides the button's final
            // look.
            updateActionButton();
        }
    }

    @Override
    public void setKeyword(String text) {
        keyword = text;
    }

    /**
     * A field initializer, so it exists before the constructor's initView and before any
     * updateActionButton call.
     */
    View.OnClickListener clickListener = new GameCellClickListener(this);

    /**
     * Resets the drawable and selection as well as the label, so the button always leaves here in
     * the unselected state with the listener attached.
     */
    public void updateActionButton() {
        actionView.setText("去玩游戏");
        actionView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        actionLayout.setSelected(false);
        actionLayout.setOnClickListener(clickListener);
    }
}
