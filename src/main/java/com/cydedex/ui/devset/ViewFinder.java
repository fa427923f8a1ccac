package com.cydedex.ui.devset;

import android.view.View;

/**
 * Looks up a view inside a list row.
 */
public class ViewFinder {

    public static View findView(View parent, int id) {
        return parent.findViewById(id);
    }
}
