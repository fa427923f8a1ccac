package com.cydedex.support.widget.recycle;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydedex.support.util.ImageUrls;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;

/**
 * A row of a BaseRecyclerView: its views by id.
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    public <T extends View> T getView(int id) {
        return itemView.findViewById(id);
    }

    public void setText(int id, CharSequence text) {
        ((TextView) getView(id)).setText(text);
    }

    /** Loads the picture at url (a path on the cloud's image host) into the row's picture view. */
    public void setImageUrl(int id, String url) {
        ImageLoader.setViewImage(ImageUrls.buildUrl(url), (SimpleDraweeView) getView(id));
    }
}
