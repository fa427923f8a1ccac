/*
 * Tests the keypad PIN page against PINs the test cloud keeps. A PIN page is opened either from
 * its row in the list (openRow) or empty, from the list's add button. The daily test checks that
 * times stored in seconds are shown and sent back unchanged; the delete test, that nothing is
 * removed before confirmation; the date test, that the picker starts on the shown date. Seeded
 * passwords use KeypadPinTest's key, so saved ones can be decrypted and compared.
 */
package com.cydedex.ui.devset;

import static com.cydedex.ui.devset.KeypadPinTest.KEY;
import static com.cydedex.ui.devset.KeypadPinTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.ui.activity.StandardActivity;
import com.cydedex.util.CountryCodes;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The rules the keypad PIN jobs rest on: daily times, deleting, and the date picker. */
public class KeypadRulesTest extends DevsetTest {

    /** A daily PIN's times are kept in seconds; saving it unchanged sends them back unchanged. */
    @Test
    public void dailyPinSavedUnchangedKeepsItsTimes() throws Exception {
        // Today at 08:30 in the default time zone, with seconds and milliseconds left as they are
        // now. begin drops the milliseconds by dividing by 1000; end is 9 x 3600 seconds later,
        // 17:30.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 8);
        day.set(Calendar.MINUTE, 30);
        long begin = day.getTimeInMillis() / 1000;
        long end = begin + 9 * 3600;
        // The three repeat strings are equal, so an unchanged save has one known value to send
        // back for each.
        JSONObject daily = new JSONObject().put("id", "9").put("name", "Cleaner").put("is_primary", 0)
                .put("password", PasswordCipher.encrypt(KEY, "1357")).put("schedule_type", 3)
                .put("begin_time", String.valueOf(begin)).put("end_time", String.valueOf(end))
                .put("begin_repeat", "1010100").put("end_repeat", "1010100").put("DisplayRepeat", "1010100");
        StandardActivity pin = openRow(daily);
        // The shown start time must be begin turned back into milliseconds and formatted by
        // CountryCodes.
        assertEquals(CountryCodes.formatTime(begin * 1000), text(pin.findViewById(R.id.rl_fragment5_15_addandedit_pin),
                R.id.tv_fragment5_15_addandedit_pin_start_time));
        // Saves with nothing changed.
        pin.findViewById(R.id.text_right).performClick();
        waitFor(pin::isFinishing);

        JSONObject saved = devices.pins("KP1").get(0);
        // Keeping id "9" shows the existing PIN was updated, not a new one added.
        assertEquals("9", saved.getString("id"));
        assertEquals(String.valueOf(begin), saved.getString("begin_time"));
        assertEquals(String.valueOf(end), saved.getString("end_time"));
        assertEquals("1010100", saved.getString("DisplayRepeat"));
        assertEquals("1357", PasswordCipher.decrypt(KEY, saved.getString("password")));
    }

    @Test
    public void deletingAPinAsksFirst() throws Exception {
        StandardActivity pin = openRow(new JSONObject().put("id", "4").put("name", "Guest").put("is_primary", 0)
                .put("password", PasswordCipher.encrypt(KEY, "1111")).put("schedule_type", 1));
        pin.findViewById(R.id.tv_fragment5_15_addandedit_pin_delete_task).performClick();
        // After the delete tap the PIN is still kept: nothing is removed before the prompt is
        // answered.
        assertEquals(1, devices.pins("KP1").size());
        // the confirmation's buttons: Cancel, Yes
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        waitFor(pin::isFinishing);
        assertEquals(0, devices.pins("KP1").size());
    }

    /** A temporary PIN's date picker opens on the date shown, so OK keeps it. */
    @Test
    public void datePickerOpensOnTheDateShown() {
        // No PINs are seeded; the list's button opens the empty add page.
        signIn(device("KP1", "Keypad"));
        StandardActivity list = openPage(KeyPadListFragment.class, item("KP1"));
        list.findViewById(R.id.btn_keep_continu).performClick();
        StandardActivity pin = open(StandardActivity.class, nextStarted(list));
        // Choosing a temporary schedule brings up the from-date field.
        pin.findViewById(R.id.bt_fragment5_15_addandedit_pin_temporary).performClick();
        TextView from = pin.findViewById(R.id.tv_fragment5_15_addandedit_pin_from_date);
        String today = from.getText().toString();
        from.performClick();
        // The picker is a PopupWindow, so it is found through the application's shadow, not
        // ShadowDialog.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        picker.getContentView().findViewById(R.id.tv_popup_setting_date_ok).performClick();
        // Pressing OK without touching the picker must leave the date text as it was.
        assertEquals(today, from.getText().toString());
    }

    /** The PIN page of the keypad's only PIN, opened from its row in the list. */
    private StandardActivity openRow(JSONObject kept) {
        signIn(device("KP1", "Keypad"));
        // The PIN is added before the list opens, so the list's first load already returns it.
        devices.pins("KP1").add(kept);
        StandardActivity list = openPage(KeyPadListFragment.class, item("KP1"));
        ListView rows = list.findViewById(R.id.lv_pin);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        // Tapping the row starts the PIN page in a new activity, which is then opened from the
        // started intent.
        rows.getAdapter().getView(0, null, rows).performClick();
        return open(StandardActivity.class, nextStarted(list));
    }
}
