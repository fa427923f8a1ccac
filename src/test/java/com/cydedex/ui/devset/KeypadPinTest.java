/*
 * Seeds the keypad with one encrypted primary PIN, then checks that its list row shows the name,
 * only the first digit and "Always". It then adds a second PIN through the page the list's button
 * starts. The new PIN must be stored second, with schedule type 1, and encrypted: decrypting with
 * the app's key gives back the typed digits.
 */
package com.cydedex.ui.devset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.ui.activity.StandardActivity;
import com.cydedex.util.AppState;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

/** The keypad's PIN list and adding a PIN. */
public class KeypadPinTest extends DevsetTest {

    /**
     * This is the app's own cipher key, shared with KeypadRulesTest. Seeded PINs are encrypted,
     * and saved ones decrypted, exactly as the app does it.
     */
    static final String KEY = AppState.getInstance().getCipherKey();

    @Test
    public void listsPinsAndAddsOne() throws Exception {
        signIn(device("KP1", "Keypad"));
        // A PIN with schedule_type 1 is the one the row labels "Always".
        devices.pins("KP1").add(new JSONObject().put("id", "7").put("name", "Owner").put("is_primary", 1)
                .put("password", PasswordCipher.encrypt(KEY, "9876")).put("schedule_type", 1));

        StandardActivity list = openPage(KeyPadListFragment.class, item("KP1"));
        ListView rows = list.findViewById(R.id.lv_pin);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Owner", text(row, R.id.tv_keypad_name));
        // Of "9876", the row shows only the leading "9".
        assertEquals("9", text(row, R.id.tv_keypad_password));
        assertEquals("Always", text(row, R.id.tv_keypad_type));

        list.findViewById(R.id.btn_keep_continu).performClick();
        // The button starts a new StandardActivity whose extra names the PIN page. The test then
        // opens that intent itself.
        Intent next = nextStarted(list);
        assertEquals(KeypadPinFragment.class, next.getSerializableExtra("extra_fragment"));
        StandardActivity pin = open(StandardActivity.class, next);
        ((EditText) pin.findViewById(R.id.et_fragment5_15_addandedit_pin_4digit)).setText("2468");
        ((EditText) pin.findViewById(R.id.et_fragment5_15_addandedit_pin_assgin)).setText("Nanny");
        pin.findViewById(R.id.text_right).performClick();
        waitFor(pin::isFinishing);

        List<JSONObject> pins = devices.pins("KP1");
        assertEquals(2, pins.size());
        // The new PIN is appended after the seeded "Owner" PIN.
        JSONObject added = pins.get(1);
        assertEquals("Nanny", added.getString("name"));
        // No schedule is picked on the page, so the added PIN keeps schedule type 1.
        assertEquals(1, added.getInt("schedule_type"));
        // kept as sent: encrypted
        assertNotEquals("2468", added.getString("password"));
        assertEquals("2468", PasswordCipher.decrypt(KEY, added.getString("password")));
    }

    /**
     * Reads a text view inside a list row. KeypadRulesTest uses it too.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
