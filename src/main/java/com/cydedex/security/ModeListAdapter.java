/*
 * Shows a scene mode's page as an expandable list built from two values the fragment sets.
 * groupList holds the string resource IDs used as group titles, and childMap maps each ID to
 * either a list of ModeSensor or a single other value. A list group gets one row per sensor; any
 * other group has one child, which getChildView turns into rows for arm delay, alarm delay, reset
 * and delete. Delay taps move the value through SceneMode.entrydelayTime, store it in
 * ModeInfoFragment's static values and save it through saveModeConfig. Each call builds new views.
 */
package com.cydedex.security;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.core.sensor.ModeSensor;
import com.cydedex.ui.scene.ModeInfoFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The groups of a scene mode's page, each titled by its string: a sensor group lists its sensors
 * (a tap opens the sensor's alarm settings); the alarm settings group holds the mode's arm and
 * alarm delays (a tap moves each to the next delay) and the reset and delete actions.
 */
public class ModeListAdapter extends BaseExpandableListAdapter {

    private final Activity activity;
    private final ModeInfoFragment fragment;
    /**
     * Indexed by group position; each entry is a string resource ID that also serves as the key
     * into childMap.
     */
    private List<Integer> groupList = new ArrayList<>();
    private HashMap<Integer, Object> childMap = new HashMap<>();

    public ModeListAdapter(Activity activity, ModeInfoFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public void setGroupList(ArrayList<Integer> groupList) {
        this.groupList = groupList;
    }

    /** Per group title: a list of ModeSensor, or (alarm settings) the title again. */
    public void setChildMap(HashMap<Integer, Object> childMap) {
        this.childMap = childMap;
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // getGroup returns the children value, not the title, so a non-list value, including a
        // missing key's null, counts as one child.
        Object children = getGroup(groupPosition);
        return children instanceof List ? ((List<?>) children).size() : 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return childMap.get(groupList.get(groupPosition));
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object children = getGroup(groupPosition);
        // For a non-list group the single child is the stored value itself.
        return children instanceof List ? ((List<?>) children).get(childPosition) : children;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as IDs, which is why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView is ignored and a new TextView is built on each call.
        TextView title = new TextView(activity);
        // The int overload of setText treats the value as a string resource ID.
        title.setText(groupList.get(groupPosition));
        title.setPadding(32, 24, 32, 8);
        return title;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        Object child = getChild(groupPosition, childPosition);
        // Anything that is not a ModeSensor, such as the alarm settings group's value, gets the
        // settings block.
        if (child instanceof ModeSensor) {
            final ModeSensor sensor = (ModeSensor) child;
            TextView row = row(sensor.getName(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.openSensorEditor(sensor);
                }
            });
            row.setId(R.id.mode_sensor_row);
            return row;
        }
        LinearLayout settings = new LinearLayout(activity);
        settings.setOrientation(LinearLayout.VERTICAL);
        // The listener is set afterwards because it needs the final armDelay reference to update
        // its own text.
        final TextView armDelay = row(delayText(R.string.mode_arm_delay, ModeInfoFragment.getArmDelay()), null);
        armDelay.setId(R.id.mode_arm_delay);
        armDelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the delay, advances it, stores it, then reads it back for the text and the
                // save, so the label and the saved value match what the fragment holds.
                ModeInfoFragment.setArmDelay(nextDelay(ModeInfoFragment.getArmDelay()));
                armDelay.setText(delayText(R.string.mode_arm_delay, ModeInfoFragment.getArmDelay()));
                fragment.saveModeConfig("arm_delay", String.valueOf(ModeInfoFragment.getArmDelay()));
            }
        });
        // Built the same way as the arm delay row, but on the alarm delay value and its own config
        // key.
        final TextView alarmDelay = row(delayText(R.string.mode_alarm_delay, ModeInfoFragment.getAlarmDelay()), null);
        alarmDelay.setId(R.id.mode_alarm_delay);
        alarmDelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModeInfoFragment.setAlarmDelay(nextDelay(ModeInfoFragment.getAlarmDelay()));
                alarmDelay.setText(delayText(R.string.mode_alarm_delay, ModeInfoFragment.getAlarmDelay()));
                fragment.saveModeConfig("alarm_delay", String.valueOf(ModeInfoFragment.getAlarmDelay()));
            }
        });
        TextView reset = row(activity.getString(R.string.mode_reset), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.confirmReset();
            }
        });
        reset.setId(R.id.mode_reset);
        TextView delete = row(activity.getString(R.string.mode_delete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.confirmDelete();
            }
        });
        delete.setId(R.id.mode_delete);
        settings.addView(armDelay);
        settings.addView(alarmDelay);
        settings.addView(reset);
        settings.addView(delete);
        return settings;
    }

    private TextView row(String text, View.OnClickListener listener) {
        TextView row = new TextView(activity);
        row.setText(text);
        row.setPadding(48, 24, 32, 24);
        row.setOnClickListener(listener);
        return row;
    }

    /**
     * labelRes is a format string, and seconds is passed as its argument.
     */
    private String delayText(int labelRes, int seconds) {
        return activity.getString(labelRes, seconds);
    }

    /** The delay after seconds in SceneMode.entrydelayTime, back to the first after the last. */
    private static int nextDelay(int seconds) {
        // For example, 15 gives 30; the last value, 60, is skipped because the loop stops before
        // the last index, so it gives delays[0], 0; a value not in the list, such as 20, also
        // gives 0.
        int[] delays = SceneMode.entrydelayTime;
        for (int i = 0; i < delays.length - 1; i++) {
            if (delays[i] == seconds) return delays[i + 1];
        }
        return delays[0];
    }
}
