/*
 * Click handler holding a GameFollowCell; a tap that passes ClickUtil's double-click check calls
 * UserMgr.requireLogin with the cell's context.
 */
package com.melmerel.android.cell;

import android.view.View;

import com.melmerel.android.logic.UserMgr;

import org.lorralix.util.ClickUtil;

class GameFollowCellClickListener implements View.OnClickListener {

    final GameFollowCell cell;

    GameFollowCellClickListener(GameFollowCell cell) {
        this.cell = cell;
    }

    @Override
    public void onClick(View view) {

        if (!ClickUtil.isFastDoubleClick()){
            if (UserMgr.requireLogin(cell.getContext(), null)) {
            }

        }
    }

    
    
}
