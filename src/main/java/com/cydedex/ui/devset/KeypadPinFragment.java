/*
 * Shows a form that creates or edits one four-digit keypad PIN for a device and sends it as a
 * one-element JSON array through DeviceApi.setKeypadPin. onCreate reads the device and the stored
 * PIN record from the fragment arguments. initViews binds the views, fills the form for add or
 * edit mode, and only then attaches the listeners. A PIN has one of three schedule types: 1
 * Always; 2 Temporary, between a from date and a to date; 3 Daily, between two times on chosen
 * weekdays. The date and time popups write readable labels, and onRightClicked parses them back
 * into timestamps, weekday masks and an encrypted password before building an add, set or del
 * object. The static isPrimaryPin, isCreateMode and keypadItem are shared by every instance and
 * read while the form is built and on later clicks.
 */
package com.cydedex.ui.devset;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydedex.R;
import com.cydedex.api.DeviceApi;
import com.cydedex.util.AppState;
import com.cydedex.util.CountryCodes;
import com.cydedex.util.DialogHelper;
import com.cydedex.support.util.Logger;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.isa.view.BasePopupDialog;
import com.cydedex.isa.view.LoadingDialog;
import com.cydedex.isa.view.timewheel.ArrayWheelAdapter;
import com.cydedex.isa.view.timewheel.NumericWheelAdapter;
import com.cydedex.isa.view.timewheel.OnWheelChangedListener;
import com.cydedex.isa.view.timewheel.WheelView;
import com.cydedex.library.ui.ToolbarFragment;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.support.util.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeypadPinFragment extends ToolbarFragment {

    //全局变量定义
    //仅更改4位数字密码的feature 为ture
    public static boolean isPrimaryPin=false;//默认可编辑多种属性
    // 是否为创建模式
    protected static boolean isCreateMode;
    /**
     * Static record of the PIN being edited. onCreate overwrites it from the "keypad_item"
     * argument, and initAddMode replaces it with a fresh KeyPad_PWD. initEditMode, the delete
     * callback and the refresh handler all dereference it, so it must be non-null on those paths.
     */
    protected static KeyPad_PWD keypadItem;
    // 布局组件
    private LinearLayout pinDigitsLayout,assignLayout,accessLayout,temporaryContainer,dailyContainer,alwaysContainer;
    private RelativeLayout rootLayout,temporaryLayout,dailyTimeLayout;
    private TextView fourDigitPinLabel,primaryPinLabel,
            fromDateText,toDateText,startTimeText,endTimeText,monText,tueText,wedText,
            thuText,friText,satText,sunText,deleteTaskLabel,deleteTaskLabel1,deleteTaskLabel2,deleteTaskLabel3;
    private EditText pinInput,assignInput;
    private Button alwaysButton,temporaryButton,dailyButton,backButton,
            fromDateButton,toDateButton,startTimeButton,endTimeButton;

    // 一周中每天是否选中
    private boolean monSelected,tueSelected,wedSelected,thuSelected,
            friSelected,satSelected,sunSelected;
    /**
     * At most one of the three mode flags is true. initAddMode sets Always, each mode button sets
     * its own flag and clears the other two, and initEditMode sets the flag that matches the
     * stored schedule type.
     */
    private boolean isAlwaysMode=false;
    private boolean isTemporaryMode=false;
    private boolean isDailyMode=false;
    /**
     * The last hour and minute wheel indices picked in the time popup, as unpadded decimal
     * strings; for example 7 and 5 become "7" and "5".
     */
    public String selectedHour = "";
    public String selectedMinute = "";

    /**
     * Each picker call builds a new popup and keeps it here, so the OK and cancel listeners can
     * read the popup's wheels and selectedDate.
     */
    private DatePickerPopup datePopup;
    private TimePickerPopup timePopup;
    /**
     * The shared instance from LoadingDialog.getInstance(). This class only dismisses it, on some
     * validation failures and in the result cases of messageHandler.
     */
    private LoadingDialog loadingDialog = LoadingDialog.getInstance();
    /**
     * The last text returned by the date popup's OK button, in the "<month name> <day>, <year>"
     * form that dateToMillis parses on save.
     */
    private String selectedDate;
    /**
     * Whichever of showDeleteConfirm or showFailDialog runs first creates this dialog. Later calls
     * to either method only reshow what this field holds.
     */
    private Dialog pinDialog = null;
    /**
     * The what-code of the refresh message that listeners post on every form change. It must
     * differ from the 700001, 700002 and 700004 cases in the same switch, because a duplicate case
     * constant would not compile.
     */
    private final int refreshMessage=1234;
    /**
     * lastPinText is the PIN text after its latest change. lastNameText is the name text just
     * before the current edit, which lets afterTextChanged put it back.
     */
    private String lastPinText,lastNameText;
    /**
     * Holds 1, 2 or 3 for Always, Temporary or Daily, the same numbers sent as schedule_type. It
     * is 0 until initAddMode or a mode button sets it.
     */
    private int selectedMode=0;
    // 数据相关
    private DeviceItem device;
    /**
     * Epoch milliseconds, only compared with each other (in Daily mode); they are set in
     * initAddMode, initEditMode or showTimePicker.
     */
    private long beginTime,endTime;
    /**
     * Created on the first failed time check and reshown on later ones.
     */
    private Dialog errorTimeDialog=null;
    private String defaultOpType="set";
    boolean allowSave=true;
    //声明工具库
    private DialogHelper dialogHelper = new DialogHelper();


    /**
     * 小时选择（12/24）
     */
    private void showTimePicker(final boolean hasgent,String initialTime,final int target){
        // Opens the time popup for the start label (target 1) or the end label (target 2), with
        // the wheels seeded from that label's text. The label's click handler turns it to the
        // accent color before this runs, and both popup buttons set it back to black.
        timePopup = new TimePickerPopup(this.getActivity(), hasgent,initialTime);
        timePopup.show2();
        timePopup.noSettingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timePopup.dismiss();
                if(target==1){
                    startTimeText.setTextColor(getResources().getColor(R.color.switch_choose_on_off_black));
                }
                if(target==2){
                    endTimeText.setTextColor(getResources().getColor(R.color.switch_choose_on_off_black));
                }
            }
        });
        timePopup.okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timePopup.dismiss();
                // The wheel indices equal hour 0-23 and minute 0-59, because TimePickerPopup
                // builds its hour list so that index k is hour k.
                selectedHour = timePopup.getHourWheel().getCurrentItem()+ "";
                selectedMinute =  timePopup.getMinuteWheel().getCurrentItem()+ "";
                // No zero padding is added, so hour 15 and minute 5 give "15:5".
                String strHhmm=selectedHour+":"+selectedMinute;
                Logger.debug("KeyPadFunction","onclick timestr="+strHhmm);
                // ScheduleManager.timeToSeconds turns the text into seconds, and * 1000L turns
                // that into the milliseconds CountryCodes.formatTime takes. The long literal keeps
                // the product in long arithmetic.
                String strTime12 = CountryCodes.formatTime(ScheduleManager.timeToSeconds(strHhmm) * 1000L);
                // If formatTime returns an empty string, the label and beginTime stay unchanged.
                // Otherwise beginTime stores the same millisecond value that was formatted.
                // onRightClicked later divides it by 1000 and shifts the weekday mask by its hour.
                if (target==1&&!strTime12.equals("")){
                    beginTime=(ScheduleManager.timeToSeconds(strHhmm) * 1000L);
                    Logger.info("KeyPadFunction","BeginTime:"+beginTime);
                    startTimeText.setText(strTime12);
                    startTimeText.setTextColor(getResources().getColor(R.color.switch_choose_on_off_black));
                    startTimeText.postInvalidate();
                }
                if (target==2&&!strTime12.equals("")){
                    endTime=(ScheduleManager.timeToSeconds(strHhmm) * 1000L);
                    Logger.info("KeyPadFunction","EndTime:"+endTime);
                    endTimeText.setText(strTime12);
                    endTimeText.setTextColor(getResources().getColor(R.color.switch_choose_on_off_black));
                    endTimeText.postInvalidate();
                }

            }
        });
        // Both wheel listeners only log the current index; showTimePicker reads the values once,
        // when OK is pressed.
        timePopup.hourWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                Logger.debug("ww", "hour---" + timePopup.getHourWheel().getCurrentItem());
            }
        });

        timePopup.minuteWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                Logger.debug("ww", "min---" + timePopup.getMinuteWheel().getCurrentItem());
            }
        });
        timePopup.refresh();
    }

    // 将一周每天的选中状态拼成7位0/1字符串
    private String bitToString() {
        // Writes one digit per day, Monday to Sunday, in the order of the seven flags. Monday,
        // Wednesday and Friday selected gives "1010100". applyWeekMask reads the same order back,
        // so a mask round-trips through the day buttons.
        StringBuilder repeatStr = new StringBuilder();
        if (monSelected) {
            repeatStr.append(1);
        } else {
            repeatStr.append(0);
        }
        if (tueSelected) {
            repeatStr.append(1);
        } else {
            repeatStr.append(0);
        }
        if (wedSelected) {
            repeatStr.append(1);
        } else {
            repeatStr.append(0);
        }
        if (thuSelected) {
            repeatStr.append(1);
        } else {
            repeatStr.append(0);
        }
        if (friSelected) {
            repeatStr.append(1);
        } else {
            repeatStr.append(0);
        }
        if (satSelected) {
            repeatStr.append(1);
        } else {
            repeatStr.append(0);
        }
        if (sunSelected) {
            repeatStr.append(1);
        } else {
            repeatStr.append(0);
        }
        return repeatStr.toString();
    }

    /**
     * 向右移  1 0 0 0 0 0 0  0 1 0 0 0 0 0
     * 向左移  1 0 0 0 0 0 0  0 0 0 0 0 0 1
     * @param isToRight 是否向右移位， true向右移， false向左移
     */
    private String rotateWeekMask(String oldWeekMask,boolean isToRight) {
        // Needs at least seven characters, since indices 0 to 6 are read; characters after index 6
        // are copied unchanged. Rightward: new[0] = old[6] and new[i] = old[i-1]. Leftward: new[i]
        // = old[i+1] and new[6] = old[0].
        char[] newWeekMask=oldWeekMask.toCharArray();
        char sunday=newWeekMask[0],monday=newWeekMask[1],thursday=newWeekMask[2],wednesday=newWeekMask[3],
                tuesday=newWeekMask[4],firday=newWeekMask[5],saturday=newWeekMask[6];
        // Example of the wrap-around going right: "0000001" becomes "1000000", so the last day
        // moves to the first position.
        if (isToRight){
            newWeekMask[0]=saturday;
            newWeekMask[1]=sunday;
            newWeekMask[2]=monday;
            newWeekMask[3]=thursday;
            newWeekMask[4]=wednesday;
            newWeekMask[5]=tuesday;
            newWeekMask[6]=firday;

        }else {
            newWeekMask[0]=monday;
            newWeekMask[1]=thursday;
            newWeekMask[2]=wednesday;
            newWeekMask[3]=tuesday;
            newWeekMask[4]=firday;
            newWeekMask[5]=saturday;
            newWeekMask[6]=sunday;
        }
        // StringBuilder.append(char[]) appends the rotated characters, so the result is a new
        // string built from the working copy.
        return  new StringBuilder().append(newWeekMask).toString();

    }

    /**
     * Turns a label of the form "<month name> <day>, <year>" into epoch milliseconds for the start
     * (fromorto true) or the end (false) of that day, parsed in the default time zone. Month names
     * are matched, ignoring case, against the same twelve string resources that formatDateText and
     * DatePickerPopup use, so all three stay in step.
     */
    private Long dateToMillis(String strtime,boolean fromorto){
        long t=0;
        // Replacing spaces with ", " and splitting on ", " turns "March 5, <year>" into ["March",
        // "5,", "<year>"]. The day keeps a trailing comma, which is removed below.
        String[] str =  strtime.replaceAll(" ", ", ").split(", ");
        Logger.info("KeyPadFunction","str0:"+str[0]);
        Logger.info("KeyPadFunction","str1:"+str[1]);
        Logger.info("KeyPadFunction","str2:"+str[2]);

        String year=str[2];
        String day=str[1].replace(",","");
        // Pads a one-digit day so the fixed-width pattern lines up: "5" becomes "05".
        if(day.length()==1){
            day="0"+day;
        }
        String month=null;
        String mon[] = new String[]{getActivity().getString(R.string.January), getActivity().getString(R.string.February), getActivity().getString(R.string.March),
                getActivity().getString(R.string.April), getActivity().getString(R.string.May),
                getActivity().getString(R.string.June), getActivity().getString(R.string.July),
                getActivity().getString(R.string.August), getActivity().getString(R.string.September),
                getActivity().getString(R.string.October), getActivity().getString(R.string.November),
                getActivity().getString(R.string.December)};

        // The month is looked up only when the text contains ", ". With no such separator, or with
        // no matching resource, month stays null.
        if(strtime.contains(", ") ){
            for (int i = 0; i<12; i++){
                if(str[0].equalsIgnoreCase(mon[i])){
                    // i is zero-based, so the third resource (index 2) gives "03".
                    if((i+1)<10){
                        month="0"+String.valueOf(i+1);
                    }else{
                        month=String.valueOf(i+1);
                    }
                }
            }
        }
        String date;
        // The from side gets the time digits "000000" and the to side "235959", giving a 14-digit
        // string; for example, month "03", day "05" and the from side give "<year>0305000000".
        if(fromorto){
            date =year+month+day+"000000";
        }else{
            date =year+month+day+"235959";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
        // On ParseException the stack trace is printed and t stays 0.
        try {
            t = sdf.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return t;
    }

    /**
     * Posts a del array from buildDelJson through the same DeviceApi.setKeypadPin call that addPin
     * uses. On success it shows a toast and finishes the screen; on failure it only shows a toast,
     * so the form stays open.
     */
    private void deletePin(String jasonString) {
        Logger.debug("deleteKeypadPin data:" + jasonString);
        DeviceApi.setKeypadPin(device.gid, device.physical_id, device.device_name, jasonString, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject info) {
                Logger.debug("setKeypadNewpin:" + info.toString());
                if (ResultCodes.isSuccess(result)) {
                    Toast.makeText(getContext(), "delete pin success!", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(getContext(), "delete pin fail!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 切换一周的布局
     */
    private void applyWeekMask(String curWeek) {
        // Reads the mask in Monday-to-Sunday order, the order bitToString writes. '0' clears a day
        // and any other character selects it, setting both the flag and the same look the day
        // toggles in bindListeners use. The string needs at least seven characters.
        char[] weeklist = curWeek.toCharArray();
        if (weeklist[0] == '0') {
            monText.setBackground(getResources().getDrawable(R.drawable.fragment5_1_switch_task_on_off));
            monText.setTextColor(Color.parseColor("#787878"));
            monSelected = false;
        } else {
            monText.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week));
            monText.setTextColor(Color.parseColor("#ffffffff"));
            monSelected = true;
        }
        if (weeklist[1] == '0') {
            tueText.setBackground(getResources().getDrawable(R.drawable.fragment5_1_switch_task_on_off));
            tueText.setTextColor(Color.parseColor("#787878"));
            tueSelected = false;
        } else {
            tueText.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week));
            tueText.setTextColor(Color.parseColor("#ffffffff"));
            tueSelected = true;
        }
        if (weeklist[2] == '0') {
            wedText.setBackground(getResources().getDrawable(R.drawable.fragment5_1_switch_task_on_off));
            wedText.setTextColor(Color.parseColor("#787878"));
            wedSelected = false;
        } else {
            wedText.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week));
            wedText.setTextColor(Color.parseColor("#ffffffff"));
            wedSelected = true;
        }
        if (weeklist[3] == '0') {
            thuText.setBackground(getResources().getDrawable(R.drawable.fragment5_1_switch_task_on_off));
            thuText.setTextColor(Color.parseColor("#787878"));
            thuSelected = false;
        } else {
            thuText.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week));
            thuText.setTextColor(Color.parseColor("#ffffffff"));
            thuSelected = true;
        }
        if (weeklist[4] == '0') {
            friText.setBackground(getResources().getDrawable(R.drawable.fragment5_1_switch_task_on_off));
            friText.setTextColor(Color.parseColor("#787878"));
            friSelected = false;
        } else {
            friText.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week));
            friText.setTextColor(Color.parseColor("#ffffffff"));
            friSelected = true;
        }
        if (weeklist[5] == '0') {
            satText.setBackground(getResources().getDrawable(R.drawable.fragment5_1_switch_task_on_off));
            satText.setTextColor(Color.parseColor("#787878"));
            satSelected = false;
        } else {
            satText.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week));
            satText.setTextColor(Color.parseColor("#ffffffff"));
            satSelected = true;
        }
        if (weeklist[6] == '0') {
            sunText.setBackground(getResources().getDrawable(R.drawable.fragment5_1_switch_task_on_off));
            sunText.setTextColor(Color.parseColor("#787878"));
            sunSelected = false;
        } else {
            sunText.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week));
            sunText.setTextColor(Color.parseColor("#ffffffff"));
            sunSelected = true;
        }
    }

    /**
     * A numeric wheel over minValue to maxValue. DatePickerPopup uses it for the two-year range
     * and for day numbers 1 to the month's length. currentIndex is kept in selectedIndex.
     */
    private class NumberWheelAdapter extends NumericWheelAdapter {
        int selectedIndex;

        public NumberWheelAdapter(Context context, int minValue, int maxValue, int currentIndex) {
            super(minValue, maxValue);
            selectedIndex = currentIndex;
        }
    }

    /**
     * 添加模式
     */
    private void initAddMode() {
        // Primary PIN in create mode: only the PIN field stays visible, and keypadItem becomes a
        // fresh record flagged primary. The return skips the schedule defaults, so the mode flags
        // stay false and onRightClicked takes its isPrimaryPin branch.
        if (isPrimaryPin){//判断是否为主模式  增加一个keyPad_PWD来used
            keypadItem = new KeyPad_PWD();
            keypadItem.setIs_primary(1);
            setTitle(R.string.keypad_addprimarypin);
            fourDigitPinLabel.setText(R.string.keypad_primary4digitpin);
            primaryPinLabel.setVisibility(View.VISIBLE);
            assignLayout.setVisibility(View.GONE);
            accessLayout.setVisibility(View.GONE);
            return;
        }
        else{
            setTitle(R.string.keypad_addnewpin);
            // Non-primary create: the form starts as Always with all seven days selected. The
            // Temporary and Daily labels still get defaults, so their pickers open on text they
            // can parse.
            keypadItem = new KeyPad_PWD();
            // 默认为Always模式
            alwaysButton.setBackgroundResource(R.drawable.mode_sensor_select);
            isAlwaysMode=true;
            selectedMode=1;
            //设置默认时间 1分钟
            startTimeText.setText(CountryCodes.formatTime(System.currentTimeMillis()+1000*60));
            // The start label is one minute from now (60000 ms) and the end label one hour after
            // that (3600000 ms more). The to date is 86400000 ms, one day, after the from date.
            // These int products stay below the int limit before they join the long sum.
            endTimeText.setText(CountryCodes.formatTime(System.currentTimeMillis()+1000*60+1000*3600));
            fromDateText.setText(formatDateText(String.valueOf(System.currentTimeMillis()),false));
            toDateText.setText(formatDateText(String.valueOf(System.currentTimeMillis()+1000*60*60*24),false));
            // beginTime and endTime match the two default labels, so a Daily save that never opens
            // the time pickers still compares these values.
            beginTime=(System.currentTimeMillis()+1000*60);
            endTime =(System.currentTimeMillis()+1000*60+1000*3600);

            monText.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week));
            monText.setTextColor(Color.parseColor("#ffffffff"));
            monSelected = true;
            tueText.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week));
            tueText.setTextColor(Color.parseColor("#ffffffff"));
            tueSelected = true;
            wedText.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week));
            wedText.setTextColor(Color.parseColor("#ffffffff"));
            wedSelected = true;
            thuText.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week));
            thuText.setTextColor(Color.parseColor("#ffffffff"));
            thuSelected = true;
            friText.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week));
            friText.setTextColor(Color.parseColor("#ffffffff"));
            friSelected = true;
            satText.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week));
            satText.setTextColor(Color.parseColor("#ffffffff"));
            satSelected = true;
            sunText.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week));
            sunText.setTextColor(Color.parseColor("#ffffffff"));
            sunSelected = true;
        }
    }

    /**
     * 根据是否新建进入添加或编辑模式
     */
    private void initFormMode(){
        // Runs after bindViews, because both branches write into the bound views.
        if (isCreateMode){
            initAddMode();
        }
        else {
            initEditMode();
        }
    }

    private void initEditMode() {
        // Loads keypadItem into the form. For a primary PIN only the decrypted PIN is shown, and a
        // save changes only the PIN.
        if (keypadItem.getIs_primary()==1)
        {
            setTitle(R.string.keypad_editprimarypin);
            fourDigitPinLabel.setText(R.string.keypad_primary4digitpin);
            primaryPinLabel.setVisibility(View.VISIBLE);
            assignLayout.setVisibility(View.GONE);
            accessLayout.setVisibility(View.GONE);
            // The stored password is encrypted with the AppState cipher key. It is decrypted for
            // display here, and the build*Json methods encrypt it again on save.
            pinInput.setText(PasswordCipher.decrypt(AppState.getInstance().getCipherKey(), keypadItem.getPwd()));
            return;
        }
        else{
            setTitle(R.string.keypad_editpin);
            deleteTaskLabel.setVisibility(View.VISIBLE);
            deleteTaskLabel1.setVisibility(View.VISIBLE);
            //判断数据是哪种pin，进而选择进入哪种pin模式编辑
            selectMode(keypadItem.getSchedule_type());//选择一种mode
            highlightModeButton(keypadItem.getSchedule_type());//使原数据的属性高亮

            // The same decryption as the primary branch fills the PIN field. The name is shown as
            // stored and can be edited.
            pinInput.setText(PasswordCipher.decrypt(AppState.getInstance().getCipherKey(), keypadItem.getPwd()));
            assignInput.setText(keypadItem.getName());
            // 加载现有数据
            if (keypadItem.getSchedule_type()==1)
            {
                isAlwaysMode=true;
                // For Always, and for the time labels in Temporary, the labels that type does not
                // use get the same defaults as initAddMode, so switching mode later still opens
                // the pickers on valid text.
                fromDateText.setText(formatDateText(String.valueOf(System.currentTimeMillis()),false));
                toDateText.setText(formatDateText(String.valueOf(System.currentTimeMillis()+1000*60*60*24),false));
                startTimeText.setText(CountryCodes.formatTime((System.currentTimeMillis()+1000*60)));
                endTimeText.setText(CountryCodes.formatTime((System.currentTimeMillis()+1000*60+1000*3600)));
            }
            if (keypadItem.getSchedule_type() == 2){
                isTemporaryMode=true;
                // Temporary records keep begin_ts and end_ts in milliseconds, as onRightClicked
                // sends them from dateToMillis, so they go to formatDateText unchanged.
                fromDateText.setText(formatDateText(String.valueOf(Long.valueOf(keypadItem.getBegin_ts())),false));
                toDateText.setText(formatDateText(String.valueOf(Long.valueOf(keypadItem.getEnd_ts())),false));
                startTimeText.setText(CountryCodes.formatTime((System.currentTimeMillis()+1000*60)));
                endTimeText.setText(CountryCodes.formatTime((System.currentTimeMillis()+1000*60+1000*3600)));
            }
            if (keypadItem.getSchedule_type()==3){
                isDailyMode=true;
                fromDateText.setText(formatDateText(String.valueOf(System.currentTimeMillis()),false));
                toDateText.setText(formatDateText(String.valueOf(System.currentTimeMillis()+1000*60*60*24),false));
                // Daily records keep begin_ts and end_ts in seconds (onRightClicked sends
                // beginTime / 1000), so they are multiplied by 1000 for the labels and for
                // beginTime and endTime.
                startTimeText.setText(CountryCodes.formatTime(Long.valueOf(keypadItem.getBegin_ts())*1000L));
                endTimeText.setText(CountryCodes.formatTime(Long.valueOf(keypadItem.getEnd_ts())*1000L));
                beginTime=Long.valueOf(keypadItem.getBegin_ts())*1000L;
                endTime =Long.valueOf(keypadItem.getEnd_ts())*1000L;

                // display_repeat holds the unshifted weekday mask. When it is empty, end_repeat is
                // used instead; shiftWeekMask may have rotated that mask by one day.
                if (TextUtils.isEmpty(keypadItem.getDisplay_repeat())){
                    applyWeekMask(keypadItem.getEnd_repeat());
                }
                else{
                    applyWeekMask(keypadItem.getDisplay_repeat());
                }
                Logger.info("KeyPadFunction","disREpeat"+keypadItem.getDisplay_repeat());
                // Daily hides the first pair of delete labels and shows the second pair, the same
                // swap the Daily button makes in edit mode.
                deleteTaskLabel.setVisibility(View.GONE);
                deleteTaskLabel1.setVisibility(View.GONE);
                deleteTaskLabel2.setVisibility(View.VISIBLE);
                deleteTaskLabel3.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Looks up every view this class uses. It must run before initFormMode and bindListeners,
     * which dereference these fields.
     */
    private void bindViews() {
        // 关联布局组件
        fourDigitPinLabel=findViewById(R.id.tv_fragment5_15_addandedit_pin_4digitpin);
        primaryPinLabel=findViewById(R.id.tv_fragment5_15_addandedit_pin_primarypin);
        fromDateText =findViewById(R.id.tv_fragment5_15_addandedit_pin_from_date);
        toDateText=findViewById(R.id.tv_fragment5_15_addandedit_pin_to_date);
        startTimeText =findViewById(R.id.tv_fragment5_15_addandedit_pin_start_time);
        endTimeText =findViewById(R.id.tv_fragment5_15_addandedit_pin_end_time);
        monText=findViewById(R.id.tv_fragment5_15_addandedit_pin_mon);
        tueText=findViewById(R.id.tv_fragment5_15_addandedit_pin_tue);
        wedText=findViewById(R.id.tv_fragment5_15_addandedit_pin_wed);
        thuText=findViewById(R.id.tv_fragment5_15_addandedit_pin_thu);
        friText=findViewById(R.id.tv_fragment5_15_addandedit_pin_fri);
        satText=findViewById(R.id.tv_fragment5_15_addandedit_pin_sat);
        sunText=findViewById(R.id.tv_fragment5_15_addandedit_pin_sun);
        deleteTaskLabel=findViewById(R.id.tv_fragment5_15_addandedit_pin_delete_task);
        deleteTaskLabel1=findViewById(R.id.tv_fragment5_15_addandedit_pin_delete_task1);
        deleteTaskLabel2=findViewById(R.id.tv_fragment5_15_addandedit_pin_delete_task2);
        deleteTaskLabel3=findViewById(R.id.tv_fragment5_15_addandedit_pin_delete_task3);
        pinInput=findViewById(R.id.et_fragment5_15_addandedit_pin_4digit);
        assignInput=findViewById(R.id.et_fragment5_15_addandedit_pin_assgin);
        backButton=findViewById(R.id.bt_fragment5_15_addandedit_pin_back);
        alwaysButton=findViewById(R.id.bt_fragment5_15_addandedit_pin_always);
        temporaryButton=findViewById(R.id.bt_fragment5_15_addandedit_pin_temporary);
        fromDateButton=findViewById(R.id.bt_fragment5_15_addandedit_pin_from_date);
        toDateButton=findViewById(R.id.bt_fragment5_15_addandedit_pin_to_date);
        dailyButton=findViewById(R.id.bt_fragment5_15_addandedit_pin_daily);
        startTimeButton=findViewById(R.id.bt_fragment5_15_addandedit_pin_start_time);
        endTimeButton=findViewById(R.id.bt_fragment5_15_addandedit_pin_end_time);
        assignLayout=findViewById(R.id.ll_fragment5_15_addandedit_pin_assgin);
        accessLayout=findViewById(R.id.ll_fragment5_15_addandedit_pin_access);
        pinDigitsLayout=findViewById(R.id.ll_fragment5_15_addandedit_pin_4digit);
        rootLayout=findViewById(R.id.rl_fragment5_15_addandedit_pin);
        temporaryLayout=findViewById(R.id.rl_fragment5_15_addandedit_pin_temporary);
        dailyTimeLayout=findViewById(R.id.rl_fragment5_15_addandedit_pin_daily_time);
        alwaysContainer =findViewById(R.id.ll_fragment5_15_addandedit_pin_always);
        temporaryContainer =findViewById(R.id.ll_fragment5_15_addandedit_pin_temporary);
        dailyContainer = findViewById(R.id.ll_fragment5_15_addandedit_pin_daily);
    }

    /**
     * 生成设备端使用的json数据 格式
     */
    private String buildAddJson(String or2name,String name,String pwd,int is_primary,String begin_time,String end_time
    ,String begin_repeat,String end_repeat,String display_repeat,int enabled,int schedule_type ){

        // Builds a one-element JSON array. Its object has op_type "add", the PIN encrypted with
        // the AppState cipher key, and the schedule fields as given. If a put throws
        // JSONException, the trace is printed and the object is still added with whatever keys
        // were put before the failure.
        JSONArray ja = new JSONArray();
        JSONObject jo = null;

                jo = new JSONObject();

                try {
                    jo.put("op_type", "add");
                    jo.put("name", name);
                    jo.put("password", PasswordCipher.encrypt(AppState.getInstance().getCipherKey(), pwd));
                    jo.put("is_primary",is_primary);
                    jo.put("begin_time", begin_time);
                    jo.put("end_time", end_time);
                    jo.put("begin_repeat", begin_repeat);
                    jo.put("end_repeat", end_repeat);
                    jo.put("DisplayRepeat", display_repeat);
                    jo.put("enabled", enabled);
                    jo.put("schedule_type", schedule_type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ja.put(jo);
                Logger.debug("keypad ja:" + ja.toString());

        return ja.toString();
    }

    private String buildDelJson(String keep_id,String name,String pwd,int is_primary,String begin_time,String end_time
            ,String begin_repeat,String end_repeat,String display_repeat,int enabled,int schedule_type ){

        // Same object layout as buildAddJson, plus the record id and op_type "del". DialogCallback
        // builds it from the stored keypadItem with the password decrypted first, because this
        // method encrypts whatever it receives.
        JSONArray ja = new JSONArray();
        JSONObject jo = null;

        jo = new JSONObject();

        try {
            jo.put("op_type", "del");
            jo.put("id", keep_id);
            jo.put("name", name);
            jo.put("password", PasswordCipher.encrypt(AppState.getInstance().getCipherKey(), pwd));
            jo.put("is_primary",is_primary);
            jo.put("begin_time", begin_time);
            jo.put("end_time", end_time);
            jo.put("begin_repeat", begin_repeat);
            jo.put("end_repeat", end_repeat);
            jo.put("DisplayRepeat", display_repeat);
            jo.put("enabled", enabled);
            jo.put("schedule_type", schedule_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ja.put(jo);
        Logger.debug("keypad ja:" + ja.toString());

        return ja.toString();
    }

    private String buildSetJson(String keep_id,String name,String pwd,int is_primary,String begin_time,String end_time
            ,String begin_repeat,String end_repeat,String display_repeat,int enabled,int schedule_type ){

        // Same layout with op_type "set" and the record id. Every edit-mode save in onRightClicked
        // uses it and sends it through addPin.
        JSONArray ja = new JSONArray();
        JSONObject jo = null;

        jo = new JSONObject();

        try {
            jo.put("op_type", "set");
            jo.put("id", keep_id);
            jo.put("name", name);
            jo.put("password", PasswordCipher.encrypt(AppState.getInstance().getCipherKey(), pwd));
            jo.put("is_primary",is_primary);
            jo.put("begin_time", begin_time);
            jo.put("end_time", end_time);
            jo.put("begin_repeat", begin_repeat);
            jo.put("end_repeat", end_repeat);
            jo.put("DisplayRepeat", display_repeat);
            jo.put("enabled", enabled);
            jo.put("schedule_type", schedule_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ja.put(jo);
        Logger.debug("keypad ja:" + ja.toString());

        return ja.toString();
    }

    /**
     * 时间戳转换成 "月 日, 年" 或 "时:分" 形式
     */
    private String formatDateText(final String timeStamp,final boolean showYearPicker) {
        // Turns a millisecond timestamp string into "<month name> <day>, <year>", or into
        // "<hour>:<minute>" when showYearPicker is true; every call in this class passes false. It
        // depends on CountryCodes.formatDateTime giving year, month, day, hour, minute and second
        // separated by spaces, dashes or colons.
        String time, year, month, day,hour,minute,second;
        String[] months;

        time=  CountryCodes.formatDateTime(timeStamp);
        // Spaces become dashes and then all dashes become colons, so one split yields six fields
        // in the order [year, month, day, hour, minute, second]; for example, month "03" and day
        // "05" land at indices 1 and 2.
        time=  time.replaceAll(" ", "-");
        time=  time.replaceAll("-", ":");
        String[] str =  time.split(":");
         year = str[0];
         month = str[1];
        months = new String[]{getActivity().getString(R.string.January), getActivity().getString(R.string.February), getActivity().getString(R.string.March),
            getActivity().getString(R.string.April), getActivity().getString(R.string.May),
            getActivity().getString(R.string.June), getActivity().getString(R.string.July),
            getActivity().getString(R.string.August), getActivity().getString(R.string.September),
            getActivity().getString(R.string.October), getActivity().getString(R.string.November),
            getActivity().getString(R.string.December)};
        // The numeric month is 1-based: "03" parses to 3 and selects months[2]. The day keeps a
        // leading zero such as "05", which both dateToMillis and DatePickerPopup accept.
        month=months[Integer.valueOf(month)-1];
         day = str[2];
         hour = str[3];
         minute = str[4];
         second = str[5];
        time = month + " " + day + ", " + year  ;

        if(showYearPicker){
            time = hour + ":" + minute;
        }else{
            time=month + " " + day + ", " + year ;
        }

        return time;
    }

    /**
     * A popup with year, month and day wheels. It keeps selectedDate in the same "<month name>
     * <day>, <year>" text the labels use, and updateDayWheel rebuilds that text on every wheel
     * change.
     */
    class DatePickerPopup extends BasePopupDialog implements View.OnClickListener{
        public String TAG = "Popup_Setting_Date";
        public Context context4;
        public TextView okText, noSettingText;
        public LinearLayout dialogLayout;
        public WheelView yearWheel, monthWheel, dayWheel;
        public String[] monthNames;
        // 当前年月日
        private int curYear, curMonth, curDay;
        private NumberWheelAdapter dayAdapter;
        public ArrayWheelAdapter<String> monthAdapter;
        public String initialDate = "";
        private String selectedDate;
        public Calendar calendar = Calendar.getInstance();
        public boolean isStartPicker = true;

        /**
         * context4, isStartPicker and initialDate are stored before the explicit initViews call,
         * because initViews reads them.
         */
        public DatePickerPopup(Context context, boolean isStartPicker,String initialDate) {

            super(context, R.layout.popup_setting_date);
           Logger.info(TAG,"context前"+context);
            context4=context;

            Logger.info(TAG,"context后"+context4);
            this.isStartPicker = isStartPicker;
            this.initialDate = initialDate;
            this.initViews();
        }
        public String getSelectedDate() {
            return selectedDate;
        }

        public void setSelectedDate(String selectedDate) {
            this.selectedDate = selectedDate;
        }

        @Override
        public void initViews() {
            // Parses initialDate into wheel indices: curMonth is the month's index in monthNames,
            // curYear is the offset from this year, and curDay is the day minus one. If
            // initialDate is null or has no ", ", all three stay 0, which selects this year, the
            // first month and day 1.
            calendar = Calendar.getInstance();
            noSettingText = (TextView) contentView.findViewById(R.id.tv_popup_setting_date_nosetting);
            dialogLayout = (LinearLayout) contentView.findViewById(R.id.ll_popup_setting_date);
            okText = (TextView) contentView.findViewById(R.id.tv_popup_setting_date_ok);
            monthWheel = (WheelView) contentView.findViewById(R.id.wv_setting_time_month);
            dayWheel = (WheelView) contentView.findViewById(R.id.wv_setting_time_day);
            yearWheel = (WheelView) contentView.findViewById(R.id.wv_setting_time_year);
            // 期望的格式形式 Jan 11, 2018
            monthNames = new String[]{ getContext2().getString(R.string.January), getContext2().getString(R.string.February), getContext2().getString(R.string.March),
                    getContext2().getString(R.string.April), getContext2().getString(R.string.May),
                    getContext2().getString(R.string.June), getContext2().getString(R.string.July),
                    getContext2().getString(R.string.August), getContext2().getString(R.string.September),
                    getContext2().getString(R.string.October), getContext2().getString(R.string.November),
                    getContext2().getString(R.string.December)};
            int thisYear = calendar.get(Calendar.YEAR);
            if(initialDate!=null){
                if(initialDate.contains(", ") ){
                    // This is the same split as dateToMillis: the day arrives as "5," and the
                    // comma is stripped when curDay is computed.
                    String str[] = initialDate.replaceAll(" ", ", ").split(", ");
                    Logger.info(TAG,"str0:"+str[0]);
                    Logger.info(TAG,"str1:"+str[1]);
                    Logger.info(TAG,"str2:"+str[2]);
                    for (int i=0; i < monthNames.length; i++ ) {
                        if (str[0].equalsIgnoreCase(monthNames[i]))
                            curMonth = i;
                    }
                    // The year wheel starts at this year, so the same year gives index 0 and the
                    // next year gives index 1.
                    curYear = Integer.parseInt(str[2]) - thisYear;
                    curDay = Integer.parseInt(str[1].replace(",", "")) - 1;
                    setSelectedDate(initialDate);
                }
            }
            Logger.info(TAG,"mCurYear:"+curYear );
            Logger.info(TAG,"mCurMonth:"+curMonth);
            Logger.info(TAG,"mCurDay:"+curDay);
            monthAdapter = new ArrayWheelAdapter<String>(monthNames, 5);
            monthWheel.setCyclic(true);
            monthWheel.setAdapter(monthAdapter);
            monthWheel.setCurrentItem(curMonth);
            yearWheel.setCyclic(true);
            // The year wheel offers only thisYear and thisYear+1, so the valid year indices are 0
            // and 1.
            dayAdapter=new NumberWheelAdapter(context4, thisYear, thisYear+1, 0);
            yearWheel.setAdapter(dayAdapter);
            yearWheel.setCurrentItem(curYear);

            // The first call installs a day adapter sized for the selected month so that curDay
            // can be applied. The second call rebuilds the adapter, clamps the day, and writes
            // selectedDate with that day included.
            updateDayWheel(yearWheel, monthWheel, dayWheel);
            dayWheel.setCurrentItem(curDay);
            updateDayWheel(yearWheel, monthWheel, dayWheel);
            dayWheel.setCyclic(true);
            // One listener shared by all three wheels keeps the day range and selectedDate in step
            // with every change.
            OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    updateDayWheel(yearWheel, monthWheel, dayWheel);
                }
            };
            yearWheel.addChangingListener(wheelListener);
            monthWheel.addChangingListener(wheelListener);
            dayWheel.addChangingListener(wheelListener);
            this.refresh();
        }

        /**
         * 设置dialog的事件
         */
        @Override
        public void onClick(View v) {


        }

        /**
         * 日期设置,默认日期选择器里的Month、day从0开始计数
         *
         */

        void updateDayWheel(WheelView yearWheel, WheelView monthWheel, WheelView dayWheel) {
            // Setting the day to 1 before changing the year and month stops the lenient Calendar
            // from rolling over. On the 31st, moving to a 30-day month would otherwise land in the
            // following month and report the wrong month length.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            // The year wheel index is added to the current year, matching the two-entry year
            // adapter.
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + yearWheel.getCurrentItem());
            calendar.set(Calendar.MONTH, monthWheel.getCurrentItem());
            int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            //dayWheel是从1开始的
            dayWheel.setAdapter(new NumberWheelAdapter(context4, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH)-1));
            // Keeps the selected day inside the new month: index 30 (the 31st) in a 30-day month
            // becomes min(30, 31) - 1 = 29, the 30th.
            dayWheel.setCurrentItem(Math.min(maxDays, dayWheel.getCurrentItem()+1) - 1, true);

            // The year comes from the Calendar after the wheel offset was applied, so index 1
            // yields the next calendar year.
            int iYear = calendar.get(Calendar.YEAR);
            // 期望的格式形式 Jan 1, 2018
            String age = monthNames[monthWheel.getCurrentItem()] + " " + (dayWheel.getCurrentItem()+1) + ", " + iYear;

            // initialDate and selectedDate both take the rebuilt text. Day index 4 gives day 5
            // with no padding; dateToMillis pads it again.
            initialDate=age;
            Logger.info(TAG,"age"+initialDate);

            setSelectedDate(initialDate);
        }
    }

    /**
     * A popup with hour and minute wheels whose indices equal hour 0-23 and minute 0-59, so
     * showTimePicker reads the indices directly on OK.
     */
    class TimePickerPopup extends BasePopupDialog {
        public String TAG = "Popup3_7_2_TimerSetting2";
        public TextView okText, noSettingText;
        public LinearLayout dialogLayout;
        public WheelView hourWheel, minuteWheel;
        public ArrayWheelAdapter<String> hourAdapter;
        public String initialTime = "";
        public boolean use12Hour = true;
        public boolean useFirstFormat = true;
        public Context context3;

        /**
         * The fields are set before the explicit initViews call, which reads initialTime.
         */
        public TimePickerPopup(Context context,final boolean hasHgent,final String initialTime) {
            super(context, R.layout.popup_setting_time);
            context3=context;
            useFirstFormat = hasHgent;
            this.initialTime = initialTime;
            this.initViews();
        }

        public WheelView getHourWheel() {
            return hourWheel;
        }

        public WheelView getMinuteWheel() {
            return minuteWheel;
        }

        @Override
        public void initViews() {
            noSettingText = (TextView) contentView.findViewById(R.id.tv_popup_setting_time_nosetting);
            dialogLayout = (LinearLayout) contentView.findViewById(R.id.ll_popup_setting_time);
            okText = (TextView) contentView.findViewById(R.id.tv_popup_setting_time_ok);
            hourWheel = (WheelView) contentView.findViewById(R.id.wv_setting_time_hour);
            // Builds 12-hour labels while keeping index equal to the 24-hour hour. Index 0 is "12
            // AM", 1-11 are "k AM", 12 is "12 PM", and 13-23 are "k-12 PM"; for example, index 15
            // shows "3 PM".
            String hourlist[] = new String[24];
            for (int k = 0; k < 24; k++) {
                if (k > 12 || k == 0) {
                    if (k == 0)
                        hourlist[k] = (k + 12) + " AM";
                    else
                        hourlist[k] = (k - 12) + " PM";
                } else {

                    if (k == 12)
                        hourlist[k] = k + " PM";
                    else
                        hourlist[k] = k + " AM";
                }
            }
            hourAdapter = new ArrayWheelAdapter<String>(hourlist, 5);
            // use12Hour starts true and picks the labelled list. The numeric 00-23 adapter has the
            // same indices, so showTimePicker reads the hour correctly with either adapter.
            if (!use12Hour)
                hourWheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
            else
                hourWheel.setAdapter(hourAdapter);
            hourWheel.setCyclic(true);
            minuteWheel = (WheelView) contentView.findViewById(R.id.wv_setting_time_min);
            minuteWheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
            minuteWheel.setCyclic(true);
            // 获得当前时、分
            Calendar cal = Calendar.getInstance();
            int curHour = cal.get(Calendar.HOUR_OF_DAY);
            int curMinutes = cal.get(Calendar.MINUTE);
            Logger.verbose("aaaaaaaa", "time=" + initialTime);
            try {
                // Expects text shaped like "h:mm AM" or "h:mm PM": the hour is the text before ':'
                // and the minutes are the two characters after it. "3:45 PM" gives hour 3 and
                // minutes 45, then 15 after the PM step. Any exception, such as text without ':',
                // leaves the current time in place, and so does null or empty text.
                if (initialTime != null && !initialTime.equals("")) {
                    Logger.verbose("popup3_7_2", "setTime = " + initialTime.indexOf(":"));
                    String time_str = "";
                    if (useFirstFormat) {
                        time_str = initialTime;
                    } else {
                        time_str = initialTime;
                    }
                    Logger.verbose(TAG, "time_str =" + time_str);
                    curHour = Integer.parseInt(initialTime.substring(0, initialTime.indexOf(":")));
                    curMinutes = Integer.parseInt(time_str.substring(initialTime.indexOf(":") + 1, initialTime.indexOf(":") + 3));
                    if (curHour == 12) curHour = 0; // 12 AM is hour 0, 12 PM hour 12
                    //pm
                    if (initialTime.substring(initialTime.length() - 2, initialTime.length()).equals("PM")) {
                        curHour += 12;
                    }

                    Logger.verbose("popup3_7_2",
                            "curMinutes=" + time_str.substring(initialTime.indexOf(":") + 1, initialTime.indexOf(":") + 3));
                }
            } catch (Exception e) {
                Logger.info(TAG, "setTime err=" + e.toString());
            }
            // Because the indices equal the hour and minute, the parsed values select the wheel
            // positions directly.
            hourWheel.setCurrentItem(curHour);
            minuteWheel.setCurrentItem(curMinutes);
            hourWheel.postInvalidate();
        }

    }
    // 弹窗按钮回调
    private class DialogCallback implements DialogHelper.DialogListener {
        /**
         * 1 for the delete prompt, 2 for the failure notice and 3 for the time-error notice, as
         * passed by the three show methods. Both buttons log the type; only onCancel with type 1
         * does anything more.
         */
        private int type;
        public DialogCallback(int type){
            this.type = type;
        }
        @Override
        public void onOk() {
            Logger.verbose("KeyPadFunction", "yesOnclick ,type=" + type);
            switch (type) {
                case 1:
                    {

                        break;
                    }
                case 2:{
                       break;
                   }
            }


        }

        @Override
        public void onCancel() {
            Logger.verbose("KeyPadFunction", "noOnclick ,type=" + type);
            switch (type) {
                case 1:
                {//删除pin
                    // Rebuilds a del object from the stored record. The password is decrypted
                    // first because buildDelJson encrypts what it receives.
                    deletePin(buildDelJson(keypadItem.getId(), keypadItem.getName(),
                            PasswordCipher.decrypt(AppState.getInstance().getCipherKey(), keypadItem.getPwd()),
                            keypadItem.getIs_primary(), keypadItem.getBegin_ts(), keypadItem.getEnd_ts(),
                            keypadItem.getBegin_repeat(), keypadItem.getEnd_repeat(),
                            keypadItem.getDisplay_repeat(), keypadItem.getEnable_state(), keypadItem.getSchedule_type()));

                    break;
                }
                case 2:
                {//什么都不做

                    break;
                }
            }
        }
    }


    /**
     * Built with Handler's no-argument constructor, so it runs on the Looper of the thread that
     * creates the fragment. Listeners post refreshMessage to it. The 700001, 700002 and 700004
     * cases differ only in the text they log on failure.
     */
    Handler messageHandler = new Handler(){
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case refreshMessage:
                {
                    if(isPrimaryPin|| keypadItem.getIs_primary() ==1){
                        pinInput.getText().toString().length();
                    } else if (pinInput.getText().toString().length()==4) {
                        assignInput.length();
                    }



                    break;
                }
                // Each result case first dismisses the loading dialog. arg1 == 1 counts as success
                // and calls onPinSaved; any other arg1 shows the failure dialog and logs arg1 and
                // arg2.
                case 700001:{

                    //关闭dialog
                    if(loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    //操作成功,显示结果
                    if(msg.arg1 == 1){
                        onPinSaved();

                    }else{

                        //操作失败:显示错误
                        showFailDialog();
                        Logger.info("KeyPadFunction", "Add keypad pwd fail"+msg.arg1+":"+msg.arg2);
                    }
                    break;
                }
                case 700002:{

                    //关闭dialog
                    if(loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    //操作成功,显示结果
                    if(msg.arg1 == 1){
                        onPinSaved();
                    }
                    else{

                        //操作失败:显示错误
                        showFailDialog();
                        Logger.info("KeyPadFunction", "Edit keypad pwd fail"+msg.arg1+":"+msg.arg2);
                    }
                    break;
                }
                case 700004:{
                    //关闭dialog
                    if(loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    //操作成功,显示结果
                    if(msg.arg1 == 1){
                        onPinSaved();

                    }else{

                        //操作失败:显示错误
                        showFailDialog();
                        Logger.info("KeyPadFunction", "Del keypad pwd fail"+msg.arg1+":"+msg.arg2);
                    }
                    break;
                }

            }
            // After the switch, the message still goes to Handler's default handling.
            super.handleMessage(msg);
        }
    };

    /**
     * messageHandler calls this on a successful result; its body is empty in this class.
     */
    public void onPinSaved() {}

    /**
     * 显示确认取消弹框
     */
    private void showDeleteConfirm() {
        // The first call creates the confirmation dialog with a type-1 callback, whose onCancel
        // sends the delete. Later calls reshow whatever dialog pinDialog holds, if it is hidden.
        if(null == pinDialog){
            DialogCallback callback = new DialogCallback(1);
            pinDialog = dialogHelper.showDialog(getActivity(), "", getString(R.string.keypad_delete_pin), getString(R.string.Cancel), getString(R.string.Yes), callback,true);
        }
        else{
            if(!pinDialog.isShowing()){
                pinDialog.show();
            }
        }
    }
    /**
     * 显示失败弹框
     */
    private void showFailDialog() {
        // Passes an empty string as the first button text and OK as the second, with a type-2
        // callback whose buttons only log.
        if (null == pinDialog) {
            DialogCallback callback = new DialogCallback(2);
            pinDialog = dialogHelper.showDialog(getActivity(), "", getString(R.string.keypad_failed_pin), "", getString(R.string.OK), callback, true);
        } else {
            if (!pinDialog.isShowing()) {
                pinDialog.show();
            }
        }
    }
    /**
     * 显示时间错误框
     */
    private void showErrorTimeDialog() {
        // Type 3 matches no case in DialogCallback, so this dialog's buttons only log.
        if (null == errorTimeDialog) {
            DialogCallback callback = new DialogCallback(3);
            errorTimeDialog = dialogHelper.showDialog(getActivity(), "", getString(R.string.keypad_errortime), "", getString(R.string.OK), callback, true);
        } else {
            if (!errorTimeDialog.isShowing()) {
                errorTimeDialog.show();
            }
        }
    }

    /**
     * 日期选择
     */
    private void showDatePicker(boolean isStartPicker, String initialDate, final int target) {
        // Opens the date popup seeded with the label's current text; target 1 writes back to the
        // from label and target 2 to the to label. The other button only restores the color that
        // the label's click handler set to the accent.
        datePopup = new DatePickerPopup(getActivity(), isStartPicker, initialDate);
        datePopup.show2();
        datePopup.noSettingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (target == 1) {
                    fromDateText.setTextColor(getResources().getColor(R.color.switch_choose_on_off_black));
                    fromDateText.postInvalidate();
                }
                if (target == 2) {
                    toDateText.setTextColor(getResources().getColor(R.color.switch_choose_on_off_black));
                    toDateText.postInvalidate();
                }
                datePopup.dismiss();
            }
        });
        datePopup.okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePopup.dismiss();
                // updateDayWheel keeps selectedDate current on every wheel change, so this reads
                // the date shown at the moment OK is pressed.
                selectedDate = datePopup.getSelectedDate();
                if (target == 1) {
                    fromDateText.setText(selectedDate);
                    fromDateText.setTextColor(getResources().getColor(R.color.switch_choose_on_off_black));
                    fromDateText.postInvalidate();
                }
                if (target == 2) {
                    toDateText.setText(selectedDate);
                    toDateText.setTextColor(getResources().getColor(R.color.switch_choose_on_off_black));
                    toDateText.postInvalidate();
                }
            }
        });
        datePopup.refresh();
    }

    /**
     * Sends any built array, add or set alike, to DeviceApi.setKeypadPin with the device's gid,
     * physical_id and device_name; the op_type inside the JSON tells them apart. Success shows a
     * toast and finishes the screen. Failure shows a toast and leaves the form open to try again.
     */
    private void addPin(final String jasonString) {
        Logger.debug("setKeypadNewpin data:" + jasonString);
        //发送http
       DeviceApi.setKeypadPin(device.gid, device.physical_id, device.device_name, jasonString, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject info) {
                Logger.debug("setKeypadNewpin:" + info.toString());
                if(ResultCodes.isSuccess(result)){
                    Toast.makeText(getContext(), "add pin success!", Toast.LENGTH_SHORT).show();
                    finish();
                }
                else{
                    Toast.makeText(getContext(), "add pin fail!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns all three mode buttons to the unselected drawable and hides the Temporary and Daily
     * sections; Always has no section of its own.
     */
    private void resetModeButtons() {
        alwaysButton.setBackgroundResource(R.drawable.mode_sensor_trigger);
        temporaryButton.setBackgroundResource(R.drawable.mode_sensor_trigger);
        dailyButton.setBackgroundResource(R.drawable.mode_sensor_trigger);
        temporaryLayout.setVisibility(View.GONE);
        dailyTimeLayout.setVisibility(View.GONE);
    }
    /**
     * Resets first, then highlights the button for type 1, 2 or 3 and shows its section. Any other
     * value leaves all three buttons unselected.
     */
    private void selectMode(int type){
        resetModeButtons();
        switch (type) {
            case 1:
                alwaysButton.setBackgroundResource(R.drawable.mode_sensor_select); break;
            case 2:
                temporaryButton.setBackgroundResource(R.drawable.mode_sensor_select);
                temporaryLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                dailyButton.setBackgroundResource(R.drawable.mode_sensor_select);
                dailyTimeLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     *   编辑模式下第一次加载 高亮某种模式
     */
    private void highlightModeButton(int type){
        // Adds the highlight for type 2 or 3 without resetting first; type 1 and any other value
        // change nothing here.
        switch (type) {
            case 2:
                temporaryButton.setBackgroundResource(R.drawable.mode_sensor_select);
                temporaryLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                dailyButton.setBackgroundResource(R.drawable.mode_sensor_select);
                dailyTimeLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindListeners() {
        // Runs after initFormMode, so the text set while loading the form does not reach the text
        // watchers. Each mode button sets its own flag, clears the other two, stores the matching
        // selectedMode, redraws the buttons and posts a refresh.
        alwaysButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTemporaryMode=false;
                isDailyMode=false;
                isAlwaysMode=true;
                selectedMode=1;
                selectMode(selectedMode);
                messageHandler.sendEmptyMessage(refreshMessage);
                // In edit mode, Always and Temporary show the first pair of delete labels and
                // Daily shows the second pair. deleteTaskLabel and deleteTaskLabel3 each open the
                // delete confirmation.
                if (!isCreateMode){
                    //非新建任务
                    deleteTaskLabel.setVisibility(View.VISIBLE);
                    deleteTaskLabel1.setVisibility(View.VISIBLE);
                    deleteTaskLabel2.setVisibility(View.GONE);
                    deleteTaskLabel3.setVisibility(View.GONE);
                }
            }
        });
        temporaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAlwaysMode=false;
                isDailyMode=false;
                isTemporaryMode=true;
                selectedMode=2;
                selectMode(selectedMode);
                messageHandler.sendEmptyMessage(refreshMessage);
                if (!isCreateMode){
                    //非新建任务
                    deleteTaskLabel.setVisibility(View.VISIBLE);
                    deleteTaskLabel1.setVisibility(View.VISIBLE);
                    deleteTaskLabel2.setVisibility(View.GONE);
                    deleteTaskLabel3.setVisibility(View.GONE);
                }
            }
        });
        fromDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both date buttons and both date labels open the same popup, for target 1 (from)
                // or target 2 (to).
                showDatePicker(true,fromDateText.getText().toString(),1);
            }
        });
        toDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(true,toDateText.getText().toString(),2);
            }
        });
        dailyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAlwaysMode=false;
                isTemporaryMode=false;
                isDailyMode=true;
                selectedMode=3;
                selectMode(selectedMode);
                messageHandler.sendEmptyMessage(refreshMessage);
                if (!isCreateMode){
                    //非新建任务
                    deleteTaskLabel.setVisibility(View.GONE);
                    deleteTaskLabel1.setVisibility(View.GONE);
                    deleteTaskLabel2.setVisibility(View.VISIBLE);
                    deleteTaskLabel3.setVisibility(View.VISIBLE);
                }
            }

        });
        startTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        endTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        pinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Records the PIN text after each change and posts a refresh message.
                lastPinText= pinInput.getText().toString();
                messageHandler.sendEmptyMessage(refreshMessage);
            }

            @Override
            public void afterTextChanged(Editable s) {
                pinInput.getText().toString().equalsIgnoreCase(lastPinText);
            }
        });
        assignInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Saves the name as it was before this edit, so afterTextChanged can put it back.
                lastNameText= assignInput.getText().toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                messageHandler.sendEmptyMessage(refreshMessage);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the name at 50 characters: with 50 characters, typing a 51st gives length
                // 51, so the saved 50-character text is restored. The restore fires the watcher
                // again; it records the 51-character text as the before-text, sees a 50-character
                // result, and leaves it alone.
                if (!assignInput.getText().toString().equalsIgnoreCase(lastNameText)
                        && assignInput.getText().toString().length()>50)
                {
                    assignInput.setText(lastNameText);
                }
            }
        });
        fromDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label turns to the accent color while its popup is open, and the popup's
                // buttons set it back.
                fromDateText.setTextColor(getResources().getColor(R.color.color_accent));
                showDatePicker(true,fromDateText.getText().toString(),1);

            }
        });
        toDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDateText.setTextColor(getResources().getColor(R.color.color_accent));
                showDatePicker(true,toDateText.getText().toString(),2);
            }
        });
        startTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTimeText.setTextColor(getResources().getColor(R.color.color_accent));
                showTimePicker(true,startTimeText.getText().toString(),1);
            }
        });
        endTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endTimeText.setTextColor(getResources().getColor(R.color.color_accent));
                showTimePicker(true,endTimeText.getText().toString(),2);
            }
        });
        deleteTaskLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirm();
            }
        });
        deleteTaskLabel3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirm();
            }
        });
        // Each day label flips its flag and swaps between the selected look (white text) and the
        // unselected look (grey text), the same pair applyWeekMask uses. bitToString reads these
        // flags on save.
        monText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageHandler.sendEmptyMessage(refreshMessage);
                if (!monSelected){
                    monText.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week));
                    monText.setTextColor(Color.parseColor("#ffffffff"));
                    monSelected = true;
                }
                else{
                    monText.setBackground(getResources().getDrawable(R.drawable.fragment5_1_switch_task_on_off));
                    monText.setTextColor(Color.parseColor("#787878"));
                    monSelected = false;
                }
            }
        });
        tueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageHandler.sendEmptyMessage(refreshMessage);
                if (!tueSelected){
                    tueText.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week));
                    tueText.setTextColor(Color.parseColor("#ffffffff"));
                    tueSelected = true;
                }
                else{
                    tueText.setBackground(getResources().getDrawable(R.drawable.fragment5_1_switch_task_on_off));
                    tueText.setTextColor(Color.parseColor("#787878"));
                    tueSelected = false;
                }
            }
        });
        wedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageHandler.sendEmptyMessage(refreshMessage);
                if (!wedSelected){
                    wedText.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week));
                    wedText.setTextColor(Color.parseColor("#ffffffff"));
                    wedSelected = true;
                }
                else{
                    wedText.setBackground(getResources().getDrawable(R.drawable.fragment5_1_switch_task_on_off));
                    wedText.setTextColor(Color.parseColor("#787878"));
                    wedSelected = false;
                }
            }
        });
        thuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageHandler.sendEmptyMessage(refreshMessage);
                if (!thuSelected){
                    thuText.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week));
                    thuText.setTextColor(Color.parseColor("#ffffffff"));
                    thuSelected = true;
                }
                else{
                    thuText.setBackground(getResources().getDrawable(R.drawable.fragment5_1_switch_task_on_off));
                    thuText.setTextColor(Color.parseColor("#787878"));
                    thuSelected = false;
                }
            }
        });
        friText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageHandler.sendEmptyMessage(refreshMessage);
                if (!friSelected){
                    friText.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week));
                    friText.setTextColor(Color.parseColor("#ffffffff"));
                    friSelected = true;
                }
                else{
                    friText.setBackground(getResources().getDrawable(R.drawable.fragment5_1_switch_task_on_off));
                    friText.setTextColor(Color.parseColor("#787878"));
                    friSelected = false;
                }
            }
        });
        satText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageHandler.sendEmptyMessage(refreshMessage);
                if (!satSelected){
                    satText.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week));
                    satText.setTextColor(Color.parseColor("#ffffffff"));
                    satSelected = true;
                }
                else{
                    satText.setBackground(getResources().getDrawable(R.drawable.fragment5_1_switch_task_on_off));
                    satText.setTextColor(Color.parseColor("#787878"));
                    satSelected = false;
                }
            }
        });
        sunText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageHandler.sendEmptyMessage(refreshMessage);
                if (!sunSelected){
                    sunText.setBackground(getResources().getDrawable(R.drawable.fragment_5_1_switch_add_task_week));
                    sunText.setTextColor(Color.parseColor("#ffffffff"));
                    sunSelected = true;
                }
                else{
                    sunText.setBackground(getResources().getDrawable(R.drawable.fragment5_1_switch_task_on_off));
                    sunText.setTextColor(Color.parseColor("#787878"));
                    sunSelected = false;
                }
            }
        });
    }

    /**
     *  //根据用户设的时间  遮罩特殊星期   “向右移” 1 0 0 0 0 0 0  ->  0 1 0 0 0 0 0
     */
    private String shiftWeekMask(String oldWeekMask,long useLocalTimeZone) {
        // useLocalTimeZone is a millisecond value (beginTime or endTime) turned into a Date, whose
        // getHours() is the hour in the default time zone. onRightClicked calls this twice per
        // Daily save, once for the start and once for the end, so the two masks differ when only
        // one of the times crosses a UTC day boundary.
        String newWeekMask=oldWeekMask;
        Date date = new Date(useLocalTimeZone);
        // The local hour minus the zone offset in hours gives the UTC hour. Below 0 means the
        // moment falls on the previous UTC day, so every selected weekday moves one place earlier.
        // 24 or above moves them one place later. Example at UTC+8: local hour 5 gives 5 - 8 = -3, so
        // "0100000" becomes "1000000".
        if(date.getHours()- getTimeDifference()>=24){
            // Example going right: at UTC-5, local hour 21 gives 21 + 5 = 26, so "0000001" becomes
            // "1000000".
            newWeekMask=  rotateWeekMask(newWeekMask,true);
            Logger.info("KeyPadFunction","右移"+newWeekMask);

        }else if(date.getHours() - getTimeDifference()<0){
            //向左移位
            newWeekMask= rotateWeekMask(newWeekMask,false);
            Logger.info("KeyPadFunction","左移"+newWeekMask);

        }
        return newWeekMask;
    }

    @Override
    protected void onLeftClicked() {
        // Leaves the screen without sending anything.
        finish();
    }

    /**
     * 1.保存add edit 共用
     * 2.按不同条件切换数据格式，数据有效性判断
     */
    @Override
    protected void onRightClicked() {
        // Save handler shared by add and edit. A PIN with any length other than 4 stops here with
        // a toast. Otherwise create mode builds add objects and edit mode builds set objects.
        // Since at most one mode flag is true, at most one of the Always, Temporary and Daily
        // branches runs.
        if ((pinInput.getText().toString()).length() != 4)
        {
            Logger.debug("Please input 4-Digit Pin");
            Toast.makeText(getActivity(),"Please input 4-Digit Pin",Toast.LENGTH_SHORT).show();
            return;
        }
        else if (isCreateMode){
            //新建
            Logger.debug("-----------isCreate----------1-");
            // Create primary: sends schedule type 1 with every day set ("1111111") in all three
            // masks, begin_time as now in seconds and end_time 100000 seconds later.
            if (isPrimaryPin){
                String enpwd =pinInput.getText().toString();
                String opType=defaultOpType;
                String name=assignInput.getText().toString().trim();
                String begin_time=""+(System.currentTimeMillis() / 1000);
                String end_time=""+(System.currentTimeMillis() / 1000+100000);
                addPin(buildAddJson(opType,name, enpwd,1,begin_time, end_time,"1111111","1111111", "1111111", 1,1));
                return;
            }
            // Create Always requires a name, then sends the same fixed schedule with is_primary 0.
            if (isAlwaysMode){
                if (assignInput.length() == 0){
                    Logger.info("KeyPadFunction","create Always assgine is null");
                    Toast.makeText(getContext(), "Assgin is null", Toast.LENGTH_SHORT).show();
                    return;
                }
                String enpwd =pinInput.getText().toString();
                String opType=defaultOpType;
                String name=assignInput.getText().toString().trim();
                String begin_time=""+(System.currentTimeMillis() / 1000);
                String end_time=""+(System.currentTimeMillis() / 1000+100000);
                addPin(buildAddJson(opType,name, enpwd,0,begin_time, end_time,"1111111","1111111", "1111111", 1,1));

            }
            if (isTemporaryMode){
                if (assignInput.length() == 0){
                    Logger.info("KeyPadFunction","create Temporary assgine is null");
                    Toast.makeText(getContext(), "Assgin is null", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Temporary requires the start of the from day to come strictly before the end of
                // the to day. Otherwise a toast and the time-error dialog appear and nothing is
                // sent.
                if ( dateToMillis(fromDateText.getText().toString(),true)>= dateToMillis(toDateText.getText().toString(),false))
                {
                    Logger.info("KeyPadFunction","create Temporary fromdate>tpdate");
                    Toast.makeText(getContext(),getResources().getText(R.string.keypad_errortime), Toast.LENGTH_SHORT).show();
                    showErrorTimeDialog();
                    loadingDialog.dismiss();
                    return;
                }
                String enpwd =pinInput.getText().toString().trim();
                String opType=defaultOpType;
                String name=assignInput.getText().toString().trim();

                // Temporary sends millisecond values from dateToMillis, while the Always and Daily
                // branches send seconds; initEditMode reads Temporary values back as milliseconds.
                String begin_time=String.valueOf(dateToMillis(fromDateText.getText().toString(),true));
                String end_time=String.valueOf(dateToMillis(toDateText.getText().toString(),false));
                addPin(buildAddJson(opType,name, enpwd,0,begin_time, end_time,"1111111","1111111", "1111111", 1,2));

            }
            if (isDailyMode){
                if (assignInput.length() == 0){
                    Logger.info("KeyPadFunction","create Daily assgine is null");
                    Toast.makeText(getContext(), "Assgin is null", Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                    return;
                }
                Logger.info("KeyPadFunction","create Daily sTime:"+beginTime+"  eTime:"+endTime);
                // Daily compares the raw beginTime and endTime, and equal values are rejected too.
                if(beginTime>=endTime)
                {
                    Logger.info("KeyPadFunction","create Daily fromdate>tpdate");
                    showErrorTimeDialog();
                    Toast.makeText(getContext(), "The start time is less than the end time", Toast.LENGTH_SHORT).show();
                    return;
                }
                String opType=defaultOpType;
                String name=assignInput.getText().toString().trim();
                String enpwd =pinInput.getText().toString().trim();
                // Daily sends the times in seconds, begin_repeat and end_repeat as the weekday
                // mask shifted for the start and end times, and display_repeat as the unshifted
                // mask that initEditMode restores the day buttons from. For example, a Monday-only
                // "1000000" whose start falls on the previous UTC day gives begin_repeat
                // "0000001".
                addPin(buildAddJson(opType,name, enpwd,0,String.valueOf(beginTime/1000), String.valueOf(endTime/1000),shiftWeekMask(bitToString(),beginTime),shiftWeekMask(bitToString(),endTime), bitToString(), 1,3));
                return;
            }
        }
        else{
            //编辑
            Logger.debug("-----------isCreate----------2-");
            // Edit primary: only the PIN changes. The name, times, masks, enabled state and
            // schedule type are copied from the stored record.
            if (keypadItem.getIs_primary() ==1)
            {
                String kid=keypadItem.getId();
                String name=keypadItem.getName();//不可改昵称
                String enpwd =pinInput.getText().toString();
                int is_primary=1;//可以改主pin
                String begin_time=keypadItem.getBegin_ts();
                String end_time=keypadItem.getEnd_ts();
                String begin_repeat=keypadItem.getBegin_repeat();
                String end_repeat=keypadItem.getEnd_repeat();
                String display_repeat=keypadItem.getDisplay_repeat();
                int enabled=keypadItem.getEnable_state();
                int schedule_type=keypadItem.getSchedule_type();
                addPin(buildSetJson(kid, name, enpwd,is_primary,begin_time, end_time,begin_repeat,end_repeat, display_repeat, enabled,schedule_type));
                return;
            }
            if (isAlwaysMode){
                Logger.debug("-----------bAlways----------2-");
                String enpwd =pinInput.getText().toString().trim();
                String name=assignInput.getText().toString().trim();
                // Edit Always rejects an empty name or PIN before anything is sent.
                if (TextUtils.isEmpty(enpwd)||TextUtils.isEmpty(name))
                {
                    Logger.info("KeyPadFunction","edit Always assgine is null");
                    Toast.makeText(getContext(), "Assgin or pwd is null", Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                    return;
                }
                // A PIN that fails CommonUtils.isDigits stops the save without a message. The
                // times and masks are kept from the record, and the schedule type becomes 1.
                if(!CommonUtils.isDigits(enpwd)){
                    Logger.debug("-----pwd must be digits-------");
                    return;
                }
                String kid=keypadItem.getId();
                int is_primary=0;
                String begin_time=keypadItem.getBegin_ts();
                String end_time=keypadItem.getEnd_ts();
                String begin_repeat=keypadItem.getBegin_repeat();
                String end_repeat=keypadItem.getEnd_repeat();
                String display_repeat=keypadItem.getDisplay_repeat();
                int enabled=keypadItem.getEnable_state();
                addPin(buildSetJson(kid, name, enpwd,is_primary,begin_time, end_time,begin_repeat,end_repeat, display_repeat, enabled,1));
            }
            if (isTemporaryMode){
                Logger.debug("-----------bTemporary----------2-");
                String enpwd =pinInput.getText().toString().trim();
                String name=assignInput.getText().toString().trim();
                String kid=keypadItem.getId();
                int is_primary=0;
                String begin_repeat=keypadItem.getBegin_repeat();
                String end_repeat=keypadItem.getEnd_repeat();
                String display_repeat=keypadItem.getDisplay_repeat();
                int enabled=1;//强制打开
                if (assignInput.getText().length() == 0){
                    Logger.info("KeyPadFunction","edit Temporary assgine is null");
                    Toast.makeText(getContext(), "Assgin is null", Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                    return;
                }
                // Uses the same from/to check as create mode. The record's masks are kept, and the
                // dates come from the labels.
                if (dateToMillis(fromDateText.getText().toString(),true)>= dateToMillis(toDateText.getText().toString(),false))
                {
                    Logger.info("KeyPadFunction","edit Temporary fromdate>tpdate");
                    Toast.makeText(getContext(),getResources().getText(R.string.keypad_errortime), Toast.LENGTH_SHORT).show();
                    showErrorTimeDialog();
                    return;
                }
                String begin_time=String.valueOf(dateToMillis(fromDateText.getText().toString(),true));
                String end_time=String.valueOf(dateToMillis(toDateText.getText().toString(),false));
                addPin(buildSetJson(kid, name, enpwd,is_primary,begin_time, end_time,begin_repeat,end_repeat, display_repeat, enabled,2));
            }
            if (isDailyMode){
                Logger.debug("-----------bDaily-----------");
                Logger.info("KeyPadFunction","weekTOString"+bitToString());
                if (assignInput.getText().length() == 0){
                    Logger.info("KeyPadFunction","edit Daily assgine is null");
                    Toast.makeText(getContext(), "Assgin is null", Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                    return;
                }
                Logger.info("KeyPadFunction","create Daily sTime:"+beginTime+"  eTime:"+endTime);
                // Edit Daily repeats the create checks and mask handling, but keeps the record id
                // and sends a set object.
                if(beginTime>=endTime)
                {
                    Logger.info("KeyPadFunction","edit Daily fromdate>tpdate");
                    Toast.makeText(getContext(), "The start time is less than the end time", Toast.LENGTH_SHORT).show();
                    return;
                }
                String name=assignInput.getText().toString().trim();
                String enpwd =pinInput.getText().toString().trim();
                String kid=keypadItem.getId();
                int is_primary=0;
                String beginTimes=String.valueOf(beginTime/1000);
                String entTimes=String.valueOf(endTime/1000);
                int enabled=1;
                // The shifted masks and the plain display mask are computed as in create mode,
                // from the day flags as they are at save time.
                addPin(buildSetJson(kid, name, enpwd,is_primary,beginTimes, entTimes,shiftWeekMask(bitToString(),beginTime),shiftWeekMask(bitToString(),endTime), bitToString(), enabled,3));
            }
        }
    }

    /**
     * 计算本机时区与GMT时间相差的小时数
     */
    public float calcOffsetHours(boolean useDayLight,int DSTSavings,int RawOffset){
        // Offsets arrive in milliseconds and are divided by 3600000 as ints, so the result is
        // whole hours. A raw offset of 28800000 with no DST gives 8; with 3600000 of DST savings
        // added it gives 9.
        int offset=0;
        // useDayLight comes from TimeZone.inDaylightTime() for the current date, so the DST
        // savings are added only while DST is in effect.
        if(useDayLight) {
            offset = RawOffset + DSTSavings;
            return(offset/3600000);
        } else {
            return (RawOffset/3600000);
        }
    }
    /**
     * Wraps computeTimezoneOffset and returns 0 if it throws. shiftWeekMask subtracts this value
     * from the local hour.
     */
    public  float getTimeDifference() {
        float offset = 0;
        try {
            offset = computeTimezoneOffset();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.info("KeyPadFunction","相差时区："+offset);
        return offset;
    }
    @Override
    protected void initViews() {
        // The order matters: views are bound, then filled for add or edit mode, and only then are
        // listeners attached.
        super.initViews();
        bindViews();
        //初始化页面 模式选择
        initFormMode();
        bindListeners();
    }

    /**
     * compute the timezone offset from DEF to UTC
     *
     * @return the timezone offset with units of houres, from DEF to UTC
     */
    public float computeTimezoneOffset() {
        // The DST state is taken for the current moment, through inDaylightTime(new Date()), not
        // for the time whose mask is being shifted.
        TimeZone tz = TimeZone.getDefault();
        return calcOffsetHours(tz.inDaylightTime(new Date()),tz.getDSTSavings(),tz.getRawOffset());
    }
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.devicesetting_keypad_add_newpin, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both records come from the fragment arguments, under "device_item" and "keypad_item".
        // Each new screen overwrites the static keypadItem here.
        device = (DeviceItem) serializeFromArguments("device_item");
        keypadItem = (KeyPad_PWD) serializeFromArguments("keypad_item");
    }
    @Override
    protected void initData(Bundle savedInstanceState) {}



}
