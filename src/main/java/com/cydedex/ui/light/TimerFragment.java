/*
 * Timer sub-page for the night light. It shows the device's on and off times, lets the user edit
 * one of them on a time picker, and submits both as a schedule with light_mode 1. Each time is
 * held twice: as an "HH:mm" string in fromTime or toTime for display and sending, and as seconds
 * of the day in fromSeconds or toSeconds for the equality check; the picker listener keeps both in
 * step. onCreate must run before onCreateView, because initView reads the DeviceItem that onCreate
 * deserializes. A successful submit writes the mode and times into that item and passes it to the
 * listener given to setListener.
 */
package com.cydedex.ui.light;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.api.DeviceApi;
import com.cydedex.api.DeviceCallbacks;
import com.cydedex.net.ResultCodes;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.util.Logger;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.support.widget.itemview.TextTextItemView;
import com.cydedex.support.widget.timeview.CustomTimePicker;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class TimerFragment extends LightBaseFragment implements View.OnClickListener {

   /**
    * Set to the activity in onCreateView and used as the context for the loading dialog.
    */
   private Context context = null;
   private View rootView = null;
   private TextTextItemView turnOnItem;
   private TextTextItemView turnOffItem;
   private TextView turnOnValue; //开启
   private TextView turnOffValue; //关闭
   private CustomTimePicker timePicker;
   private TextView tipView;
   private View confirmButton;//确定按钮
   private DeviceItem deviceItem;
   /**
    * Seconds since midnight of the on and off times, compared in submitSchedule.
    */
   private long fromSeconds;
   private long toSeconds;
   private String fromTime;
   private String toTime;
   /**
    * Told when the user opens the picker for either end; NightLightFragment uses it to scroll
    * down.
    */
   private TimerListener modeListener;

   /**
    * 创建TimerFragment
    *
    * @return TimerFragment
    */
   public static TimerFragment newInstance(DeviceItem item) {
      TimerFragment f = new TimerFragment();
      Bundle b = new Bundle();
      b.putSerializable("device_item", item);
      f.setArguments(b);
      return f;
   }

   private void initView() {
      turnOnItem = (TextTextItemView) rootView.findViewById(R.id.item_turn_on);
      turnOffItem = (TextTextItemView) rootView.findViewById(R.id.item_turn_off);
      turnOnValue = turnOnItem.getValueView();
      turnOffValue = turnOffItem.getValueView();
      // A colour state list, so each value's text colour follows the selected state set in
      // setTurnOnSelected.
      turnOnValue.setTextColor(getResources().getColorStateList(R.color.color_selector_black_accent));
      turnOffValue.setTextColor(getResources().getColorStateList(R.color.color_selector_black_accent));
      tipView = (TextView) rootView.findViewById(R.id.tv_light_mode_timer_tip);
      timePicker = (CustomTimePicker) rootView.findViewById(R.id.time_picker);
      confirmButton = rootView.findViewById(R.id.btn_confirm);

      timePicker.setOnTimePickerChangedListener(timeChangedListener);
      // The page starts with the tip showing and the picker hidden, and with the on time chosen as
      // the end to edit.
      setPickerVisible(false);
      setOnClick();
      setDirection(true);
      //改变模式才去请求
      if (1 != deviceItem.light_mode) {
         submitSchedule();
      }
   }

   /**
    * 设置界面开启关闭时间
    *
    * @param isOn 是否开灯
    */
   private void setDirection(boolean isOn) {
      // With isOn true, light_from goes to the on label and to fromTime, and light_to goes to the
      // off label and to toTime.
      showTime(deviceItem.light_from, isOn);
      showTime(deviceItem.light_to, !isOn);
      setTurnOnSelected(isOn);
   }


   /**
    * Updates one end of the range and its label; the other end keeps its current value.
    */
   private void showTime(String time, boolean isOn) {
      if (isOn) {
         setTimeRange(time, toTime);
         turnOnValue.setText(time);
         Logger.info("time:" + time);
      } else {
         setTimeRange(fromTime, time);
         turnOffValue.setText(time);
      }
   }

   private void setTimeRange(String fromTime, String toTime) {
      this.fromTime = fromTime;
      this.toTime = toTime;
   }

   /**
    * 设置滚轮上的时间
    *
    * @param hour   小时
    * @param minute 分钟
    */
   private void setPickerTime(int hour, int minute) {
      // Does nothing while the picker is hidden, so the call from initView does not move the
      // wheel.
      if (timePicker.getVisibility() == View.VISIBLE) {
         timePicker.setCurrentTime(hour, minute);
      }
   }

   /**
    * 设置是否显示时间设置模块 false:显示提示文字
    *
    * @param isShow 是否显示
    */
   private void setPickerVisible(boolean isShow) {
      // The tip and the picker with its confirm button are never shown at the same time.
      tipView.setVisibility(isShow ? View.GONE : View.VISIBLE);
      timePicker.setVisibility(isShow ? View.VISIBLE : View.GONE);
      confirmButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
   }

   /**
    * 设置点击事件
    */

   private void setOnClick() {
      turnOnItem.setOnClickListener(this);
      turnOffItem.setOnClickListener(this);
      confirmButton.setOnClickListener(this);
   }


   /**
    * 设置选中的时间
    *
    * @param isTurnOn 是否选择开灯
    */
   private void setTurnOnSelected(boolean isTurnOn) {
      // Each time a side is chosen, the wheel resets to the current clock time, not to the stored
      // time.
      final Calendar c = Calendar.getInstance();
      // This selected state decides which end the picker edits, because onTimeChanged reads
      // turnOnValue.isSelected().
      turnOnValue.setSelected(isTurnOn);
      turnOffValue.setSelected(!isTurnOn);
      setPickerTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
   }

   private void parseTimeRange(String from, String to) {
      fromSeconds = parseSeconds(from);
      toSeconds = parseSeconds(to);
   }

   /**
    * Turns "HH:mm" into seconds since midnight; for example, "07:30" gives 7*3600 + 30*60 = 27000.
    * A blank string gives 0. A string without a colon throws ArrayIndexOutOfBoundsException, and
    * non-numeric parts throw NumberFormatException.
    */
   private long parseSeconds(String time) {
      if (TextUtils.isEmpty(time.trim())) {
         return 0L;
      }
      String[] parts = time.trim().split(":");
      return Integer.parseInt(parts[0].trim()) * 3600 + Integer.parseInt(parts[1].trim()) * 60;
   }

   /**
    * 提交定时计划
    */
   private void submitSchedule() {
      // Refuses equal on and off times; for example, two blank times both parse to 0 and end up
      // here.
      if (toSeconds == fromSeconds) {
         ToastUtil.showToast(R.string.tip_device_set_notify_schedule_valid_unequal_tip);
         return;
      }
      // Hides the picker before the request is sent, whatever the outcome turns out to be.
      setPickerVisible(false);
      final Dialog loadingDialog = DialogUtil.showLoadingDialog(context, R.string.txt_wait_loading);
      // Captured before the call, so the callback stores exactly what was sent even if the picker
      // changes the fields in the meantime.
      final String from = fromTime;
      final String to = toTime;
      DeviceApi.updateSchedule(deviceItem,
            buildScheduleJson(1, from, to),
            new DeviceCallbacks.ResultListener() {

               @Override
               public void onResult(int code) {
                  if (loadingDialog != null && loadingDialog.isShowing()) {
                     loadingDialog.dismiss();
                  }

                  if (ResultCodes.isSuccess(code)) {
                     // The item is updated only on success, and then handed to the listener so the
                     // parent page holds the changed item.
                     deviceItem.light_mode = 1;
                     deviceItem.light_from = from;
                     deviceItem.light_to = to;
                     listener.onDeviceChanged(deviceItem);
                  } else {
                     ToastUtil.showToast(ResultCodes.getErrorMessage(code));
                  }
               }

            });
   }

   /**
    * 时间改变监听
    */
   CustomTimePicker.OnTimePickerChangedListener timeChangedListener = new CustomTimePicker.OnTimePickerChangedListener() {
      @Override
      public void onTimeChanged(CustomTimePicker view, int hour, int minute) {
         if (turnOnValue.isSelected()) {
            // Keeps the seconds in step with the string that showTime sets below; for example,
            // 22:05 gives 79500.
            fromSeconds = hour * 3600 + minute * 60;
         } else {
            toSeconds = hour * 3600 + minute * 60;
         }
         // The formatted time goes to whichever end is currently selected.
         showTime(formatTime(hour, minute), turnOnValue.isSelected());
      }
   };

   /**
    * 格式化时间
    */
   private String formatTime(int hour, int min) {
      // Pads both parts to two digits: (7, 5) gives "07:05".
      String sh = hour + "", sm = min + "";
      if (hour < 10) {
         sh = "0" + sh;
      }
      if (min < 10) {
         sm = "0" + sm;
      }
      return sh + ":" + sm;
   }

   /**
    * Builds {"light_mode":…,"light_from":…,"light_to":…}. If a put fails, the stack trace is
    * printed and whatever was already added is still returned.
    */
   private String buildScheduleJson(int mode, String from, String to) {
      JSONObject jsonObject = new JSONObject();

      try {
         jsonObject.put("light_mode", mode);
         jsonObject.put("light_from", from);
         jsonObject.put("light_to", to);
      } catch (JSONException e) {
         e.printStackTrace();
      }
      return jsonObject.toString();
   }

   public static interface TimerListener {
      void onModeSwitched();
   }

   public void setModeListener(TimerListener listener) {
      this.modeListener = listener;
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.item_turn_on:
            setPickerVisible(true);
            setTurnOnSelected(true);
            modeListener.onModeSwitched();
            break;
         case R.id.item_turn_off:
            setPickerVisible(true);
            setTurnOnSelected(false);
            modeListener.onModeSwitched();
            break;
         case R.id.btn_confirm:
            submitSchedule();
            break;
         default:
            break;
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Expects the "device_item" argument set by newInstance; the time fields below and initView
      // both read this item.
      deviceItem = (DeviceItem) serializeFromArguments("device_item");
      setTimeRange(deviceItem.light_from, deviceItem.light_to);
      parseTimeRange(deviceItem.light_from, deviceItem.light_to);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      context = getActivity();
      // The inflated view is kept and reused when the view is created again. initView still runs
      // each time, so its setup, including the submit when the mode is not 1, repeats.
      if (rootView == null) {
         rootView = inflater.inflate(R.layout.fragment_night_light_set_timer, null);
      }
      initView();

      return rootView;
   }

   @Override
   public void onDestroyView() {
      // Detaches the picker listener when the view goes away; initView attaches it again.
      timePicker.setOnTimePickerChangedListener(null);
      super.onDestroyView();
   }
}
