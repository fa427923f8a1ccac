/*
 * Drives the hub's settings page through the app's own navigation, then checks each change against
 * what the test cloud keeps or receives. Every test starts from openSettings, which signs in a
 * user owning the hub plus any extra devices, opens the hub's monitor page, taps its settings item
 * and waits until the page shows the hub's id. Tests then act on views and wait on one of four
 * things: the cloud's device record, its per-path request counts, a hub listening on the LAN, or
 * the phone's database. The LAN test closes the shared TCP connection in finally, so the link does
 * not stay open into later tests.
 */
package com.cydedex.ui.devset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cydedex.HubCloud;
import com.cydedex.R;
import com.cydedex.database.DatabaseHelper;
import com.cydedex.database.DeviceDatabase;
import com.cydedex.isa.view.SegmentBarSet;
import com.cydedex.stubs.device.Hub;
import com.cydedex.tcp.TcpConnection;
import com.cydedex.ui.activity.StandardActivity;
import com.cydedex.user.IpuLogo;
import com.cydedex.util.AppState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The CubeOne hub's settings, opened from its monitor page's settings item as the app opens
 * them: the hub's record from the older cloud, its name and avatar saved, its alarm sounds, online
 * repair and removing it from the phone.
 */
public class CubeOneSettingsTest extends DevsetTest {

    /**
     * The hub's physical id. The settings page shows it as "ID: " followed by the part after the
     * leading "ISA", and openSettings waits for exactly that text.
     */
    private static final String HUB = "ISA0A1B2C3D4E5F";

    /** The hub's settings page, its record loaded; the user also owns others. */
    private StandardActivity openSettings(JSONObject... others) {
        // as in a fresh start: no session with the older cloud yet
        AppState.currentConfig = null;
        // copyOf grows the array by one slot, so the hub always goes last, after any other owned
        // devices. With no others the array holds only the hub.
        JSONObject[] owned = java.util.Arrays.copyOf(others, others.length + 1);
        // The hub record also carries a type and a version. The version matches the one the LAN
        // hub reports in sirenTestAndSoundsGoOverTheLan.
        owned[others.length] = device(HUB, "Cube", "device_type", 104, "device_version", "2.1.0.7");
        signIn(owned);
        // The settings item belongs to the monitor page's menu, so that page is opened and settled
        // first, letting its startup work finish before the menu is used.
        StandardActivity host = openPage(DeviceMonitorFragment.class, item(HUB));
        settle();
        shadowOf(host).clickMenuItem(R.id.menu_settings);
        // Waiting only for the view to exist is not enough. The wait ends once the id text is
        // filled in, which is when the hub's record has reached the page.
        waitFor(() -> host.findViewById(R.id.tv__fragment5_1_device_cubeone_settings_sn) != null
                && "ID: 0A1B2C3D4E5F".equals(((TextView) host.findViewById(R.id.tv__fragment5_1_device_cubeone_settings_sn)).getText().toString()));
        return host;
    }

    /**
     * Returns how many requests have reached a path, or zero for a path never hit, so a caller can
     * take a count before acting. The map is read while holding the cloud's lock, as cloudReceived
     * in SettingsCoreTest does.
     */
    private int received(String path) {
        synchronized (cloud) {
            return cloud.received.containsKey(path) ? cloud.received.get(path).size() : 0;
        }
    }

    @Test
    public void renameSendsTheNameAndAvatar() throws Exception {
        // the hub's avatar kept on the phone
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "hub.png");
        // Writes an 8x6 PNG into the app's files directory. The try-with-resources closes the
        // stream before the path is saved, so the file is complete when the page reads it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The logo is keyed by the hub id without "ISA", the same form the settings page shows.
        IpuLogo logo = new IpuLogo();
        logo.setHostKey("0A1B2C3D4E5F");
        logo.setLocalPath(file.getPath());
        new DeviceDatabase(RuntimeEnvironment.getApplication()).saveIpuLogo(logo);

        StandardActivity host = openSettings();
        EditText name = host.findViewById(R.id.et_fragment5_1_device_cubeone_settings_switch_name);
        assertEquals("Cube", name.getText().toString());
        // A drawable in the avatar view proves the page loaded the saved logo before the rename.
        assertNotNull(((android.widget.ImageView) host.findViewById(R.id.civ_fragment5_1_device_cubeone_settings)).getDrawable());
        name.setText("Garage hub");
        // The save is triggered by the keyboard's Done action, not by a button.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> "Garage hub".equals(devices.device(HUB).optString("device_name")));
        // The photo arrives Base64-encoded with DEFAULT flags. A decoded width of 8 shows that the
        // phone's saved PNG was sent, not some other picture.
        byte[] photo = Base64.decode(devices.device(HUB).getString("photo"), Base64.DEFAULT);
        Bitmap sent = BitmapFactory.decodeByteArray(photo, 0, photo.length);
        assertEquals(8, sent.getWidth());
        // Besides the cloud record, the app's current hub object takes the new name.
        assertEquals("Garage hub", AppState.getCurrentIpu("test").getIpuname());
    }

    @Test
    public void alarmSoundsAreKept() throws Exception {
        StandardActivity host = openSettings();
        // The third sound button makes the cloud hold a voice list whose first entry has type "2"
        // and value "7".
        host.findViewById(R.id.bt_sound3).performClick();
        waitFor(() -> devices.device(HUB).has("voice"));
        JSONObject voice = devices.device(HUB).getJSONArray("voice").getJSONObject(0);
        assertEquals("2", voice.getString("voiceType"));
        assertEquals("7", voice.getString("voiceValue"));

        // the door switch slid on
        View door = host.findViewById(R.id.fragment5_1_device_cubeone_bt_door);
        // The switch is moved by a drag rather than a click: down at x=1, then up at width-1, both
        // on y=1 and with event times of 0.
        door.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        door.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, door.getWidth() - 1, 1, 0));
        // The voice array already exists from the first step, so the opt calls cannot return null
        // here. The poll keeps waiting until the first entry's type has become "3".
        waitFor(() -> devices.device(HUB).optJSONArray("voice").optJSONObject(0).optString("voiceType").equals("3"));
        assertEquals("3", devices.device(HUB).getJSONArray("voice").getJSONObject(0).getString("voiceValue"));
    }

    @Test
    public void sirenTestAndSoundsGoOverTheLan() throws Exception {
        // The try-with-resources stops the hub. The finally also closes the TcpConnection
        // singleton, which would otherwise carry the link into the next test.
        try (Hub hub = new Hub("0A1B2C3D4E5F", "2.1.0.7").start()) {
            // The siren is passed as the extra owned device. The hub's page stays open so it can
            // be used after the siren page.
            StandardActivity cube = openSettings(device("siren-1", "Siren", "device_type", 307));
            // The hub found on the LAN, the siren page's test sounds the siren through it
            AppState.getCurrentIpu("test").setIp("test", "127.0.0.1");
            StandardActivity page = openPage(SirenSettingFragment.class, item("siren-1"));
            ((SirenSettingFragment) page.getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                    .ipuHandler.sendEmptyMessage(999);
            waitFor(() -> page.getString(R.string.siren_test_success).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(1, hub.sirenTests);

            // While linked, a sound set on the hub's page goes to the hub over the link
            ((SegmentBarSet) cube.findViewById(R.id.siren_group)).getChildAt(1).performClick();
            // hub.sounds maps a sound to its value. Comparing with Integer.valueOf(6).equals keeps
            // waiting, instead of throwing, while sound 2 has not arrived yet.
            waitFor(() -> Integer.valueOf(6).equals(hub.sounds.get(2)));
        } finally {
            TcpConnection.getInstance().close();
        }
    }

    @Test
    public void onlineRepairReadsTheHubAgain() {
        StandardActivity host = openSettings();
        // The count is taken after the page opened, so /ipu/info requests made while loading are
        // not counted. The repair must add exactly one.
        int before = received("/ipu/info");
        host.findViewById(R.id.rl_fragment5_1_device_cubeone_refreshsensorlist).performClick();
        // This is the framework AlertDialog, unlike the androidx one used in SettingsCoreTest.
        // Here the negative button is the one that starts the repair.
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> received("/ipu/info") == before + 1);
    }

    @Test
    public void removeForgetsTheHubsUserData() {
        StandardActivity host = openSettings();
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("tel", AppState.getCurrentUser("test").getTels());
        row.put("ipuId", "0A1B2C3D4E5F");
        // Adds one row tying the signed-in user's tel to the hub id: the user data the removal
        // must delete. The table reaching zero rows means that row is gone.
        db.insert("TB_user_ipu", null, row);
        host.findViewById(R.id.tv__fragment5_1_device_cubeone_settings).performClick();
        // Confirms the removal prompt opened by the tap above.
        HubCloud.confirmDialog();
        // the cloud removes the hub, then the phone forgets it and stops waiting
        waitFor(() -> android.database.DatabaseUtils.queryNumEntries(db, "TB_user_ipu") == 0);
        // Once the row is gone, the cloud no longer lists the hub and the loading dialog has been
        // closed.
        assertNull(devices.device(HUB));
        assertFalse(com.cydedex.isa.view.LoadingDialog.getInstance().isShowing());
    }
}
