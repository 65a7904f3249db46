/*
 * Handles each page of replies fetched by the list view. It first clears the state overlay and the
 * pull and load-more indicators. On success it updates the total and title, wraps each parsed
 * comment as a reply row, and either rebuilds the list with the parent comment on top (page 0) or
 * appends. On failure it shows an error state only when nothing is loaded.
 */
package com.melmerel.android.view.comment;

import com.melmerel.android.R;
import com.melmerel.android.adapter.CommentAdapter;
import com.melmerel.android.logic.bean.CommentBean;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.http.JSONResponse;
import org.lorralix.view.manager.ContentStateLayout.ContentStateType;

class ReplysResponse implements JSONResponse {
	final CommentReplysListView view;

	ReplysResponse(CommentReplysListView view) {
		this.view = view;
	}
	@Override
	public void onResponse(JSONObject json, int status, String message, boolean bln) {
		view.hideContentState();
		view.ptrLayout.refreshComplete();
		view.ptrLayout.loadMoreFinish(false, false);
		if (json != null && status == 0) {
			view.totalCount = json.optInt("total");
			view.updateTitleText();
			//解析数据
			ArrayList<CommentBean> nodes = CommentBean.parseList(json.optJSONArray("comments"));

			//格式化数据
			ArrayList<ListStateItem> items = new ArrayList<>();
			if (nodes != null) {
				for (CommentBean node : nodes) {
					items.add(new ListStateItem(node, CommentAdapter.CommentItemType.REPLY_TO_COMMENT.ordinal()));
				}
			}

			// On page 0 the list is rebuilt from scratch. The empty state is shown when no replies
			// came back, even though the parent comment row is still added behind it.
			if (view.pageIndex == 0) {
				//刷新
				view.adapter.clearItems();
				view.adapter.addItem(new ListStateItem(view.comment, CommentAdapter.CommentItemType.COMMENT_TO_FEED.ordinal()));
				view.adapter.addItems(items);
				view.adapter.notifyDataSetInvalidated();
				if (items == null || items.size() == 0) {
					view.contentStateLayout.showState(ContentStateType.Empty, R.drawable.empty_icon_4,null);
				}
			}else {
				//追加数据
				view.adapter.addItems(items);
				view.adapter.notifyDataSetChanged();
			}
			boolean hasMoreData = false;
			// More data requires the total to exceed one page, the current page's start offset to
			// be below the total, and the final flag to be false. pageIndex advances only then.
			if (view.pageSize < view.totalCount
					&& view.pageIndex * view.pageSize < view.totalCount
					&& !bln) {
				hasMoreData = true;
			}
			view.ptrLayout.loadMoreFinish(false, hasMoreData);
			if (hasMoreData) {
				view.pageIndex++;
			}
		}else {
			//失败
			//没有数据时设置页面状态
			if (view.pageIndex == 0 && view.adapter.getCount() == 0) {
				// Status -2 selects the network error state, and any other failure selects the
				// load error state.
				ContentStateType type = (status == -2) ? ContentStateType.NetErr: ContentStateType.LoadErr;
				view.contentStateLayout.showState(type, 0, null);
			}
		}
	}
}
