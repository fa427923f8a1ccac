/*
 * Fills a horizontal scrolling row with one text tab per adapter page, titled by the page title. A
 * tab tap sets the pager's page, and a page listener added in setViewPager moves the selection to
 * the matching tab. Tabs are built only by notifyDataSetChanged, so it must be called again when
 * the pager's pages or titles change.
 */
package com.cydedex.support.widget.pageslidetabview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * The tabs of a ViewPager: one per page with the page's title; a tap shows that page, and the
 * current page's tab is selected.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabs;
    private ViewPager pager;
    private boolean shouldExpand;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Fill viewport stretches the inner row to at least the strip's width, which lets the
        // equal weights of expanded tabs split that width.
        setFillViewport(true);
    }

    /** True: the tabs share the width equally. */
    public void setShouldExpand(boolean shouldExpand) {
        // Read only while tabs are built, so set it before setViewPager or call
        // notifyDataSetChanged afterwards.
        this.shouldExpand = shouldExpand;
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Every page change, by swipe or by tab tap, moves the selection.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager's titles. */
    public void notifyDataSetChanged() {
        tabs.removeAllViews();
        // The pager must already have an adapter; with no pager set, the strip stays empty.
        for (int i = 0; pager != null && i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(24, 0, 24, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only changes the page; the tab selection follows through the page listener.
                    pager.setCurrentItem(position);
                }
            });
            tabs.addView(tab, shouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        if (pager != null) select(pager.getCurrentItem());
    }

    private void select(int position) {
        // Tab index equals page position; a position past the last tab leaves every tab
        // unselected.
        for (int i = 0; i < tabs.getChildCount(); i++) tabs.getChildAt(i).setSelected(i == position);
    }
}
