/*
 * Hosts the add-device fragments and runs several device-discovery loops on one Handler, merging
 * what they find into discoveredDevices keyed by device_id. Each loop is a message whose handler
 * runs one server query or network scan, and the scan's callback schedules the same message again:
 * 4 and 9 poll the server every 2 s, 5 scans the LAN every 2 s, and 8 runs searchNew every 500 ms.
 * Results raise messages 3, 7 or 11, which cancel timeout messages and post EventBus events.
 * startSearch and scheduleTimeouts start loops, and clearMessages stops them. excludedDevices
 * filters discoveredDevices for getFirstPendingDevice and getPendingDevices.
 */
package com.cydedex.ui.devadd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.cydedex.api.DeviceApi;
import com.cydedex.api.DeviceCallbacks;
import com.cydedex.data.device.AddDevInfo;
import com.cydedex.data.device.AddingDeviceItem;
import com.cydedex.library.event.EventBus;
import com.cydedex.library.event.EventMessage;
import com.cydedex.net.ResultCodes;
import com.cydedex.storage.prefs.GlobalPrefs;
import com.cydedex.support.util.DeviceSearcher;
import com.cydedex.ui.devadd.bluetooth.BluetoothManager;
import com.cydedex.ui.fragment.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddDeviceActivity extends BaseFragmentActivity {

    /**
     * Replaced by a new DeviceSearcher on every LAN or new-device pass, so it only refers to the
     * latest scanner.
     */
    private DeviceSearcher searcher;

    /**
     * Every device any loop has found. The first entry stored for an id is kept, and later
     * sightings of that id are ignored. Nothing in this class removes entries, so the map only
     * grows.
     */
    private HashMap<String, AddDevInfo> discoveredDevices = new HashMap<>();

    /**
     * Ids to hide from the pending views. It stays null until addExcludedDevice or
     * addExcludedDevices runs, and null means nothing is excluded.
     */
    private HashMap<String, AddDevInfo> excludedDevices;

    /**
     * It is read before it is set in a searchNew callback, so message 7 goes out from the pass
     * after the one that first found a pending device. Nothing here resets it to false.
     */
    private boolean hasPendingDevices = false;

    /**
     * Bumped by clearMessages. A callback started under an older value does not reschedule its loop.
     */
    private int loopGeneration = 0;

    /**
     * Bumped when message 6 ends the searchNewDevices loop. An older scan does not reschedule it.
     */
    private int newSearchGeneration = 0;

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that creates the activity. Message 1 fires once, 90 s after startSearch. Message 2 then
     * repeats every 30 s until message 3 removes both.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1: // first search timeout
                    EventBus.post(new EventMessage(323));
                    // Hands over to the repeating timeout. For example, with no device found,
                    // events go out at 90 s, 120 s, 150 s and so on.
                    mHandler.sendEmptyMessageDelayed(2, 30000L);
                    break;
                case 2: // repeated search timeout
                    EventBus.post(new EventMessage(324));
                    mHandler.sendEmptyMessageDelayed(2, 30000L);
                    break;
                case 3: // new device found
                    // Only cases 1 and 2 schedule message 2, so removing both ends the timeout
                    // chain for good.
                    mHandler.removeMessages(1);
                    mHandler.removeMessages(2);
                    EventBus.post(new EventMessage(325));
                    break;
                case 4:
                    queryAddingDevices();
                    break;
                case 5:
                    searchLanDevices();
                    break;
                case 6:
                    // The generation is bumped so that a searchNewDevices callback already in
                    // flight skips its reschedule. removeMessages(8) drops a pass that is already
                    // queued, so the 500 ms loop ends at the 60 s deadline.
                    newSearchGeneration++;
                    mHandler.removeMessages(8);
                    EventBus.post(new EventMessage(336));
                    break;
                case 7:
                    // Removing message 6 keeps the 60 s deadline event from being posted after
                    // this one.
                    mHandler.removeMessages(6);
                    mHandler.removeMessages(8);
                    EventBus.post(new EventMessage(337));
                    break;
                case 8:
                    searchNewDevices();
                    break;
                case 9:
                    pollAddingDevices();
                    break;
                case 10:
                    // Messages 10 and 11 drop the queued poll of pollAddingDevices. Message 11
                    // also drops a pending message 10.
                    mHandler.removeMessages(9);
                    EventBus.post(new EventMessage(339));
                    break;
                case 11:
                    mHandler.removeMessages(9);
                    mHandler.removeMessages(10);
                    EventBus.post(new EventMessage(325));
                    break;
            }
        }
    };

    /**
     * Polls the server every 2 s. The next poll is scheduled even on failure or an empty list, so
     * errors don't end the loop; only a null handler after onDestroy or a clearMessages call does.
     */
    private void queryAddingDevices() {
        // Captured before the request, so the callback can tell whether clearMessages ran while
        // the request was in flight.
        final int generation = loopGeneration;
        DeviceApi.requestAddingDeviceList(true, new DeviceCallbacks.AddingDeviceListCallback<AddingDeviceItem>() {
            @Override
            public void onResult(int retCode, List<AddingDeviceItem> devices, int count) {
                if (ResultCodes.isSuccess(retCode)) {
                    if (devices != null && devices.size() > 0) {
                        AddDevInfo info;
                        for (AddingDeviceItem device : devices) {
                            info = new AddDevInfo(device.device_id, device.device_type,
                                    device.pic_url, device.physical_id, device.trial_duration);
                            // Keeps the first entry for an id, so a later server record does not
                            // replace one that a LAN scan stored earlier.
                            if (!discoveredDevices.containsKey(info.device_id)) {
                                discoveredDevices.put(info.device_id, info);
                            }
                        }

                        // This is always true once the list was non-empty, so message 3 is sent on
                        // every successful non-empty poll, not only when a new id arrives.
                        if (discoveredDevices.size() > 0) {
                            Message msg = new Message();
                            msg.what = 3;
                            // onDestroy sets mHandler to null, and this callback can arrive after
                            // that.
                            if (mHandler != null) {
                                mHandler.sendMessage(msg);
                            }
                        }
                    }
                }
                if (mHandler != null && generation == loopGeneration) {
                    mHandler.sendEmptyMessageDelayed(4, 2000L);
                }
            }
        });
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected void onEventComming(EventMessage eventMessage) {
        super.onEventComming(eventMessage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // Cleared here and set back to true in onDestroy, so the preference is false while this
        // activity is alive.
        GlobalPrefs.putBoolean("key_wait_random_second", false);
    }

    @Override
    protected void onDestroy() {
        GlobalPrefs.putBoolean("key_wait_random_second", true);
        // Removing every message and nulling the handler stops all loops. Callbacks still in
        // flight see the null and do not reschedule.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        BluetoothManager.getInstance().stopScan();
        BluetoothManager.getInstance().release();

        super.onDestroy();
    }

    /**
     * Queues the first-search timeout (message 1 at 90 s) and the server poll (message 4 at 2 s).
     * mHandler must still be non-null here. A second call starts a second poll chain that runs
     * alongside the first, because nothing removes an earlier message 4.
     */
    public void startSearch() {
        mHandler.sendEmptyMessageDelayed(1, 90000L);
        mHandler.sendEmptyMessageDelayed(4, 2000L);
    }

    private void searchLanDevices() {
        final int generation = loopGeneration;
        searcher = new DeviceSearcher();
        searcher.searchLan(new DeviceSearcher.ScanCallback() {
            @Override
            public void onResult(List<AddDevInfo> deviceList) {
                // A null list skips the merge but still reschedules, so a failed scan does not end
                // the loop.
                if (deviceList != null) {
                    for (AddDevInfo info : deviceList) {
                        // Devices that report hasBind() are skipped, and ids that are already
                        // stored keep their first entry.
                        if (!info.hasBind() && !discoveredDevices.containsKey(info.device_id)) {
                            discoveredDevices.put(info.device_id, info);
                        }
                    }

                    if (discoveredDevices.size() > 0) {
                        Message msg = new Message();
                        msg.what = 3;
                        if (mHandler != null) {
                            mHandler.sendMessage(msg);
                        }
                    }
                }

                if (mHandler != null && generation == loopGeneration) {
                    mHandler.sendEmptyMessageDelayed(5, 2000L);
                }
            }
        });
    }

    /**
     * Runs the same server query as queryAddingDevices, but reports through message 11 and
     * reschedules as message 9. This lets messages 10 and 11 stop it without touching the message
     * 4 loop.
     */
    public void pollAddingDevices() {
        final int generation = loopGeneration;
        DeviceApi.requestAddingDeviceList(true, new DeviceCallbacks.AddingDeviceListCallback<AddingDeviceItem>() {

            @Override
            public void onResult(int retCode, List<AddingDeviceItem> devices, int count) {
                if (ResultCodes.isSuccess(retCode)) {
                    if (devices != null && devices.size() > 0) {
                        AddDevInfo info;
                        for (AddingDeviceItem device : devices) {
                            info = new AddDevInfo(device.device_id, device.device_type,
                                    device.pic_url, device.physical_id, device.trial_duration);
                            if (!discoveredDevices.containsKey(info.device_id)) {
                                discoveredDevices.put(info.device_id, info);
                            }
                        }

                        if (discoveredDevices.size() > 0) {
                            Message msg = new Message();
                            msg.what = 11;
                            if (mHandler != null) {
                                mHandler.sendMessage(msg);
                            }
                        }
                    }
                }
                if (mHandler != null && generation == loopGeneration) {
                    mHandler.sendEmptyMessageDelayed(9, 2000L);
                }
            }
        });
    }

    private void searchNewDevices() {
        final int generation = loopGeneration;
        // Both generations must still match before the next pass is scheduled at 500 ms.
        // loopGeneration tracks clearMessages, and newSearchGeneration tracks the 60 s deadline of
        // message 6.
        final int searchGeneration = newSearchGeneration;
        searcher = new DeviceSearcher();
        searcher.searchNew(new DeviceSearcher.ScanCallback() {
            @Override
            public void onResult(List<AddDevInfo> deviceList) {
                if (deviceList != null) {
                    for (AddDevInfo info : deviceList) {
                        // Only devices for which notBindByAny() is true are kept.
                        if (info.notBindByAny() && !discoveredDevices.containsKey(info.device_id)) {
                            discoveredDevices.put(info.device_id, info);
                        }
                    }
                    if (hasPendingDevices) {
                        Message msg = new Message();
                        msg.what = 7;
                        if (mHandler != null) {
                            mHandler.sendMessage(msg);
                        }
                    }

                    if (discoveredDevices.size() > 0) {
                        // getPendingDevices returns null rather than an empty list when every
                        // found device is excluded. So the flag is set only when at least one
                        // device is not excluded.
                        if (getPendingDevices() != null) {
                            hasPendingDevices = true;
                        }
                    }
                }
                if (mHandler != null && generation == loopGeneration
                        && searchGeneration == newSearchGeneration) {
                    mHandler.sendEmptyMessageDelayed(8, 500L);
                }
            }
        });
    }

    /**
     * Returns some non-excluded device, but HashMap order is unspecified, so it is not necessarily
     * the earliest one found. It returns null when nothing was found or everything is excluded.
     */
    public AddDevInfo getFirstPendingDevice() {
        if (discoveredDevices != null && discoveredDevices.size() > 0) {
            if (excludedDevices == null) {
                for (AddDevInfo info : discoveredDevices.values()) {
                    return info;
                }
            } else {
                for (AddDevInfo info : discoveredDevices.values()) {
                    if (!excludedDevices.containsKey(info.device_id)) {
                        return info;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Starts a new-device pass now (message 8) and sets a 60 s deadline (message 6). mHandler must
     * still be non-null here.
     */
    public void scheduleTimeouts() {
        mHandler.sendEmptyMessageDelayed(6, 60000L);
        mHandler.sendEmptyMessage(8);
    }

    public void clearMessages() {
        // The generation is bumped before the messages are removed. This also stops loops whose
        // request is in flight, because their callback sees the changed value and does not
        // reschedule.
        loopGeneration++;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Returns the live map rather than a copy, and it may be null.
     */
    public HashMap<String, AddDevInfo> getExcludedDevices() {
        return excludedDevices;
    }

    /**
     * A null info is ignored, but the map is still created, so getExcludedDevices is non-null
     * after any call.
     */
    public void addExcludedDevice(AddDevInfo info) {
        if (excludedDevices == null) {
            excludedDevices = new HashMap<>();
        }

        if (info != null) {
            excludedDevices.put(info.device_id, info);
        }
    }

    /**
     * bounds must be non-null and must hold no null elements, because each element's device_id is
     * read.
     */
    public void addExcludedDevices(ArrayList<AddDevInfo> bounds) {
        if (excludedDevices == null) {
            excludedDevices = new HashMap<>();
        }

        for (AddDevInfo info : bounds) {
            excludedDevices.put(info.device_id, info);
        }
    }

    /**
     * Returns null instead of an empty list when nothing is pending. For example, found {A, B}
     * with {B} excluded gives [A], and with {A, B} excluded gives null.
     */
    public ArrayList<AddDevInfo> getPendingDevices() {
        ArrayList<AddDevInfo> pendingDevices = null;
        if (discoveredDevices != null && discoveredDevices.size() > 0) {
            if (excludedDevices == null) {
                for (AddDevInfo info : discoveredDevices.values()) {
                    if (pendingDevices == null) {
                        pendingDevices = new ArrayList<>();
                    }
                    pendingDevices.add(info);
                }
            } else {
                for (AddDevInfo info : discoveredDevices.values()) {
                    if (!excludedDevices.containsKey(info.device_id)) {
                        if (pendingDevices == null) {
                            pendingDevices = new ArrayList<>();
                        }
                        pendingDevices.add(info);
                    }
                }
            }
        }

        return pendingDevices;
    }

    @Override
    public void onBackPressed() {
        // With an empty back stack the activity finishes at once. Otherwise, each visible
        // AddDeviceFragment2 may consume the press by returning true.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        } else {
            boolean everyResult = true;
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            Fragment fragment;
            for (int i = 0; i < fragments.size(); i++) {
                fragment = fragments.get(i);
                if (fragment != null &&
                        fragment instanceof AddDeviceFragment2 && fragment.isVisible() &&
                        ((AddDeviceFragment2) fragments.get(i)).onBackPressed()) {
                    everyResult = false;
                }
            }

            // When no fragment consumed the press and one entry is left, the activity finishes and
            // the default back handling also runs. With two entries, only the default handling
            // runs.
            if (getSupportFragmentManager().getBackStackEntryCount() == 1 && everyResult) {
                finish();
            }
            if (everyResult) {
                super.onBackPressed();
            }
        }
    }

    public static void startForResult(Fragment fragment, Context context, int requestCode) {
        Intent intent = new Intent(context, AddDeviceActivity.class);
        // The fragment class goes in as a Serializable extra. The result returns to the given
        // fragment's onActivityResult with requestCode.
        intent.putExtra("extra_fragment", AddDeviceFragment.class);
        intent.putExtra("add_to_back_stack", true);
        fragment.startActivityForResult(intent, requestCode);
    }
}
