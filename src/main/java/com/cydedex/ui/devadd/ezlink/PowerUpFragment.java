/*
 * Shows a two-page swipeable guide to powering up the device, with two indicator dots and a Next
 * button, and starts a new add-device flow when Next is pressed. A page-change listener keeps the
 * dots and the Next button's visibility in step with the page shown. The inner adapter recycles
 * page views through a list: destroyItem parks detached views and instantiateItem reuses them,
 * reapplying the image, the tip and the blink animation for the position. On Next, the fragment
 * checks the Wi-Fi connection and then goes either to the device-count step or directly to Wi-Fi
 * configuration, depending on a boolean resource.
 */
package com.cydedex.ui.devadd.ezlink;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cydedex.R;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.ui.devadd.AddDeviceFragment2;

import java.util.LinkedList;

public class PowerUpFragment extends AddDeviceFragment2 implements View.OnClickListener {

    private ViewPager viewPager;
    private ImageView indicator1;
    private ImageView indicator2;
    private TextView nextButton;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.devadd_ezlink_fragment_power_up, null);
    }

    @Override
    protected void initViews() {
        setTitle(R.string.title_ezlink);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        nextButton = (TextView) findViewById(R.id.tv_next);
        indicator1 = (ImageView) findViewById(R.id.indicator_1);
        indicator2 = (ImageView) findViewById(R.id.indicator_2);

        // Sets the dots for page 0 up front, because the listener below only reacts to later page
        // selections.
        indicator1.setSelected(true);
        indicator2.setSelected(false);

        nextButton = (TextView) findViewById(R.id.tv_next);
        nextButton.setOnClickListener(this);

        final PowerUpAdapter adapter = new PowerUpAdapter();

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 exist because getCount returns 2. Next is visible only on
                // the second page, and swiping back to the first page hides it again.
                if (position == 0) {
                    nextButton.setVisibility(View.GONE);
                    indicator1.setSelected(true);
                    indicator2.setSelected(false);
                } else if (position == 1) {
                    nextButton.setVisibility(View.VISIBLE);
                    indicator1.setSelected(false);
                    indicator2.setSelected(true);
                }
            }
        });

        setTitle(R.string.title_ezlink);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {

        // Only tv_next is given this listener, but any other view id is ignored here.
        if (v.getId() != R.id.tv_next) {
            return;
        }

        // Without a Wi-Fi connection a dialog is shown and the flow stops, because the later steps
        // read the phone's current Wi-Fi network.
        if (!CommonUtils.isWifiConnected(context)) {
            DialogUtil.showMessageDialog(context, R.string.dlg_txt_connect_to_wireless_network, R.string.ok, null);
            return;
        }

        // A fresh status object is created on every press, so try counters and device counts from
        // an earlier pass through the flow are not carried into this one.
        AddDeviceStatus status = new AddDeviceStatus(3);

        // The same resource flag that QrCodeFragment uses to include the user id and device count
        // in the code. When it is set the user picks a count first; otherwise the count is fixed
        // at 1 and Wi-Fi configuration follows directly.
        if (ToastUtil.getBoolean(R.bool.qr_code_contains_userid)) {
            startFragment(IpcCountFragment.newInstance(status), true);
        } else {
            startFragment(WifiConfigFragment.newInstance(status, 1), true);
        }
    }

    private class PowerUpAdapter extends PagerAdapter {
        /**
         * Pool of page views that destroyItem has detached and instantiateItem takes back out, so
         * pages are inflated only when the pool is empty.
         */
        private final LinkedList<View> pageViews = new LinkedList<>();

        @Override
        public int getCount() {
            // Fixed at two pages, matching the two position branches in instantiateItem and in the
            // page listener.
            return 2;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // The view is parked in the pool before it is removed from the container, so a later
            // instantiateItem can reuse it.
            pageViews.add(view);
            container.removeView(view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            PowerUpItemHolder holder;
            // A new page is inflated, and its holder stored under view_tag_item, only when no
            // parked view exists. A reused view already carries its holder under that tag.
            if (0 == pageViews.size()) {
                holder = new PowerUpItemHolder();
                view = View.inflate(context, R.layout.item_zslink_power_up, null);

                holder.image = (ImageView) view.findViewById(R.id.iv);
                holder.blinkImage = (ImageView) view.findViewById(R.id.iv_blink);
                holder.tipsText = (TextView) view.findViewById(R.id.tv_tips);
                view.setTag(R.id.view_tag_item, holder);
            } else {
                view = pageViews.removeFirst();
                holder = (PowerUpItemHolder) view.getTag(R.id.view_tag_item);
            }

            // Every field is set again for the position, because a reused view may last have shown
            // the other page. Page 0 therefore hides the blink image that page 1 had shown.
            if (position == 0) {
                holder.image.setImageResource(R.drawable.icon_ezlink_power_up_1);
                holder.tipsText.setText(R.string.tips_ezlink_power_up_1);
                holder.blinkImage.setVisibility(View.GONE);
            } else if (position == 1) {
                holder.image.setImageResource(R.drawable.icon_ezlink_power_up_2);
                holder.tipsText.setText(R.string.tips_ezlink_power_up_2);
                // The cast needs the iv_blink image to hold an AnimationDrawable, whose frame
                // animation is started each time page 1 is built.
                holder.blinkImage.setVisibility(View.VISIBLE);
                ((AnimationDrawable) holder.blinkImage.getDrawable()).start();
            }

            container.addView(view);

            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key is the view itself, since instantiateItem returns the view it added.
            return view == object;
        }

        /**
         * Caches the three child views on each page so that reused pages skip the findViewById
         * lookups.
         */
        private class PowerUpItemHolder {
            public ImageView image;
            public ImageView blinkImage;
            public TextView tipsText;
        }
    }
}
