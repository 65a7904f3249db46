/*
 * Shows a two-pane screen: a list of channels, and the topics of the selected channel. refresh
 * fetches recommended channels; ChannelsResponse fills the channel adapter, selects the first
 * channel and shows its topics, or shows an Empty, LoadErr or NetErr state. Clicking a channel
 * moves the highlight and swaps the topic list, and clicking a topic opens its feed. A follow
 * toggle sends one follow or unfollow request at a time, guarded by the shared requesting flag,
 * which FollowResponse clears before it updates the bean and broadcasts an event. The response
 * handlers use the adapters created in init, so init must run before any response arrives.
 */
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
import com.melmerel.android.logic.loader.DL_TopicFeedList;
import com.melmerel.android.view.ViewGT;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.net.Network.NetworkMode;
import org.lorralix.net.Network;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ContentStateLayout;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.ToastHelper;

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
    // Mirrors getViewName, which returns null here.
    return getViewName();
  }

  @Override
  public void init() {
    // The layout must be set first, because bindViews looks its children up in the inflated
    // content.
    setContentView(R.layout.view_topic_channel);
    bindViews();

    channelAdapter = new TopicChannelView$ChannelAdapter(this, getContext());
    channelList.setAdapter(channelAdapter);
    channelList.setOnItemClickListener(channelClickListener);

    // Adds a 10dp spacer (width -1, match parent) above and below the topics, before setAdapter,
    // which older Android versions require. Item-click positions then count the header: the first
    // topic is at position 1.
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
   * Replaces the topic list with the given channel's topics; channel must be non-null.
   */
  public void showChannel(ChannelBean channel) {
    topicAdapter.clearItems();
    topicAdapter.addItems(channel.topics);
    topicAdapter.notifyDataSetInvalidated();
  }

  /**
   * One listener instance is reused for every fetch.
   */
  JSONResponse responseListener = new ChannelsResponse(this);

  @Override
  public void onContentStateClick(ContentStateLayout.ContentStateType state, View v) {
    super.onContentStateClick(state, v);
    // Taps on the Loading state are ignored, so a tap while loading starts no second fetch.
    if (state != ContentStateLayout.ContentStateType.Loading) {
      refresh();
    }
  }

  @Override
  public void refresh() {
    // Only the first load shows the loading state. Later refreshes keep the current lists visible,
    // and the second argument is true exactly when no data is loaded yet.
    if (!isDataLoaded()) {
      showContentState(ContentStateLayout.ContentStateType.Loading, 0, null);
    }
    API_Discover.fetchRecommendChannel(responseListener, !isDataLoaded());
    super.refresh();
  }

  View.OnClickListener followClickListener = new FollowClickListener(this);

  /**
   * Set in toggleFollow and cleared at the start of FollowResponse, so only one follow request
   * runs at a time.
   */
  boolean requesting = false;

  private void toggleFollow(final TopicBean topic) {
    // If login is required and not met, it returns before the flag is set, so no request is
    // recorded.
    if (requesting || !UserMgr.requireLogin(getContext(), null)) return;
    requesting = true;
    try {
      // The new value is the inverse of the current one; the bean itself changes only after the
      // server reports success.
      final boolean toValue = !topic.state.followed;
      API_Topic.followTopic(topic.id, toValue, new FollowResponse(this, topic, toValue));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // Lets the follow click listener reach the private toggle.
  static void callToggleFollow(TopicChannelView view, TopicBean topic) {
    view.toggleFollow(topic);
  }

  AdapterView.OnItemClickListener channelClickListener = new ChannelClickListener(this);

  AdapterView.OnItemClickListener topicClickListener = new TopicClickListener(this);

  static class ChannelsResponse implements JSONResponse {
    final TopicChannelView owner;

    ChannelsResponse(TopicChannelView owner) {
      this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject jsonObject, int error, String message, boolean rep) {
      // Hides the loading state first, so either the lists or the state chosen below shows.
      owner.hideContentState();
      if (error == 0){
        ArrayList<ChannelBean> channels = ChannelBean.parseList(jsonObject.optJSONArray("channels"));
        if (channels != null && channels.size() > 0){
          // Resets the highlight to 0 to match showChannel(channels.get(0)). For a null or empty
          // list, the old items stay and the Empty state shows.
          owner.channelAdapter.selectedIndex = 0;
          owner.showChannel(channels.get(0));
          owner.channelAdapter.clearItems();
          owner.channelAdapter.addItems(channels);
          owner.channelAdapter.notifyDataSetInvalidated();
        }else{
          owner.contentStateLayout.showState(ContentStateLayout.ContentStateType.Empty, 0, null);
        }
      }else{
        // Error -2 maps to NetErr; any other nonzero code, for example 500, maps to LoadErr.
        ContentStateLayout.ContentStateType stateType = (error != -2) ? ContentStateLayout.ContentStateType.LoadErr : ContentStateLayout.ContentStateType.NetErr;
        owner.contentStateLayout.showState(stateType, 0, null);
      }
    }
  }

  static class FollowClickListener implements View.OnClickListener {
    final TopicChannelView owner;

    FollowClickListener(TopicChannelView owner) {
      this.owner = owner;
    }

    @Override
    public void onClick(View v) {
      // Ignores rapid repeat taps. The tag it reads is the TopicBean set by bindFollowButton.
      if (ClickUtil.isFastClick()) return;
      try {
        TopicBean topic = (TopicBean) v.getTag();
        TopicChannelView.callToggleFollow(owner, topic);
      } catch (Exception e) {
      }
    }
  }

  static class FollowResponse implements JSONResponse {
    final TopicChannelView owner;
    final TopicBean bean;
    final boolean following;

    FollowResponse(TopicChannelView owner, TopicBean bean, boolean following) {
      this.owner = owner;
      this.bean = bean;
      this.following = following;
    }

    @Override
    public void onResponse(JSONObject json, int error, String m, boolean repeated) {
      // Cleared on every response, failures included, so the toggle works again.
      owner.requesting = false;
      if (json == null || error != 0) {
        // An empty server message is replaced by a generic failure text when the network is up, or
        // a no-connection text otherwise.
        if (StringUtil.isEmpty(m)) {
          m = (Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK) ? RT.getString(R.string.error_operation_failed) : RT
              .getString(R.string.hit_error_network_unable_to_connect);
        }
        ToastHelper.show(m);
        return;
      }
      // The bean is the topic taken from the row's tag, so updating it and notifying the adapter
      // redraws that row's toggle.
      bean.state.followed = following;
      owner.topicAdapter.notifyDataSetChanged();
      // Broadcasts the new state as 1 or 0, with the bean as payload, so other listeners can sync.
      EventManager.getInstance().sendEvent(131074,
          bean.state.followed ? 1 : 0, 0, bean);
    }
  }

  static class ChannelClickListener implements AdapterView.OnItemClickListener {
    final TopicChannelView owner;

    ChannelClickListener(TopicChannelView owner) {
      this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      try {
        // Sets the selection before notifying, so the redraw highlights the clicked row. This list
        // has no header, so position indexes the channels directly.
        owner.channelAdapter.selectedIndex = position;
        owner.channelAdapter.notifyDataSetChanged();
        ChannelBean channel = (ChannelBean) parent.getAdapter().getItem(position);
        owner.showChannel(channel);
      } catch (Exception ex) {
      }
    }
  }

  static class TopicClickListener implements AdapterView.OnItemClickListener {
    final TopicChannelView owner;

    TopicClickListener(TopicChannelView owner) {
      this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      try {
        // parent.getAdapter() wraps the header and footer, so position maps to the right topic. A
        // tap on a spacer gives a null item, and the exception that follows is caught below.
        TopicBean topic = (TopicBean) parent.getAdapter().getItem(position);
        DL_TopicFeedList filter = new DL_TopicFeedList(topic.id, true);
        // Opens the topic's feed starting at index 0.
        ViewGT.openFeedBucketAt(owner.getController(), filter, 0);
      } catch (Exception ex) {
      }
    }
  }
}
