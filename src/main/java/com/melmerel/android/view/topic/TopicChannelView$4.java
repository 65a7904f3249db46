package com.melmerel.android.view.topic;

import android.view.View;
import android.widget.AdapterView;

import com.melmerel.android.logic.bean.ChannelBean;

class TopicChannelView$4 implements AdapterView.OnItemClickListener {
   final  TopicChannelView owner;

   TopicChannelView$4( TopicChannelView owner) {
    this.owner = owner;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    try {
      // The index is set before notifying, so the highlight moves to the tapped row. The channel
      // list has no header rows, so position indexes the adapter directly.
      owner.channelAdapter.selectedIndex = position;
      owner.channelAdapter.notifyDataSetChanged();
      ChannelBean channel = (ChannelBean) parent.getAdapter().getItem(position);
      owner.showChannel(channel);
    } catch (Exception ex) {
    }
  }
}
