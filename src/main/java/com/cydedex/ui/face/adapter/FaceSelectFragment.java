/*
 * Backs a list or grid of registered faces and keeps the selected positions in the adapter itself,
 * so recycled rows redraw their state from that set. A tap on a row flips that position, clears
 * the others in single-select mode, redraws every row and then tells the optional callback.
 */
package com.cydedex.ui.face.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.data.face.RegisteredFaceItem;
import com.cydedex.support.util.ImageUrls;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The grid of registered people (picture and name) to pick from; a tap selects a person or, tapped
 * again, deselects them. Unless multiSelect, selecting one deselects the others.
 */
public class FaceSelectFragment extends BaseAdapter {

    public interface FaceSelectCallback {
        void onSelectionChanged(int position, boolean selected);
    }

    private final Context context;
    private final List<RegisteredFaceItem> faces;
    private final boolean multiSelect;
    /**
     * Holds row positions rather than face objects, so selections follow indices into the list
     * passed to the constructor.
     */
    private final Set<Integer> selected = new HashSet<>();
    private FaceSelectCallback callback;

    public FaceSelectFragment(Context context, List<RegisteredFaceItem> faces, boolean multiSelect) {
        this.context = context;
        this.faces = faces;
        this.multiSelect = multiSelect;
    }

    public void setCallback(FaceSelectCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return faces.size();
    }

    @Override
    public RegisteredFaceItem getItem(int position) {
        return faces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Views are reused, so a recycled row keeps its old name, picture, selection and listener
        // until each is set again below.
        if (view == null) view = LayoutInflater.from(context).inflate(R.layout.item_face_select, parent, false);
        RegisteredFaceItem face = faces.get(position);
        ((TextView) view.findViewById(R.id.tv_face_name)).setText(face.name);
        ImageLoader.setViewImage(ImageUrls.buildUrl(face.img_url), (SimpleDraweeView) view.findViewById(R.id.iv_face));
        view.setSelected(selected.contains(position));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is decided before the clear, so in single-select mode tapping the selected
                // face leaves nothing selected, while tapping another one moves the selection. For
                // example, with {2} selected, a tap on 2 gives {} and a tap on 5 gives {5}.
                boolean select = !selected.contains(position);
                if (!multiSelect) selected.clear();
                if (select) selected.add(position);
                else selected.remove(position);
                // Redraws every row, since the clear may have deselected rows other than this one.
                notifyDataSetChanged();
                // Reports only this position's new state; rows deselected by the clear are not
                // reported.
                if (callback != null) callback.onSelectionChanged(position, select);
            }
        });
        return view;
    }
}
