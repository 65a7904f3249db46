/*
 * Shows saved search keywords as tags with a clear button, backed by a SearchHistoryUnit created
 * under the name "SearchView". init builds the view and loads the history through refresh. refresh
 * reloads the tags but can only hide the container, so callers reveal it with updateVisibility.
 * addHistory records and saves a keyword without touching the tags, so refresh must follow before
 * the new keyword appears.
 */
package com.melmerel.android.view.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmerel.android.R;
import com.melmerel.android.logic.SearchHistoryUnit;

import java.util.ArrayList;
import java.util.List;

import org.lorralix.widget.tagcells.TagCells;
import org.lorralix.widget.tagcells.TagObj;
import org.lorralix.widget.tagcells.TagOnClickListener;

public class SearchHistoryHeader extends LinearLayout implements View.OnClickListener {
    SearchHistoryUnit historyUnit;
    ArrayList<String> historyList;
    private TextView titleView;
    private TagCells tagCells;
    private LinearLayout container;
    private ImageView clearButton;

    public SearchHistoryHeader(Context context) {
        super(context);
        init();
    }

    public SearchHistoryHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void findViews() {
        titleView = (TextView) findViewById(R.id.title);
        tagCells = (TagCells) findViewById(R.id.tagCells);
        container = (LinearLayout) findViewById(R.id.container);
        clearButton = (ImageView) findViewById(R.id.clear_button);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_header_search_history, this);
        findViews();
        clearButton.setOnClickListener(this);
        container.setVisibility(GONE);

        historyUnit = new SearchHistoryUnit("SearchView");
        refresh();
    }

    public void refresh() {
        // Cached here; updateVisibility reads this cached list, so it reflects the last refresh
        // rather than the stored history.
        historyList = historyUnit.getHistory();
        if (historyList != null && historyList.size() > 0) {
            // The raw List cast lets the String list be passed where setTags expects the tag
            // widget's own element type.
            tagCells.setTags((List) historyList);
        } else {
            // Passing an empty list clears any tags left over from an earlier refresh.
            tagCells.setTags(new ArrayList<TagObj>());
            hideContainer();
        }
    }

    public void addHistory(String keyword) {
        // The keyword is saved at once but not shown until refresh is called.
        historyUnit.add(keyword);
        historyUnit.save();
    }

    public void setOnTagClickListener(TagOnClickListener listener) {
        tagCells.setOnTagClickListener(listener);
    }

    public void updateVisibility() {
        if (historyList != null && historyList.size() > 0) {
            container.setVisibility(VISIBLE);
        } else {
            hideContainer();
        }
    }

    public void hideContainer() {
        container.setVisibility(GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear_button:
                try {
                    // The cleared history is saved before refresh, so the refresh reads an empty
                    // list and hides the section. Any exception is printed and ignored.
                    historyUnit.clear();
                    historyUnit.save();
                    refresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

}
