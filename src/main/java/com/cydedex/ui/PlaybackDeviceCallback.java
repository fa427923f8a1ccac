/*
 * Handles the device list for a push alarm routed to playback. It finds the first device whose
 * physical_id equals the alarm's dev_id, then either starts playback directly or first queries the
 * alarm record and hands the result to PlaybackAlarmCallback.
 */
package com.cydedex.ui;

import com.cydedex.data.PushAlarmInfo;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.manager.AlarmManager;
import com.cydedex.manager.DeviceManager;
import com.cydedex.support.util.Logger;
import com.cydedex.ui.media.snapshot.MediaLauncher;

import java.util.Iterator;
import java.util.List;

class PlaybackDeviceCallback implements DeviceManager.DeviceListCallback {
        final MainActivity activity;
        final PushAlarmInfo alarmInfo;

        PlaybackDeviceCallback(MainActivity activity, PushAlarmInfo alarm) {
                this.activity = activity;
                this.alarmInfo = alarm;
        }

        @Override
        public void onResult(List<DeviceItem> deviceItemList) {
                DeviceItem deviceItem = null;
                Logger.debug("-----gotoPlaybackActivity---list--" + deviceItemList.size());
                Logger.debug("-----gotoPlaybackActivity---alarm_id:" + this.alarmInfo.dev_id);

                Iterator<DeviceItem> iterator = deviceItemList.iterator();

                while(iterator.hasNext()) {
                        DeviceItem item = iterator.next();
                        Logger.debug("-----gotoPlaybackActivity---physical_id:" + item.physical_id);
                        if (this.alarmInfo.dev_id.equals(item.physical_id)) {
                                deviceItem = item;
                                break;
                        }
                }

                // No matching device means no screen opens.
                if (deviceItem != null) {
                        Logger.debug("-----gotoPlaybackActivity-----alarm.create_time:" + this.alarmInfo.create_time + "  alarm id:" + this.alarmInfo.id);
                        // When if_cvr is 1 or 2, playback starts directly. Any other value queries
                        // the record by the alarm's id and passes this callback plus the device
                        // on.
                        if (deviceItem.if_cvr != 1 && deviceItem.if_cvr != 2) {
                                AlarmManager.getInstance().queryAlarm(deviceItem.physical_id, this.alarmInfo.id, new PlaybackAlarmCallback(this, deviceItem));
                        } else {
                                // create_time is multiplied by 1000L, so the product is a long,
                                // for example 1,500 becomes 1,500,000, without int overflow.
                                MediaLauncher.startPlayback(this.activity, deviceItem, 0, 2, this.alarmInfo.create_time * 1000L, false);
                        }
                }

        }
}
