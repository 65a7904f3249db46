/*
 * List row of the ranking. setData reads the UserBean from the item's data for the avatar and
 * nickname. It takes the rank from the row position and the MTN value from the item's score, not
 * from the bean.
 */
package com.melmerel.android.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.melmerel.android.R;
import com.melmerel.android.logic.bean.UserBean;

import org.lorralix.adapter.ListCell;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.util.StringUtil;

/**
 * Row of the MTN ranking: place (position + 1), the user and the MTN in the item's score.
 */
public class MtnRankCell extends LinearLayout implements ListCell {

    private TextView rankText;
    private FrescoImageView avatarView;
    private TextView nameText;
    private TextView mtnText;

    public MtnRankCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.cell_mtn_rank, this);
        rankText = (TextView) findViewById(R.id.rank_text);
        avatarView = (FrescoImageView) findViewById(R.id.avatar);
        nameText = (TextView) findViewById(R.id.nickname_text);
        mtnText = (TextView) findViewById(R.id.mtn_text);
    }

    @Override
    public void setData(Object item, int position, BaseAdapter adapter) {
        ListStateItem stateItem = (ListStateItem) item;
        UserBean user = (UserBean) stateItem.data;
        // position is zero-based, so the first row shows "1".
        rankText.setText(String.valueOf(position + 1));
        // The avatar is loaded as a medium circle. An empty avatar url clears the view's
        // controller and leaves only the placeholder.
        FrescoImageHelper.getAvatar_M(user.avatar, avatarView);
        nameText.setText(user.nickname);
        // The number comes from stateItem.score, so the adapter must have filled it for each row.
        mtnText.setText(StringUtil.formatNumber(stateItem.score));
    }
}
