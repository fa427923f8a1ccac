/*
 * Shows pairing instructions before connecting. A two-page ViewPager of step images is kept in
 * sync with two indicator dots. The next button calls DeviceApi.startPairing with the device from
 * arguments. On success it opens DeviceConnectFragment for result with request code 1, and on
 * failure it shows a toast. When that fragment returns RESULT_OK for code 1, which it does only on
 * its timeout path, this screen switches to a failure state. Pressing the button again repeats the
 * pairing request.
 */
package com.cydedex.ui.devadd.connect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cydedex.R;
import com.cydedex.api.DeviceApi;
import com.cydedex.api.DeviceCallbacks;
import com.cydedex.data.base.JsonItem;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.net.ResultCodes;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.support.widget.LoadingBtn;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 设备描述页面
 *
 */
public class DeviceDescribeFragment extends BaseFragment implements View.OnClickListener {

    private ViewPager viewPager;
    /**
     * Holds the two page views, built once. The adapter adds and removes these same instances by
     * position.
     */
    private ArrayList<View> pageViews;
    private ImageView indicator0, indicator1;
    private LoadingBtn nextButton;
    /**
     * Non-null only while a startPairing request is outstanding. dismissLoading clears it.
     */
    private Dialog loadingDialog;
    /**
     * Read from the argument in onCreate. It is sent to startPairing and forwarded to
     * DeviceConnectFragment.
     */
    private DeviceItem device;
    private ImageView failImage;
    private FrameLayout container;
    private TextView titleText;

    @Override
    protected void initViews() {

        setTitle(R.string.add_product);
        titleText = (TextView)findViewById(R.id.tv_con);
        nextButton = (LoadingBtn)findViewById(R.id.tv_next);
        nextButton.setOnClickListener(this);
        pageViews = new ArrayList<>();
        failImage = (ImageView)findViewById(R.id.img_faild);
        container = (FrameLayout)findViewById(R.id.Fl);

        // With WRAP_CONTENT, each page's size follows the background drawable set on it.
        LinearLayout.LayoutParams mParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        ImageView iv0=new ImageView(getActivity());
        ImageView iv1=new ImageView(getActivity());

        iv0.setLayoutParams(mParams);
        iv0.setBackgroundResource(R.drawable.add_device_snap_1);
        iv1.setLayoutParams(mParams);
        iv1.setBackgroundResource(R.drawable.add_device_snap_2);

        pageViews.add(iv0);
        pageViews.add(iv1);

        indicator0 = (ImageView)findViewById(R.id.iv_indicator_0);
        indicator1 = (ImageView)findViewById(R.id.iv_indicator_1);
        // Page 0 is shown first, so its dot starts selected.
        indicator0.setSelected(true);
        indicator1.setSelected(false);
        viewPager = (ViewPager)findViewById(R.id.view_pager);
        viewPager.setAdapter(new DescribePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int pos) {
                // There are only two pages, so any position other than 0 means the second page.
                if(pos == 0){
                    indicator0.setSelected(true);
                    indicator1.setSelected(false);
                } else {
                    indicator0.setSelected(false);
                    indicator1.setSelected(true);
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {

        return inflater.inflate(R.layout.fragment_add_device_describe, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // ConnectedDevicesFragment stores the item under this same key.
        device = (DeviceItem)serializeFromArguments("device_item");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.tv_next:
                checkDeviceConnection();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Non-OK results are ignored. DeviceConnectFragment sets a result only on timeout, and its
        // success path goes to ConnectResultFragment instead.
        if(resultCode != Activity.RESULT_OK)
            return;

        switch(requestCode){

            // Code 1 is the request code passed to startFragmentForResult in
            // checkDeviceConnection.
            case 1:
                nextButton.setText(R.string.try_again);
                titleText.setText(R.string.txt_adddev_type_lan_connect_time_out);
                failImage.setVisibility(View.VISIBLE);
                // The pager area is hidden and the failure image takes its place, while the button
                // now reads try again.
                container.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void checkDeviceConnection() {

        // The dialog is shown before the request and dismissed in the callback whatever the
        // status.
        loadingDialog = DialogUtil.showLoadingDialog(getActivity(), false);
        DeviceApi.startPairing(device.isNewPlatformDevice(), 1, device.physical_id,  new DeviceCallbacks.JsonListCallback<JsonItem>() {
            @Override
            public void onResult(int status, List<JsonItem> items, String cid) {
                dismissLoading();
                if (ResultCodes.isSuccess(status)) {
                    startFragmentForResult(DeviceConnectFragment.newInstance(device), 1);
                } else {
                    // Any non-success status gives the same fixed message. The user stays here and
                    // can tap next again.
                    ToastUtil.showToast(R.string.errcode_100100107);
                }
            }
        });
    }

    private void dismissLoading(){

        // The null check makes repeat calls harmless, and clearing the field keeps the dialog from
        // being dismissed twice.
        if(loadingDialog != null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private class DescribePagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the cached view for that position. Pages are reused, never recreated.
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            // Always 2, the views added in initViews.
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return arg0 == arg1;
        }
    }
}
