package com.cydedex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cydedex.user.IpuLogo;
import com.cydedex.user.SensorDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * The hubs, sensors, logos and user data kept on the phone, in DatabaseHelper's tables. Values go
 * to SQLite as parameters.
 */
public class DeviceDatabase {

    private final DatabaseHelper helper;

    public DeviceDatabase(Context context) {
        helper = new DatabaseHelper(context);
    }

    /** Keeps logo under its host key, replacing the one kept before. */
    public void saveIpuLogo(IpuLogo logo) {
        ContentValues values = new ContentValues();
        values.put("hostKey", logo.getHostKey());
        values.put("remoteUrl", logo.getRemoteUrl());
        values.put("localPath", logo.getLocalPath());
        values.put("Ts", logo.getTs());
        helper.getWritableDatabase().insertWithOnConflict("TB_logoInfo", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The logo kept for hostKey, or null. */
    public IpuLogo queryIpuLogo(String hostKey) {
        try (Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT hostKey, remoteUrl, localPath, Ts FROM TB_logoInfo WHERE hostKey = ?", new String[] {hostKey})) {
            if (!c.moveToFirst()) return null;
            IpuLogo logo = new IpuLogo();
            logo.setHostKey(c.getString(0));
            logo.setRemoteUrl(c.getString(1));
            logo.setLocalPath(c.getString(2));
            logo.setTs(c.getLong(3));
            return logo;
        }
    }

    /** Forgets what the user with this phone number left: messages, account, hub and camera links. */
    public void deleteUserData(String tel) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] args = {tel};
        db.delete("TB_PushMessageInfo", "userTel = ?", args);
        db.delete("TB_screenshotsInfo", "userTel = ?", args);
        db.delete("TB_userInfo", "tel = ?", args);
        db.delete("TB_user_ipu", "tel = ?", args);
        db.delete("TB_user_icamera", "tel = ?", args);
    }

    /** Deletes the sensor; with a non-zero status it is only marked (modifyStatus) for deleting. */
    public void deleteSensor(String mac, int modifyStatus) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (modifyStatus == 0) {
            db.delete("TB_sensorInfo", "mac = ?", new String[] {mac});
        } else {
            ContentValues values = new ContentValues();
            values.put("modifyStatus", String.valueOf(modifyStatus));
            db.update("TB_sensorInfo", values, "mac = ?", new String[] {mac});
        }
    }

    /** Deletes the hub with its sensors and scene modes. */
    public void deleteIpu(String ipuId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] args = {ipuId};
        db.delete("TB_sensorInfo", "ipuId = ?", args);
        db.delete("TB_profileInfo", "ipuId = ?", args);
        db.delete("TB_ipuInfo", "id = ?", args);
    }

    public int countSensors(String ipuId) {
        try (Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM TB_sensorInfo WHERE ipuId = ?", new String[] {ipuId})) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /** The hub's sensors from position offset on, at most count, in the order they were kept. */
    public List<SensorDevice> querySensors(String ipuId, int offset, int count) {
        List<SensorDevice> sensors = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT mac, name, type, id, ipuId FROM TB_sensorInfo WHERE ipuId = ? ORDER BY rowid LIMIT ? OFFSET ?",
                new String[] {ipuId, String.valueOf(count), String.valueOf(offset)})) {
            while (c.moveToNext()) {
                SensorDevice sensor = new SensorDevice();
                sensor.mac = c.getString(0);
                sensor.name = c.getString(1);
                sensor.type = c.getInt(2);
                sensor.sensorId = c.getString(3);
                sensor.ipuId = c.getString(4);
                sensors.add(sensor);
            }
        }
        return sensors;
    }
}
