package com.cydedex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list's adapter over a list of items, each shown in a row of one layout; a subclass binds an
 * item to its row's views.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    private final Context context;
    private final int layoutRes;
    private List<T> data;

    public BaseListAdapter(Context context, List<T> list, int layoutRes) {
        this.context = context;
        this.layoutRes = layoutRes;
        setData(list);
    }

    /** Binds item to the row's views; previousItem is the item the recycled row showed, or null. */
    public abstract void bindView(ViewHolder holder, T item, T previousItem);

    public List<T> getData() {
        return data;
    }

    /** A null list shows no rows. */
    public void setData(List<T> list) {
        data = list == null ? new ArrayList<T>() : list;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = convertView == null
                ? new ViewHolder(LayoutInflater.from(context).inflate(layoutRes, parent, false))
                : (ViewHolder) convertView.getTag();
        T previous = (T) holder.getRow().getTag(com.cydedex.R.id.list_row_item);
        T item = data.get(position);
        bindView(holder, item, previous);
        holder.getRow().setTag(com.cydedex.R.id.list_row_item, item);
        return holder.getRow();
    }
}
