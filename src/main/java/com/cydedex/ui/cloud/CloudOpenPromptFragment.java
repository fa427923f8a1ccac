/*
 * Prompts the user to open the cloud service for one device. The device arrives in the arguments
 * bundle built by newInstance and is read back in createView, which also binds the status text,
 * description and submit button that initViews fills in. Cloud state comes from the
 * CloudDeviceManager cache. When that cache is null, it comes from a cloud-list request whose
 * results are stored in the cache before the state is computed. Owned devices open the
 * subscription flow; others get a greyed button and a permission toast.
 */
package com.cydedex.ui.cloud;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cydedex.CydedexApp;
import com.cydedex.R;
import com.cydedex.api.CloudListRequest;
import com.cydedex.data.device.CloudDeviceItem;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.manager.CloudDeviceManager;
import com.cydedex.support.widget.LoadingBtn;
import com.cydedex.ui.fragment.CloudSubscribeNavigator;

import java.util.List;

public class CloudOpenPromptFragment extends BaseFragment  implements View.OnClickListener{

    private TextView statusView;
    private TextView descriptionView;
    private LoadingBtn submitButton;

    private int cloudState;
    private DeviceItem deviceItem;

    private List<CloudDeviceItem> cloudDevices;

    private void loadCloudStatus() {
        // Passes null instead of a physical id. The whole returned list is cached in
        // CloudDeviceManager, so later initViews calls can skip the request.
        CloudListRequest.requestCloudList(null, new CloudListRequest.CloudListCallback() {


            @Override
            public void onResult(int result, List<CloudDeviceItem> items, String requestId) {
                // A null or empty result leaves the cache unset and the status text unchanged, so
                // the next initViews sends the request again.
                if (items != null && items.size() > 0) {
                    CloudDeviceManager.getInstance().setCloudDevices(items);
                    cloudState = CloudDeviceManager.getInstance().getCloudState(deviceItem);
                    updateStatusText(cloudState);
                }
            }
        });
    }


    public static CloudOpenPromptFragment newInstance(DeviceItem deviceItem) {
        CloudOpenPromptFragment cloudOpenPromptFragment = new CloudOpenPromptFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("device_item", deviceItem);
        cloudOpenPromptFragment.setArguments(bundle);
        return cloudOpenPromptFragment;
    }

    private void updateStatusText(int cloudState) {
        // States 0 and 1 map to separate prompt strings; any other state keeps whatever text the
        // layout provides.
        if (cloudState == 0) {
            statusView.setText(R.string.txt_cloud_lead_open_content_4);
        } else if (cloudState == 1) {
            statusView.setText(R.string.txt_cloud_lead_open_content_3);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // Reads the device stored under the same key that newInstance used; initViews and onClick
        // both dereference it.
        deviceItem = (DeviceItem)serializeFromArguments("device_item");
        View rootView = inflater.inflate(R.layout.fragment_lead_open_cloud, null);
        statusView = (TextView) rootView.findViewById(R.id.mTv_des);
        descriptionView = (TextView) rootView.findViewById(R.id.mTv_http);
        submitButton = (LoadingBtn)rootView.findViewById(R.id.mBt_submit);
        return rootView;
    }

    @Override
    protected void initViews() {
        cloudDevices = CloudDeviceManager.getInstance().getCloudDevices();
        submitButton.setOnClickListener(this);

        // A null cache means no list has been stored yet. Otherwise the state is computed at once
        // from the cached list.
        if (CloudDeviceManager.getInstance().getCloudDevices() == null) {
            loadCloudStatus();
        } else {

            cloudState = CloudDeviceManager.getInstance().getCloudState(deviceItem);
            updateStatusText(cloudState);
        }

        // This only changes the button's look. The listener stays attached, and onClick enforces
        // ownership.
        if (!deviceItem.isOwned()) {
            submitButton.setBackgroundResource(R.drawable.adddev_btn_disable);
            submitButton.setTextColor(getResources().getColor(R.color.text_color_gray));
        }

        String selectLanguge = CydedexApp.getLanguageCode();
        String message = "";
        // Language code "zh" gets the Chinese text; every other code gets the English text.
        if("zh".equals(selectLanguge)) {
         message = "该设备未开通云服务。点击试用开始体验智能云存储、快速回放及更多云服务功能。\n" +
                "*无需提供信用卡";
        }else{
            message ="This device is not subscribed to the Cloud Service.\n" +
                    "Start now to experience smart cloud recordings, Flashback, and more.\n" +
                    "*No credit card required. ";
        }
        descriptionView.setText(message);
    }

    @Override
    public void onClick(View v) {
        // An owned device opens the subscribe flow for its physical id; otherwise only the
        // permission toast is shown.
        if (deviceItem.isOwned()) {
            CloudSubscribeNavigator.openCloudSubscribe(activity, deviceItem.physical_id);
        } else {
            Toast.makeText(getContext(), R.string.txt_cloud_lead_open_permission,
                            Toast.LENGTH_SHORT).show();
            return;
        }
    }
}
