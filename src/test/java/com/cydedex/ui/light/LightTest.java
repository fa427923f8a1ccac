/*
 * Checks a light's brightness slider and theme grid, and a night light's colour buttons and timer.
 * Each step acts on the screen, waits for the device's record in devices to change, and then
 * checks what the screen shows.
 */
package com.cydedex.ui.light;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.support.widget.timeview.CustomTimePicker;
import com.cydedex.ui.activity.StandardActivity;
import com.cydedex.ui.devset.DevsetTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A light's brightness and theme, and a night light's colour and timer. */
public class LightTest extends DevsetTest {

    @Test
    public void setsBrightnessAndTheme() throws Exception {
        // A stored brightness of 128 out of 255 is about 0.502, which the screen shows as 50%.
        signIn(device("LT1", "Lamp", "device_type", 6, "light_brightness", 128));
        LightControlActivity lamp = open(LightControlActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LightControlActivity.class).putExtra("extra_device_id", "LT1"));
        waitFor(() -> lamp.findViewById(R.id.bb_brightness) != null);
        TextView text = lamp.findViewById(R.id.tv_brightness);
        assertEquals("Brightness 50%", text.getText().toString());
        // one step right on the slider: 50% + 5% = 55%, 0.55 * 255 rounds to 140
        lamp.findViewById(R.id.bb_brightness).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // Waits for the record to change before checking the label.
        waitFor(() -> devices.device("LT1").optInt("light_brightness") == 140);
        assertEquals("Brightness 55%", text.getText().toString());

        // The theme grid appears only after switching tabs and settling.
        lamp.findViewById(R.id.tv_tab_theme).performClick();
        settle();
        GridView themes = lamp.findViewById(R.id.gv_themes);
        // Clicks position 3 with id 3, passing the adapter's view for that row as the clicked
        // view.
        themes.performItemClick(themes.getAdapter().getView(3, null, themes), 3, 3);
        // The one theme pick is expected to store the theme id and also set the light's colour and
        // breathe switch.
        waitFor(() -> devices.device("LT1").optInt("theme_id") == 52);
        JSONObject kept = devices.device("LT1");
        assertEquals("204,30,0", kept.getString("light_rgb"));
        assertEquals(2, kept.getInt("breathe_switch"));
        // the screen keeps the new theme once the cloud's reply is in
        waitFor(() -> lamp.getDeviceItem().theme_id == 52);
    }

    @Test
    public void nightLightColourAndTimer() throws Exception {
        signIn(device("NL1", "Night light", "device_type", 14, "light_from", "07:00", "light_to", "19:00"));
        // openPage hosts the night-light fragment with the NL1 item.
        StandardActivity page = openPage(NightLightFragment.class, item("NL1"));
        page.findViewById(R.id.ll_light_color_green).performClick();
        // The stored colour changes first, and the button's selected state follows the cloud's
        // reply.
        waitFor(() -> devices.device("NL1").optInt("light_color") == 1);
        waitFor(() -> page.findViewById(R.id.ll_light_color_green).isSelected());

        // the timer page sends the kept times when the light is not yet in timer mode
        page.findViewById(R.id.tv_light_mode_timer).performClick();
        // The tap alone switches the record to light_mode 1.
        waitFor(() -> devices.device("NL1").optInt("light_mode") == 1);
        // Turn-off opens the time picker for the end time.
        page.findViewById(R.id.item_turn_off).performClick();
        CustomTimePicker picker = page.findViewById(R.id.time_picker);
        // 21:30 is set directly on the picker and then confirmed.
        picker.setCurrentTime(21, 30);
        page.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> "21:30".equals(devices.device("NL1").optString("light_to")));
        // Only the end time changes; the start keeps its stored 07:00.
        assertEquals("07:00", devices.device("NL1").getString("light_from"));
    }
}
