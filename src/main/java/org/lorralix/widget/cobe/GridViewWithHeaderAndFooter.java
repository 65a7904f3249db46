/*
 * Wraps the caller's adapter in an inner adapter that lays out header rows, then the data cells
 * padded to a whole row, then footer rows. Each header or footer fills one full row. The row's
 * first cell holds the view inside a full-width layout, and its other cells are invisible Filler
 * views that copy its height. Changes in the caller's adapter reach the grid through the wrapper's
 * observer. Click positions are shifted back by the header cells, so listeners see data positions.
 */
package org.lorralix.widget.cobe;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * 可以加 header 和 footer 的 GridView：header/footer 各占满一整行。
 * 点击回调里的 position 是数据 adapter 里的位置（已减去 header 所占的格子）。
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /**
     * These lists hold the FullWidthLayout rows made by wrapRow, not the raw views passed in.
     */
    private final ArrayList<View> headers = new ArrayList<View>();
    private final ArrayList<View> footers = new ArrayList<View>();
    private final HeaderFooterAdapter wrapper = new HeaderFooterAdapter();
    /**
     * The caller's adapter; while it is null the wrapper reports zero data items.
     */
    private ListAdapter dataAdapter;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Adding a header shifts every data cell by one row, so the wrapper is notified to relayout.
     * For example, with 3 columns a second header moves data item 0 from cell 3 to cell 6.
     */
    public void addHeaderView(View v) {
        headers.add(wrapRow(v));
        wrapper.notifyDataSetChanged();
    }

    public void addFooterView(View v) {
        footers.add(wrapRow(v));
        wrapper.notifyDataSetChanged();
    }

    /**
     * Keeps the view's own height from its layout params (or wrap content) but makes it match the
     * row's width, and FullWidthLayout widens the row to the grid's full content width.
     */
    private View wrapRow(View v) {
        FullWidthLayout row = new FullWidthLayout(getContext());
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        row.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Moves the wrapper's observer from the old adapter to the new one, so only the current
        // adapter's changes reach the grid. The grid itself is always given the wrapper.
        if (dataAdapter != null) {
            dataAdapter.unregisterDataSetObserver(wrapper.observer);
        }
        dataAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(wrapper.observer);
        }
        super.setAdapter(wrapper);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: 2 headers and 3 columns give 6 header cells, so a tap on grid cell 7
                // becomes data position 1. Taps on header, filler or footer cells fall outside the
                // range and are dropped.
                int p = position - headerCells();
                if (p >= 0 && dataAdapter != null && p < dataAdapter.getCount()) {
                    listener.onItemClick(parent, view, p, id);
                }
            }
        });
    }

    /**
     * A non-positive column count is treated as one column, so the divisions and multiplications
     * by it stay valid.
     */
    private int columns() {
        int n = getNumColumns();
        return n > 0 ? n : 1;
    }

    private int headerCells() {
        return headers.size() * columns();
    }

    /**
     * 占满整行宽度的容器
     */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Uses the grid's width less its horizontal padding, so the row spans every column
            // instead of one cell. Before the grid has a measured width, w is not positive and the
            // given spec is kept.
            int w = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - GridViewWithHeaderAndFooter.this.getPaddingLeft()
                    - GridViewWithHeaderAndFooter.this.getPaddingRight();
            if (w > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * header 行 + 数据（末行补齐空格） + footer 行；一行的第一格放 header/footer，其余格是空 View
     */
    private class HeaderFooterAdapter extends BaseAdapter {

        /**
         * Passes the data adapter's events on as changes of the wrapper itself, so the grid
         * recounts headers, padding and footers.
         */
        final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        private int dataCount() {
            return dataAdapter != null ? dataAdapter.getCount() : 0;
        }

        /**
         * Rounds the data count up to a multiple of the column count. For example, 7 items in 3
         * columns give (7 + 2) / 3 * 3 = 9, which leaves two filler cells; 0 items give 0.
         */
        private int paddedDataCount() {
            int n = columns();
            return (dataCount() + n - 1) / n * n;
        }

        @Override
        public int getCount() {
            // Example: 1 header, 7 items, 1 footer and 3 columns give 3 + 9 + 3 = 15 cells.
            return headerCells() + paddedDataCount() + footers.size() * columns();
        }

        @Override
        public Object getItem(int position) {
            int p = position - headerCells();
            return p >= 0 && p < dataCount() ? dataAdapter.getItem(p) : null;
        }

        @Override
        public long getItemId(int position) {
            int p = position - headerCells();
            return p >= 0 && p < dataCount() ? dataAdapter.getItemId(p) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header, filler and footer cells are disabled; isEnabled passes only real data
            // positions through to the data adapter.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int p = position - headerCells();
            return p >= 0 && p < dataCount() && dataAdapter.isEnabled(p);
        }

        @Override
        public int getViewTypeCount() {
            // Reserves one extra view type after the data adapter's types for the filler cells
            // that pad the last data row.
            return dataAdapter != null ? dataAdapter.getViewTypeCount() + 1 : 2;
        }

        @Override
        public int getItemViewType(int position) {
            int p = position - headerCells();
            if (p >= 0 && p < dataCount()) {
                return dataAdapter.getItemViewType(p);
            }
            // Padding fillers get the extra type, so a recycled filler can come back as
            // convertView here. Header and footer cells, including their fillers, return
            // IGNORE_ITEM_VIEW_TYPE.
            if (p >= 0 && p < paddedDataCount()) {
                return getViewTypeCount() - 1;
            }
            return IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int n = columns();
            if (position < headerCells()) {
                // The header row is position / n, and only the row's first cell gets the header
                // view. For example, with n = 3, cells 3, 4 and 5 belong to header 1: cell 3 is
                // the header and cells 4 and 5 are fillers.
                View header = headers.get(position / n);
                return position % n == 0 ? header : filler(convertView, header);
            }
            int p = position - headerCells();
            if (p < dataCount()) {
                // The last data item's view is remembered so the padding fillers in its row can
                // copy its height.
                View v = dataAdapter.getView(p, convertView, parent);
                if (p == dataCount() - 1) {
                    lastDataView = v;
                }
                return v;
            }
            if (p < paddedDataCount()) {
                return filler(convertView, lastDataView);
            }
            // f counts cells into the footer rows, which use the same row scheme as the headers.
            int f = p - paddedDataCount();
            View footer = footers.get(f / n);
            return f % n == 0 ? footer : filler(convertView, footer);
        }

        /**
         * Holds the view made for the last data item. It stays null until that item has been
         * requested, and a filler with a null rowView measures 0 high.
         */
        private View lastDataView;

        /**
         * Reuses convertView only when it is a Filler. rowView is rebound on every call because a
         * recycled filler can move to another row.
         */
        private View filler(View convertView, View rowView) {
            Filler filler = convertView instanceof Filler ? (Filler) convertView : new Filler(getContext());
            filler.rowView = rowView;
            return filler;
        }
    }

    /**
     * 补齐一行的空格，高度和同一行的 View 一样（GridView 按一行最后一格定下一行的位置）
     */
    private static class Filler extends View {

        /**
         * The view whose last measured height this filler copies.
         */
        View rowView;

        Filler(Context context) {
            super(context);
            // INVISIBLE rather than GONE, so the filler still takes up its cell.
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width comes from the spec, with 0 as the fallback size; height copies rowView's
            // measured height, or 0 when there is none.
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), rowView != null ? rowView.getMeasuredHeight() : 0);
        }
    }
}
