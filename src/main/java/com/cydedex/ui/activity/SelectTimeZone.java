/*
 * Loads the selectable time zones asynchronously and shows each as its offset and name. A tap asks
 * the cloud to apply that zone to the device named in the extras. The chosen item is returned, and
 * the activity finished, only after the cloud reports success. On failure the error message is
 * shown and the list stays open, so the user can pick another row.
 */
package com.cydedex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cydedex.R;
import com.cydedex.api.DeviceApi;
import com.cydedex.api.DeviceCallbacks;
import com.cydedex.data.TimeZoneItem;
import com.cydedex.library.ui.BaseActivity;
import com.cydedex.manager.TimeZoneApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.support.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a device's time zone ("extra_device_id", the current one in "time_zone"): the pick is set
 * in the cloud, then returned as "time_zone_item".
 */
public class SelectTimeZone extends BaseActivity {

    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_simple_list);
        setTitle(R.string.txt_time_zone);
        final ListView list = findViewById(R.id.list_view);
        // The list stays empty until this callback runs. The adapter and click listener are set
        // together here, so a click always indexes the same data list the rows were built from.
        TimeZoneApi.requestTimeZones(new TimeZoneApi.TimeZoneCallback() {
            @Override
            public void onResult(int code, final List<TimeZoneItem> data) {
                List<String> names = new ArrayList<>();
                // A row label is the offset, a space, then the zone id. Adapter position i matches
                // data.get(i).
                for (TimeZoneItem item : data) names.add(item.getOffset() + " " + item.getTimezone());
                list.setAdapter(new ArrayAdapter<>(SelectTimeZone.this, android.R.layout.simple_list_item_1, names));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        select(data.get(position));
                    }
                });
            }
        });
    }

    private void select(final TimeZoneItem item) {
        // Only the zone id (getTimezone) is sent to the cloud, not the offset text shown in the
        // row.
        DeviceApi.setTimeZone(getStringFromExtra("extra_device_id"), item.getTimezone(), new DeviceCallbacks.ResultListener() {
            @Override
            public void onResult(int result) {
                // setResult and finish happen only on success, so the caller never gets a zone the
                // device did not accept.
                if (ResultCodes.isSuccess(result)) {
                    setResult(RESULT_OK, new Intent().putExtra("time_zone_item", item));
                    finish();
                } else {
                    ToastUtil.showToast(ResultCodes.getErrorMessage(result));
                }
            }
        });
    }
}
