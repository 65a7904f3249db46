/*
 * Lists official topics for choosing one. Each time the view is shown it requests the official
 * topic list and keeps only entries of type 4. It shows them in a list with pull-to-refresh turned
 * off. Tapping a row passes its topic once to the listener given in the view parameters and closes
 * the view. A failed request empties the list instead of keeping the earlier rows.
 */
package com.melmerel.android.view.search;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.melmerel.android.adapter.PublishChooseTopicAdapter;
import com.melmerel.android.logic.api.API_Topic;
import com.melmerel.android.logic.bean.TopicBean;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.http.JSONResponse;
import org.lorralix.util.UiUtil.OnItemClickProxy;
import org.lorralix.view.manager.BaseListView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

public class ChooseTopicOfficialView extends BaseListView implements AdapterView.OnItemClickListener {

	@Override
	public String getViewName() {
		return "ChooseTopicOfficialView";
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	public ChooseTopicOfficialView(Context context, ViewParam param) {
		super(context, param);
	}

	PublishChooseTopicAdapter adapter;
	ArrayList<ListStateItem> items;

	@Override
	public void init() {
		// This runs before the lines below that use the inherited listView and ptrLayout.
		super.init();
		getController().register(this);
		// Only a ChooseTopicOfficialListener is kept; without one, tapping a row neither reports a
		// topic nor closes the view.
		if (super.viewParam.data != null && super.viewParam.data instanceof ChooseTopicOfficialListener)
			listener = (ChooseTopicOfficialListener) super.viewParam.data;
		adapter = new PublishChooseTopicAdapter(getContext());
		adapter.ownerView = this;
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickProxy(this));
		ptrLayout.setPullEnabled(false, false);
	}

	@Override
	public void onShow() {
		// The second argument is true only while no data has been loaded yet.
		API_Topic.loadOfficialTopics(topicsResponse, !isDataLoaded());
		super.onShow();
	}

	@Override
	public void onLoadMore(LoadMoreContainer loadMoreContainer) {
		super.onLoadMore(loadMoreContainer);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// Refresh never starts, so pull gestures have no effect.
		return false;
	}

	JSONResponse topicsResponse = new JSONResponse() {

		@Override
		public void onResponse(JSONObject data, int code, String desc, boolean incache) {
			if (code == 0) {
				ArrayList<TopicBean> list = TopicBean.parseList(data.optJSONArray("topics"));
				ArrayList<ListStateItem> items = new ArrayList<ListStateItem>();
				if (list != null) {
					for (TopicBean bean : list) {
						// only topics of type 4 are listed
						if (bean.type == 4)
							items.add(new ListStateItem(bean));
					}
				}
				// Each successful reply replaces the list object as a whole.
				ChooseTopicOfficialView.this.items = items;
			} else {
				// Any non-zero code empties the shown list.
				ChooseTopicOfficialView.this.items = null;
			}
			refreshList();
		}

	};

	final void refreshList() {
		try {
			adapter.clearItems();
			// Null or empty items leave the adapter empty, and any exception during the refresh is
			// ignored.
			if (items != null && items.size() > 0) {
				adapter.addItems(items);
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	public interface ChooseTopicOfficialListener {
		public void onTopicChosen(TopicBean topic);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			ListStateItem item = (ListStateItem) parent.getAdapter().getItem(position);
			if (item != null && item.data != null && item.data instanceof TopicBean) {
				selectTopic((TopicBean) item.data);
			}
		} catch (Exception e) {
		}
	}

	ChooseTopicOfficialListener listener;

	public void selectTopic(TopicBean topic) {
		// The listener is cleared after its first call, so later taps before the view closes
		// deliver nothing.
		if (listener != null) {
			listener.onTopicChosen(topic);
			listener = null;
			this.close();
		}
	}

}
