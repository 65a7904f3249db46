/*
 * Shows the replies to one comment as a pull-to-refresh, load-more list, with that comment as the
 * first row. init takes the comment and feed from the ViewParam, wires the adapter and listens for
 * new-reply events until the view is detached. refresh and onLoadMore fetch a page through
 * API_Comment into the shared ReplysResponse, which fills the adapter and advances pageIndex.
 * Tapping a row records it in the selected fields and opens an action sheet whose handlers later
 * read those fields.
 */
package com.melmerel.android.view.comment;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.melmerel.android.R;
import com.melmerel.android.adapter.CommentAdapter;
import com.melmerel.android.dialog.ActionSheet;
import com.melmerel.android.dialog.BaseDialog;
import com.melmerel.android.logic.api.API_Comment;
import com.melmerel.android.logic.bean.CommentBean;
import com.melmerel.android.logic.bean.FeedBean;

import java.util.ArrayList;
import java.util.List;

import org.lorralix.adapter.ListStateItem;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.view.manager.BaseListView;
import org.lorralix.view.manager.ContentStateLayout.ContentStateType;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

public class CommentReplysListView extends BaseListView implements
		AdapterView.OnItemClickListener {

	// 所属动态
	FeedBean feed;
	// 当前评论
	CommentBean comment;
	// EventListener
	EventListener eventListener = new CommentReplysEventListener(this);
	// 列表
	CommentAdapter adapter;
	// 分页-索引
	int pageIndex = 0;
	// 分页-尺寸
	int pageSize = 20;
	// 回复总数
	int totalCount;

	/**
	 * Set together by onItemClick and describe the last tapped row. The action sheet callback,
	 * delete confirmation and delete response all read them after their dialogs close.
	 */
	ListStateItem selectedItem;
	CommentBean selectedComment;
	int selectedPosition;

	// ActionSheet
	BaseDialog.OnActionSheetSelected actionSheetListener = new ActionSheetCallback(this);

	CommentAdapter.OnItemCommentClickListener commentClickListener = new CommentItemClickHandler(this);

	public CommentReplysListView(Context context, ViewParam vp) {
		super(context, vp);
	}

	@Override
	public void onContentStateClick(ContentStateType state, View v) {
		super.onContentStateClick(state, v);
		// Only error states retry on click; a click on Loading or Empty gets just the base
		// handling.
		if (state != ContentStateType.Loading && state != ContentStateType.Empty) {
			refresh();
		}
	}

	JSONResponse responseCallback = new ReplysResponse(this);
	@Override
	public void onLoadMore(LoadMoreContainer container) {
		boolean indicator = false;
		API_Comment.fetchComments(feed.id, comment.id, comment.author.userId, pageIndex, pageSize, responseCallback, indicator);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout container) {
		refresh();
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View view, View header) {
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
	}

	public void updateTitleText() {
		if (totalCount > 0) {
			titleView.setText("全部回复(" + totalCount + ")");
		} else {
			titleView.setText("全部回复");
		}
	}

	@Override
	public void refresh() {
		// The loading overlay covers only a first load or an already shown state view, so loaded
		// rows stay visible during a pull refresh.
		if (!isDataLoaded() || isContentStateShown()) {
			showContentState(ContentStateType.Loading, 0, null);
		}
		updateTitleText();
		//刷新
		boolean indicator = false;
		// The request indicator is shown only while nothing has been loaded yet.
		if (!isDataLoaded()) {
			indicator = true;
		}
		// Refresh always restarts from the first page. ReplysResponse treats page 0 as a full
		// reload that rebuilds the list.
		pageIndex = 0;

		API_Comment.fetchComments(feed.id, comment.id, comment.author.userId, pageIndex, pageSize, responseCallback, indicator);
		super.refresh();
	}

	public void showActionSheet() {
		List<Object[]> models = new ArrayList<>();
		// The second element is the index passed back to ActionSheetCallback.onSheetItemSelected. Own
		// comments offer only delete.
		if (selectedComment.isMine()) {
			models.add(new Object[] {"删除",	2,	R.color.color_red});
		}else {
			models.add(new Object[] {"回复",	0,	R.color.text_666666});
			models.add(new Object[] {"举报",	1,	R.color.color_red});
		}
		new ActionSheet(getContext(), models, actionSheetListener).show();
	}

	@Override
	public void init() {
		super.init();
		// 解析传入数据
		comment = (CommentBean) viewParam.data;
		feed = (FeedBean) viewParam.data1;

		// 适配器
		adapter = new CommentAdapter(getContext(), feed);
		adapter.ownerView = this;
		adapter.itemCommentClickListener = commentClickListener;

		// ListView
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);

		// Seeds the total from the comment so the title can show a count before the first response
		// arrives.
		totalCount = comment.replyCount;

		EventManager.getInstance().addEventListener(327684, eventListener);
	};

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventManager.getInstance().removeEventListener(327684, eventListener);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		try {
			// Assumes each adapter item is a ListStateItem holding a CommentBean; anything else is
			// caught, and no sheet opens.
			selectedItem = (ListStateItem) parent.getAdapter().getItem(pos);
			selectedComment = (CommentBean) selectedItem.data;
			selectedPosition = pos;

			showActionSheet();
		} catch (Exception e) {

		}
	}
}
