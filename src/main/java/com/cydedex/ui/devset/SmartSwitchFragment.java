/*
 * Shows one smart plug from the device passed in the fragment arguments: its physical id, an
 * on/off toggle and a list of timer schedules fetched from the server. The plug state lives in
 * deviceItem.no_read_num, where 1 means on and any other value means off. A toggle sends the
 * opposite state and writes it back only when the request succeeds. Schedules arrive as flat tasks
 * and are grouped by name, so one row can show both an on time and an off time. The adapter keeps
 * its own outer list of these groups, which each load replaces. Row taps open AddScheduleFragment
 * in StandardActivity with the group handed over through CydedexApp.setDevices, and every resume
 * after the first reloads the list.
 */
package com.cydedex.ui.devset;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydedex.CydedexApp;
import com.cydedex.R;
import com.cydedex.api.DeviceApi;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.library.event.EventBus;
import com.cydedex.library.event.EventMessage;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.util.Logger;
import com.cydedex.ui.activity.StandardActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmartSwitchFragment extends BaseFragment {

    /**
     * Set from the "device_item" argument in onCreate. Its gid and physical_id address all three
     * requests here, and no_read_num holds the plug state that the header toggle shows and flips.
     */
    private DeviceItem deviceItem;

    private ListView scheduleList;

    private TextView keepButton;

    private TextView didText;
    private TextView statusText;

    private ImageView switchButton;

    private SwitchScheduleAdapter scheduleAdapter;

    public static DeviceSettingHost taskHost;
    private RelativeLayout editLayout;
    /**
     * Holds one inner list per distinct task name, in the order each name first appears in the
     * response. Each load rebuilds it, and row taps in getView read it to pick the group to edit.
     */
    private List<ArrayList<ScheduleTask>> taskGroups = new ArrayList<ArrayList<ScheduleTask>>();
    /**
     * Stays true until the first onResume has run.
     */
    private boolean firstResume=true;
    private String adapterTag = "SmartSwtichAdapter";
    //如果任务重名自动加入列表中
    private Set taskNames=new HashSet();
    /**
     * Formats epoch milliseconds in the default time zone as twelve-hour time plus a marker. For
     * example, 19:30 local becomes "07:30 PM". Callers pass task times, which are in seconds,
     * multiplied by 1000, then split the result at fixed offsets: characters 0 to 5 for the clock
     * and 6 to 8 for the marker.
     */
    public static String formatTime(long time) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(time);
        SimpleDateFormat sDateFormat = new SimpleDateFormat("hh:mm a");
        return sDateFormat.format(now.getTime());
    }

    /**
     * Fetches the plug's tasks behind a loading dialog, then rebuilds taskGroups and pushes them
     * into the adapter. The dialog is dismissed before the status is checked. On a failed status,
     * or a response without "smartplug_task", the rows on screen are left as they were.
     */
    private void loadSwitchSchedule() {

        final Dialog dialog = DialogUtil.showLoadingDialog(getContext());

        DeviceApi.querySmartPlugTasks(deviceItem.gid, deviceItem.physical_id, 1, new HttpApi.HttpResultListener() {

            @Override
            public void onHttpResult(int status, JSONObject jsonObj) {

                Logger.debug("jsonObj:" + jsonObj.toString());
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (ResultCodes.isSuccess(status)) {
                    int i = 0;
                    Logger.trace();
                    // The previous outer list is emptied and then replaced by a new one. The
                    // adapter holds its own copy of the outer list, so the old rows stay visible
                    // until replaceTasks runs.
                    if (null != taskGroups) {
                        taskGroups.clear();
                    }
                    taskGroups = new ArrayList<ArrayList<ScheduleTask>>();
                    taskNames.clear();
                    if (jsonObj.has("smartplug_task")) {
                        try {
                            JSONArray array = jsonObj.getJSONArray("smartplug_task");
                            Logger.debug("smartplug_task:" + array.toString());
                            // Example: tasks named A (type 0), B and A (type 1) produce the groups
                            // [A0, A1] and [B], so an on/off pair that shares a name becomes one
                            // row.
                            for (i = 0; i < array.length(); i++) {
                                JSONObject task = array.getJSONObject(i);
                                ScheduleTask sstt = new ScheduleTask();
                                ArrayList<ScheduleTask> tasks=new ArrayList<ScheduleTask>();
                                String name=task.getString("name");
                                sstt.setName(name);
                                // The same "time" value, in seconds, is stored twice: as a string
                                // and as the first action time that getView formats.
                                sstt.setsTime(String.valueOf(task.getLong("time")));
                                sstt.setIsopen(task.getInt("type"));
                                sstt.setIsUse(task.getInt("enabled"));
                                sstt.setFirstActionTime(task.getLong("time"));
                                // repeat is read as an int whose decimal digits are day flags, so
                                // any leading zeros are lost at this point.
                                sstt.setWeek(task.getInt("repeat"));
                                sstt.setTaskNumber(task.getInt("id"));
                                Logger.debug("name:"+name);
                                if(taskNames.add(name)){
                                    //不存在相同名称的任务列表，则直接加入taskGroups
                                    //  并将taskNames中的任务名称写入进去
                                    Logger.debug("not get the same name task:"+name);
                                    tasks.add(sstt);
                                    taskGroups.add(tasks);
                                }else{
                                    // Only the group created for the first task with this name can
                                    // contain that name. The break therefore ends the inner scan
                                    // after one add, and the outer loop passes over the remaining
                                    // groups without a second match.
                                    for(int j=0;j<taskGroups.size();j++){
                                        for(int k=0;k<taskGroups.get(j).size();k++){
                                            //找到同名任务所在的任务组并写入
                                            if(taskGroups.get(j).get(k).getName().equals(name)){
                                                Logger.debug("get the same name task:"+name);
                                                taskGroups.get(j).add(sstt);
                                                break;
                                            }
                                        }
                                    }
                                }

                            }
                            Logger.debug("mSmartSwitchTimerTaskList:"+taskGroups.size());
                            // The adapter copies the groups into its own list, so this replace and
                            // notify must follow the parse. An exception from a missing field
                            // skips both here, so the catch shows the groups parsed so far.
                            scheduleAdapter.replaceTasks(taskGroups);
                            scheduleAdapter.notifyDataSetChanged();

                        } catch (Exception e) {
                            e.printStackTrace();
                            scheduleAdapter.replaceTasks(taskGroups);
                            scheduleAdapter.notifyDataSetChanged();
                        }
                    }

                }

            }
        });

    }

    /**
     * Opens the schedule editor with an empty task list in CydedexApp and the static add-mode flag
     * set, so the editor starts a new schedule. When the editor closes, onResume reloads the list.
     */
    private void gotoNewSchedule() {

        Intent intent = new Intent(context, StandardActivity.class);
        CydedexApp.setDevices(new ArrayList<ScheduleTask>());
        intent.putExtra("extra_fragment", AddScheduleFragment.class);
        AddScheduleFragment.isAddMode = true;
        intent.putExtra("device_item", deviceItem);
        context.startActivity(intent);

    }

    /**
     * The group, one or more tasks sharing a name, reaches the editor through
     * CydedexApp.setDevices rather than through the intent. AddScheduleFragment.isAddMode is not
     * set here.
     */
    private void gotoEditSchedule(List<ScheduleTask> scheduleTask) {

        Logger.debug("gotoEditSchedule:"+scheduleTask.size());
        CydedexApp.setDevices(scheduleTask);
        Intent intent = new Intent(context, StandardActivity.class);
        intent.putExtra("extra_fragment", AddScheduleFragment.class);
        intent.putExtra("device_item", deviceItem);
        context.startActivity(intent);
    }

    /**
     * Sends the plug state chosen by the toggle click, 1 for on or 2 for off. The icon, the text
     * and deviceItem.no_read_num change only after a successful status; a failure keeps the old
     * state and shows a toast.
     */
    private void setSwitchState( final int state) {

        DeviceApi.setSmartPlugStatus(deviceItem.gid, deviceItem.physical_id, state, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int status, JSONObject jsonObj) {

                if (ResultCodes.isSuccess(status)) {
                    if (state == 1) {
                        switchButton.setImageResource(R.drawable.icon_switch_n);
                        statusText.setText("On");
                    } else {
                        switchButton.setImageResource(R.drawable.icon_switch_f);
                        statusText.setText("Off");
                    }

                    // Storing the sent state here is what makes the next tap send the opposite
                    // value.
                    deviceItem.no_read_num = state;
                    // One second after success, an EventMessage with code 8 carrying the updated
                    // device is posted on the EventBus. The delay runs through the switch button's
                    // view.
                    switchButton.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            EventBus.post(new EventMessage(8, deviceItem));
                        }
                    }, 1000);

                } else {
                    Toast.makeText(getContext(), "fail", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Posts a JSON array of "set" operations for a row's tasks. Success needs no further work,
     * because getView has already changed the icon and the tasks' enabled flags before calling
     * this.
     */
    private void sendScheduleRequest(String task) {
        DeviceApi.setSmartPlugTasks(deviceItem.gid, deviceItem.physical_id, deviceItem.device_name, task, new HttpApi.HttpResultListener() {

            @Override
            public void onHttpResult(int status, JSONObject jsonObj) {

                // The caller has already updated the icon, so a failure reloads the list from the
                // server.
                if (!ResultCodes.isSuccess(status)) {
                    Toast.makeText(getContext(), "fail", Toast.LENGTH_SHORT).show();
                    loadSwitchSchedule();
                    return;
                }

            }

        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // The adapter is built from taskGroups while it is still empty, and the first load starts
        // here. That is why onResume skips its first call.
        scheduleList = (ListView) findViewById(R.id.lv_switch_schdule);

        scheduleAdapter = new SwitchScheduleAdapter(getContext(), taskHost, taskGroups);
        scheduleList.setAdapter(scheduleAdapter);
        loadSwitchSchedule();

        // The keep button always opens the editor in add mode, with no existing tasks.
        keepButton = (TextView) findViewById(R.id.btn_keep_continu);
        keepButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gotoNewSchedule();
            }
        });



    }

    @Override
    protected void initViews() {
        // Fills the header from deviceItem, so onCreate must already have read it from the
        // arguments. A no_read_num of 1 shows On with the on icon; any other value shows Off.
        View toolbar = findViewById(R.id.common_toolbar);
        toolbar.setBackgroundResource(R.color.transparent);
        setTitle("Smart Switch");
        switchButton = (ImageView) findViewById(R.id.iv_button);
        didText = (TextView) findViewById(R.id.tv_did);
        statusText = (TextView) findViewById(R.id.tv_status);
        editLayout = (RelativeLayout) findViewById(R.id.rl_edit);
        editLayout.setVisibility(View.INVISIBLE);
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        didText.setText(deviceItem.physical_id);

        Logger.debug(" mDeviceItem.no_read_num: " + deviceItem.no_read_num);

        if (deviceItem.no_read_num == 1) {
            statusText.setText("On");
            switchButton.setImageResource(R.drawable.icon_switch_n);
        } else {
            statusText.setText("Off");

            switchButton.setImageResource(R.drawable.icon_switch_f);

        }

        switchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Example: a no_read_num of 1 sends 2, and 0 or 2 sends 1. The field changes only
                // when a request succeeds, so taps made before a reply arrives all send the same
                // value.
                if (deviceItem.no_read_num == 1) {
                    Logger.debug("---device_status==1---");
                    setSwitchState(2);
                } else {
                    Logger.debug("---device_status==0---");
                    setSwitchState(1);
                }
            }
        });

    }

    /**
     * Draws one row per name group from a private outer list. The constructor fills that list and
     * replaceTasks refills it, so callers must call notifyDataSetChanged after a replace for the
     * list to redraw.
     */
    class SwitchScheduleAdapter extends BaseAdapter {

        private List<ArrayList<ScheduleTask>> tasks;
        private Context context;

        public SwitchScheduleAdapter(Context context, DeviceSettingHost host,
                                     List<ArrayList<ScheduleTask>> task) {

            this.context = context;
            // The field is still null during construction, so this branch runs and copies the
            // given groups. Only the outer list is new; the inner group lists and their tasks are
            // the same objects the fragment holds.
            if (null == tasks) {

                tasks = new ArrayList<ArrayList<ScheduleTask>>();
                tasks.addAll(task);
            } else {
                tasks.clear();
                tasks.addAll(task);
            }
        }

        /**
         * Empties the private list and refills it from newTasks. Later changes to the newTasks
         * list itself don't reach the rows until the next replace.
         */
        public void replaceTasks(List<ArrayList<ScheduleTask>> newTasks) {

            if (null != tasks) {

                tasks.clear();
            } else {

                tasks = new ArrayList<ArrayList<ScheduleTask>>();
            }
            tasks.addAll(newTasks);
        }

        @Override
        public int getCount() {
            return tasks.size();
        }

        @Override
        public Object getItem(int position) {

            return tasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id; nothing stable from the task is used.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // Each row is a name group of one or more tasks. A view is inflated only when none is
            // offered for reuse, so a reused row keeps any text or visibility that this call does
            // not set.
            final List<ScheduleTask> sscheduleTask= tasks.get(position);
            if (null == view) {

                view = LayoutInflater.from(context).inflate(R.layout.smart_switch_info, parent, false);

            }
            TextView onoff = (TextView) ViewFinder.findView(view,R.id.tv_smart_switch_info_onooff);
            TextView onoffStarttime = (TextView) ViewFinder.findView(view,R.id.tv_smart_switch_info_onooff_st);
            TextView onoffStarttime2 = (TextView) ViewFinder.findView(view,R.id.tv_smart_switch_info_onooff_st_2);
            TextView onoffStarttime3 = (TextView) ViewFinder.findView(view,R.id.tv_smart_switch_info_onooff_st_3);
            TextView onoffEndtime = (TextView) ViewFinder.findView(view,R.id.tv_smart_switch_info_onooff2);
            TextView onoffEndtime1 = (TextView) ViewFinder.findView(view,R.id.tv_smart_switch_info_onooff_et);
            TextView onoffEndtime2 = (TextView) ViewFinder.findView(view,R.id.tv_smart_switch_info_onooff_et_2);
            TextView week = (TextView) ViewFinder.findView(view,R.id.tv_smart_switch_info_week);
            final ImageView onoffButton = (ImageView) ViewFinder.findView(view,R.id.iv_smart_switch_info_onoff);
            final RelativeLayout left = (RelativeLayout) ViewFinder.findView(view,R.id.rl_smart_switch_left);
            final RelativeLayout rlitem = (RelativeLayout) ViewFinder.findView(view,R.id.rl_item);
            //开启和  结束
            if (sscheduleTask.size()==1) {
                Logger.debug("getDurningTime()==0");
                onoffStarttime3.setVisibility(View.INVISIBLE);
                onoffEndtime.setVisibility(View.INVISIBLE);
                onoffEndtime1.setVisibility(View.INVISIBLE);
                onoffEndtime2.setVisibility(View.INVISIBLE);
                String time = formatTime(sscheduleTask.get(0).getFirstActionTime() * 1000);
                Logger.debug("sstt.getFirstActionTime():" + sscheduleTask.get(0).getFirstActionTime() + "   time:" + time);
                //关时间
                if (sscheduleTask.get(0).getIsopen() == 1) {

                    onoff.setText(getActivity().getResources().getText(R.string.smart_switch_task_off));
                    onoffStarttime.setText(time.substring(0, 5));
                    onoffStarttime2.setText(time.substring(6, 8));
                }
                //开时间
                else if (sscheduleTask.get(0).getIsopen() == 0) {
                    onoff.setText(getActivity().getResources().getText(R.string.smart_switch_task_on));
                    onoffStarttime.setText(time.substring(0, 5));
                    onoffStarttime2.setText(time.substring(6, 8));
                }
            }else {
                Logger.debug("getDurningTime()==1");
                onoff.setText(getActivity().getResources().getText(R.string.smart_switch_task_on));
                onoffEndtime.setText(getActivity().getResources().getText(R.string.smart_switch_task_off));
                onoffStarttime3.setVisibility(View.VISIBLE);
                onoffEndtime.setVisibility(View.VISIBLE);
                onoffEndtime1.setVisibility(View.VISIBLE);
                onoffEndtime2.setVisibility(View.VISIBLE);
                // A pair always shows the on label first and the off label second. t0 takes the
                // first task's time when its type is 0, otherwise the second task's time, and
                // time1 takes the other one. Only the first two tasks of a group are read.
                String t0 = null;
                String time1 = null;
                //如果第一个任务是打开时间
                if (sscheduleTask.get(0).getIsopen() == 0) {
                    t0 = formatTime(sscheduleTask.get(0).getFirstActionTime() * 1000);
                    time1 = formatTime(sscheduleTask.get(1).getFirstActionTime() * 1000);
                }else {
                    t0 = formatTime(sscheduleTask.get(1).getFirstActionTime() * 1000);
                    time1 = formatTime(sscheduleTask.get(0).getFirstActionTime() * 1000);
                }
                Logger.debug("t0:"+t0+"   time1:"+time1+"  getFirstActionTime0:"+sscheduleTask.get(0).getFirstActionTime());
                //如果为开启时间

                if (sscheduleTask.get(1).getIsopen() == 0) {
                    Logger.debug("getIsopen()==0:");
                    onoffStarttime.setText(t0.substring(0, 5));
                    onoffStarttime2.setText(t0.substring(6, 8));
                    onoffEndtime1.setText(time1.substring(0, 5));
                    onoffEndtime2.setText(time1.substring(6, 8));
                }
                //如果为关闭时间
                else if (sscheduleTask.get(1).getIsopen() == 1) {
                    Logger.debug("getIsopen()==1:");
                    onoffStarttime.setText(t0.substring(0, 5));
                    onoffStarttime2.setText(t0.substring(6, 8));
                    onoffEndtime1.setText(time1.substring(0, 5));
                    onoffEndtime2.setText(time1.substring(6, 8));
                }
            }
            week.setText(getWeekText(sscheduleTask.get(0)));//0 1是相对应的
            // Sets the row's switch icon. When both tasks of a pair have repeat 0, the row counts
            // as one-off and shows off once the current time in seconds is past both task times.
            // Example: task times 100 and 200 with now at 150 still show on. In any other case the
            // first task's enabled flag decides.
            if (sscheduleTask.size()>1) {
                if (sscheduleTask.get(0).getWeek() == 0&&sscheduleTask.get(1).getWeek() == 0) {
                    long nowSt = System.currentTimeMillis() / 1000;
                    Logger.debug("nowSt:" + nowSt + "  sstt0:" + sscheduleTask.get(0).getFirstActionTime() + "  sstt1:" + sscheduleTask.get(1).getFirstActionTime());
                    if (nowSt > sscheduleTask.get(0).getFirstActionTime() && nowSt > sscheduleTask.get(1).getFirstActionTime()) {
                        onoffButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.switch_off));
                    } else {
                        onoffButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.switch_on));
                    }
                } else {
                    //如果是开启状态
                    if (sscheduleTask.get(0).getIsUse() == 1) {
                        onoffButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.switch_on));
                    } else { //如果是关闭状态
                        onoffButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.switch_off));
                    }
                }
            }else{
                // A single one-off task shows off once its time has passed. A repeating task
                // follows its enabled flag instead.
                if(sscheduleTask.get(0).getWeek()==0){
                    long nowSt = System.currentTimeMillis() / 1000;
                    Logger.debug("nowSt:" + nowSt + "  sstt0:" + sscheduleTask.get(0).getFirstActionTime() );
                    if (nowSt > sscheduleTask.get(0).getFirstActionTime() ) {
                        onoffButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.switch_off));
                    } else {
                        onoffButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.switch_on));
                    }
                }else {
                    //如果是开启状态
                    if (sscheduleTask.get(0).getIsUse() == 1) {
                        onoffButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.switch_on));
                    } else { //如果是关闭状态
                        onoffButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.switch_off));
                    }
                }
            }
            rlitem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
            left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads the fragment's taskGroups at this position. After a load this matches
                    // the adapter's list, because both hold the same group objects in the same
                    // order.
                    List<ScheduleTask> scheduleTask= taskGroups.get(position);
                    gotoEditSchedule(scheduleTask);
                }

            });
            // Flips the whole group based on the first task's enabled flag: 0 sends enabled 1, and
            // any other value sends 0. The icon and every task's flag change before the request is
            // sent. Only the first two tasks go into the request, each with its type, time and
            // repeat. If building the JSON throws, the request still goes out with whatever
            // entries were added.
            onoffButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //如果是未使用的 就改成开启状态
                    if (sscheduleTask.get(0).getIsUse() == 0) {
                        JSONArray jsonArray = new JSONArray();
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("op_type", "set");
                            jsonObject.put("id", sscheduleTask.get(0).getTaskNumber());
                            jsonObject.put("name", sscheduleTask.get(0).getName());
                            jsonObject.put("type", sscheduleTask.get(0).getIsopen());
                            jsonObject.put("enabled", 1);
                            jsonObject.put("time", sscheduleTask.get(0).getFirstActionTime());
                            // %07d restores the leading zeros lost when repeat was read as an int,
                            // so 11 is sent as "0000011".
                            jsonObject.put("repeat", String.format("%07d", sscheduleTask.get(0).getWeek()));
                            jsonArray.put(jsonObject);
                            if(sscheduleTask.size()>1) {
                                JSONObject jsonObject2 = new JSONObject();
                                jsonObject2.put("op_type", "set");
                                jsonObject2.put("id", sscheduleTask.get(1).getTaskNumber());
                                jsonObject2.put("name", sscheduleTask.get(1).getName());
                                jsonObject2.put("type", sscheduleTask.get(1).getIsopen());
                                jsonObject2.put("enabled", 1);
                                jsonObject2.put("time", sscheduleTask.get(1).getFirstActionTime());
                                jsonObject2.put("repeat", String.format("%07d", sscheduleTask.get(1).getWeek()));
                                jsonArray.put(jsonObject2);
                            }
                        } catch (Exception e) {
                        }
                        onoffButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.switch_on));
                        for (ScheduleTask t : sscheduleTask) {
                            t.setIsUse(1);
                        }
                        Logger.debug("httpreq:" + jsonArray.toString());

                        sendScheduleRequest(jsonArray.toString());
                    } else {

                        //若当前为开启状态 就改成关闭状态
                        JSONArray jsonArray = new JSONArray();
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("op_type", "set");
                            jsonObject.put("id", sscheduleTask.get(0).getTaskNumber());
                            jsonObject.put("name", sscheduleTask.get(0).getName());
                            jsonObject.put("type", sscheduleTask.get(0).getIsopen());
                            jsonObject.put("enabled", 0);
                            jsonObject.put("time", sscheduleTask.get(0).getFirstActionTime());
                            jsonObject.put("repeat", String.format("%07d", sscheduleTask.get(0).getWeek()));
                            jsonArray.put(jsonObject);
                            if(sscheduleTask.size()>1) {
                                JSONObject jsonObject2 = new JSONObject();
                                jsonObject2.put("op_type", "set");
                                jsonObject2.put("id", sscheduleTask.get(1).getTaskNumber());
                                jsonObject2.put("name", sscheduleTask.get(1).getName());
                                jsonObject2.put("type", sscheduleTask.get(1).getIsopen());
                                jsonObject2.put("enabled", 0);
                                jsonObject2.put("time", sscheduleTask.get(1).getFirstActionTime());
                                jsonObject2.put("repeat", String.format("%07d", sscheduleTask.get(1).getWeek()));
                                jsonArray.put(jsonObject2);
                            }
                        } catch (Exception e) {
                        }
                        onoffButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.switch_off));
                        for (ScheduleTask t : sscheduleTask) {
                            t.setIsUse(0);
                        }
                        Logger.debug("httpreq:" + jsonArray.toString());

                        sendScheduleRequest(jsonArray.toString());
                    }
                }
            });
            return view;

        }


    }

    /**
     * Turns the repeat digits into display text. Three exact values get fixed labels. Any other
     * value is padded to seven digits and read left to right as Monday to Sunday, each '1'
     * appending that day's string and a space. Example: 101 becomes "0000101", giving Friday and
     * Sunday. A value of 0 gives an empty string.
     */
    public String getWeekText(ScheduleTask sstt) {
        String weekText = "";
        switch (sstt.getWeek()) {
            case 1111111:
                weekText = "EveryDays";
                break;
            case 11:
                weekText = "Weekend";
                break;
            case 1111100:
                weekText = "Weekdays";
                break;
            default:
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("");
                char[] weeks = String.format("%07d", sstt.getWeek()).toCharArray();

                if (weeks[0] == '1') {
                    stringBuilder.append(getResources().getString(R.string.smart_switch_task_mon) + " ");
                }
                if (weeks[1] == '1') {
                    stringBuilder.append(getResources().getString(R.string.smart_switch_task_tue) + " ");
                }
                if (weeks[2] == '1') {
                    stringBuilder.append(getResources().getString(R.string.smart_switch_task_wed) + " ");
                }
                if (weeks[3] == '1') {
                    stringBuilder.append(getResources().getString(R.string.smart_switch_task_thu) + " ");
                }
                if (weeks[4] == '1') {
                    stringBuilder.append(getResources().getString(R.string.smart_switch_task_fri) + " ");
                }
                if (weeks[5] == '1') {
                    stringBuilder.append(getResources().getString(R.string.smart_switch_task_sat) + " ");
                }
                if (weeks[6] == '1') {
                    stringBuilder.append(getResources().getString(R.string.smart_switch_task_sun) + " ");
                }

                weekText = stringBuilder.toString();
        }

        return weekText;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parentView) {
        // The layout is inflated without a parent, so the root view gets its layout params from
        // BaseFragment's container handling, not from the XML root.
        View view = inflater.inflate(R.layout.devicesetting_smart_switch, null);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, none of the options menu callbacks below would run for this fragment.
        setHasOptionsMenu(true);
        deviceItem = (DeviceItem) serializeFromArguments("device_item");

    }
    @Override
    public void onCreateOptionsMenu(Menu menu,
                                    MenuInflater inflater) {
        // Item id 5 links this entry to onOptionsItemSelected and onPrepareOptionsMenu. It is
        // always shown in the toolbar with the settings icon.
        MenuItem item=menu.add(Menu.NONE, 5, 0, getString(R.string.txt_title_device_setting_general));
        item.setIcon(R.drawable.menu_icon_setting).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected (MenuItem item){
        // Opens the name and general settings screen for this same device object.
        if (item.getItemId() == 5){
            startFragment(SmartSwitchNameFragment.newInstance(deviceItem));

            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu){
        super.onPrepareOptionsMenu(menu);
        // Finds the item added in onCreateOptionsMenu by its id of 5 and forces it visible each
        // time the menu is prepared.
        MenuItem edit=menu.findItem(5);
        edit.setVisible(true);

    }
    @Override
    public void onResume() {
        super.onResume();

        // The first resume follows initData, which has already started a load. Later resumes, such
        // as returning from the schedule editor, query again so added or edited schedules appear.
        if (!firstResume) {
            Logger.debug("---onResume:getSwitchSchdule");
            loadSwitchSchedule();
        }
        firstResume = false;
    }
}
