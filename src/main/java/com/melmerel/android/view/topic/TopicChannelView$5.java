package com.melmerel.android.view.topic;

import android.view.View;
import android.widget.AdapterView;

import com.melmerel.android.logic.bean.TopicBean;
import com.melmerel.android.logic.loader.DL_TopicFeedList;
import com.melmerel.android.view.ViewGT;

class TopicChannelView$5 implements AdapterView.OnItemClickListener {
   final  TopicChannelView owner;

   TopicChannelView$5( TopicChannelView owner) {
    this.owner = owner;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    try {
      // The parent's adapter wraps the spacer header and footer, so position maps to the right
      // topic. Spacer rows give null, and the resulting exception is swallowed.
      TopicBean topic = (TopicBean) parent.getAdapter().getItem(position);
      DL_TopicFeedList filter = new DL_TopicFeedList(topic.id, true);
      ViewGT.openFeedBucketAt(owner.getController(), filter, 0);
    } catch (Exception ex) {
    }
  }
}
