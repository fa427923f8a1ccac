/*
 * Drives a sounder accessory's buzzer page and a device's own buzzer settings, checking the
 * buzzing flag and the buzzer time stored on the cloud record. Both pages ask for confirmation
 * before sounding, and both pick the time on a number picker, where index i stands for (i + 1) ×
 * 10 seconds. The last test closes the page before the cloud answers a time change, to check that
 * the late reply is still handled.
 */
package com.cydedex.ui.devset.buzzer2;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cydedex.R;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.stubs.server.ExtrasRoutes;
import com.cydedex.support.widget.itemview.TextTextItemView;
import com.cydedex.ui.activity.StandardActivity;
import com.cydedex.ui.devset.DevsetTest;
import com.cydedex.ui.devset.buzzer.BuzzerSettingFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A sounder's buzzer test and time, and a device's own buzzer. */
public class BuzzerTest extends DevsetTest {

    /**
     * Reads SD1 afresh from PV1's cloud record on each call, so every assertion sees the latest
     * buzzing and buzzer_last values.
     */
    private JSONObject sounder() {
        return ExtrasRoutes.accessory(devices.device("PV1"), "SD1");
    }

    @Test
    public void soundsTheSounderAndSetsItsTime() throws Exception {
        signIn(device("PV1", "Pivot", "device_type", 7, "passive_device", new JSONArray().put(new JSONObject()
                .put("physical_id", "SD1").put("device_name", "Sounder").put("device_type", 17).put("buzzer_last", 20))));
        DeviceItem pivot = item("PV1");
        StandardActivity page = open(StandardActivity.class, page(BuzzerTestFragment.class)
                .putExtra("device_item", pivot).putExtra("access_item", pivot.passive_device.get(0)));
        TextView test = page.findViewById(R.id.ctv_test_buzzer);
        test.performClick();
        // Starting the buzzer needs the confirmation dialog, while stopping it takes one plain
        // click.
        confirm();
        waitFor(() -> "Stop the buzzer".contentEquals(test.getText()));
        assertEquals(1, sounder().getInt("buzzing"));
        test.performClick();
        waitFor(() -> "Activate the buzzer".contentEquals(test.getText()));
        assertEquals(0, sounder().getInt("buzzing"));

        page.findViewById(R.id.ittv_buzzing_last_for).performClick();
        settle();
        NumberPicker picker = page.findViewById(R.id.number_picker);
        // buzzer_last 20 gives picker index 1, since (1 + 1) × 10 = 20.
        assertEquals(1, picker.getValue());
        picker.setValue(5);
        page.findViewById(R.id.text_right).performClick();
        waitFor(() -> page.findViewById(R.id.number_picker) == null);
        // Index 5 is saved as (5 + 1) × 10 = 60 seconds, and the item then shows that value.
        assertEquals(60, sounder().getInt("buzzer_last"));
        TextTextItemView last = page.findViewById(R.id.ittv_buzzing_last_for);
        assertEquals("60 seconds", last.getValueView().getText().toString());
    }

    @Test
    public void devicesOwnBuzzerSoundsAndKeepsItsTime() throws Exception {
        signIn(device("PV1", "Pivot", "device_type", 7, "buzzer_last", 25));
        StandardActivity page = openPage(BuzzerSettingFragment.class, item("PV1"));
        TextTextItemView last = page.findViewById(R.id.ittv_buzzing_last_for);
        // 25 s is shown as the next whole ten
        assertEquals("30 seconds", last.getValueView().getText().toString());
        last.performClick();
        NumberPicker picker = page.findViewById(R.id.number_picker);
        // The 30 seconds shown gives index 2: (2 + 1) × 10 = 30.
        assertEquals(2, picker.getValue());
        picker.setValue(8);
        page.findViewById(R.id.confirm).performClick();
        // Index 8 gives (8 + 1) × 10 = 90, which is what the cloud must store.
        waitFor(() -> devices.device("PV1").optInt("buzzer_last") == 90);
        assertEquals("90 seconds", last.getValueView().getText().toString());

        TextView test = page.findViewById(R.id.ctv_test_buzzer);
        test.performClick();
        confirm();
        // Here the flag sits on the device record itself rather than on an accessory.
        waitFor(() -> devices.device("PV1").optInt("buzzing") == 1);
        waitFor(() -> "Stop the buzzer".contentEquals(test.getText()));
    }

    @Test
    public void timeConfirmedThenLeftIsSavedWithoutAPage() throws Exception {
        signIn(device("PV1", "Pivot", "device_type", 7, "buzzer_last", 25));
        // An ActivityController is used instead of open() so the test can tear the activity down
        // itself.
        ActivityController<StandardActivity> host = Robolectric.buildActivity(StandardActivity.class,
                page(BuzzerSettingFragment.class).putExtra("device_item", item("PV1"))).setup();
        host.get().findViewById(R.id.ittv_buzzing_last_for).performClick();
        ((NumberPicker) host.get().findViewById(R.id.number_picker)).setValue(8);
        host.get().findViewById(R.id.confirm).performClick();
        // The activity is destroyed right after confirming, before the cloud's answer arrives.
        host.pause().stop().destroy();
        // the answer reaches the closed page: its toast, and no crash
        String saved = RuntimeEnvironment.getApplication().getString(R.string.errcode_100100074);
        waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        // The save still lands on the cloud even though no page is left to show it.
        assertEquals(90, devices.device("PV1").getInt("buzzer_last"));
    }

    /**
     * Presses the positive button of the latest AlertDialog, so it must follow the click that
     * shows that dialog.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
