/*
 * GameCell variant for followed games: it overrides updateActionButton, which GameCell.setData
 * calls on every bind, to show a followed label with an icon, select the action layout and remove
 * its click listener.
 */
package com.melmerel.android.cell;

import android.content.Context;
import android.view.View;

import com.melmerel.android.R;

public class GameFollowCell extends GameCell {

    public GameFollowCell(Context context) {
        super(context);
    }

    View.OnClickListener followClickListener = new GameFollowCellClickListener(this);

    @Override
    public void updateActionButton() {
        actionView.setText("已关注");
        actionView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_mygame_followed, 0, 0, 0);
        actionLayout.setSelected(true);
        actionLayout.setOnClickListener(null);
    }
}
