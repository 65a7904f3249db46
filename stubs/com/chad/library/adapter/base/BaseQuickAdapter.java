// Stand-in for BaseRecyclerViewAdapterHelper 2.x's BaseQuickAdapter (com.chad.library.adapter.base),
// which Maven Central does not serve (only the 3.x/4.x androidx API). The members the app calls,
// with 2.x behaviour on the support RecyclerView: the list given to setNewData is kept as it is,
// headers sit in one LinearLayout at position 0, the load-more row follows the data, and item
// click positions count from the first data item.
package com.chad.library.adapter.base;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    private static final int HEADER_VIEW = 0x111;
    private static final int LOADING_VIEW = 0x222;

    private static final int LOAD_DEFAULT = 1;
    private static final int LOAD_LOADING = 2;
    private static final int LOAD_END = 3;
    private static final int LOAD_FAIL = 4;

    protected List<T> mData = new ArrayList<T>();
    private final int layoutResId;
    private LinearLayout headerLayout;
    private OnItemClickListener onItemClickListener;

    private RequestLoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;
    private boolean loadMoreEnable;
    private boolean nextLoadEnable = true;
    private boolean loadEndGone;
    private boolean loading;
    private int loadStatus = LOAD_DEFAULT;
    private int preLoadNumber = 1;

    private int animationType;
    private int lastAnimatedPosition = -1;

    public BaseQuickAdapter(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /** Keeps data itself (null: a new empty list) and opens load-more again. */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        if (loadMoreListener != null) {
            nextLoadEnable = true;
            loadMoreEnable = true;
            loading = false;
            loadStatus = LOAD_DEFAULT;
        }
        lastAnimatedPosition = -1;
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> newData) {
        int oldSize = mData.size();
        mData.addAll(newData);
        if (oldSize == 0) {
            // the load-more row may appear with the first items
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(getHeaderLayoutCount() + oldSize, newData.size());
        }
    }

    public void remove(int position) {
        mData.remove(position);
        int internal = position + getHeaderLayoutCount();
        notifyItemRemoved(internal);
        if (mData.isEmpty()) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeChanged(internal, mData.size() - position);
        }
    }

    public void addHeaderView(View header) {
        if (headerLayout == null) {
            headerLayout = new LinearLayout(header.getContext());
            headerLayout.setOrientation(LinearLayout.VERTICAL);
            headerLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        headerLayout.addView(header);
        if (headerLayout.getChildCount() == 1) {
            notifyItemInserted(0);
        }
    }

    private int getHeaderLayoutCount() {
        return headerLayout == null || headerLayout.getChildCount() == 0 ? 0 : 1;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    // ---- load more ----

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        int old = getLoadMoreViewCount();
        loadMoreListener = listener;
        this.recyclerView = recyclerView;
        loadMoreEnable = true;
        nextLoadEnable = true;
        loading = false;
        notifyLoadMoreCountChanged(old);
    }

    public void setEnableLoadMore(boolean enable) {
        int old = getLoadMoreViewCount();
        loadMoreEnable = enable;
        if (old == 0 && enable) {
            loadStatus = LOAD_DEFAULT;
        }
        notifyLoadMoreCountChanged(old);
    }

    /** Asks for the next page when the row this many rows before the end is bound. */
    public void setPreLoadNumber(int preLoadNumber) {
        this.preLoadNumber = preLoadNumber;
    }

    /** This page has arrived: the next one may be asked for. */
    public void loadMoreComplete() {
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        loading = false;
        nextLoadEnable = true;
        loadStatus = LOAD_DEFAULT;
        notifyItemChanged(getLoadMorePosition());
    }

    /** This page failed: the row says so, and a tap on it asks again. */
    public void loadMoreFail() {
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        loading = false;
        loadStatus = LOAD_FAIL;
        notifyItemChanged(getLoadMorePosition());
    }

    public void loadMoreEnd() {
        loadMoreEnd(false);
    }

    /** No more pages: the row says so, or goes away when gone is set. */
    public void loadMoreEnd(boolean gone) {
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        loading = false;
        nextLoadEnable = false;
        loadEndGone = gone;
        if (gone) {
            notifyItemRemoved(getLoadMorePosition());
        } else {
            loadStatus = LOAD_END;
            notifyItemChanged(getLoadMorePosition());
        }
    }

    private int getLoadMoreViewCount() {
        if (loadMoreListener == null || !loadMoreEnable || mData.isEmpty()) {
            return 0;
        }
        return !nextLoadEnable && loadEndGone ? 0 : 1;
    }

    private int getLoadMorePosition() {
        return getHeaderLayoutCount() + mData.size();
    }

    private void notifyLoadMoreCountChanged(int old) {
        int now = getLoadMoreViewCount();
        if (old == 1 && now == 0) {
            notifyItemRemoved(getLoadMorePosition());
        } else if (old == 0 && now == 1) {
            notifyItemInserted(getLoadMorePosition());
        }
    }

    private void autoLoadMore(int position) {
        if (getLoadMoreViewCount() == 0 || position < getItemCount() - preLoadNumber || loadStatus != LOAD_DEFAULT) {
            return;
        }
        loadStatus = LOAD_LOADING;
        if (!loading) {
            loading = true;
            // not during the bind: the listener usually changes the data
            Runnable request = new Runnable() {
                @Override
                public void run() {
                    loadMoreListener.onLoadMoreRequested();
                }
            };
            if (recyclerView != null) {
                recyclerView.post(request);
            } else {
                request.run();
            }
        }
    }

    // ---- animation ----

    /** Rows slide or fade in the first time they show: 1 alpha, 2 scale, 3 from bottom, 4 from left, 5 from right. */
    public void openLoadAnimation(int animationType) {
        this.animationType = animationType;
    }

    /**
     * Header and load-more rows only skip the animation here. BaseRecyclerViewAdapterHelper 2.x
     * also makes these rows span the full width: it sets full span on them under a
     * StaggeredGridLayoutManager, and when attached to a GridLayoutManager it installs a span
     * lookup. This stub does neither, so in a grid the header and load-more rows take a single
     * cell.
     */
    @Override
    public void onViewAttachedToWindow(K holder) {
        super.onViewAttachedToWindow(holder);
        int type = holder.getItemViewType();
        if (animationType == 0 || type == HEADER_VIEW || type == LOADING_VIEW || holder.getLayoutPosition() <= lastAnimatedPosition) {
            return;
        }
        lastAnimatedPosition = holder.getLayoutPosition();
        View view = holder.itemView;
        int width = view.getRootView().getWidth();
        Animator animator;
        switch (animationType) {
            case 1:
                animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
                break;
            case 2:
                animator = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("scaleX", .5f, 1f), PropertyValuesHolder.ofFloat("scaleY", .5f, 1f));
                break;
            case 3:
                animator = ObjectAnimator.ofFloat(view, "translationY", view.getMeasuredHeight(), 0f);
                break;
            case 4:
                animator = ObjectAnimator.ofFloat(view, "translationX", -width, 0f);
                break;
            default:
                animator = ObjectAnimator.ofFloat(view, "translationX", width, 0f);
                break;
        }
        animator.setDuration(300).start();
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        return getHeaderLayoutCount() + mData.size() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        int headers = getHeaderLayoutCount();
        if (position < headers) {
            return HEADER_VIEW;
        }
        return position - headers < mData.size() ? 0 : LOADING_VIEW;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER_VIEW) {
            if (headerLayout.getParent() != null) {
                ((ViewGroup) headerLayout.getParent()).removeView(headerLayout);
            }
            return (K) new BaseViewHolder(headerLayout);
        }
        // The load-more row here is a plain centred TextView built in code, and onBindViewHolder
        // sets its text from the status. In 2.x the row comes from a LoadMoreView instead; the
        // default is a layout with a progress bar, and setLoadMoreView can replace it. This stub
        // has no such setter.
        if (viewType == LOADING_VIEW) {
            TextView loadView = new TextView(parent.getContext());
            loadView.setGravity(Gravity.CENTER);
            int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
            loadView.setPadding(0, padding, 0, padding);
            loadView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            loadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loadStatus == LOAD_FAIL) {
                        loadStatus = LOAD_DEFAULT;
                        notifyItemChanged(getLoadMorePosition());
                    }
                }
            });
            return (K) new BaseViewHolder(loadView);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        final K holder = (K) new BaseViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getLayoutPosition() - getHeaderLayoutCount();
                if (onItemClickListener != null && position >= 0) {
                    onItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        autoLoadMore(position);
        switch (holder.getItemViewType()) {
            case HEADER_VIEW:
                break;
            case LOADING_VIEW:
                ((TextView) holder.itemView).setText(loadStatus == LOAD_END ? "没有更多了" : loadStatus == LOAD_FAIL ? "加载失败，点击重试" : "正在加载…");
                break;
            default:
                convert(holder, getItem(position - getHeaderLayoutCount()));
                break;
        }
    }
}
