/*
 * Checks DeviceDatabase against rows written straight into its tables through a separate
 * DatabaseHelper connection. Sensors are inserted raw, then counted, paged, marked, deleted one by
 * one and deleted per hub. A hub logo is saved twice and read back, and push messages are removed
 * per user. MessageStore is constructed before DeviceDatabase and the helper open the database.
 */
package com.cydedex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cydedex.user.IpuLogo;
import com.cydedex.user.SensorDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The local database through DeviceDatabase and MessageStore, over DatabaseHelper's tables. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Inserts one sensor row with type 1 and an id built from the mac, so mac M1 gives id-M1; all
     * other columns keep their table defaults.
     */
    private static void sensor(SQLiteDatabase db, String mac, String name, String ipuId) {
        ContentValues row = new ContentValues();
        row.put("mac", mac);
        row.put("name", name);
        row.put("type", 1);
        row.put("id", "id-" + mac);
        row.put("ipuId", ipuId);
        db.insert("TB_sensorInfo", null, row);
    }

    /**
     * Returns COUNT(*) for the table and where clause. Values go in as bind arguments, so quotes
     * inside them need no escaping.
     */
    private static int rows(SQLiteDatabase db, String table, String where, String... args) {
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table + " WHERE " + where, args)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void hubsSensorsLogosAndUserDataAreKeptAndForgotten() {
        new MessageStore(context);
        DeviceDatabase database = new DeviceDatabase(context);
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        sensor(db, "M1", "Front door", "IPU1");
        sensor(db, "M2", "O'Brien's room", "IPU1");
        sensor(db, "M3", "Hall", "IPU1");
        sensor(db, "M4", "Garage", "IPU2");

        assertEquals(3, database.countSensors("IPU1"));
        // Asks for a page of IPU1 sensors starting at offset 1, with size 2. Of M1, M2 and M3 in
        // insertion order this yields M2 and M3. The apostrophe in M2's name has to survive the
        // round trip.
        List<SensorDevice> page = database.querySensors("IPU1", 1, 2);
        assertEquals(2, page.size());
        assertEquals("O'Brien's room", page.get(0).name);
        assertEquals("M3", page.get(1).mac);

        // Mode 2 only marks the row with modifyStatus '2' and leaves it counted. Mode 0 then
        // removes it, taking IPU1 from three sensors to two.
        database.deleteSensor("M3", 2);
        assertEquals(1, rows(db, "TB_sensorInfo", "mac = ? AND modifyStatus = '2'", "M3"));
        database.deleteSensor("M3", 0);
        assertEquals(2, database.countSensors("IPU1"));
        database.deleteIpu("IPU1");
        assertEquals(0, database.countSensors("IPU1"));
        assertEquals(1, database.countSensors("IPU2"));

        IpuLogo logo = new IpuLogo();
        logo.setHostKey("IPU2");
        logo.setRemoteUrl("http://127.0.0.1/logo.png");
        logo.setLocalPath("/a.png");
        database.saveIpuLogo(logo);
        // Saving under the same host key again replaces the local path instead of adding a row, so
        // the query returns /b.png. An unknown key yields null.
        logo.setLocalPath("/b.png");
        database.saveIpuLogo(logo);
        assertEquals("/b.png", database.queryIpuLogo("IPU2").getLocalPath());
        assertNull(database.queryIpuLogo("IPU9"));

        for (String tel : new String[] {"555-0100", "555-0199"}) {
            ContentValues message = new ContentValues();
            message.put("messageID", "msg-" + tel);
            message.put("userTel", tel);
            db.insert("TB_PushMessageInfo", null, message);
        }
        // Only messages whose userTel matches are removed; the other user's row stays.
        database.deleteUserData("555-0100");
        assertEquals(0, rows(db, "TB_PushMessageInfo", "userTel = ?", "555-0100"));
        assertEquals(1, rows(db, "TB_PushMessageInfo", "userTel = ?", "555-0199"));
    }
}
