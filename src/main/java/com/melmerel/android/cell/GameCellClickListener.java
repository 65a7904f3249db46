/*
 * Click handler for a GameCell's action button; it holds the cell and runs ClickUtil's fast
 * double-click check on every tap.
 */
package com.melmerel.android.cell;

import android.view.View;

import org.lorralix.util.ClickUtil;

class GameCellClickListener implements View.OnClickListener {

    final GameCell cell;

    GameCellClickListener(GameCell cell) {
        this.cell = cell;
    }

    @Override
    public void onClick(View view) {

        if (!ClickUtil.isFastDoubleClick()){

        }
    }

    
    
}
