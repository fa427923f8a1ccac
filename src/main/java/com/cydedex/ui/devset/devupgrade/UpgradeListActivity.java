/*
 * Lists devices that can be upgraded, keeps that list current as upgrades finish, and closes the
 * screen once no device is left. On start it registers an upgrade-status listener with the
 * DeviceManager singleton. It builds the list from the devices named in the "upgrade_list" extra,
 * or shows an empty list when there is none. A tapped row opens UpdateDeviceActivity, and an OK
 * return re-queries the remaining devices and drops those that can no longer upgrade. Status
 * callbacks drop single devices the same way. Each drop sets RESULT_OK for the caller, and
 * onDestroy removes the listener.
 */
package com.cydedex.ui.devset.devupgrade;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.cydedex.R;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.manager.DeviceManager;
import com.cydedex.net.DeviceModelUtil;
import com.cydedex.library.ui.SwipeBackActivity;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.util.ImageUrls;

import java.util.ArrayList;
import java.util.List;

public class UpgradeListActivity extends SwipeBackActivity {
	private ListView listView;
	/**
	 * Null until a query result arrives; the adapter treats null and empty the same way.
	 */
	private List<DeviceItem> upgradeList = null;
	private DeviceAdapter adapter;
    private DeviceManager upgradeManager;

	private void initView() {
		listView = (ListView) findViewById(R.id.device_upgrade_list);
        adapter = new DeviceAdapter();
        listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected void initViewsAndEvents(Bundle savedInstanceState) {
		// When the extra is present, initView runs only inside the query callback, so the adapter
		// is created once the device list is known.
		setContentView(R.layout.activity_upgrade_list);
        setTitle(R.string.title_home_device_list_upgrade);

        upgradeManager = DeviceManager.getInstance();
        upgradeManager.addUpgradeListener(upgradeStatusListener);

		Intent intent = getIntent();
		if(intent != null && intent.hasExtra("upgrade_list")) {
            // The extra is cast to a raw List and passed unchanged to queryDevices.
            List list = (List) intent.getSerializableExtra("upgrade_list");
            if(upgradeManager != null) {
                upgradeManager.queryDevices(list, new DeviceManager.DeviceListCallback() {
                    @Override
                    public void onResult(List<DeviceItem> list) {
                        upgradeList  = list;
                        initView();
                    }
                });
            }
        } else {
            initView();
        }
    }

    DeviceManager.UpgradeStatusListener upgradeStatusListener = new DeviceManager.UpgradeStatusListener() {

        @Override
        public void onStatusChanged(String physicalId, int status, DeviceItem item) {
            // status & ~0 keeps every bit of status, so this returns when status is 0 or when
            // there is no list to update.
            if((status & ~0) == 0 || CommonUtils.isEmpty(upgradeList)) {
                return;
            }
            for(DeviceItem theItem : upgradeList) {
                if(theItem.physical_id.equals(physicalId)) {
                    // Copies the reported version onto the listed item first, so canUpgrade is
                    // judged on the new version.
                    theItem.versionFromString(item.versionToString());
                    if(!theItem.canUpgrade()) {
                        // Removing inside the for-each loop is followed by break, so the iterator
                        // is never advanced after the list has changed.
                        upgradeList.remove(theItem);
                        UpgradeListActivity.this.setResult(RESULT_OK);
                    }
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            // An empty list means every device was handled, so the screen closes.
            if(CommonUtils.isEmpty(upgradeList)) {
                finish();
            }
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(UpgradeListActivity.this, UpdateDeviceActivity.class);
			intent.putExtra("device_item", adapter.getItem(position));
			// Request code 6 must match the check in onActivityResult.
			startActivityForResult(intent, 6);
		}
	};

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After an update screen returns OK, the physical ids of all remaining devices are queried
        // again, because that update may have changed more than one device.
        if(resultCode == RESULT_OK && requestCode == 6) {
            if (!CommonUtils.isEmpty(upgradeList)) {
                List<String> list = null;
                for(int i = 0; i < upgradeList.size(); i++) {
                    if(list == null) {
                        list = new ArrayList<String>();
                    }
                    list.add(upgradeList.get(i).physical_id);
                }
                if(upgradeManager == null) {
                    upgradeManager = DeviceManager.getInstance();
                }
                if(upgradeManager != null) {
                    upgradeManager.queryDevices(list, new DeviceManager.DeviceListCallback() {
                        @Override
                        public void onResult(List<DeviceItem> list) {
                            // Devices that can no longer upgrade are collected first and then
                            // removed from upgradeList with List.remove(Object), which matches
                            // entries by equals.
                            List<DeviceItem> unUpgrades = new ArrayList<DeviceItem>();
                            for(int i = 0; list != null && i < list.size(); i++) {
                                DeviceItem item = list.get(i);
                                if(!item.canUpgrade()) {
                                    unUpgrades.add(item);
                                    UpgradeListActivity.this.setResult(RESULT_OK);
                                }
                            }
                            if(!CommonUtils.isEmpty(unUpgrades)) {
                                for(DeviceItem item : unUpgrades) {
                                    upgradeList.remove(item);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            if(CommonUtils.isEmpty(upgradeList)) {
                                finish();
                            }
                        }
                    });
                }
            }
        }
    }

	/**
	 * Reads upgradeList directly rather than keeping a copy, so notifyDataSetChanged after each
	 * edit is enough to refresh the rows.
	 */
	class DeviceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if(!CommonUtils.isEmpty(upgradeList)) {
				return upgradeList.size();
			}
			return 0;
		}

		@Override
		public DeviceItem getItem(int position) {
			if(!CommonUtils.isEmpty(upgradeList)) {
				return upgradeList.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(CommonUtils.isEmpty(upgradeList)) {
				return null;
			}
			DeviceItem item = getItem(position);
			if(convertView == null) {
				convertView = LayoutInflater.from(UpgradeListActivity.this).inflate(R.layout.item_device_upgrade, parent, false);
			}
			TextView deviceName = (TextView) convertView.findViewById(R.id.tv_device_name);
            TextView version = (TextView) convertView.findViewById(R.id.tv_device_version);
			deviceName.setText(item.device_name);
            version.setText(item.last_version);

			SimpleDraweeView imageView = (SimpleDraweeView) convertView.findViewById(R.id.iv_device_image);
			setDeviceIcon(imageView, item);

			View divider = convertView.findViewById(R.id.divider_line);
			// Rows are recycled, so the divider is set explicitly on every bind: hidden under the
			// last row and shown on all others.
			if(position == upgradeList.size() - 1 && divider != null) {
				divider.setVisibility(View.GONE);
			} else if(divider != null) {
				divider.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		upgradeManager.removeUpgradeListener(upgradeStatusListener);
		super.onDestroy();
	}

	/**
	 * Sets a placeholder drawable chosen by device type, then asks ImageLoader for the model image
	 * URL. When device_model is empty, the type number as a string is used as the model key
	 * instead. Types 22 and 23 share the default icon.
	 */
	protected void setDeviceIcon(SimpleDraweeView imageView, DeviceItem device) {
		switch (device.type()) {
		case 0:
			imageView.setActualImageResource(R.drawable.dev_icon_ipc);
			break;
		case 1:
			imageView.setActualImageResource(R.drawable.dev_icon_nvr);
			break;
		case 2:
			imageView.setActualImageResource(R.drawable.dev_icon_dvr);
			break;
		case 3:
		case 8:
			imageView.setActualImageResource(R.drawable.dev_icon_bell);
			break;
		case 6:
		case 14:
			imageView.setActualImageResource(R.drawable.dev_icon_lamp);
			break;
		case 7:
			imageView.setActualImageResource(R.drawable.dev_icon_pivot);
			break;
		case 22:
		case 23:
		default:
			imageView.setActualImageResource(R.drawable.dev_icon_ipc);
			break;
		}
		
		if(!CommonUtils.isEmpty(device.device_model)){
			ImageLoader.setViewImage(ImageUrls.buildUrl(DeviceModelUtil.getModelImage(device.device_model)), imageView);
		} else {
			ImageLoader.setViewImage(ImageUrls.buildUrl(DeviceModelUtil.getModelImage(Integer.toString(device.type()))), imageView);
		}
	}
}
