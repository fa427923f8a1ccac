/*
 * Inflates every row from one layout id and binds it by calling bindData and then bindAction with
 * the item at that position of the caller's list.
 */
package com.cydedex.support.widget.recycle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list adapter whose rows all use one layout: subclasses fill a row from its item (bindData)
 * and set its actions (bindAction).
 */
public abstract class BaseRecyclerView extends RecyclerView.Adapter<RecyclerViewHolder> {

    protected final Context context;
    protected final List list;
    private final int layoutId;

    public BaseRecyclerView(Context context, List list, int layoutId) {
        this.context = context;
        // Kept by reference, so the caller's later changes show once the adapter is notified.
        this.list = list;
        this.layoutId = layoutId;
    }

    public abstract void bindData(RecyclerViewHolder holder, Object item, int position);

    public abstract void bindAction(RecyclerViewHolder holder, Object item, int position);

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent to get its layout params but not attached; the RecyclerView
        // attaches the row itself.
        return new RecyclerViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // Runs again each time a row is reused, so both methods must set every view state they
        // touch.
        bindData(holder, list.get(position), position);
        bindAction(holder, list.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is ever bound.
        return list == null ? 0 : list.size();
    }
}
