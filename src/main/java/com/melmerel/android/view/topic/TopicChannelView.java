package com.melmerel.android.view.topic;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmerel.android.R;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.api.API_Discover;
import com.melmerel.android.logic.api.API_Topic;
import com.melmerel.android.logic.bean.ChannelBean;
import com.melmerel.android.logic.bean.TopicBean;

import org.lorralix.http.JSONResponse;
import org.lorralix.util.PhoneUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ContentStateLayout;
import org.lorralix.view.manager.ViewParam;

/**
 * Shows a list of channels and, in a second list, the topics of the selected channel. Both lists
 * are filled from the recommended-channel response.
 */
public class TopicChannelView extends BaseView {
  private ImageView iconView;
  private TextView titleView;
  private TextView subtitleView;
  private ImageView arrowView;
  private LinearLayout actionLayout;
  private View headerView;
  private ListView topicList;
  private ListView channelList;
  private RelativeLayout emptyLayout;

  TopicChannelView$TopicAdapter topicAdapter;
  TopicChannelView$ChannelAdapter channelAdapter;

  public TopicChannelView(Context c, ViewParam p) {
    super(c, p);
  }

  @Override
  public String getViewName() {
    return null;
  }

  @Override
  public Object getTag() {
    return getViewName();
  }

  @Override
  public void init() {
    // bindViews looks views up in the inflated layout, so setContentView must run first.
    setContentView(R.layout.view_topic_channel);
    bindViews();

    channelAdapter = new TopicChannelView$ChannelAdapter(this, getContext());
    channelList.setAdapter(channelAdapter);
    channelList.setOnItemClickListener(channelClickListener);

    // Adds 10dp spacer rows above and below the topics. They go in before setAdapter because older
    // ListView versions reject header views added after an adapter is set.
    View padding1 = new View(this.getContext());
    padding1.setLayoutParams(new AbsListView.LayoutParams(-1, PhoneUtil.dip2px(10f, getContext())));
    topicList.addHeaderView(padding1);
    View padding2 = new View(this.getContext());
    padding2.setLayoutParams(new AbsListView.LayoutParams(-1, PhoneUtil.dip2px(10f, getContext())));
    topicList.addFooterView(padding2);
    topicAdapter = new TopicChannelView$TopicAdapter(this, getContext());
    topicList.setAdapter(topicAdapter);
    topicList.setOnItemClickListener(topicClickListener);
  }

  private void bindViews() {
    headerView = findViewById(R.id.channel_header);
    iconView = (ImageView) findViewById(R.id.channel_icon);
    titleView = (TextView) findViewById(R.id.channel_title);
    subtitleView = (TextView) findViewById(R.id.channel_subtitle);
    arrowView = (ImageView) findViewById(R.id.more_info);
    actionLayout = (LinearLayout) findViewById(R.id.btn_layout);

    channelList = (ListView) findViewById(R.id.pv_channel_list);

    topicList = (ListView) findViewById(R.id.pv_topic_list);
    emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
  }

  /**
   * Replaces the topic list with this channel's topics rather than appending to it.
   */
  public void showChannel(ChannelBean channel) {
    topicAdapter.clearItems();
    topicAdapter.addItems(channel.topics);
    topicAdapter.notifyDataSetInvalidated();
  }

  JSONResponse responseListener = new TopicChannelView$1(this);

  @Override
  public void onContentStateClick(ContentStateLayout.ContentStateType state, View v) {
    super.onContentStateClick(state, v);
    // Taps on the loading state are ignored, so a fetch already in progress is not started a
    // second time.
    if (state != ContentStateLayout.ContentStateType.Loading) {
      refresh();
    }
  }

  @Override
  public void refresh() {
    // The loading overlay is shown only when nothing is on screen yet. A refresh with content
    // keeps the current lists visible until the response arrives.
    if (!isDataLoaded()) {
      showContentState(ContentStateLayout.ContentStateType.Loading, 0, null);
    }
    API_Discover.fetchRecommendChannel(responseListener, !isDataLoaded());
    super.refresh();
  }

  View.OnClickListener followClickListener = new TopicChannelView$2(this);

  /**
   * True while a follow request is in flight. The request callback clears it.
   */
  boolean requesting = false;

  private void toggleFollow(final TopicBean topic) {
    // Drops clicks while a request is pending, and whenever UserMgr.requireLogin returns false.
    if (requesting || !UserMgr.requireLogin(getContext(), null)) return;
    requesting = true;
    try {
      // The target state is the inverse of the current one. The bean itself changes only after the
      // server confirms.
      final boolean toValue = !topic.state.followed;
      API_Topic.followTopic(topic.id, toValue, new TopicChannelView$3(this, topic, toValue));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // Lets the follow click listener reach the private toggle.
  static void callToggleFollow(TopicChannelView view, TopicBean topic) {
    view.toggleFollow(topic);
  }

  AdapterView.OnItemClickListener channelClickListener = new TopicChannelView$4(this);

  AdapterView.OnItemClickListener topicClickListener = new TopicChannelView$5(this);

}
