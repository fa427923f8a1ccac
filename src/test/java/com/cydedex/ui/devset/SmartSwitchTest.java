/*
 * Works a smart switch page end to end against the test cloud: turning the switch on, adding a
 * schedule, and switching that schedule off and back on from its row. The page shows the switch as
 * Off when no_read_num is 2, and turning it on stores 1. A schedule is one row on the switch's
 * page but two cloud tasks, an on task of type 0 and an off task of type 1, which share a name, a
 * repeat and the enabled flag.
 */
package com.cydedex.ui.devset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.ui.activity.StandardActivity;
import com.cydedex.util.CountryCodes;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

/** A smart switch's on/off and adding a schedule. */
public class SmartSwitchTest extends DevsetTest {

    @Test
    public void switchesOnAndAddsASchedule() throws Exception {
        signIn(device("SP1", "Plug", "no_read_num", 2));
        StandardActivity plug = openPage(SmartSwitchFragment.class, item("SP1"));
        TextView status = plug.findViewById(R.id.tv_status);
        // no_read_num 2 shows as "Off".
        assertEquals("Off", status.getText().toString());
        plug.findViewById(R.id.iv_button).performClick();
        waitFor(() -> "On".contentEquals(status.getText()));
        // Once the label reads On, the cloud's no_read_num is 1.
        assertEquals(1, devices.device("SP1").optInt("no_read_num"));

        plug.findViewById(R.id.btn_keep_continu).performClick();
        // The add button starts the schedule editor in a new activity.
        StandardActivity editor = open(StandardActivity.class, nextStarted(plug));
        // the page keeps its own title, and its Save sits below the window's action bar
        assertEquals("Add New Schedule", text(editor, R.id.text_title));
        // settle lets layout run, so the window positions and the action bar height read below are
        // real.
        settle();
        int[] bar = new int[2], save = new int[2];
        View actionBar = editor.findViewById(androidx.appcompat.R.id.action_bar);
        actionBar.getLocationInWindow(bar);
        editor.findViewById(R.id.text_right).getLocationInWindow(save);
        // Both positions are in window coordinates. The Save view's top must be at or below the
        // action bar's bottom edge, so the bar does not cover it.
        assertTrue(save[1] >= bar[1] + actionBar.getHeight());
        // Records the editor's default on and off times, each with its AM/PM label, to compare
        // with the saved seconds.
        String on = text(editor, R.id.tv_fragment5_0_device_smartswtich_task_on_time) + " "
                + text(editor, R.id.tv_fragment5_0_device_smartswtich_task_on_am);
        String off = text(editor, R.id.tv_fragment5_0_device_smartswtich_task_off_time) + " "
                + text(editor, R.id.tv_fragment5_0_device_smartswtich_task_off_am);
        editor.findViewById(R.id.tv_fragment5_1_switch_task_mon).performClick();
        // Monday and Friday give repeat "1000100": the first and fifth characters set.
        editor.findViewById(R.id.tv_fragment5_1_switch_task_fri).performClick();
        editor.findViewById(R.id.text_right).performClick();
        waitFor(editor::isFinishing);

        List<JSONObject> tasks = devices.tasks("SP1");
        assertEquals(2, tasks.size());
        assertEquals(0, tasks.get(0).getInt("type"));
        assertEquals(1, tasks.get(1).getInt("type"));
        // The two tasks carry the same name.
        assertEquals(tasks.get(0).getString("name"), tasks.get(1).getString("name"));
        assertEquals("1000100", tasks.get(0).getString("repeat"));
        // the times the editor showed are the ones kept
        assertEquals(on, CountryCodes.formatTime(tasks.get(0).getLong("time") * 1000));
        assertEquals(off, CountryCodes.formatTime(tasks.get(1).getLong("time") * 1000));

        // back on the switch's page the schedule is one row, whose switch turns both tasks off
        StandardActivity again = openPage(SmartSwitchFragment.class, item("SP1"));
        ListView rows = again.findViewById(R.id.lv_switch_schdule);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        // The row's on/off icon clears enabled on both tasks and deletes neither, so the count
        // stays two.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.iv_smart_switch_info_onoff).performClick();
        waitFor(() -> devices.tasks("SP1").get(0).optInt("enabled") == 0);
        assertEquals(0, devices.tasks("SP1").get(1).getInt("enabled"));
        assertEquals(2, devices.tasks("SP1").size());
    }

    @Test
    public void scheduleRowSwitchTurnsBackOn() throws Exception {
        signIn(device("SP1", "Plug"));
        // One hour from now in seconds; the off task runs an hour after that, and "1111111" sets
        // every repeat character.
        long time = System.currentTimeMillis() / 1000 + 3600;
        devices.tasks("SP1").add(new JSONObject().put("id", 1).put("name", "Night").put("type", 0)
                .put("enabled", 1).put("time", time).put("repeat", "1111111"));
        devices.tasks("SP1").add(new JSONObject().put("id", 2).put("name", "Night").put("type", 1)
                .put("enabled", 1).put("time", time + 3600).put("repeat", "1111111"));
        StandardActivity plug = openPage(SmartSwitchFragment.class, item("SP1"));
        ListView rows = plug.findViewById(R.id.lv_switch_schdule);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        View onoff = rows.getAdapter().getView(0, null, rows).findViewById(R.id.iv_smart_switch_info_onoff);
        // The view from the first getView is tapped again, not a freshly built row, so that view
        // must handle both the off and the on tap.
        onoff.performClick();
        waitFor(() -> devices.tasks("SP1").get(0).optInt("enabled") == 0);
        // the second tap on the same row turns the schedule back on
        onoff.performClick();
        waitFor(() -> devices.tasks("SP1").get(0).optInt("enabled") == 1);
        // Turning back on re-enables the off task as well.
        assertEquals(1, devices.tasks("SP1").get(1).getInt("enabled"));
    }

    /**
     * Reads a text view on a page; SettingsRulesTest imports it statically.
     */
    static String text(StandardActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
