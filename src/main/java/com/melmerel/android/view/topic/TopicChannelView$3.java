package com.melmerel.android.view.topic;

import com.melmerel.android.R;
import com.melmerel.android.logic.bean.TopicBean;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.net.Network;
import org.lorralix.net.Network.NetworkMode;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.StringUtil;
import org.lorralix.widget.ToastHelper;

class TopicChannelView$3 implements JSONResponse {
   final  TopicChannelView owner;
   final  TopicBean bean;
   final  boolean following;

   TopicChannelView$3( TopicChannelView owner,  TopicBean bean,  boolean following) {
    this.owner = owner;
    this.bean = bean;
    this.following = following;
  }

  @Override
  public void onResponse(JSONObject json, int error, String m, boolean repeated) {
    // Cleared first, so later clicks work after both success and failure.
    owner.requesting = false;
    if (json == null || error != 0) {
      // With no server message, the text depends on connectivity: operation failed when the
      // network is up, unable to connect otherwise.
      if (StringUtil.isEmpty(m)) {
        m = (Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK) ? RT.getString(R.string.error_operation_failed) : RT
            .getString(R.string.hit_error_network_unable_to_connect);
      }
      ToastHelper.show(m);
      return;
    }
    // Only a confirmed change updates the bean, redraws the rows and posts the event, with 1 for
    // followed and 0 for unfollowed.
    bean.state.followed = following;
    owner.topicAdapter.notifyDataSetChanged();
    EventManager.getInstance().sendEvent(131074,
        bean.state.followed ? 1 : 0, 0, bean);
  }
}
