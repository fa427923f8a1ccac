/*
 * Shows a cloud-service lead-in screen for one device, hosted in the camera play activity's
 * fragment container. initViewsAndEvents reads the device from the launching intent, starts an
 * asynchronous cloud-list request for it and at once shows the open-cloud prompt. If the first
 * returned record has status 2 or 7, the callback swaps in the reopen fragment through
 * switchMode(3). The options menu toggles between cloud mode (2) and SD-card playback (1).
 * playMode records the current mode so that onPrepareOptionsMenu can show only the item for the
 * other mode.
 */
package com.cydedex.ui.cloud;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.cydedex.R;
import com.cydedex.api.CloudListRequest;
import com.cydedex.data.device.CloudDeviceItem;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.ui.media.CameraPlayActivity;
import com.cydedex.ui.media.PlaybackFragment;

import java.util.List;

/**
 * 引导界面
 */
public class CloudLeadOpenActivity extends CameraPlayActivity {
    /**
     * Current menu mode: 2 for cloud, 1 for SD-card playback. It starts at 2 because
     * initViewsAndEvents shows the cloud prompt first.
     */
    protected int playMode = 2;
    private Fragment     currentFragment;
    private DeviceItem deviceItem;

    /**
     * 判断云服务是否可用
     */
    private boolean isCloudAvailable(DeviceItem device) {
        // The checks below read the deviceItem field, not the parameter. A non-group device of
        // type 3 or 8 is rejected at once; otherwise the field becomes the base that is tested.
        DeviceItem base = device;
        if (!deviceItem.isGroup()) {
            int type = deviceItem.type();
            if (type == 3 || type == 8) {
                return false;
            }
            base = deviceItem;
        }
        boolean flag = false;
        if (base != null) {
            int type = base.type();
            // Types 1 and 2 count as available without further checks. Any other type depends on
            // isExtendValid(17, false); for example, a non-group type-5 device is available only
            // if that call returns true.
            if (type == 1 || type == 2) {
                flag = true;
            } else {
                flag = base.isExtendValid(17, false);
            }
        }
        return flag;
    }

    /**
     * 检测云服是否是订阅状态
     */
    private boolean checkCloudStatus(DeviceItem deviceItem) {
        // Returns whatever requestCloudList returns, and the caller ignores it; the result that
        // matters arrives later in the callback.
        return  CloudListRequest.requestCloudList(deviceItem.physical_id, new CloudListRequest.CloudListCallback() {
            @Override
            public void onResult(int result, List<CloudDeviceItem> items, String requestId) {
                if (items != null && items.size() > 0) {
                CloudDeviceItem cloudDeviceItem = items.get(0);
                int status = cloudDeviceItem.status;
                // Only the first record is checked. Status 2 or 7 replaces the shown fragment with
                // the reopen fragment, posted through runOnUiThread so the change happens on the
                // main thread. A null or empty list leaves the prompt in place.
                if (status == 2 || status == 7) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            switchMode(3);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Builds a new fragment for the mode on each call and passes it to showFragment. A mode other
     * than 1, 2 or 3 shows the previous currentFragment again, unchanged.
     */
    @Override
    public void switchMode(int mode) {
        switch (mode) {
            /* sdcard */
            case 1:
                currentFragment = PlaybackFragment.newInstance(deviceItem);
                // getArguments() must be non-null here, so this depends on
                // PlaybackFragment.newInstance having set a bundle. It adds play_type 1, matching
                // the SD-card case.
                currentFragment.getArguments().putInt("play_type", 1);
                break;
            /* cloud */
            case 2:
                currentFragment = CloudOpenPromptFragment.newInstance(deviceItem);
                break;
            /* cancel */
            case 3:
                currentFragment = CloudReopenFragment.newInstance(deviceItem);
                break;
        }

        showFragment(currentFragment);
    }

    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {

        // This must run before checkCloudStatus and the fragment factories, because all of them
        // dereference deviceItem.
        deviceItem = (DeviceItem)getSerializeFromExtra("device_item");

        checkCloudStatus(deviceItem);

        // The prompt is shown no matter what the request returns; the callback may replace it
        // later.
        currentFragment = CloudOpenPromptFragment.newInstance(deviceItem);

        showFragment(currentFragment);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_not_available);
        setTitle(R.string.txt_play_cloud);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_camera_play, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_play_cloud:

                // Acts only on a real mode change. invalidateOptionsMenu makes
                // onPrepareOptionsMenu run again, so the visible menu item flips.
                if (playMode != 2) {
                    switchMode(2);
                    playMode = 2;
                    setTitle(R.string.txt_play_cloud);
                    invalidateOptionsMenu();
                }
                break;
            case R.id.menu_item_play_local:

                if (playMode != 1) {
                    switchMode(1);
                    playMode = 1;
                    setTitle(R.string.txt_play_sdcard);
                    invalidateOptionsMenu();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem playLocalItem = menu.findItem(R.id.menu_item_play_local);
        MenuItem playCloudItem = menu.findItem(R.id.menu_item_play_cloud);
        MenuItem settingItem = menu.findItem(R.id.item_menu_setting);

        // When cloud is available, only the item for the other mode is visible: in mode 2 the
        // local item shows, and in mode 1 the cloud item shows. When cloud is unavailable both are
        // hidden, so the mode cannot be switched.
        if (isCloudAvailable(deviceItem)) {
            if (playMode == 1) {
                playLocalItem.setVisible(false);
                playCloudItem.setVisible(true);
            } else if (playMode == 2) {
                playLocalItem.setVisible(true);
                playCloudItem.setVisible(false);
            }
        } else {
            playLocalItem.setVisible(false);
            playCloudItem.setVisible(false);
        }

        // The settings item from the shared camera menu is always hidden on this screen.
        settingItem.setVisible(false);

        return super.onPrepareOptionsMenu(menu);
    }

}
