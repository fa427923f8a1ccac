/*
 * Finishes the alarm-record query started by PlaybackDeviceCallback. It opens the alarm detail
 * player on the server's first record, or falls back to MainActivity.openAlarmDetail, which builds
 * an item from the push data.
 */
package com.cydedex.ui;

import android.content.Intent;

import com.cydedex.data.AlarmItem;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.net.ResultCodes;
import com.cydedex.manager.AlarmManager;
import com.cydedex.support.util.Logger;
import com.cydedex.ui.event.detail.alarm.AlarmDetailPlayActivity;

import java.util.List;

class PlaybackAlarmCallback implements AlarmManager.AlarmQueryListener {
        final PlaybackDeviceCallback outer;
        final DeviceItem deviceItem;

        PlaybackAlarmCallback(PlaybackDeviceCallback callback, DeviceItem deviceItem) {
                this.outer = callback;
                this.deviceItem = deviceItem;
        }

        @Override
        public void onResult(int res, List<AlarmItem> alarmList, int countNotRead) {
                if (ResultCodes.isSuccess(res)) {
                        // On a successful query the first record opens AlarmDetailPlayActivity
                        // with the device PlaybackDeviceCallback found.
                        if (alarmList.size() > 0) {
                                Logger.info("MainActivity", "--alarm time:" + alarmList.get(0).create_time + "  alarmItem aes_key:" + alarmList.get(0).aes_key);
                                Logger.info("MainActivity", "--create_time:" + this.outer.alarmInfo.create_time);
                                Logger.info("MainActivity", "--videourl::" + alarmList.get(0).video_file_url);
                                Intent intent = new Intent(this.outer.activity, AlarmDetailPlayActivity.class);
                                intent.putExtra("extra_alarm_item", alarmList.get(0));
                                intent.putExtra("device_item", this.deviceItem);
                                this.outer.activity.startActivity(intent);
                        } else {
                                // An empty successful result and a failed query both use the
                                // fallback, so the detail screen still opens.
                                this.outer.activity.openAlarmDetail(this.outer.alarmInfo, this.deviceItem);
                        }
                } else {
                        this.outer.activity.openAlarmDetail(this.outer.alarmInfo, this.deviceItem);
                }

        }
}
