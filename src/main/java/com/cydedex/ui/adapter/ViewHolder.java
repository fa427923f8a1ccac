/*
 * Caches a row's child views by id and attaches itself as the row's tag. An adapter can then get
 * the holder back from a recycled row and reach its children without searching the view tree each
 * time. Every setter looks its view up through that cache.
 */
package com.cydedex.ui.adapter;

import android.view.View;
import android.widget.TextView;

/**
 * A list row's views, found once by id and kept with the row.
 */
public class ViewHolder {

    private final View row;
    private final android.util.SparseArray<View> views = new android.util.SparseArray<>();

    public ViewHolder(View row) {
        this.row = row;
        // The adapter reads this tag back with getTag() when the row is recycled. Setting another
        // object as the row's plain tag would break that cast.
        row.setTag(this);
    }

    public View getRow() {
        return row;
    }

    public View findViewById(int id) {
        View view = views.get(id);
        // A miss searches the row once and stores the result. A stored null still reads as a miss,
        // so an id absent from the row is searched for again on each call.
        if (view == null) {
            view = row.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public void setText(int id, CharSequence text) {
        ((TextView) findViewById(id)).setText(text);
    }

    public void setVisibility(int id, int visibility) {
        findViewById(id).setVisibility(visibility);
    }

    public void setClickable(int id, boolean clickable) {
        findViewById(id).setClickable(clickable);
    }

    public void setTag(int id, Object tag) {
        findViewById(id).setTag(tag);
    }

    public void setOnClickListener(int id, View.OnClickListener listener) {
        findViewById(id).setOnClickListener(listener);
    }
}
