/*
 * Row holder whose bind hands the item and the holder's position to setData when the item view is
 * a ListCell; other views are left unchanged.
 */
package org.lorralix.widget.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.lorralix.adapter.ListCell;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(Object bean, BaseRecyclerAdapter adapter){
        if(itemView instanceof ListCell){
            ((ListCell)itemView).setData(bean, getPosition(), null);
        }
    }
}
