/*
 * RecyclerView list of games with pull-to-refresh and load-more. init inflates all_game, finds the
 * views, attaches ptrHandler to the refresh layout and sets up an AllGameAdapter with item-click
 * and load-more listeners. Neither callback fetches anything here: refresh just closes after one
 * second, and load-more reports end or completion after one second based on the adapter's current
 * size. Tapping the search entrance opens search through ViewGT.
 */
package com.melmerel.android.view.topic;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melmerel.android.R;
import com.melmerel.android.adapter.AllGameAdapter;
import com.melmerel.android.view.ViewGT;

import org.lorralix.log.DLOG;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.ptr.PtrClassicFrameLayout;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;
import org.lorralix.widget.cobe.ptr.PtrHandler;

public class AllGameView extends BaseView implements View.OnClickListener {

	/**
	 * Only defers to BaseView; a pull-to-refresh goes through ptrHandler, not through this method.
	 */
	@Override
	public void refresh() {
		super.refresh();
	}

	// UI
	private View titleBar;
	private ImageView backIcon;
	private TextView titleText;
	private TextView subtitleText;
	private ImageView emptyIcon;
	private LinearLayout emptyLayout;
	private RelativeLayout entranceLayout;
	private RelativeLayout loadingLayout;
	RecyclerView recyclerView;
	PtrClassicFrameLayout refreshLayout;
	/**
	 * Must run after setContentView(R.layout.all_game) in init, since every lookup searches that
	 * layout.
	 */
	private void initViews() {

		titleBar = findViewById(R.id.title_bar);

		backIcon = (ImageView) findViewById(R.id.back_icon);
		titleText = (TextView) findViewById(R.id.title_tv);
		subtitleText = (TextView) findViewById(R.id.subtitle_tv);
		emptyIcon = (ImageView) findViewById(R.id.empty_icon);
		emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);

		entranceLayout = (RelativeLayout) findViewById(R.id.search_entrance_layout);

		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.refresh_layotu);

		loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);

		footerView = findViewById(R.id.footer_view);
	}

	@Override
	public String getViewName() {
		return "AllGameView";
	}

	@Override
	public Object getTag() {
		return getViewName();
	}


	PtrHandler ptrHandler=new PtrHandler() {
		@Override
		public void onRefreshBegin(final PtrFrameLayout in) {
			// The refresh header stays visible for one second before refreshComplete closes it;
			// the adapter data is only logged, not reloaded.
			in.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshLayout.refreshComplete();

					DLOG.debug("cccmax", "onRefreshBegin datasize=" + adapter.getData().size());
				}
			}, 1000);
		}
		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout in, View view, View view1) {
			// Delegates to the library's default check of whether the content can be pulled down.
			return PtrDefaultHandler.checkContentCanBePulledDown(in, view, view1);
		}
	};

	AllGameAdapter adapter;

	BaseQuickAdapter.OnItemClickListener itemClickListener=new BaseQuickAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int p) {
			DLOG.debug("cccmax", "mOnItemClickListener p="+p);

		}
	};

	BaseQuickAdapter.RequestLoadMoreListener loadMoreListener=new BaseQuickAdapter.RequestLoadMoreListener() {
		@Override
		public void onLoadMoreRequested() {

			recyclerView.postDelayed(new Runnable() {
				@Override
				public void run() {
					// With 101 items the adapter is told that loading has ended and stops asking.
					// With 100 or fewer it gets loadMoreComplete and can request again on a later
					// scroll.
					if ( adapter.getData().size() > 100) {
						adapter.loadMoreEnd();
						DLOG.debug("cccmax", "loadMoreEnd datasize=" + adapter.getData().size());

					} else {
						adapter.loadMoreComplete();
						DLOG.debug("cccmax", "loadMoreComplete datasize=" + adapter.getData().size());
					}
				}
			}, 1000);

		}
	};


	private View footerView;


	public AllGameView(Context context, ViewParam viewParam) {
		super(context, viewParam);
	}

	@Override
	public void init() {
		setContentView(R.layout.all_game);

		// 初始化控件
		initViews();
		entranceLayout.setOnClickListener(this);

		refreshLayout.setPtrHandler(ptrHandler);

		// A null animator turns off RecyclerView's add, remove and change animations for items.
		recyclerView.setItemAnimator(null);

		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		adapter = new AllGameAdapter(R.layout.item_all_game, 0, 0);

		recyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(itemClickListener);

		recyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(itemClickListener);

		adapter.setEnableLoadMore(true);
		// Load-more fires once the list scrolls within 5 items of its end. The listener is bound
		// to recyclerView so the adapter can watch its scrolling.
		adapter.setPreLoadNumber(5);
		adapter.setOnLoadMoreListener(loadMoreListener, recyclerView);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_entrance_layout:
			ViewGT.openSearch(getController(), null);
			break;
		default:
			break;
		}
	}
}
