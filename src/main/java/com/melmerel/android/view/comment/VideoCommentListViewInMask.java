/*
 * Shows the comments of one feed as a pull-to-refresh list, loaded page by page through
 * API_Comment.fetchComments with loadResponse as the shared callback for both refresh and
 * load-more. The page field links the two: refresh resets it to 0, and loadResponse advances it
 * only when more pages remain. init must run first, since it inflates the layout, reads the
 * FeedBean from viewParam.data and registers for event 327684, which inserts new top-level
 * comments. Tapping a row stores selectedItem and selectedComment, which the action sheet then
 * uses to reply, report or delete.
 */
package com.melmerel.android.view.comment;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmerel.android.R;
import com.melmerel.android.adapter.CommentAdapter;
import com.melmerel.android.adapter.CommentAdapter.CommentItemType;
import com.melmerel.android.adapter.CommentAdapter.OnItemCommentClickListener;
import com.melmerel.android.dialog.ActionSheet;
import com.melmerel.android.dialog.BaseDialog.BaseDialogOnclicklistener;
import com.melmerel.android.dialog.BaseDialog.OnActionSheetSelected;
import com.melmerel.android.dialog.CommentInputDialog;
import com.melmerel.android.dialog.ContentReportDialog;
import com.melmerel.android.dialog.GbTipDialog;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.api.API_Comment;
import com.melmerel.android.logic.bean.CommentBean;
import com.melmerel.android.logic.bean.FeedBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.view.manager.BaseListView;
import org.lorralix.view.manager.ContentStateLayout.ContentStateType;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.ToastHelper;
import org.lorralix.widget.cobe.PtrListLayout;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

/**
 * 
 * <评论列表 >
 */
public class VideoCommentListViewInMask extends BaseListView implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View closeButton;
    /**
     * Shows the label plus totalCount, rewritten on each successful load and on each inserted
     * comment.
     */
    TextView commentCountText;
    private ImageView closeImage;

    private ListView listView;
    PtrListLayout refreshLayout;
    private TextView inputEntry;
    private RelativeLayout inputBar;

    CommentAdapter adapter;
    FeedBean feed;
    /**
     * Holds the server's "total" from the last successful response, then adds one for each comment
     * that commentEventListener inserts.
     */
    int totalCount;
    /**
     * Set only in onItemClick and read by the action sheet handlers, so the menu always acts on
     * the last tapped row.
     */
    ListStateItem selectedItem;
    CommentBean selectedComment;
    int selectedIndex;

    public VideoCommentListViewInMask(Context pContext, ViewParam pViewParam) {
        super(pContext, pViewParam);
    }

    /**
     * Must run after setContentView in init, because findViewById only finds views once the layout
     * is inflated.
     */
    private void initViews() {
        closeButton = findViewById(R.id.commentClose);
        commentCountText = (TextView) findViewById(R.id.comment_count);
        closeImage = (ImageView) findViewById(R.id.iv_close);
        listView = (ListView) findViewById(R.id.content);
        refreshLayout = (PtrListLayout) findViewById(R.id.layout_ptrlayout);
        inputEntry = (TextView) findViewById(R.id.et_comment);
        inputBar = (RelativeLayout) findViewById(R.id.inputbar);
    }

    EventListener commentEventListener = new EventListener() {
        @Override
        public void onEvent(int pEventID, int pFeedId, int pArg, Object pData) {
            switch (pEventID) {
            case 327684:// 评论成功
                try {
                    // Accepts only a CommentBean payload, and any exception from it is swallowed,
                    // so a bad event never breaks the list.
                    if (pData != null && pData instanceof CommentBean) {
                        CommentBean comment = ((CommentBean) pData);
                        // Only top-level comments on this feed are inserted, because replies have
                        // a nonzero replyCommentId.
                        if (pFeedId == feed.id && comment.replyCommentId == 0) {
                            // Inserts at index 0 so the newest comment appears first, with the
                            // same item type that loadResponse uses.
                            adapter.getItems().add(0, new ListStateItem(comment, CommentItemType.COMMENT_TO_FEED.ordinal()));
                            adapter.notifyDataSetInvalidated();
                            // Hides the Empty state that a zero-comment load may have shown, now
                            // that the list has a row.
                            hideContentState();
                            totalCount += 1;
                            commentCountText.setText("评论 " + totalCount);
                        }
                    }
                } catch (Exception e) {
                }
                break;
            }
        }
    };
    /**
     * Index of the next page to request, shared by refresh, onLoadMore and loadResponse.
     */
    int page = 0;
    int pageSize = 20;

    @Override
    public void onRefreshBegin(PtrFrameLayout pPtrFrameLayout) {
        refresh();
    };

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout pPtrFrameLayout, View pContent, View pHeader) {
        // Checks the list view rather than pContent, so a pull starts a refresh only when the list
        // is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(pPtrFrameLayout, listView, pHeader);
    }

    @Override
    public void onLoadMore(LoadMoreContainer pContainer) {
        // Requests the current page; loadResponse has already advanced page past the one loaded
        // before.
        API_Comment.fetchComments(this.feed.id, 0, 0, page, pageSize, loadResponse, false);
    };

    @Override
    public void init() {
        setContentView(R.layout.com_view_commentsinmask);
        initViews();
        refreshLayout.setPullHandler(this);
        closeButton.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        inputEntry.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        // viewParam.data must be a FeedBean, because a different type makes this cast throw.
        feed = (FeedBean) viewParam.data;
        adapter = new CommentAdapter(getContext(), feed);
        adapter.ownerView = this;
        adapter.itemCommentClickListener = itemCommentClickListener;
        listView.setAdapter(adapter);
        // 327684: 新增评论事件
        EventManager.getInstance().addEventListener(327684, commentEventListener);
    }

    @Override
    protected void close() {
        getController().getViewManager().closeView(getClass());
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventManager.getInstance().removeEventListener(327684, commentEventListener);
    }

    @Override
    public void onContentStateClick(ContentStateType pContextType, View pSender) {
        super.onContentStateClick(pContextType, pSender);
        // Tapping an error state such as NetErr or LoadErr retries, while Loading and Empty do
        // nothing.
        if (pContextType != ContentStateType.Loading && pContextType != ContentStateType.Empty) {
            refresh();
        }
    }

    @Override
    public void onClick(View pV) {
        switch (pV.getId()) {
        case R.id.iv_close:
        case R.id.commentClose:
            close();
            break;
        case R.id.et_comment:
            // The input dialog opens only when requireLogin returns true, and its null third
            // argument means a comment on the feed rather than a reply.
            if (UserMgr.requireLogin(getContext(), null)) {
                new CommentInputDialog(getContext(), feed, null).show();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void refresh() {
        // Shows the full-screen loading state only when there is no data yet or a state is already
        // shown, so a pull over a filled list keeps the rows visible.
        if (isDataLoaded() == false || isContentStateShown()) {
            showContentState(ContentStateType.Loading, 0, null);
        }
        this.page = 0;
        // Passes true as the last argument only until data has loaded once.
        API_Comment.fetchComments(this.feed.id, 0, 0, page, pageSize, loadResponse, isDataLoaded() == false);
        super.refresh();
    }

    JSONResponse loadResponse = new JSONResponse() {
        @Override
        public void onResponse(JSONObject pJsonObject, int pErrCode, String pErrMsg, boolean pIsFromCache) {
            // Clears loading and pull indicators and disables load-more first, so a failed
            // response leaves load-more off.
            hideContentState();
            refreshLayout.refreshComplete();
            refreshLayout.loadMoreFinish(false, false);
            if (pJsonObject != null && pErrCode == 0) {
                totalCount = pJsonObject.optInt("total");
                commentCountText.setText("评论 " + totalCount);
                ArrayList<CommentBean> beans = CommentBean.parseList(pJsonObject.optJSONArray("comments"));
                ArrayList<ListStateItem> list = new ArrayList<ListStateItem>();
                if (beans != null) {
                    for (CommentBean commentBean : beans) {
                        list.add(new ListStateItem(commentBean, CommentItemType.COMMENT_TO_FEED.ordinal()));
                    }
                }

                // Page 0 replaces the whole list, while any later page is appended.
                if (page == 0) {// 更新
                    adapter.clearItems();
                    adapter.addItems(list);
                    adapter.notifyDataSetInvalidated();
                    if (list == null || list.size() == 0) {
                        showContentState(ContentStateType.Empty, R.drawable.lk_btn_addition3, null);
                    }
                } else {
                    adapter.addItems(list);
                    adapter.notifyDataSetChanged();
                }
                // With total 45 and page 0, 20<45 and 0<45 hold, so load-more is enabled and page
                // becomes 1. With total 15, 20<15 fails, so one page ends the list. A cached
                // response never enables load-more.
                boolean loadMoreEnable = pageSize < totalCount && page * pageSize < totalCount && !pIsFromCache;
                refreshLayout.loadMoreFinish(false, loadMoreEnable);
                if (loadMoreEnable) {
                    page++;
                }
            } else {
                // An error is shown as a full state only when the list is empty on the first page,
                // so a failed load-more keeps the rows already shown.
                if (page == 0 && adapter.getCount() == 0) {
                    ContentStateType contentType;
                    // Error code -2 maps to NetErr, and every other code maps to LoadErr.
                    if (pErrCode == -2) {
                        contentType = ContentStateType.NetErr;
                    } else {
                        contentType = ContentStateType.LoadErr;
                    }
                    showContentState(contentType, 0, null);
                }
            }
        }

    };
    // 弹出菜单内容
    OnActionSheetSelected actionSheetListener = new OnActionSheetSelected() {
        @Override
        public void onSheetItemSelected(int whichButton) {
            switch (whichButton) {
            case 0:// 回复
                // Reuses the row click handler, which adds the fast-click check and login check
                // and opens a reply dialog for selectedComment.
                itemCommentClickListener.onCommentItemClick(selectedComment, selectedIndex, null);
                break;
            case 1:// 举报
                if (UserMgr.requireLogin(getContext(), null)) {
                    ContentReportDialog dialog = new ContentReportDialog(getContext(), null, selectedComment);
                    dialog.show();
                }
                break;
            case 2:// 删除
                GbTipDialog tipDialog = new GbTipDialog(getContext());
                tipDialog.setTitle("删除后，将不可恢复，确定删除？");
                tipDialog.setDialogListener(new BaseDialogOnclicklistener() {
                    @Override
                    public void onCancel(Dialog pDialog) {
                    }

                    @Override
                    public void onConfirm(Dialog pDialog) {
                        // selectedComment is read when the user confirms, so it refers to the row
                        // tapped before the sheet opened.
                        API_Comment.deleteComment(selectedComment.id, new JSONResponse() {
                            @Override
                            public void onResponse(JSONObject pJsonObject, int pErrCode, String pErrMsg, boolean pIsFromCache) {
                                if (pErrCode == 0) {
                                    // The row is removed only after the server returns code 0, and
                                    // otherwise the server's message is shown as a toast.
                                    adapter.removeItem(selectedItem);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    ToastHelper.show(pErrMsg);
                                }
                            }
                        });
                    }
                });
                tipDialog.show();
                break;
            }

        }
    };

    public void showActionSheet() {
        List<Object[]> items = new ArrayList<Object[]>();
        // Own comments get only Delete, and others get Reply and Report. The second element of
        // each entry, 2, 0 or 1, is the value actionSheetListener switches on.
        if (selectedComment.isMine()) {
            items.add(new Object[] { "删除", 2, R.color.zan_red });
        } else {
            items.add(new Object[] { "回复", 0, R.color.zan });
            items.add(new Object[] { "举报", 1, R.color.zan_red });
        }
        ActionSheet actionSheet = new ActionSheet(getContext(), items, actionSheetListener);
        actionSheet.show();
    }

    CommentAdapter.OnItemCommentClickListener itemCommentClickListener = new OnItemCommentClickListener() {
        @Override
        public void onCommentItemClick(CommentBean pComment, int pPosition, View pView) {
            // Ignores rapid repeat taps so one tap cannot open two dialogs.
            if (ClickUtil.isFastDoubleClick()) {
                return;
            }
            if (UserMgr.requireLogin(getContext(), null)) {
                // Passing pComment makes the dialog a reply to that comment, not a new comment on
                // the feed.
                CommentInputDialog dialog = new CommentInputDialog(getContext(), feed, pComment);
                dialog.show();
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {
        if (ClickUtil.isFastDoubleClick()) {
            return;
        }
        if (UserMgr.requireLogin(getContext(), null)) {
            try {
                // Reads the item through the parent's adapter, and any cast failure is swallowed,
                // so no sheet opens for a row that is not a ListStateItem with a CommentBean.
                selectedItem = (ListStateItem) pParent.getAdapter().getItem(pPosition);
                selectedComment = (CommentBean) selectedItem.data;
                showActionSheet();
            } catch (Exception e) {
            }
        }
    }
}
