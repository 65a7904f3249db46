package com.melmerel.android.view.topic;

import android.view.View;

import com.melmerel.android.logic.bean.TopicBean;

import org.lorralix.util.ClickUtil;

class TopicChannelView$2 implements View.OnClickListener {
   final  TopicChannelView owner;

   TopicChannelView$2( TopicChannelView owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {
    // Ignores rapid repeat taps. The tag is the TopicBean set by TopicAdapter, and a bad tag is
    // silently ignored.
    if (ClickUtil.isFastClick()) return;
    try {
      TopicBean topic = (TopicBean) v.getTag();
      TopicChannelView.callToggleFollow(owner, topic);
    } catch (Exception e) {
    }
  }
}
