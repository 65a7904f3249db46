/*
 * Renders each topic row with its title and a follow toggle whose text, color, icon and selected
 * state follow topic.state.followed. The toggle's container carries the topic as its tag and
 * shares the owner's followClickListener. That listener reads the tag back to learn which topic to
 * follow or unfollow, and after a successful request the owner refreshes this adapter so the
 * toggle is redrawn.
 */
package com.melmerel.android.view.topic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmerel.android.R;
import com.melmerel.android.logic.bean.TopicBean;

import org.lorralix.adapter.RDBaseAdapter;

public class TopicChannelView$TopicAdapter extends RDBaseAdapter<TopicBean> {
  final  TopicChannelView owner;
  public int selectedIndex = 0;

  public TopicChannelView$TopicAdapter( TopicChannelView owner, Context context) {
    super(context);
    this.owner = owner;
  }

  @Override
  public View getView(int position, View v, ViewGroup parent) {
    if (v == null) {
      v = inflater.inflate(R.layout.list_item_topic, null);
    }
    TextView topicName = (TextView) v.findViewById(R.id.tv_name);
    RelativeLayout followGroup = (RelativeLayout) v.findViewById(R.id.follow_group);
    TextView hotText = (TextView) v.findViewById(R.id.hot_desc);
    TopicBean topic = getItem(position);
    topicName.setText(topic.title);
    bindFollowButton(topic, hotText, followGroup);
    return v;
  }

  /**
   * Every branch sets text, color, icon and selection, so a recycled row never keeps the other
   * state's look.
   */
  private void bindFollowButton(TopicBean topic, TextView btn, View btnContainer) {
    if (topic.state.followed) {
      btn.setText("已关注");
      btn.setTextColor(0xFFFFFFFF);
      btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.discover_following_topic, 0, 0, 0);
      btnContainer.setSelected(true);
    } else {
      btn.setText(" 关注");
      btn.setTextColor(0xFF333333);
      btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bt_follow_topic, 0, 0, 0);
      btnContainer.setSelected(false);
    }
    // The tag is reset on every bind, so a recycled container always points at the topic now
    // shown.
    btnContainer.setTag(topic);
    btnContainer.setOnClickListener(owner.followClickListener);
  }
}
