/*
 * Lets the user pick how long the buzzer sounds, from 12 options running 10 to 120 in steps of 10,
 * and saves the choice to the device. The picker works with indexes into durationOptions. The
 * toolbar's right button sends the chosen value as JSON through DeviceApi.setBuzzerDuration. On a
 * success code it posts EventMessage 10 carrying the value string and closes the screen, and
 * BuzzerTestFragment uses that event to update its display. A failed save shows a toast and keeps
 * the screen open; the left button just closes it.
 */
package com.cydedex.ui.devset.buzzer2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.cydedex.R;
import com.cydedex.api.DeviceApi;
import com.cydedex.api.DeviceCallbacks;
import com.cydedex.net.ResultCodes;
import com.cydedex.data.device.AccessItem;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.library.ui.ToolbarFragment;
import com.cydedex.library.event.EventBus;
import com.cydedex.library.event.EventMessage;
import com.cydedex.support.util.Logger;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.support.widget.itemview.TextTextItemView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuzzerTimeFragment extends ToolbarFragment {

    /**
     * Filled in initViews, where index i holds (i+1)*10, so index 0 is "10" and index 11 is "120".
     * Both the picker labels and the saved value come from this array.
     */
    private String[] durationOptions = new String[12];
    private NumberPicker durationPicker;
    private DeviceItem deviceItem;
    private AccessItem accessItem;
    private TextTextItemView buzzingLastForItem;

    @Override
    protected void onLeftClicked() {
        finish();
    }

    @Override
    protected void onRightClicked() {
        // The picker value is an index into durationOptions, e.g. index 2 saves "30".
        saveBuzzerDuration(durationOptions[durationPicker.getValue()]);
    }

    public static BuzzerTimeFragment newInstance(DeviceItem deviceItem, AccessItem accessItem) {
        BuzzerTimeFragment fragment = new BuzzerTimeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("device_item", deviceItem);
        bundle.putSerializable("access_item", accessItem);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The same duration string is used both in the request body and as the event payload, so the
     * receiver gets exactly the value that was sent.
     */
    private void saveBuzzerDuration(final String duration) {
        DeviceApi.setBuzzerDuration(deviceItem, buildSettingJson(accessItem, duration)
                , new DeviceCallbacks.ResultListener() {
                    @Override
                    public void onResult(int result) {
                        if (ResultCodes.isSuccess(result)) {
                            EventMessage eventMessage = new EventMessage(10,
                                    duration);
                            EventBus.post(eventMessage);
                            finish();
                        } else {
                            ToastUtil.showToast(R.string.errcode_100100107);
                        }
                    }
                });
    }

    /**
     * Builds a one-element array of the form [{"physical_id": ..., "buzzer_last": n}], with
     * buzzer_last as a number parsed from the string. If a put throws JSONException, the stack
     * trace is printed and the object is never added, so "[]" is returned.
     */
    private String buildSettingJson(AccessItem item, final String duration) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("physical_id", item.physical_id);
            jsonObject.put("buzzer_last", Integer.valueOf(duration));
            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.info("zed", "timeSetJson = " + jsonArray.toString());
        return jsonArray.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceItem = (DeviceItem) serializeFromArguments("device_item");
        accessItem = (AccessItem) serializeFromArguments("access_item");
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_sound_light_time, null);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle(R.string.alarm_settings);
        // 选项为 10, 20, ... 120
        for (int i = 0; i < durationOptions.length; i++) {
            durationOptions[i] = String.valueOf((i + 1) * 10);
        }
        durationPicker = (NumberPicker) findViewById(R.id.number_picker);
        buzzingLastForItem = (TextTextItemView) findViewById(R.id.ittv_buzzing_last_for);
        durationPicker.setDisplayedValues(durationOptions);
        // FOCUS_BLOCK_DESCENDANTS keeps the picker's inner text field from taking focus, so values
        // are scrolled rather than typed.
        durationPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        durationPicker.setMinValue(0);
        durationPicker.setMaxValue(durationOptions.length - 1);
        // Converts the stored duration to an index with /10 - 1, e.g. 40 gives 3. Integer division
        // drops any remainder, so 45 also gives 3.
        durationPicker.setValue(accessItem.buzzer_last / 10 - 1);
        durationPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The label follows the picker by reading durationPicker.getValue(), which is the
                // same index as newVal at this point.
                buzzingLastForItem.setValueText(getResources().getString(R.string.txt_settting_buzzing_last_for_default_time,
                        durationOptions[durationPicker.getValue()]));
            }
        });
        // The initial label shows the stored buzzer_last as it is, not the option the picker was
        // set from.
        buzzingLastForItem.setValueText(getResources().getString(R.string.txt_settting_buzzing_last_for_default_time, String.valueOf(accessItem.buzzer_last)));
    }
}
