/*
 * Sets the spacing around each grid cell: left, right, top and bottom, except that the first
 * column uses firstLeft on its left edge and the first row uses firstTop on its top edge. Row and
 * column are worked out from the adapter position and the orientation.
 */
package org.lorralix.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格间距。每个格子四边留 left/right/top/bottom；第一列的左边用 firstLeft，第一行的上边用 firstTop。
 * orientation 与 GridLayoutManager 相同（0 横向，1 纵向），决定行和列怎样从位置算出。
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

	final int spanCount;
	final int orientation;
	final int left;
	final int right;
	final int firstLeft;
	final int top;
	final int firstTop;
	final int bottom;

	public GridSpacingItemDecoration(int spanCount, int orientation, int left, int right, int firstLeft,
			int top, int firstTop, int bottom) {
		// A spanCount below 1 is raised to 1, so the division and remainder below never divide by
		// zero.
		this.spanCount = spanCount < 1 ? 1 : spanCount;
		this.orientation = orientation;
		this.left = left;
		this.right = right;
		this.firstLeft = firstLeft;
		this.top = top;
		this.firstTop = firstTop;
		this.bottom = bottom;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		// A view with no adapter position (-1, for example while it is being removed) gets no
		// offsets.
		if (position < 0) {
			return;
		}
		int column;
		int row;
		// Vertical example with spanCount 3: position 4 is column 1, row 1, and gets left and top;
		// position 2 is column 2, row 0, and gets left and firstTop. Horizontal swaps the roles of
		// row and column.
		if (orientation == RecyclerView.VERTICAL) {
			column = position % spanCount;
			row = position / spanCount;
		} else {
			row = position % spanCount;
			column = position / spanCount;
		}
		outRect.set(column == 0 ? firstLeft : left, row == 0 ? firstTop : top, right, bottom);
	}
}
