/*
 * Renders each channel row as a name label, giving the row at selectedIndex dark bold text and the
 * selected background, and every other row grey normal text and the normal background. The owning
 * view changes selectedIndex and then refreshes the adapter. Because getView reads the index on
 * every bind, recycled rows always match the current selection.
 */
package com.melmerel.android.view.topic;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmerel.android.R;
import com.melmerel.android.logic.bean.ChannelBean;

import org.lorralix.adapter.RDBaseAdapter;

public class TopicChannelView$ChannelAdapter extends RDBaseAdapter<ChannelBean> {
  /**
   * Starts at 0, so the first channel is highlighted before any click.
   */
  public int selectedIndex = 0;
  final  TopicChannelView owner;

  public TopicChannelView$ChannelAdapter( TopicChannelView owner, Context context) {
    super(context);
    this.owner = owner;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    // A recycled row is restyled in full below, so no state from its earlier position carries
    // over.
    if (view == null) {
      view = inflater.inflate(R.layout.list_item_channel, null);
    }
    View line = view.findViewById(R.id.seperator);
    TextView textView = (TextView) view.findViewById(R.id.tv_name);
    ChannelBean channel = (ChannelBean) getItem(position);
    textView.setText(channel.title);
    if (selectedIndex == position) {
      textView.setTextColor(0xFF333333);
      textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
      // The separator is set to GONE in both branches.
      line.setVisibility(View.GONE);
      textView.setBackgroundResource(R.drawable.discover_bg_channel_selected);
    } else {
      textView.setTextColor(0xFF999999);
      textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
      line.setVisibility(View.GONE);
      textView.setBackgroundResource(R.drawable.discover_bg_channel_normal);
    }
    return view;
  }
}
