/*
 * Base RecyclerView adapter that keeps its items in a list, can repeat them endlessly, and wires
 * an optional item click callback. onBindViewHolder passes each position's item to
 * BaseViewHolder.bind and, when a click listener is set, attaches it to the row view.
 */
package org.lorralix.widget.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter {

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    ArrayList<T> items;
    /**
     * When true, getItemCount reports Integer.MAX_VALUE for a non-empty list and getItem wraps
     * positions around the list.
     */
    boolean looping = false;
    OnItemClickListener itemClickListener;

    public BaseRecyclerAdapter() {
        items = new ArrayList<T>();
    }

    public T getItem(int position) {

        T t = null;

        if (items == null || items.size() == 0)
            return null;

        if (looping) {
            // Positions wrap: with 3 items, position 7 maps to 7 % 3 = 1.
            int getPosition = position % items.size();
            t = items.get(getPosition);
        } else if (items != null && position < items.size() && position >= 0) {
            t = items.get(position);
        }

        return t;
    }

    public void clear(){
        if(items != null)
            items.clear();
    }

    public void bindClickListener(final RecyclerView.ViewHolder holder, int position){
        if(itemClickListener != null){
            // The tag holds the position at bind time, and the click handler parses it back, so
            // the reported position is the one last bound to this view.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, Integer.parseInt(v.getTag().toString()));
                }
            });
        }
    }

    public void addItems(List<T> data) {
        if (items == null) {
            items = new ArrayList<T>();
        }
        this.items.addAll(data);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        if (looping) {
            return items == null || items.size() == 0 ? 0 : Integer.MAX_VALUE;
        } else {
            return items == null ? 0 : items.size();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder != null && holder instanceof BaseViewHolder){
            ((BaseViewHolder)holder).bind(getItem(position), this);
        }
        if(itemClickListener != null)
            bindClickListener(holder, position);
    }
}
