/*
 * Lists the device ids from its arguments. On Add it sends one addDevice request per device,
 * collects the successes in added and counts the answers. When every request has answered, it
 * dismisses the spinner and either shows an error because none were added, or returns the added
 * devices and passes them to handleCvrDevices.
 */
package com.cydedex.ui.devadd;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cydedex.R;
import com.cydedex.api.DeviceApi;
import com.cydedex.data.device.AddDevInfo;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.support.util.DialogUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices an add flow found ("device_list"): Add puts each on the user's account, then the
 * flow returns them and closes.
 */
public class DeviceListFragment extends AddDeviceFragment2 {

    /**
     * Read from the arguments in initViews; protected so subclasses can reach the list.
     */
    protected ArrayList<AddDevInfo> devices;
    private final List<DeviceItem> added = new ArrayList<>();
    /**
     * Counts the addDevice answers of the current round; reaching devices.size() marks the last
     * one.
     */
    private int answers;

    public static DeviceListFragment newInstance(AddDeviceStatus status, ArrayList<AddDevInfo> devices) {
        return withArguments(new DeviceListFragment(), status, devices);
    }

    /**
     * Generic so a subclass gets its own type back; the list is stored in the arguments bundle of
     * the fragment withStatus returns.
     */
    static <T extends DeviceListFragment> T withArguments(T fragment, AddDeviceStatus status, ArrayList<AddDevInfo> devices) {
        withStatus(fragment, status).getArguments().putParcelableArrayList("device_list", devices);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.devadd_fragment_device_list, null);
    }

    @Override
    protected void initViews() {
        setTitle(R.string.title_more_adddev);
        devices = parcelableArrayListFromArguments("device_list");
        List<String> ids = new ArrayList<>();
        for (AddDevInfo info : devices) ids.add(info.device_id);
        ((ListView) findViewById(R.id.lv_device_list)).setAdapter(
                new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, ids));
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDevices();
            }
        });
    }

    private void addDevices() {
        loadingDialog = DialogUtil.showLoadingDialog(activity);
        // Reset on each tap, so a second round does not mix its results with a previous one.
        added.clear();
        answers = 0;
        for (final AddDevInfo info : devices) {
            // The device's isNewPlatformDevice flag is passed as a boolean: true only when it
            // equals 1.
            DeviceApi.addDevice(info.isNewPlatformDevice == 1, info.device_id, info.devType, new HttpApi.HttpResultListener() {
                @Override
                public void onHttpResult(int result, JSONObject json) {
                    if (ResultCodes.isSuccess(result)) {
                        DeviceItem item = new DeviceItem();
                        item.physical_id = info.device_id;
                        item.device_type = info.devType;
                        // Only successes are recorded, each as a DeviceItem carrying just the
                        // physical id and device type.
                        added.add(item);
                    }
                    // Every answer counts, success or not. For example, with 3 devices, 2
                    // successes and 1 failure, the third answer runs onAdded with 2 items. If the
                    // fragment is not UI-ready at the final answer, onAdded does not run.
                    if (++answers == devices.size() && isUiReady()) onAdded();
                }
            });
        }
    }

    private void onAdded() {
        dismissLoadingDialog();
        // When every request failed, an error dialog is shown, nothing is returned and the page
        // stays open.
        if (added.isEmpty()) {
            DialogUtil.showMessageDialog(activity, R.string.errcode_100100107, R.string.ok, null);
            return;
        }
        // The added devices are returned to the flow before they are passed to handleCvrDevices.
        returnAddedDevices(added);
        handleCvrDevices(added);
    }
}
