/*
 * Edits the open/close timer schedule of one device. It shows an open time, a close time and seven
 * weekday toggles, then sends add, set or del operations as a JSON array through
 * DeviceApi.updateTimerTasks. initViews picks add mode when the task list from
 * CydedexApp.getDevices is empty and seeds times one minute, and one hour plus one minute, ahead;
 * otherwise it fills the widgets from the existing ScheduleTask entries. The enabled flags,
 * weekday booleans and timestamp strings held in fields are what saveSchedule reads, while the
 * time picker and taskHandler also mirror choices into the static ScheduleManager.taskPair and
 * taskDisplay. The right toolbar button saves, and the delete text opens a confirmation dialog
 * whose listener sends del operations; a successful reply closes the screen and a failed one shows
 * a toast.
 */
package com.cydedex.ui.devset;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydedex.CydedexApp;
import com.cydedex.R;
import com.cydedex.api.DeviceApi;
import com.cydedex.common.request.RequestHelper;
import com.cydedex.util.AppState;
import com.cydedex.util.CountryCodes;
import com.cydedex.util.DialogHelper;
import com.cydedex.support.util.Logger;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.isa.view.BasePopupDialog;
import com.cydedex.isa.view.LoadingDialog;
import com.cydedex.isa.view.timewheel.NumericWheelAdapter;
import com.cydedex.isa.view.timewheel.ArrayWheelAdapter;
import com.cydedex.isa.view.timewheel.OnWheelChangedListener;
import com.cydedex.isa.view.timewheel.WheelView;
import com.cydedex.library.ui.ToolbarFragment;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen fragment for one device's open/close timer. ToolbarFragment supplies the toolbar
 * callbacks (left closes, right saves) and the createView/initViews hooks used below. Several
 * fields are static, so their values are shared by every instance of this fragment and by any
 * other class that reads them.
 */
public class AddScheduleFragment extends ToolbarFragment {
    /**
     * Tag passed to Logger calls and, in buildTaskList, to AppState.getCurrentIpu when checking
     * the timezone.
     */
    private static String logTag = "SmartSwitch";
    /**
     * Built in initViews with taskHandler, so results from ScheduleManager arrive as messages on
     * that handler; case 6 there calls its saveTasks.
     */
    public ScheduleManager scheduler;
    /**
     * Wired to requestHandler, which receives its responses by message code.
     */
    private RequestHelper requestHelper;
    /**
     * Shared loading overlay from LoadingDialog.getInstance; it is shown in taskHandler case 6 and
     * dismissed by the failure and completion codes of both handlers.
     */
    private LoadingDialog loadingView;
    /**
     * Replaced by a new dialog on each showTimePicker call; the click listeners attached there
     * read this field, so they act on the most recently opened picker.
     */
    private TimePickerDialog timePicker;
    // 加载框的父布局
    private RelativeLayout rootLayout;

    /**
     * Tapping either row opens the time picker for the open or the close time.
     */
    private LinearLayout onTimeLayout, offTimeLayout;

    // 开启//关闭    定时任务开关
    private ImageView onIcon, offIcon;
    // 设定 开启//关闭 时间     定时任务开关的时间
    private TextView deleteTaskText, deleteAllText, onTimeText, onAmText, offTimeText, offAmText;
    /**
     * Weekday toggles from Monday to Sunday; each click flips the matching flag below and swaps
     * the background and text colour.
     */
    private TextView monText, tueText, wedText, thuText, friText, satText, sunText;
    /**
     * Whether the open and close actions are switched on. Both start false, become true in add
     * mode or for each kind found among existing tasks, and are flipped by the icon clicks;
     * saveSchedule returns without sending when both are false.
     */
    private Boolean onEnabled = false, offEnabled = false;
    /**
     * Weekday selection in Monday-to-Sunday order; buildRepeatString turns the flags into the
     * seven-character repeat field, and applyWeekFlags sets them from stored tasks.
     */
    private Boolean monSelected = false, tueSelected = false, wedSelected = false, thuSelected = false,
            friSelected = false, satSelected = false, sunSelected = false;
    /**
     * Display values for the two times: a formatted clock string after initDefaultTasks or a
     * picker confirmation, but the raw first-action seconds as text after loadExistingTasks.
     * buildTaskList copies them into taskDisplay.
     */
    private String onTimeValue = "", offTimeValue = "";
    private String tempValue = "";

    private DeviceItem deviceItem;

    public static List<ScheduleTask> scheduleTasks;
    /**
     * Target times in seconds as decimal strings, taken from ScheduleManager.convertTime. In edit
     * mode they stay empty until the picker sets them, and the edit branches of saveSchedule then
     * fall back to the stored task's first action time.
     */
    private String onTimestamp = "", offTimestamp = "";
    /**
     * In buildTaskList, true stamps appDisplayTs with CountryCodes.currentTimestamp and false
     * copies the task's own appDisplay value.
     */
    private boolean useDisplayTs = true;
    /**
     * Confirmation dialog for deletion, created once by showDeleteConfirm and reshown afterwards.
     */
    private Dialog confirmDialog = null;
    private Dialog tipDialog = null;
    /**
     * Builds the confirmation dialog from the texts and listener passed to showDialog.
     */
    private DialogHelper dialogFactory = new DialogHelper();

    /**
     * Static, set in initViews from the size of scheduleTasks. It chooses the toast wording after
     * a save, the naming rule in buildTaskList and the add versus edit path in saveSchedule.
     */
    public static boolean isAddMode;
    /**
     * Static marker set by the picker's OK button: 1 when that pick switched the open action on, 2
     * when it switched the close action on. The no-setting button may reset it to 0. taskHandler
     * passes it to ScheduleManager.buildTaskPairs.
     */
    public static int pendingMode;
    /**
     * True when the open row launched the picker and false for the close row; the picker's buttons
     * read it to know which time they change.
     */
    public boolean isOpenAction = true;

    /**
     * Nothing is read from the bundle; initViews rebuilds the widgets from scheduleTasks instead.
     */
    @Override
    protected void onRestoreState(Bundle bundle) {
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup viewContainer) {
        // The device must be serialized under the key device_item; its gid and physical_id address
        // every updateTimerTasks call in this class.
        deviceItem = (DeviceItem) serializeFromArguments("device_item");
        return inflater.inflate(R.layout.devicesetting_smart_switch_add_schedule, null);
    }

    @Override
    protected void onLeftClicked() {
        // Leaves without saving; only the right toolbar button sends changes.
        finish();
    }

    /**
     * Sets up the helpers, chooses add or edit mode, fills the widgets and attaches listeners, in
     * that order. bindListeners comes last because the icon listeners write to
     * ScheduleManager.taskPair, which initDefaultTasks and loadExistingTasks create.
     */
    @Override
    protected void initViews() {
        super.initViews();
        loadingView = LoadingDialog.getInstance();
        // Both helpers report through the handler fields declared at the end of the class; as
        // field initializers, those handlers already exist when this runs.
        scheduler = new ScheduleManager(getActivity(), taskHandler);
        requestHelper = new RequestHelper(getActivity(), requestHandler);
        // The device's existing timer tasks come from CydedexApp.getDevices and are kept in the
        // static list; an empty list means there is nothing to edit.
        scheduleTasks = CydedexApp.getDevices();
        Logger.debug("  smarttasksize:" + scheduleTasks.size());
        // Zero tasks selects add mode. One or more selects edit mode, which later sends set, del
        // or add operations against those tasks.
        if (scheduleTasks.size() <= 0)
            isAddMode = true;
        else
            isAddMode = false;

        // 读取控件
        findViews();
        // findViews has already run, which both setup paths need because they write to the text
        // and icon views it looks up.
        if (isAddMode) {
            setTitle("Add New Schedule");
            // 设置默认时间
            initDefaultTasks();

        } else {
            setTitle("Edit Schedule");

            // Edit mode fills the time rows, toggles and weekdays from scheduleTasks and shows the
            // delete buttons.
            loadExistingTasks();
        }
        // 绑定对应事件
        bindListeners();
    }

    @Override
    protected void onRightClicked() {
        // saveSchedule builds the operations from the current toggles and times.
        saveSchedule();
    }

    /**
     * Formats a millisecond timestamp with the pattern 'hh:mm a' in the default time zone and
     * locale; with an English locale 19:30 becomes '07:30 PM'. Callers take characters 0-5 as the
     * clock and 6-8 as the marker.
     */
    public static String formatTime(long timestamp) {
        Calendar curCal = Calendar.getInstance();
        curCal.setTimeInMillis(timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        String result = sdf.format(curCal.getTime());
        return result;
    }

    /**
     * Sends an add or edit batch. On success it shows a toast and closes the screen; on failure it
     * only shows a toast, so the user can retry with the widgets unchanged. The response body is
     * not read.
     */
    private void submitTasks(String taskChanges) {
        DeviceApi.updateTimerTasks(deviceItem.gid, deviceItem.physical_id, taskChanges, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int resultCode, JSONObject body) {
                // Success is judged from the result code alone via ResultCodes.isSuccess.
                if (ResultCodes.isSuccess(resultCode)) {
                    // The wording follows the static isAddMode, so it reflects the mode chosen
                    // when the screen was set up.
                    if (isAddMode)
                        Toast.makeText(getContext(), "add new Schedule success", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getContext(), "edit new Schedule success", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    if (isAddMode)
                        Toast.makeText(getContext(), "add new Schedule fail", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getContext(), "edit new Schedule fail", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Same request as submitTasks, used for the del batch from the delete dialog; success closes
     * the screen and failure leaves it open.
     */
    private void deleteTasks(String taskChanges) {
        DeviceApi.updateTimerTasks(deviceItem.gid, deviceItem.physical_id, taskChanges, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int resultCode, JSONObject body) {
                if (ResultCodes.isSuccess(resultCode)) {
                    Toast.makeText(getContext(), "delete Schedule success", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(getContext(), "delete Schedule fail", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    // 初始化默认开启和关闭时间
    private void initDefaultTasks() {

        // Add-mode defaults: the open time is one minute from now and the close time one hour and
        // one minute from now; at 14:05 the targets are 14:06 and 15:06. Each row's clock and
        // marker come from one formatted string, cut at characters 0-5 and 6-8.
        offTimeText.setText(CountryCodes.formatTime(
                (Long) (System.currentTimeMillis() + 60 * 1000 + 1 * 60 * 60 * 1000)).substring(0,
                5));
        offAmText.setText(CountryCodes.formatTime(
                (Long) (System.currentTimeMillis() + 60 * 1000 + 1 * 60 * 60 * 1000)).substring(6,
                8));

        onTimeText.setText(CountryCodes.formatTime((Long) (System.currentTimeMillis() + 60 * 1000))
                .substring(0, 5));
        onAmText.setText(CountryCodes.formatTime((Long) (System.currentTimeMillis() + 60 * 1000)).substring(6,
                8));

        // Both actions start enabled, so saving right away sends one add entry for each.
        offEnabled = onEnabled = true;

        // The enabled icon drawable marks both rows as switched on, matching the flags just set.
        onIcon.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week_choose_ok));
        offIcon.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week_choose_ok));

        // onTimeValue keeps the whole formatted string for taskDisplay. onTimestamp holds
        // ScheduleManager.convertTime of the target and the current time, both in seconds, so the
        // millisecond sum is divided by 1000 first.
        onTimeValue = CountryCodes.formatTime((Long) (System.currentTimeMillis() + 60 * 1000)); // 设置开启时间的显示：指用手机的时间设置
        onTimestamp = (ScheduleManager.convertTime((System.currentTimeMillis() + 60 * 1000) / 1000,
                AppState.currentTimeSeconds()))
                + "";
        // Same pair of values for the close action, one hour after the open target.
        offTimeValue = CountryCodes.formatTime((Long) (System.currentTimeMillis() + 60 * 1000 + 1 * 60 * 60 * 1000));
        offTimestamp = (ScheduleManager.convertTime((System.currentTimeMillis() + 60 * 1000 + 1 * 60 * 60 * 1000)
                / 1000, AppState.currentTimeSeconds()))
                + "";
        // New shared pair and display objects replace any left from an earlier screen; they are
        // static on ScheduleManager, and the listeners and buildTaskList read them.
        ScheduleManager.taskPair = new TimerTaskPair();
        ScheduleManager.taskDisplay = new TimerTaskDisplay();

        ScheduleManager.taskPair.setOpenEnabled(onEnabled);
        ScheduleManager.taskPair.getOpenTask().setTs(onTimestamp);
        // Type '0' marks the open task and '1' the close task, matching the numeric type sent in
        // saveSchedule.
        ScheduleManager.taskPair.getOpenTask().setType("0");
        ScheduleManager.taskDisplay
                .setFirstName(getResources().getString(R.string.timer_task_open));
        ScheduleManager.taskDisplay.setFirstTime(onTimeValue);

        // Close half of the pair, filled the same way with type '1' and the close timestamp.
        ScheduleManager.taskPair.setCloseEnabled(offEnabled);
        ScheduleManager.taskPair.getCloseTask().setTs(offTimestamp);
        ScheduleManager.taskPair.getCloseTask().setType("1");
        ScheduleManager.taskDisplay
                .setSecondName(getResources().getString(R.string.timer_task_close));
        ScheduleManager.taskDisplay.setSecondTime(offTimeValue);
    }

    /**
     * Edit-mode setup. It walks every existing task and copies it into the open or the close row
     * by its isopen value; if several tasks share a kind, the last one in the list decides that
     * row's time.
     */
    private void loadExistingTasks() {
        // 初始化时间任务
        ScheduleManager.taskPair = new TimerTaskPair();
        // New shared objects are created but, unlike in add mode, their names and timestamps are
        // left unset here; the picker and buildTaskList fill them later.
        ScheduleManager.taskDisplay = new TimerTaskDisplay();

        // The delete buttons appear only in edit mode, when there are tasks to delete.
        deleteTaskText.setVisibility(View.VISIBLE);
        deleteAllText.setVisibility(View.VISIBLE);
        for (int i = 0; i < scheduleTasks.size(); i++) {
            ScheduleTask smartSwitchTimerTask = scheduleTasks.get(i);
            Logger.debug("  FirstActionTime:" + smartSwitchTimerTask.getFirstActionTime()
                    + "  week:" + String.format("%07d", smartSwitchTimerTask.getWeek()));

            // isopen 0 is an open task; any other value is treated as a close task.
            if (smartSwitchTimerTask.getIsopen() == 0) {
                // The stored first action time, in seconds, is kept as text rather than as a
                // formatted string.
                onTimeValue = smartSwitchTimerTask.getFirstActionTime() + "";
                onEnabled = true;

                // Marks the open row as enabled, as the add-mode defaults do.
                onIcon.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week_choose_ok));

                // The stored time is in seconds, so it is multiplied by 1000 for formatTime; with
                // an English locale, a task at 07:30 local time shows '07:30' and 'AM'.
                onTimeText.setText(formatTime(
                        smartSwitchTimerTask.getFirstActionTime() * 1000L).substring(0,
                        5));
                onAmText.setText(formatTime(
                        smartSwitchTimerTask.getFirstActionTime() * 1000L).substring(6,
                        8));

            } else {
                // Close task: the same steps fill the close row and set offEnabled.
                offTimeValue = smartSwitchTimerTask.getFirstActionTime() + "";
                offEnabled = true;

                offIcon.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week_choose_ok));

                offTimeText.setText(formatTime(
                        smartSwitchTimerTask.getFirstActionTime() * 1000L).substring(0,
                        5));
                offAmText.setText(formatTime(
                        smartSwitchTimerTask.getFirstActionTime() * 1000L).substring(6,
                        8));
            }
            Logger.debug(" ---week:"
                    + String.format("%07d", smartSwitchTimerTask.getWeek()));
            // 星期几的选择
            String week = String.format("%07d", smartSwitchTimerTask.getWeek());
            // The integer week is zero-padded to seven digits, so 101 becomes '0000101' (Friday
            // and Sunday). applyWeekFlags only turns days on, so with several tasks the shown days
            // are the union of their repeat fields.
            applyWeekFlags(week);
        }
    }

    /**
     * Attaches click handling. Every handler changes fields of this fragment, and the icon
     * handlers also update ScheduleManager.taskPair.
     */
    private void bindListeners() {

        // Each weekday label toggles its flag and swaps between the selected drawable with white
        // text and the plain drawable with grey text; the other six days follow the same pattern.
        // Nothing is sent until save.
        monText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!monSelected) {
                    monText.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week));
                    monText.setTextColor(Color.parseColor("#ffffffff"));
                    monSelected = true;
                } else {
                    monText.setBackground(getResources().getDrawable(R.drawable.fragment5_1_switch_task_on_off));
                    monText.setTextColor(Color.parseColor("#787878"));
                    monSelected = false;
                }
            }
        });
        tueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!tueSelected) {
                    tueText.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week));
                    tueText.setTextColor(Color.parseColor("#ffffffff"));
                    tueSelected = true;

                } else {
                    tueText.setBackground(getResources().getDrawable(R.drawable.fragment5_1_switch_task_on_off));
                    tueText.setTextColor(Color.parseColor("#787878"));
                    tueSelected = false;
                }

            }
        });
        wedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!wedSelected) {

                    wedText.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week));
                    wedText.setTextColor(Color.parseColor("#ffffffff"));
                    wedSelected = true;
                } else {

                    wedText.setBackground(getResources().getDrawable(R.drawable.fragment5_1_switch_task_on_off));
                    wedText.setTextColor(Color.parseColor("#787878"));
                    wedSelected = false;
                }

            }
        });
        thuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!thuSelected) {
                    thuText.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week));
                    thuText.setTextColor(Color.parseColor("#ffffffff"));
                    thuSelected = true;
                } else {
                    thuText.setBackground(getResources().getDrawable(R.drawable.fragment5_1_switch_task_on_off));
                    thuText.setTextColor(Color.parseColor("#787878"));
                    thuSelected = false;
                }

            }
        });

        friText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!friSelected) {

                    friText.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week));
                    friText.setTextColor(Color.parseColor("#ffffffff"));
                    friSelected = true;
                } else {

                    friText.setBackground(getResources().getDrawable(R.drawable.fragment5_1_switch_task_on_off));
                    friText.setTextColor(Color.parseColor("#787878"));
                    friSelected = false;
                }

            }
        });
        satText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!satSelected) {

                    satText.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week));
                    satText.setTextColor(Color.parseColor("#ffffffff"));
                    satSelected = true;
                } else {

                    satText.setBackground(getResources().getDrawable(R.drawable.fragment5_1_switch_task_on_off));
                    satText.setTextColor(Color.parseColor("#787878"));
                    satSelected = false;
                }

            }
        });
        sunText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!sunSelected) {
                    sunText.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week));
                    sunText.setTextColor(Color.parseColor("#ffffffff"));
                    sunSelected = true;
                } else {

                    sunText.setBackground(getResources().getDrawable(R.drawable.fragment5_1_switch_task_on_off));
                    sunText.setTextColor(Color.parseColor("#787878"));
                    sunSelected = false;
                }

            }
        });

        // Toggles the open action. The flag is mirrored into ScheduleManager.taskPair so that the
        // picker and buildTaskList see the same state.
        onIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (!onEnabled) {

                    onIcon.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week_choose_ok));
                    onEnabled = true;

                    ScheduleManager.taskPair.setOpenEnabled(onEnabled);

                } else {
                    onIcon.setBackground(getResources().getDrawable(R.drawable.fragment5_1_switch_task_on_off));
                    onEnabled = false;
                    ScheduleManager.taskPair.setOpenEnabled(onEnabled);
                    if (offEnabled) {

                    } else {
                    }

                }
            }
        });
        // Toggles the close action and mirrors it into taskPair, as the open icon does.
        offIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!offEnabled) {

                    offIcon.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week_choose_ok));
                    offEnabled = true;

                    ScheduleManager.taskPair.setCloseEnabled(offEnabled);

                } else {
                    offIcon.setBackground(getResources().getDrawable(R.drawable.fragment5_1_switch_task_on_off));
                    offEnabled = false;
                    ScheduleManager.taskPair.setCloseEnabled(offEnabled);
                    if (onEnabled) {

                    } else {
                    }
                }
            }
        });

        // Opens the picker for the open time and records that choice in isOpenAction for the
        // picker's buttons.
        onTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isOpenAction = true;
                Logger.debug(logTag, "tv_timer_setting_open="
                        + onTimeText.getText());
                // The clock and marker texts are joined without a space, for example '07:30PM';
                // restoreTime relies on this layout to preset the wheels.
                showTimePicker(true, onTimeText.getText().toString()
                        + onAmText.getText().toString());
            }
        });

        // Same as the open row, but for the close time; isOpenAction false sends the picker result
        // to the close fields.
        offTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isOpenAction = false;
                Logger.debug(logTag, "tv_timer_setting_off="
                        + offTimeText.getText());
                showTimePicker(false, offTimeText.getText().toString()
                        + offAmText.getText().toString());
            }
        });

        // Delete first asks for confirmation; DeleteConfirmListener builds the request.
        deleteTaskText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showDeleteConfirm();
            }
        });
    }

    /**
     * Fills ScheduleManager.taskPair and taskDisplay from the screen state and returns them in a
     * one-element list. It is called from taskHandler case 6, which hands the list to
     * ScheduleManager.buildTaskPairs and saveTasks. Besides returning the list, it changes the
     * static pair in place.
     */
    private ArrayList buildTaskList() {
        ArrayList result = new ArrayList<TimerTaskPair>();
        // 先检查开启
        if (onEnabled && !onTimeText.getText().toString().isEmpty()) {
            ScheduleManager.taskPair.setOpenEnabled(true);
        } else if (!onEnabled || onTimeText.getText().toString().isEmpty()) {
            ScheduleManager.taskPair.setOpenEnabled(false);
        }

        // 先检查关闭
        if (offEnabled && !offTimeText.getText().toString().isEmpty()) {
            ScheduleManager.taskPair.setCloseEnabled(true);
        } else if (!offEnabled || offTimeText.getText().toString().isEmpty()) {
            ScheduleManager.taskPair.setCloseEnabled(false);
        }

        ScheduleManager.taskPair.setOpenEnabled(true);
        ScheduleManager.taskPair.setCloseEnabled(true);

        // Both actions enabled: names, types and timestamps are filled for both tasks. In edit
        // mode the switch status is '0' for an enabled action and '1' for a disabled one.
        if (ScheduleManager.taskPair.isOpenEnabled()
                && ScheduleManager.taskPair.isCloseEnabled()) {
            ScheduleManager.taskDisplay.setFirstName(getResources().getString(
                    R.string.timer_task_open));
            ScheduleManager.taskPair.getOpenTask().setType("0");// 开启
            ScheduleManager.taskPair.getOpenTask().setTs(onTimestamp);
            if (onEnabled) {
                // The display time is blanked for a disabled action so that no time is shown for
                // it.
                ScheduleManager.taskDisplay.setFirstTime(onTimeValue);
            } else {
                ScheduleManager.taskDisplay.setFirstTime("");
            }
            if (!isAddMode) {
                if (onEnabled) {
                    ScheduleManager.taskPair.getOpenTask().setSwithStatus("0");// 开启
                    ScheduleManager.taskPair.getCloseTask().setTs(offTimestamp);
                } else {
                    ScheduleManager.taskPair.getOpenTask().setSwithStatus("1");
                }
                if (offEnabled) {
                    ScheduleManager.taskPair.getCloseTask().setSwithStatus("0");// 开启
                } else {
                    ScheduleManager.taskPair.getCloseTask().setSwithStatus("1");
                }
            }
            ScheduleManager.taskPair.getCloseTask().setType("1");// 关闭
            ScheduleManager.taskDisplay.setSecondName(getResources()
                    .getString(R.string.timer_task_close));
            ScheduleManager.taskPair.getCloseTask().setTs(offTimestamp);
            if (offEnabled) {
                ScheduleManager.taskDisplay.setSecondTime(offTimeValue);// 01:02 PM
            } else {
                ScheduleManager.taskDisplay.setSecondTime("");
            }
            // A task without a name gets one: in add mode the current time in seconds, in edit
            // mode the partner task's name, so both tasks of a pair share a name.
            if (ScheduleManager.taskPair.getOpenTask().getName().equals("")
                    || ScheduleManager.taskPair.getOpenTask().getName() == null) {
                if (isAddMode) {
                    ScheduleManager.taskPair.getOpenTask().setName(
                            String.valueOf(System.currentTimeMillis() / 1000));
                } else if (!ScheduleManager.taskPair.getCloseTask().getName()
                        .equals("")) {
                    ScheduleManager.taskPair.getOpenTask().setName(
                            ScheduleManager.taskPair.getCloseTask().getName());
                }
            }
            if (ScheduleManager.taskPair.getCloseTask().getName().equals("")
                    || ScheduleManager.taskPair.getCloseTask().getName() == null) {
                if (isAddMode) {
                    ScheduleManager.taskPair.getCloseTask().setName(
                            String.valueOf(System.currentTimeMillis() / 1000));
                } else if (!ScheduleManager.taskPair.getOpenTask().getName()
                        .equals("")) {
                    ScheduleManager.taskPair.getCloseTask().setName(
                            ScheduleManager.taskPair.getOpenTask().getName());
                }
            }
            // The update time is the current epoch in seconds.
            ScheduleManager.taskDisplay.setUpdateTime(String.valueOf(System
                    .currentTimeMillis() / 1000));
        } else if (ScheduleManager.taskPair.isOpenEnabled()
                && !ScheduleManager.taskPair.isCloseEnabled()) {
            // Open-only layout: the close task keeps type '1' but gets ts '0', display time '0'
            // and switch status '1'.
            ScheduleManager.taskDisplay.setFirstName(getResources().getString(
                    R.string.timer_task_open));
            ScheduleManager.taskDisplay.setFirstTime(onTimeValue);

            ScheduleManager.taskPair.getOpenTask().setType("0");// 开启
            ScheduleManager.taskPair.getOpenTask().setTs(onTimestamp);

            ScheduleManager.taskPair.getOpenTask().setSwithStatus("0");// 开启
            ScheduleManager.taskPair.getCloseTask().setSwithStatus("1");

            ScheduleManager.taskPair.getCloseTask().setType("1");// 关闭
            ScheduleManager.taskPair.getCloseTask().setTs("0");
            ScheduleManager.taskDisplay.setSecondName(getResources().getString(
                    R.string.timer_task_close));
            ScheduleManager.taskDisplay.setSecondTime("0");
            if (ScheduleManager.taskPair.getOpenTask().getName().equals("")
                    || ScheduleManager.taskPair.getOpenTask().getName() == null) {
                if (isAddMode) {
                    ScheduleManager.taskPair.getOpenTask().setName(
                            String.valueOf(System.currentTimeMillis() / 1000));
                } else if (!ScheduleManager.taskPair.getCloseTask().getName()
                        .equals("")) {
                    ScheduleManager.taskPair.getOpenTask().setName(
                            ScheduleManager.taskPair.getCloseTask().getName());
                }
            }
            if (ScheduleManager.taskPair.getCloseTask().getName().equals("")
                    || ScheduleManager.taskPair.getCloseTask().getName() == null) {
                if (isAddMode) {
                    ScheduleManager.taskPair.getCloseTask().setName(
                            String.valueOf(System.currentTimeMillis() / 1000));
                } else if (!ScheduleManager.taskPair.getOpenTask().getName()
                        .equals("")) {
                    ScheduleManager.taskPair.getCloseTask().setName(
                            ScheduleManager.taskPair.getOpenTask().getName());
                }
            }
            ScheduleManager.taskDisplay.setUpdateTime(String.valueOf(System
                    .currentTimeMillis() / 1000));

        } else if (!ScheduleManager.taskPair.isOpenEnabled()
                && ScheduleManager.taskPair.isCloseEnabled()) {
            // 关闭任务
            ScheduleManager.taskDisplay.setFirstName(getResources().getString(
                    R.string.timer_task_open));
            // Close-only layout, the mirror of the open-only case: the open task gets ts '0',
            // display time '0' and status '1'.
            ScheduleManager.taskDisplay.setFirstTime("0");
            ScheduleManager.taskPair.getOpenTask().setType("0");// 开启
            ScheduleManager.taskPair.getOpenTask().setTs("0");

            ScheduleManager.taskPair.getOpenTask().setSwithStatus("1");
            ScheduleManager.taskPair.getCloseTask().setSwithStatus("0");

            ScheduleManager.taskPair.getCloseTask().setType("1");// 关闭
            ScheduleManager.taskPair.getCloseTask().setTs(offTimestamp);
            ScheduleManager.taskDisplay.setSecondName(getResources().getString(
                    R.string.timer_task_close));
            ScheduleManager.taskDisplay.setSecondTime(offTimeValue);
            if (ScheduleManager.taskPair.getOpenTask().getName().equals("")
                    || ScheduleManager.taskPair.getOpenTask().getName() == null) {
                if (isAddMode) {
                    ScheduleManager.taskPair.getOpenTask().setName(
                            String.valueOf(System.currentTimeMillis() / 1000));
                } else if (!ScheduleManager.taskPair.getCloseTask().getName()
                        .equals("")) {
                    ScheduleManager.taskPair.getOpenTask().setName(
                            ScheduleManager.taskPair.getCloseTask().getName());
                }
            }
            if (ScheduleManager.taskPair.getCloseTask().getName().equals("")
                    || ScheduleManager.taskPair.getCloseTask().getName() == null) {
                if (isAddMode) {
                    ScheduleManager.taskPair.getCloseTask().setName(
                            String.valueOf(System.currentTimeMillis() / 1000));
                } else if (!ScheduleManager.taskPair.getOpenTask().getName()
                        .equals("")) {
                    ScheduleManager.taskPair.getCloseTask().setName(
                            ScheduleManager.taskPair.getOpenTask().getName());
                }
            }

            ScheduleManager.taskDisplay.setUpdateTime(String.valueOf(System
                    .currentTimeMillis() / 1000));

        }

        // Both ts strings are parsed as longs here, so they must hold decimal digits by this
        // point; an empty string would throw NumberFormatException. When a timezone is set, the
        // parsed values serve as millisecond dates for ScheduleManager.buildRepeat.
        Date curDate = new Date(Long.parseLong(ScheduleManager.taskPair.getCloseTask()
                .getTs()));

        Date curDate1 = new Date(Long.parseLong(ScheduleManager.taskPair
                .getOpenTask().getTs()));

        // With no timezone on the current device entry, the repeat field is copied from appDisplay
        // unchanged; otherwise buildRepeat derives it from the task's date and appDisplay.
        if (AppState.getCurrentIpu(logTag).getTimezone().equals("")) {
            ScheduleManager.taskPair.getCloseTask().setRepeate(
                    ScheduleManager.taskPair.getCloseTask().getAppDisplay());
            ScheduleManager.taskPair.getOpenTask().setRepeate(
                    ScheduleManager.taskPair.getOpenTask().getAppDisplay());
            // useDisplayTs true stamps both tasks with CountryCodes.currentTimestamp; false copies
            // appDisplay instead.
            if (!useDisplayTs) {
                ScheduleManager.taskPair.getCloseTask().setAppDisplayTs(
                        ScheduleManager.taskPair.getCloseTask().getAppDisplay());

                ScheduleManager.taskPair.getOpenTask().setAppDisplayTs(
                        ScheduleManager.taskPair.getOpenTask().getAppDisplay());
            } else {
                ScheduleManager.taskPair.getCloseTask().setAppDisplayTs(
                        "" + CountryCodes.currentTimestamp());
                ScheduleManager.taskPair.getOpenTask().setAppDisplayTs(
                        "" + CountryCodes.currentTimestamp());
            }
            // Both timezone branches end by replacing each ts with ScheduleManager.convertTs of
            // its current value.
            String offtime = ScheduleManager.taskPair.getCloseTask().getTs();
            String ontime = ScheduleManager.taskPair.getOpenTask().getTs();
            ScheduleManager.taskPair.getCloseTask().setTs(
                    ScheduleManager.convertTs(offtime));
            ScheduleManager.taskPair.getOpenTask().setTs(
                    ScheduleManager.convertTs(ontime));
        } else {
            // The close task uses curDate, parsed from the close ts, and the open task uses
            // curDate1, parsed from the open ts.
            ScheduleManager.taskPair.getCloseTask().setRepeate(
                    ScheduleManager.buildRepeat(curDate,
                            ScheduleManager.taskPair.getCloseTask().getAppDisplay()));

            ScheduleManager.taskPair.getOpenTask().setRepeate(
                    ScheduleManager.buildRepeat(curDate1,
                            ScheduleManager.taskPair.getOpenTask().getAppDisplay()));
            if (!useDisplayTs) {
                ScheduleManager.taskPair.getCloseTask().setAppDisplayTs(
                        ScheduleManager.taskPair.getCloseTask().getAppDisplay());
                ScheduleManager.taskPair.getOpenTask().setAppDisplayTs(
                        ScheduleManager.taskPair.getOpenTask().getAppDisplay());
            } else {
                ScheduleManager.taskPair.getCloseTask().setAppDisplayTs(
                        "" + CountryCodes.currentTimestamp());
                ScheduleManager.taskPair.getOpenTask().setAppDisplayTs(
                        "" + CountryCodes.currentTimestamp());
            }
            String offtime = ScheduleManager.taskPair.getCloseTask().getTs();
            String ontime = ScheduleManager.taskPair.getOpenTask().getTs();
            ScheduleManager.taskPair.getCloseTask().setTs(
                    ScheduleManager.convertTs(offtime));
            ScheduleManager.taskPair.getOpenTask().setTs(
                    ScheduleManager.convertTs(ontime));
        }

        // A disabled action is zeroed last, overriding any ts computed above, so '0' is what goes
        // out for it.
        if (!onEnabled) {
            ScheduleManager.taskPair.getOpenTask().setTs("0");
        }
        if (!offEnabled) {
            ScheduleManager.taskPair.getCloseTask().setTs("0");
        }

        // The list holds the shared pair object itself, so later changes to
        // ScheduleManager.taskPair show through it.
        result.add(ScheduleManager.taskPair);
        Logger.debug(logTag, result.size()
                + "=============================666666");
        return result;
    }

    /**
     * Looks up all widgets by id. It must run before any code touches these fields, and an id
     * absent from the inflated layout leaves its field null.
     */
    private void findViews() {
        onTimeLayout = (LinearLayout) findViewById(R.id.ll_fragment5_0_device_smartswtich_task_on_time);
        offTimeLayout = (LinearLayout) findViewById(R.id.ll_fragment5_0_device_smartswtich_task_off_time);

        // 开关按钮
        onIcon = (ImageView) findViewById(R.id.iv_fragment5_0_device_smartswtich_task_on);
        offIcon = (ImageView) findViewById(R.id.iv_fragment5_0_device_smartswtich_task_off);

        // 定时时间段上的按钮
        deleteTaskText = (TextView) findViewById(R.id.tv_fragment5_0_device_smartswtich_task_delete_task);
        deleteAllText = (TextView) findViewById(R.id.tv_fragment5_0_device_smartswtich_task_delete_task1);
        onTimeText = (TextView) findViewById(R.id.tv_fragment5_0_device_smartswtich_task_on_time);
        onAmText = (TextView) findViewById(R.id.tv_fragment5_0_device_smartswtich_task_on_am);
        offTimeText = (TextView) findViewById(R.id.tv_fragment5_0_device_smartswtich_task_off_time);
        offAmText = (TextView) findViewById(R.id.tv_fragment5_0_device_smartswtich_task_off_am);

        monText = (TextView) findViewById(R.id.tv_fragment5_1_switch_task_mon);
        tueText = (TextView) findViewById(R.id.tv_fragment5_1_switch_task_tue);
        wedText = (TextView) findViewById(R.id.tv_fragment5_1_switch_task_wed);
        thuText = (TextView) findViewById(R.id.tv_fragment5_1_switch_task_thu);
        friText = (TextView) findViewById(R.id.tv_fragment5_1_switch_task_fri);
        satText = (TextView) findViewById(R.id.tv_fragment5_1_switch_task_sat);
        sunText = (TextView) findViewById(R.id.tv_fragment5_1_switch_task_sun);

    }

    // 以时间设置保存时间
    private void saveSchedule() {
        // Sends the current schedule. Add mode sends one add entry per enabled action. Edit mode
        // compares the toggles with the existing tasks and sends set, add or del entries, one JSON
        // array per save, through submitTasks.
        Logger.debug("--isCreate:" + isAddMode);
        // Nothing is sent when both actions are off or both time rows are empty; the screen stays
        // open without feedback.
        if (!onEnabled && !offEnabled)
            return;
        if (onTimeText.getText().toString().isEmpty()
                && offTimeText.getText().toString().isEmpty())
            return;

        // 根据新增还是修改执行不同操作
        if (isAddMode) {// add
            // Add path: each enabled action becomes an 'add' entry with type 0 for open or 1 for
            // close, enabled 1, its timestamp and the weekday repeat string. At least one action
            // is enabled by now, so the array holds one or two entries.
            Logger.debug("begin ts:"+ onTimestamp + "  tv get time:" + onTimeText.getText().toString());
            JSONArray ja = new JSONArray();
            // Both entries share one name, the current epoch seconds, so they form a pair.
            String timeName = String.valueOf(System.currentTimeMillis() / 1000);
            try {
                if (onEnabled) {
                    JSONObject actionPair = new JSONObject();
                    actionPair.put("op_type", "add");
                    actionPair.put("name", timeName);
                    actionPair.put("type", 0);// 开始
                    actionPair.put("enabled", 1); // 1是允许
                    actionPair.put("time", onTimestamp);
                    actionPair.put("repeat", buildRepeatString());
                    ja.put(actionPair);
                }

                if (offEnabled) {
                    JSONObject actionPair = new JSONObject();
                    actionPair.put("op_type", "add");
                    actionPair.put("name", timeName);
                    actionPair.put("type", 1);// 关闭
                    actionPair.put("enabled", 1); // 1是允许
                    actionPair.put("time", offTimestamp);
                    actionPair.put("repeat", buildRepeatString());
                    ja.put(actionPair);
                }
            } catch (Exception ee) {
                // A JSON error is only logged, and the entries added before it are still sent.
                ee.printStackTrace();
            }
            Logger.debug("create ja:" + ja.toString());
            // The array is sent whatever the JSON steps produced.
            submitTasks(ja.toString());

        } else {
            Logger.debug("  bon:" + onEnabled + "  boff:" + offEnabled);

            // Number of existing tasks. Together with the two toggles it selects one of the six
            // blocks below; their conditions exclude each other, so a save sends at most one
            // request.
            int allRhythm = scheduleTasks.size();
            // Several existing tasks, both actions on: every open task gets a 'set' with the open
            // time and every close task a 'set' with the close time, keeping the id, name and
            // enabled value of the stored task.
            if (onEnabled && offEnabled && allRhythm > 1) {
                JSONArray ja = new JSONArray();
                try {
                    for (int i = 0; i < scheduleTasks.size(); i++) {
                        ScheduleTask oldScheduleTask = scheduleTasks.get(i);
                        if (oldScheduleTask.getIsopen() == 0 && onEnabled) {
                            // update old open task
                            JSONObject actionPair = new JSONObject();
                            actionPair.put("op_type", "set");
                            actionPair.put("id",
                                    oldScheduleTask.getTaskNumber());
                            actionPair.put("name", oldScheduleTask.getName());
                            actionPair.put("type", 0);// 开启
                            actionPair.put("enabled",
                                    oldScheduleTask.getIsUse());
                            // An empty timestamp means the picker was not used, so the stored
                            // first action time is sent unchanged.
                            if (TextUtils.isEmpty(onTimestamp)) {
                                actionPair.put("time",
                                        String.valueOf(oldScheduleTask
                                                .getFirstActionTime()));
                            } else {
                                actionPair.put("time", onTimestamp);
                            }

                            // Every entry that saveSchedule builds takes its repeat field from the
                            // current weekday toggles, so a save applies the same days to all
                            // entries.
                            actionPair.put("repeat", buildRepeatString());
                            ja.put(actionPair);
                        }
                        // An isopen value above 0 marks a close task, which is updated with the
                        // close time.
                        if (oldScheduleTask.getIsopen() > 0 && offEnabled) {
                            // update old close task
                            JSONObject actionPair = new JSONObject();
                            actionPair.put("op_type", "set");
                            actionPair.put("id",
                                    oldScheduleTask.getTaskNumber());
                            actionPair.put("name", oldScheduleTask.getName());
                            actionPair.put("type", 1);// 关闭
                            actionPair.put("enabled",
                                    oldScheduleTask.getIsUse());
                            if (TextUtils.isEmpty(offTimestamp)) {
                                actionPair.put("time",
                                        String.valueOf(oldScheduleTask
                                                .getFirstActionTime()));
                            } else {
                                actionPair.put("time", offTimestamp);
                            }

                            actionPair.put("repeat", buildRepeatString());
                            ja.put(actionPair);
                        }
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                Logger.debug("edit ja:" + ja.toString());
                submitTasks(ja.toString());
            }

            // Several tasks, open switched off: open tasks are sent as 'del' and close tasks as
            // 'set'. The del entries still carry time and repeat fields built the same way.
            if (!onEnabled && offEnabled && allRhythm > 1) {
                JSONArray ja = new JSONArray();
                try {
                    for (int i = 0; i < scheduleTasks.size(); i++) {
                        ScheduleTask oldScheduleTask = scheduleTasks.get(i);
                        if (oldScheduleTask.getIsopen() == 0) {
                            // delete old open task
                            JSONObject actionPair = new JSONObject();
                            actionPair.put("op_type", "del");
                            actionPair.put("id",
                                    oldScheduleTask.getTaskNumber());
                            actionPair.put("name", oldScheduleTask.getName());
                            actionPair.put("type", 0);// 开启
                            actionPair.put("enabled",
                                    oldScheduleTask.getIsUse());
                            if (TextUtils.isEmpty(onTimestamp)) {
                                actionPair.put("time",
                                        String.valueOf(oldScheduleTask
                                                .getFirstActionTime()));
                            } else {
                                actionPair.put("time", onTimestamp);
                            }
                            actionPair.put("repeat", buildRepeatString());
                            ja.put(actionPair);

                        }
                        if (oldScheduleTask.getIsopen() > 0 && offEnabled) {
                            // update old close task
                            JSONObject actionPair = new JSONObject();
                            actionPair.put("op_type", "set");
                            actionPair.put("id",
                                    oldScheduleTask.getTaskNumber());
                            actionPair.put("name", oldScheduleTask.getName());
                            actionPair.put("type", 1);// 关闭
                            actionPair.put("enabled",
                                    oldScheduleTask.getIsUse());
                            if (TextUtils.isEmpty(offTimestamp)) {
                                actionPair.put("time",
                                        String.valueOf(oldScheduleTask
                                                .getFirstActionTime()));
                            } else {
                                actionPair.put("time", offTimestamp);
                            }

                            actionPair.put("repeat", buildRepeatString());
                            ja.put(actionPair);
                        }
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                Logger.debug("edit ja:" + ja.toString());
                submitTasks(ja.toString());
            }

            // Several tasks, close switched off: open tasks are updated with 'set' and close tasks
            // removed with 'del'.
            if (onEnabled && !offEnabled && allRhythm > 1) {
                JSONArray ja = new JSONArray();
                try {
                    for (int i = 0; i < scheduleTasks.size(); i++) {
                        ScheduleTask oldScheduleTask = scheduleTasks.get(i);
                        if (oldScheduleTask.getIsopen() == 0) {
                            // update old open task
                            JSONObject actionPair = new JSONObject();
                            actionPair.put("op_type", "set");
                            actionPair.put("id",
                                    oldScheduleTask.getTaskNumber());
                            actionPair.put("name", oldScheduleTask.getName());
                            actionPair.put("type", 0);// 开启
                            actionPair.put("enabled",
                                    oldScheduleTask.getIsUse());
                            if (TextUtils.isEmpty(onTimestamp)) {
                                actionPair.put("time",
                                        String.valueOf(oldScheduleTask
                                                .getFirstActionTime()));
                            } else {
                                actionPair.put("time", onTimestamp);
                            }

                            actionPair.put("repeat", buildRepeatString());
                            ja.put(actionPair);
                        }
                        // Any isopen value above 0 counts as a close task here and is deleted.
                        if (oldScheduleTask.getIsopen() > 0) {
                            // delete old close task
                            JSONObject actionPair = new JSONObject();
                            actionPair.put("op_type", "del");
                            actionPair.put("id",
                                    oldScheduleTask.getTaskNumber());
                            actionPair.put("name", oldScheduleTask.getName());
                            actionPair.put("type", 1);// 关闭
                            actionPair.put("enabled",
                                    oldScheduleTask.getIsUse());
                            if (TextUtils.isEmpty(offTimestamp)) {
                                actionPair.put("time",
                                        String.valueOf(oldScheduleTask
                                                .getFirstActionTime()));
                            } else {
                                actionPair.put("time", offTimestamp);
                            }

                            actionPair.put("repeat", buildRepeatString());
                            ja.put(actionPair);

                        }
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                Logger.debug("edit ja:" + ja.toString());
                submitTasks(ja.toString());
            }

            // Exactly one existing task and both actions on: the stored task is updated with 'set'
            // and the absent partner is created with 'add'. The new entry reuses the stored name
            // and enabled value, so the two stay paired.
            if (onEnabled && offEnabled && allRhythm == 1) {
                JSONArray ja = new JSONArray();
                ScheduleTask oldScheduleTask = scheduleTasks.get(0);
                try {
                    // For example, a stored open task with id 7 yields a set entry for id 7 with
                    // type 0 and an add entry with type 1 and no id.
                    if (oldScheduleTask.getIsopen() == 0) {// old open task
                        // update old open task
                        JSONObject actionPair = new JSONObject();
                        actionPair.put("op_type", "set");
                        actionPair.put("id", oldScheduleTask.getTaskNumber());
                        actionPair.put("name", oldScheduleTask.getName());
                        actionPair.put("type", 0);// old open
                        actionPair.put("enabled", oldScheduleTask.getIsUse());
                        if (TextUtils.isEmpty(onTimestamp)) {
                            actionPair.put("time", String.valueOf(oldScheduleTask.getFirstActionTime()));
                        } else {
                            actionPair.put("time", onTimestamp);
                        }
                        actionPair.put("repeat", buildRepeatString());
                        ja.put(actionPair);

                        // add new close task
                        JSONObject actionPair2 = new JSONObject();
                        actionPair2.put("op_type", "add");
                        actionPair2.put("name", oldScheduleTask.getName());
                        actionPair2.put("type", 1);// 关闭
                        actionPair2.put("enabled", oldScheduleTask.getIsUse());
                        if (TextUtils.isEmpty(offTimestamp)) {
                            actionPair2.put("time",
                                    String.valueOf(oldScheduleTask
                                            .getFirstActionTime()));
                        } else {
                            actionPair2.put("time", offTimestamp);
                        }

                        actionPair2.put("repeat", buildRepeatString());
                        ja.put(actionPair2);
                    } else {// old close task
                        // add new open task
                        JSONObject actionPair = new JSONObject();
                        // Stored task is a close task: the open partner is added first, then the
                        // close task is updated.
                        actionPair.put("op_type", "add");
                        actionPair.put("name", oldScheduleTask.getName());
                        actionPair.put("type", 0);// 开启
                        actionPair.put("enabled", oldScheduleTask.getIsUse());
                        if (TextUtils.isEmpty(onTimestamp)) {
                            actionPair.put("time",
                                    String.valueOf(oldScheduleTask
                                            .getFirstActionTime()));
                        } else {
                            actionPair.put("time", onTimestamp);
                        }
                        actionPair.put("repeat", buildRepeatString());
                        ja.put(actionPair);

                        // update old close task
                        JSONObject actionPair2 = new JSONObject();
                        actionPair2.put("op_type", "set");
                        actionPair2.put("id", oldScheduleTask.getTaskNumber());
                        actionPair2.put("name", oldScheduleTask.getName());
                        actionPair2.put("type", 1);// 关闭
                        actionPair2.put("enabled", oldScheduleTask.getIsUse());
                        if (TextUtils.isEmpty(offTimestamp)) {
                            actionPair2.put("time",
                                    String.valueOf(oldScheduleTask
                                            .getFirstActionTime()));
                        } else {
                            actionPair2.put("time", offTimestamp);
                        }

                        actionPair2.put("repeat", buildRepeatString());
                        ja.put(actionPair2);
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }

                Logger.debug("edit ja:" + ja.toString());
                submitTasks(ja.toString());
            }

            // One existing task, only close on: a stored open task is deleted and a close task is
            // added under its name; a stored close task is only updated.
            if (allRhythm == 1 && offEnabled && !onEnabled) {
                JSONArray ja = new JSONArray();
                ScheduleTask old_ScheduleTask = scheduleTasks.get(0);
                try {
                    if (old_ScheduleTask.getIsopen() == 0 && !onEnabled) {// 旧开启任务
                        // delete old open task
                        JSONObject actionPair = new JSONObject();
                        actionPair.put("op_type", "del");
                        actionPair.put("id", old_ScheduleTask.getTaskNumber());
                        actionPair.put("name", old_ScheduleTask.getName());
                        actionPair.put("type", 0);// old open
                        actionPair.put("enabled", old_ScheduleTask.getIsUse());
                        if (TextUtils.isEmpty(onTimestamp)) {
                            actionPair.put(
                                    "time",
                                    String.valueOf(old_ScheduleTask
                                            .getFirstActionTime()));
                        } else {
                            actionPair.put("time", onTimestamp);
                        }
                        actionPair.put("repeat", buildRepeatString());
                        ja.put(actionPair);
                        // add new close task
                        JSONObject actionPair2 = new JSONObject();
                        actionPair2.put("op_type", "add");
                        actionPair2.put("name", old_ScheduleTask.getName());
                        actionPair2.put("type", 1);// 关闭
                        actionPair2.put("enabled", old_ScheduleTask.getIsUse());
                        if (TextUtils.isEmpty(offTimestamp)) {
                            actionPair2.put("time",
                                    String.valueOf(old_ScheduleTask
                                            .getFirstActionTime()));
                        } else {
                            actionPair2.put("time", offTimestamp);
                        }

                        actionPair2.put("repeat", buildRepeatString());
                        ja.put(actionPair2);
                    } else { // 旧关闭任务
                        // Stored close task: a single set entry carrying the close time.
                        JSONObject actionPair = new JSONObject();
                        actionPair.put("op_type", "set");
                        actionPair.put("id", old_ScheduleTask.getTaskNumber());
                        actionPair.put("name", old_ScheduleTask.getName());
                        actionPair.put("type", 1);// 关闭
                        actionPair.put("enabled", old_ScheduleTask.getIsUse());
                        if (TextUtils.isEmpty(offTimestamp)) {
                            actionPair.put(
                                    "time",
                                    String.valueOf(old_ScheduleTask
                                            .getFirstActionTime()));
                        } else {
                            actionPair.put("time", offTimestamp);
                        }
                        actionPair.put("repeat", buildRepeatString());
                        ja.put(actionPair);
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                Logger.debug("edit ja:" + ja.toString());
                submitTasks(ja.toString());
            }

            // One existing task, only open on: the mirror of the previous block. Here the stored
            // task counts as a close task only when isopen equals 1; any other value takes the
            // update branch as an open task.
            if (allRhythm == 1 && !offEnabled && onEnabled) {
                JSONArray ja = new JSONArray();
                ScheduleTask old_ScheduleTask = scheduleTasks.get(0);
                try {
                    if (old_ScheduleTask.getIsopen() == 1 && !offEnabled) {// old close task
                        // delete old close task
                        JSONObject actionPair = new JSONObject();
                        actionPair.put("op_type", "del");
                        actionPair.put("id", old_ScheduleTask.getTaskNumber());
                        actionPair.put("name", old_ScheduleTask.getName());
                        actionPair.put("type", 1);// old close task
                        actionPair.put("enabled", old_ScheduleTask.getIsUse());
                        if (TextUtils.isEmpty(offTimestamp)) {
                            actionPair.put("time", String.valueOf(old_ScheduleTask.getFirstActionTime()));
                        } else {
                            actionPair.put("time", offTimestamp);
                        }
                        actionPair.put("repeat", buildRepeatString());
                        ja.put(actionPair);
                        // add new open task
                        JSONObject actionPair2 = new JSONObject();
                        actionPair2.put("op_type", "add");
                        actionPair2.put("name", old_ScheduleTask.getName());
                        actionPair2.put("type", 0);//open
                        actionPair2.put("enabled", old_ScheduleTask.getIsUse());
                        if (TextUtils.isEmpty(onTimestamp)) {
                            actionPair2.put("time", String.valueOf(old_ScheduleTask.getFirstActionTime()));
                        } else {
                            actionPair2.put("time", onTimestamp);
                        }
                        actionPair2.put("repeat", buildRepeatString());
                        ja.put(actionPair2);
                    } else { // 旧开启任务
                        // Stored task not counted as close: a single set entry as an open task.
                        JSONObject actionPair = new JSONObject();
                        actionPair.put("op_type", "set");
                        actionPair.put("id", old_ScheduleTask.getTaskNumber());
                        actionPair.put("name", old_ScheduleTask.getName());
                        actionPair.put("type", 0);// 开启
                        actionPair.put("enabled", old_ScheduleTask.getIsUse());
                        if (TextUtils.isEmpty(onTimestamp)) {
                            actionPair.put(
                                    "time",
                                    String.valueOf(old_ScheduleTask
                                            .getFirstActionTime()));
                        } else {
                            actionPair.put("time", onTimestamp);
                        }
                        actionPair.put("repeat", buildRepeatString());
                        ja.put(actionPair);
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                Logger.debug("edit ja:" + ja.toString());
                submitTasks(ja.toString());
            }
        }
    }

    /**
     * Builds the dialog on first use and only reshows it afterwards, so the listener created here
     * with type 1 stays attached to it.
     */
    private void showDeleteConfirm() {
        if (confirmDialog == null) {
            DeleteConfirmListener delListener = new DeleteConfirmListener(1);
            confirmDialog = dialogFactory.showDialog(getActivity(), "",
                    getResources().getString(R.string.smart_switch_delete_task_dia),
                    getString(R.string.Cancel), getString(R.string.Yes), delListener, true);
        } else if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    /**
     * Dialog callback that holds an action type; type 1 is the only one this class creates.
     */
    private class DeleteConfirmListener implements
            DialogHelper.DialogListener {
        /**
         * Selects what the callbacks do; set once by the constructor.
         */
        private int actionType = 0;

        public DeleteConfirmListener(int action_type) {
            actionType = action_type;
        }

        /**
         * onOk only logs; no branch of the switch acts for any type.
         */
        @Override
        public void onOk() {
            Logger.debug(logTag, "yesOnclick ,type=" + actionType);
            switch (actionType) {
                case 1:
                    break;
                case 2:
                    break;
                default:
                    break;
            }

        }

        /**
         * For type 1 this callback builds the del batch for the existing tasks and sends it
         * through deleteTasks.
         */
        @Override
        public void onCancel() {
            Logger.debug(logTag, "noOnclick ,type=" + actionType);
            switch (actionType) {
                case 1:
                    Logger.debug(logTag, "mSmartSwitchTimerTasks size:"
                            + scheduleTasks.size());
                    JSONArray ja = new JSONArray();

                    try {
                        for (int i = 0; i < scheduleTasks.size(); i++) {
                            ScheduleTask oldScheduleTask = scheduleTasks.get(i);
                            // Only kinds whose action is currently switched on are deleted: an
                            // open task needs onEnabled, a close task offEnabled. With both off
                            // the array is empty but is still sent.
                            if (oldScheduleTask.getIsopen() == 0 && onEnabled) {
                                // delete old open task
                                JSONObject actionPair = new JSONObject();
                                actionPair.put("op_type", "del");
                                actionPair.put("id", oldScheduleTask.getTaskNumber());
                                actionPair.put("name", oldScheduleTask.getName());
                                // The type is the stored isopen value, and the repeat is the
                                // stored week padded to seven digits rather than the current
                                // toggles.
                                actionPair.put("type", oldScheduleTask.getIsopen());
                                actionPair.put("enabled", oldScheduleTask.getIsUse());
                                actionPair.put("time", onTimestamp);
                                actionPair.put("repeat", String.format("%07d", oldScheduleTask.getWeek()));
                                ja.put(actionPair);
                            }
                            if (oldScheduleTask.getIsopen() > 0 && offEnabled) {
                                // delete old close task
                                JSONObject actionPair = new JSONObject();
                                actionPair.put("op_type", "del");
                                actionPair.put("id", oldScheduleTask.getTaskNumber());
                                actionPair.put("name", oldScheduleTask.getName());
                                actionPair.put("type", oldScheduleTask.getIsopen());
                                actionPair.put("enabled", oldScheduleTask.getIsUse());
                                actionPair.put("time", offTimestamp);
                                actionPair.put("repeat", String.format("%07d", oldScheduleTask.getWeek()));
                                ja.put(actionPair);
                            }
                        }
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                    Logger.debug("del ja:" + ja.toString());
                    // Success closes the screen; failure leaves it open with a toast.
                    deleteTasks(ja.toString());

                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Popup with an hour wheel and a minute wheel over the popup_setting_time layout;
     * showTimePicker attaches the button handlers after creating it.
     */
    class TimePickerDialog extends BasePopupDialog {

        /**
         * Tag for this popup's log lines.
         */
        public String popupTag="Popup3_7_2_TimerSetting2";
        public Context context2;
        public TextView okButton;
        public TextView noSettingText;
        public String timeValue = "";
        /**
         * Which row opened the popup; restoreTime parses the string the same way for either row.
         */
        public boolean isOpenTime = true;
        public WheelView hourWheel;
        public WheelView minuteWheel;
        public ArrayWheelAdapter<String> hourAdapter;
        /**
         * True selects the labelled 24-entry AM/PM adapter for hours, false a plain 00-23 numeric
         * one; both map the index to the hour of day.
         */
        public boolean useDefaultAdapter = true;
        public LinearLayout contentLayout;

        /**
         * timeStr is the text from the row, for example '07:30PM', used to preset the wheels.
         */
        public TimePickerDialog(Context context, boolean isOpen, String timeStr) {
            // 使用自定义dialog的样式
            super(context, R.layout.popup_setting_time);

            this.context2 = context;
            isOpenTime = isOpen;
            timeValue = timeStr;
            // initViews runs after the fields are set because restoreTime reads timeValue.
            initViews();
        }

        /**
         * Presets the wheels from timeValue, falling back to the current clock time when it is
         * empty. For '07:30PM' the hour is 7, the minutes are the two characters after the colon
         * (30) and the marker is 'PM', so the hour becomes 19.
         */
        private void restoreTime() {
            Calendar curCal = Calendar.getInstance();
            int currentHours = curCal.get(Calendar.HOUR_OF_DAY);
            int currentMinutes = curCal.get(Calendar.MINUTE);

            Logger.debug("aaaaaaaa", "time=" + timeValue);

            try {
                if (timeValue != null && !timeValue.equals("")) {
                    Logger.debug("popup3_7_2", "setTime = " + timeValue.indexOf(":"));
                    String curMinutes = isOpenTime ? timeValue
                            : timeValue;
                    Logger.debug(popupTag, "time_str =" + curMinutes);
                    // Hours are the text before the first colon and minutes the two characters
                    // after it, so the string needs a colon followed by at least two digits.
                    currentHours = Integer.parseInt(timeValue.substring(0,
                            timeValue.indexOf(":")));
                    currentMinutes = Integer.parseInt(curMinutes.substring(
                            timeValue.indexOf(":") + 1, timeValue.indexOf(":") + 3));
                    String amp = timeValue.substring(timeValue.length() - 2,
                            timeValue.length());

                    // 12 小时制的 12 点按 0 点计算
                    if (currentHours == 12) {
                        // 12 AM maps to hour 0 and, after the PM step below, 12 PM to hour 12:
                        // '12:15AM' gives 0 and '12:15PM' gives 12.
                        currentHours = 0;
                    }
                    // Only the exact marker 'PM' adds 12; anything else is treated as AM.
                    if (amp.equals("PM")) {
                        currentHours += 12;
                    }

                    Logger.debug("popup3_7_2",
                            "curMinutes="
                                    + curMinutes.substring(
                                    timeValue.indexOf(":") + 1,
                                    timeValue.indexOf(":") + 3));
                }
            } catch (Exception e) {
                // On a parse error the wheels keep the current clock time read at the start,
                // except that an hour parsed before the failure is kept.
                Logger.warn(popupTag, "setTime err=" + e.toString());
            }

            // Wheel indexes equal the 24-hour hour and the minute, because the hour labels are
            // built so that index 15 reads '3 PM'.
            hourWheel.setCurrentItem(currentHours);
            minuteWheel.setCurrentItem(currentMinutes);
        }

        public WheelView getHourWheel() {
            return hourWheel;
        }

        public WheelView getMinuteWheel() {
            return minuteWheel;
        }

        /**
         * Finds the popup widgets, fills the wheels and then presets them; restoreTime must come
         * after the adapters are set.
         */
        @Override
        public void initViews() {
            noSettingText = (TextView) contentView.findViewById(R.id.tv_popup_setting_time_nosetting);
            contentLayout = (LinearLayout) contentView.findViewById(R.id.ll_popup_setting_time);
            okButton = (TextView) contentView.findViewById(R.id.tv_popup_setting_time_ok);
            hourWheel = (WheelView) contentView.findViewById(R.id.wv_setting_time_hour);
            // Labels for indexes 0-23: 0 is '12 AM', 1-11 are 'n AM', 12 is '12 PM' and 13-23 are
            // 'n-12 PM', so the selected index is the hour in 24-hour form.
            String[] myList = new String[24];
            for (int i = 0; i < 24; i++) {
                if (i <= 12 && i != 0) {
                    if (i == 12) {
                        myList[i] = i + " PM";

                    } else {
                        myList[i] = i + " AM";
                    }

                } else {

                    if (i == 0) {
                        myList[i] = i + 12 + " AM";
                    } else {
                        myList[i] = i - 12 + " PM";
                    }

                }

            }
            hourAdapter = new ArrayWheelAdapter<String>(myList, 5);

            if (!useDefaultAdapter) {
                hourWheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
            } else {
                hourWheel.setAdapter(hourAdapter);
            }
            // Cyclic wheels wrap from the last item to the first, from 11 PM to 12 AM.
            hourWheel.setCyclic(true);

            minuteWheel = (WheelView) contentView.findViewById(R.id.wv_setting_time_min);
            // Minutes 0-59 shown with two digits; the index is the minute.
            minuteWheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
            minuteWheel.setCyclic(true);

            restoreTime();
            hourWheel.postInvalidate();
        }

    }

    /**
     * Last values taken from the picker; the OK handler fills them from the wheel indexes.
     */
    public String hourValue = "", minuteValue = "";

    /**
     * Creates a fresh picker preset from timeStr and wires its buttons. OK writes the chosen time
     * into the fields, ScheduleManager.taskPair and taskDisplay and refreshes the row texts; the
     * no-setting button closes the picker without changing either time.
     */
    private void showTimePicker(boolean isOpen, String timeStr) {
        timePicker = new TimePickerDialog(this.getActivity(), isOpen, timeStr);
        timePicker.show2();
        // 不设置时间，关闭弹出框
        timePicker.noSettingText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                timePicker.dismiss();

                hourValue = "21";
                minuteValue = "39";
                // When the open row opened the picker, closing without a time resets pendingMode
                // to 0 if it marks an action that is still switched off.
                if (isOpenAction) {
                    if (!ScheduleManager.taskPair.isOpenEnabled() && pendingMode == 1)
                        pendingMode = 0;
                    if (!ScheduleManager.taskPair.isCloseEnabled()
                            && pendingMode == 2)
                        pendingMode = 0;
                }
            }
        });
        // 时间设置之后，保存时间，关闭弹出框
        timePicker.okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                timePicker.dismiss();
                // The wheel indexes are the hour (0-23) and the minute (0-59); they are joined
                // without padding, so 19 and 5 give '19:5'.
                hourValue = timePicker.getHourWheel()
                        .getCurrentItem() + "";
                minuteValue = timePicker.getMinuteWheel()
                        .getCurrentItem() + "";

                String timestr = hourValue + ":" + minuteValue;

                Logger.info(logTag, "onclick timestr=" + timestr);
                // timeToSeconds turns the string into seconds, and tm1 is that time formatted by
                // CountryCodes.formatTime after scaling to milliseconds.
                long curTime_str = ScheduleManager.timeToSeconds(timestr);
                String tm1 = CountryCodes.formatTime(curTime_str * 1000);// 时间字符串1

                Logger.debug(logTag, "tm1==" + tm1);

                if (isOpenAction) {
                    Logger.debug(logTag, timestr + "===timestr in open");

                    // pendingMode 1 records that this pick switched the open action on.
                    if (!ScheduleManager.taskPair.isOpenEnabled()) {
                        pendingMode = 1;
                    }
                    ScheduleManager.taskPair.setOpenEnabled(true);
                    long curTime_openTask = ScheduleManager.convertTime(
                            ScheduleManager.timeToSeconds(timestr),
                            AppState.currentTimeSeconds());

                    // The pair's ts is stored as milliseconds in text form, while onTimestamp
                    // keeps the same value in seconds for saveSchedule.
                    ScheduleManager.taskPair.getOpenTask().setTs(1000 * curTime_openTask + "");
                    ScheduleManager.taskPair.getOpenTask().setType("0");// 开启
                    ScheduleManager.taskDisplay
                            .setFirstName(getResources().getString(
                                    R.string.timer_task_open));
                    ScheduleManager.taskDisplay.setFirstTime(tm1 + "");
                    // onTimeValue and onTimestamp are what buildTaskList and saveSchedule read, so
                    // updating them here is what carries the pick to the device.
                    onTimeValue = tm1 + "";
                    onTimestamp = curTime_openTask + "";
                    Logger.debug(logTag, "task1="
                            + ScheduleManager.taskDisplay.getFirstName());
                    Logger.debug(logTag, "task1time="
                            + ScheduleManager.taskDisplay.getFirstTime());
                    // If close is off, it is switched on as a placeholder with ts '0' and display
                    // time '0', which the row update below skips.
                    if (!ScheduleManager.taskPair.isCloseEnabled()) {

                        ScheduleManager.taskPair.setCloseEnabled(true);
                        ScheduleManager.taskPair.getCloseTask().setTs("0");
                        Logger.debug(logTag, "clostTask = 0");
                        ScheduleManager.taskPair.getCloseTask().setType("1");
                        ScheduleManager.taskDisplay
                                .setSecondName(getResources()
                                        .getString(
                                                R.string.timer_task_close));
                        ScheduleManager.taskDisplay.setSecondTime("0");


                    }
                } else {
                    Logger.debug(logTag, timestr + "===timestr in close");

                    // Mirror of the open case: an open action that is off becomes a placeholder
                    // with ts '0' before the close time is set.
                    if (!ScheduleManager.taskPair.isOpenEnabled()) {
                        ScheduleManager.taskPair.setOpenEnabled(true);
                        ScheduleManager.taskPair.getOpenTask().setTs("0");
                        Logger.debug(logTag, "isOpenTaskisOK=0");
                        ScheduleManager.taskPair.getOpenTask().setType("0");
                        ScheduleManager.taskDisplay.setFirstName(getResources()
                                .getString(R.string.timer_task_open));
                        ScheduleManager.taskDisplay.setFirstTime("0");
                    }

                    // pendingMode 2 records that this pick switched the close action on.
                    if (!ScheduleManager.taskPair.isCloseEnabled()) {
                        pendingMode = 2;
                    }

                    ScheduleManager.taskPair.setCloseEnabled(true);
                    long curTime_closeTask = ScheduleManager.convertTime(
                            ScheduleManager.timeToSeconds(timestr),
                            AppState.currentTimeSeconds());

                    ScheduleManager.taskPair.getCloseTask().setTs(1000 * curTime_closeTask + "");
                    ScheduleManager.taskPair.getCloseTask().setType("1");

                    // The close time is kept the same way, as formatted text and as seconds.
                    offTimeValue = tm1 + "";
                    offTimestamp = curTime_closeTask + "";

                    // The close time goes into the second display slot when the first slot is
                    // labelled open; otherwise the first slot is relabelled as close and takes the
                    // time.
                    if (ScheduleManager.taskDisplay.getFirstName().equals(getResources().getString(R.string.timer_task_open))) {
                        ScheduleManager.taskDisplay
                                .setSecondName(getResources()
                                        .getString(
                                                R.string.timer_task_close));
                        ScheduleManager.taskDisplay.setSecondTime(tm1 + "");
                    } else {
                        ScheduleManager.taskDisplay
                                .setFirstName(getResources()
                                        .getString(
                                                R.string.timer_task_close));
                        ScheduleManager.taskDisplay.setFirstTime(tm1 + "");
                    }

                }

                // Row texts are refreshed from taskDisplay rather than from tm1: a slot updates a
                // row only when its label matches and its time is neither '' nor '0'. The same 0-5
                // and 6-8 split applies.
                if (ScheduleManager.taskDisplay
                        .getFirstName()
                        .equals(getResources().getString(
                                R.string.timer_task_open))
                        && !ScheduleManager.taskDisplay.getFirstTime().equals(
                        "")
                        && !ScheduleManager.taskDisplay.getFirstTime().equals(
                        "0")) {
                    onTimeText.setText(ScheduleManager.taskDisplay.getFirstTime()
                            .substring(0, 5));
                    onAmText.setText(ScheduleManager.taskDisplay.getFirstTime().substring(6,
                            8));
                }

                // A first slot labelled close updates the close row.
                if (ScheduleManager.taskDisplay.getFirstName().equals(getResources().getString(R.string.timer_task_close))) {
                    Logger.debug(logTag, "11111111111111111111");
                    if (!ScheduleManager.taskDisplay.getFirstTime().equals("") && !ScheduleManager.taskDisplay.getFirstTime().equals("0")) {
                        Logger.debug(logTag, "2222222222222");
                        offTimeText.setText(ScheduleManager.taskDisplay.getFirstTime().substring(0, 5));
                        offAmText.setText(ScheduleManager.taskDisplay.getFirstTime().substring(6, 8));
                    }
                }

                // A second slot labelled close also updates the close row.
                if (ScheduleManager.taskDisplay.getSecondName().equals(getResources().getString(R.string.timer_task_close))) {
                    Logger.debug(logTag, "333333333333333333333");
                    if (!ScheduleManager.taskDisplay.getSecondTime().equals("")
                            && !ScheduleManager.taskDisplay.getSecondTime().equals("0")) {
                        Logger.debug(logTag, "4444444444444444");

                        offTimeText.setText(ScheduleManager.taskDisplay.getSecondTime().substring(
                                0, 5));
                        offAmText.setText(ScheduleManager.taskDisplay.getSecondTime().substring(6, 8));
                    }
                }
                // postInvalidate requests a redraw of the four row texts.
                onTimeText.postInvalidate();
                onAmText.postInvalidate();
                offTimeText.postInvalidate();
                offAmText.postInvalidate();
            }
        });

        // 监听控件
        timePicker.hourWheel.addChangingListener(new OnWheelChangedListener() {

            // Both wheel listeners only log the current index; the chosen values are read when OK
            // is pressed.
            @Override
            public void onChanged(WheelView arg0, int arg1, int arg2) {
                Logger.info("ww", "hour---"
                        + timePicker.getHourWheel().getCurrentItem());
            }
        });

        // 监听控件
        timePicker.minuteWheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView arg0, int arg1, int arg2) {
                Logger.info("ww", "min---"
                        + timePicker.getMinuteWheel().getCurrentItem());
            }
        });

        // refresh is called after all listeners are attached.
        timePicker.refresh();

    }

    /**
     * Receives RequestHelper results: what selects the request kind and arg1 the outcome. arg1 1
     * shows a failure toast and hides the loading view, and 702 only hides it.
     */
    Handler requestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    switch (msg.arg1) {
                        case 1:
                            Toast.makeText(getActivity(), getActivity().getResources()
                                    .getString(R.string.fail), Toast.LENGTH_LONG).show();
                            loadingView.dismiss();
                            break;
                        case 2:
                            // Code 2 with a payload keeps the loading view up; without a payload
                            // the view is dismissed.
                            Object obj = msg.obj;
                            if (obj != null) {
                                String result = (String) obj;
                            } else {
                                loadingView.dismiss();
                            }
                            break;
                        case 702:
                            loadingView.dismiss();
                            break;
                    }
                    break;

                case 3:
                    switch (msg.arg1) {
                        case 1:
                            Toast.makeText(getActivity(), getActivity().getResources()
                                    .getString(R.string.fail), Toast.LENGTH_LONG).show();
                            loadingView.dismiss();
                            break;
                        case 702:
                            loadingView.dismiss();
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Receives ScheduleManager results. Codes 2 and 5 show a failure toast, 11 and 3720 show the
     * no-info text, and 1, 2, 5, 702 and 3720 dismiss the loading view.
     */
    Handler taskHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    loadingView.dismiss();
                    break;
                case 2:
                    Toast.makeText(getActivity(), getActivity().getResources()
                            .getString(R.string.fail), Toast.LENGTH_LONG).show();
                    loadingView.dismiss();
                    break;
                case 4:
                    // Code 4 passes the string payload back to scheduler.handleTaskResult,
                    // together with this same handler and ScheduleManager.resultType.
                    scheduler.handleTaskResult((String) msg.obj, taskHandler,
                            ScheduleManager.resultType);

                    break;
                case 5:
                    Toast.makeText(getContext(), getContext().getResources()
                            .getString(R.string.fail), Toast.LENGTH_LONG).show();
                    loadingView.dismiss();
                    break;
                case 6:

                    // Code 6 builds the pair list from the screen, expands it with buildTaskPairs
                    // using pendingMode, shows the loading view and hands the result to
                    // scheduler.saveTasks with the shared saveAction and saveType.
                    ArrayList timer_task_pair = buildTaskList();
                    ArrayList timer_tasks_pairs = ScheduleManager
                            .buildTaskPairs(timer_task_pair, true, pendingMode);
                    Logger.debug(logTag, "size = " + timer_tasks_pairs.size());
                    loadingView.show(getActivity(), rootLayout, null);
                    scheduler.saveTasks(ScheduleManager.saveAction,
                            timer_tasks_pairs, ScheduleManager.saveType);

                    break;
                case 11:
                    Toast.makeText(getActivity(), getActivity().getResources()
                            .getString(R.string.act_3_7_2_no_info),
                            Toast.LENGTH_LONG).show();
                    break;
                case 702:
                    loadingView.dismiss();
                    break;
                case 3720:
                    Toast.makeText(getActivity(), getActivity().getResources()
                            .getString(R.string.act_3_7_2_no_info),
                            Toast.LENGTH_LONG).show();
                    loadingView.dismiss();
                    break;
            }
        }
    };

    /**
     * Seven characters, Monday first, with '1' for each selected day: Monday, Wednesday and Sunday
     * give '1010001'. It is the repeat value of every entry saveSchedule sends.
     */
    private String buildRepeatString() {
        StringBuilder result = new StringBuilder();
        if (monSelected) {
            result.append(1);
        } else {
            result.append(0);
        }

        if (tueSelected) {
            result.append(1);
        } else {
            result.append(0);
        }

        if (wedSelected) {
            result.append(1);
        } else {
            result.append(0);
        }

        if (thuSelected) {
            result.append(1);
        } else {
            result.append(0);
        }

        if (friSelected) {
            result.append(1);
        } else {
            result.append(0);
        }
        if (satSelected) {
            result.append(1);
        } else {
            result.append(0);
        }

        if (sunSelected) {
            result.append(1);
        } else {
            result.append(0);
        }
        return result.toString();
    }

    /**
     * Reads a seven-character, Monday-first string such as '1100000' (Monday and Tuesday) and
     * selects each day marked '1'. Shorter input throws ArrayIndexOutOfBoundsException, and days
     * not marked '1' keep their current state instead of being cleared.
     */
    public void applyWeekFlags(String weekFlags) {
        char[] chars = weekFlags.toCharArray();
        if (chars[0] == '1') {
            monSelected = true;
            monText.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week));
            monText.setTextColor(Color.parseColor("#ffffffff"));
        }
        if (chars[1] == '1') {
            tueSelected = true;
            tueText.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week));
            tueText.setTextColor(Color.parseColor("#ffffffff"));
        }
        if (chars[2] == '1') {
            wedSelected = true;
            wedText.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week));
            wedText.setTextColor(Color.parseColor("#ffffffff"));
        }

        if (chars[3] == '1') {
            thuSelected = true;
            thuText.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week));
            thuText.setTextColor(Color.parseColor("#ffffffff"));
        }
        if (chars[4] == '1') {
            friSelected = true;
            friText.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week));
            friText.setTextColor(Color.parseColor("#ffffffff"));
        }

        if (chars[5] == '1') {
            satSelected = true;
            satText.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week));
            satText.setTextColor(Color.parseColor("#ffffffff"));
        }

        if (chars[6] == '1') {
            sunSelected = true;
            sunText.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week));
            sunText.setTextColor(Color.parseColor("#ffffffff"));
        }
    }
}
