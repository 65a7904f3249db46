package org.lorralix.widget.recycler.hor;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorLinearLayoutManager extends LinearLayoutManager {

    private final int[] location = new int[2];
    private       int   defaultHeight = 100;

    public HorLinearLayoutManager(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler,  RecyclerView.State state, int widthSpec, int heightSpec) {
        // The state's count, not the adapter's: before the first layout the state holds none yet
        // and no position may be fetched, so RecyclerView measures from its children instead.
        if (state.getItemCount()>0) {
            // the height follows the first item
            final View view = recycler.getViewForPosition(0);

            view.measure(widthSpec, heightSpec);
            setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), view.getMeasuredHeight());
        }
    }
}
