/*
 * Checks two rules. First, a switch schedule is kept as two tasks with the same name and repeat:
 * an on task of type 0 and an off task of type 1. Editing it through its single row must update
 * both in place, and deleting it must remove both. Second, a recorder's night vision page opened
 * for one channel shows and changes only that channel's entry in passive_device, leaving the other
 * channel and the recorder's own field as they were.
 */
package com.cydedex.ui.devset;

import static com.cydedex.ui.devset.SmartSwitchTest.text;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.ui.activity.StandardActivity;
import com.cydedex.util.CountryCodes;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The rules the schedule and night vision jobs rest on. */
public class SettingsRulesTest extends DevsetTest {

    @Test
    public void editingAScheduleKeepsBothTasksAndDeletingDropsThem() throws Exception {
        // on is the seconds ScheduleManager gives for "7:15", moved one day (24 x 3600) later; off
        // is 3600 seconds after on.
        long on = ScheduleManager.timeToSeconds("7:15") + 24 * 3600, off = on + 3600;
        signIn(device("SP1", "Plug", "no_read_num", 1));
        List<JSONObject> tasks = devices.tasks("SP1");
        tasks.add(new JSONObject().put("id", 101).put("name", "S1").put("type", 0).put("enabled", 1)
                .put("time", on).put("repeat", "0000011"));
        tasks.add(new JSONObject().put("id", 102).put("name", "S1").put("type", 1).put("enabled", 1)
                .put("time", off).put("repeat", "0000011"));

        StandardActivity editor = openSchedule();
        // Only the first five characters of the formatted time are compared, since the editor
        // shows them separately from the AM/PM label.
        assertEquals(CountryCodes.formatTime(on * 1000).substring(0, 5),
                text(editor, R.id.tv_fragment5_0_device_smartswtich_task_on_time));
        // Tapping Monday sets the first repeat character, turning "0000011" into "1000011".
        editor.findViewById(R.id.tv_fragment5_1_switch_task_mon).performClick();
        editor.findViewById(R.id.text_right).performClick();
        waitFor(editor::isFinishing);
        assertEquals(2, tasks.size());
        // Same count, id and times: the save updated the two tasks instead of adding new ones.
        assertEquals(101, tasks.get(0).getInt("id"));
        assertEquals(on, tasks.get(0).getLong("time"));
        assertEquals(off, tasks.get(1).getLong("time"));
        // The off task carries the new repeat as well, so the edit reached both tasks.
        assertEquals("1000011", tasks.get(1).getString("repeat"));

        editor = openSchedule();
        editor.findViewById(R.id.tv_fragment5_0_device_smartswtich_task_delete_task).performClick();
        // As in the keypad tests, dialog_cancel confirms the delete; afterwards both tasks are
        // gone.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        waitFor(editor::isFinishing);
        assertEquals(0, devices.tasks("SP1").size());
    }

    /** The schedule editor of the switch's only schedule, opened from its row. */
    private StandardActivity openSchedule() {
        // Two tasks show as one row, so the wait is for exactly one.
        StandardActivity plug = openPage(SmartSwitchFragment.class, item("SP1"));
        ListView rows = plug.findViewById(R.id.lv_switch_schdule);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        // Tapping the row's left part starts the schedule editor in a new activity.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.rl_smart_switch_left).performClick();
        return open(StandardActivity.class, nextStarted(plug));
    }

    /** A recorder's channel has its own night vision: a change goes to that channel only. */
    @Test
    public void channelNightVisionChangesThatChannelOnly() throws Exception {
        // CH0 has night vision 1 and CH1 has 3; the recorder's own field is 1.
        JSONArray channels = new JSONArray()
                .put(new JSONObject().put("physical_id", "CH0").put("channel_id", 0).put("nightvision", 1))
                .put(new JSONObject().put("physical_id", "CH1").put("channel_id", 1).put("nightvision", 3));
        signIn(device("NVR1", "Recorder", "nightvision", 1, "passive_device", channels));
        StandardActivity night = open(StandardActivity.class, page(NightVisionFragment.class)
                .putExtra("extra_device_id", "NVR1").putExtra("type", 30).putExtra("EXTRA_CHANNEL_ID", 1));
        waitForLoad();
        // channel 1's own mode (off) is shown; turning it on sends channel 1 only
        assertEquals(Color.WHITE, ((TextView) night.findViewById(R.id.tv_night_vision_off)).getCurrentTextColor());
        night.findViewById(R.id.tv_night_vision_on).performClick();
        waitForLoad();
        JSONArray kept = devices.device("NVR1").getJSONArray("passive_device");
        // Only CH1's entry becomes 2; CH0 and the recorder's own field stay 1.
        assertEquals(2, kept.getJSONObject(1).getInt("nightvision"));
        assertEquals(1, kept.getJSONObject(0).getInt("nightvision"));
        assertEquals(1, devices.device("NVR1").getInt("nightvision"));
    }
}
