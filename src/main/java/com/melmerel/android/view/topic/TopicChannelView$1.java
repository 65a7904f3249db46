package com.melmerel.android.view.topic;

import com.melmerel.android.logic.bean.ChannelBean;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.view.manager.ContentStateLayout;


class TopicChannelView$1 implements JSONResponse {
   final  TopicChannelView owner;

   TopicChannelView$1( TopicChannelView owner) {
    this.owner = owner;
  }

  @Override
  public void onResponse(JSONObject jsonObject, int error, String message, boolean rep) {
    // Hides the loading state before branching, since each branch either shows data or sets its
    // own state.
    owner.hideContentState();
    if (error == 0){
      ArrayList<ChannelBean> channels = ChannelBean.parseList(jsonObject.optJSONArray("channels"));
      if (channels != null && channels.size() > 0){
        // Selects the first channel and shows its topics. An empty or missing list shows the Empty
        // state instead.
        owner.channelAdapter.selectedIndex = 0;
        owner.showChannel(channels.get(0));
        owner.channelAdapter.clearItems();
        owner.channelAdapter.addItems(channels);
        owner.channelAdapter.notifyDataSetInvalidated();
      }else{
        owner.contentStateLayout.showState(ContentStateLayout.ContentStateType.Empty, 0, null);
      }
    }else{
      // Error -2 maps to the network-error state. Any other nonzero code maps to the load-error
      // state.
      ContentStateLayout.ContentStateType stateType = (error != -2) ? ContentStateLayout.ContentStateType.LoadErr : ContentStateLayout.ContentStateType.NetErr;
      owner.contentStateLayout.showState(stateType, 0, null);
    }
  }
}
