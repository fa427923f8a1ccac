package com.cydedex.ui.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cydedex.R;
import com.cydedex.data.AlarmItem;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.manager.AlarmManager;
import com.cydedex.ui.event.detail.alarm.AlarmDetailPlayActivity;
import com.cydedex.ui.event.e.AlarmPlaybackAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The alarms of the user's devices: the main screen's second tab, also opened alone from an alarm,
 * or from a device's row for that device's alarms ("extra_physical_id", else
 * "extra_hub_physical_id"). The cloud's alarms of the last week, newest first; a row is
 * highlighted (its save and delete show) and opens the alarm's video.
 */
public class EventListFragment extends BaseFragment {

    /** How far back the list goes, in seconds. */
    private static final long LIST_SECONDS = 7 * 24 * 3600;

    private ListView listView;
    private AlarmPlaybackAdapter adapter;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_simple_list, container, false);
    }

    @Override
    protected void initViews() {
        setTitle(R.string.title_event_list);
        listView = (ListView) findViewById(R.id.list_view);
        bindListView(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setHighlightPosition(position + 1);
                adapter.notifyDataSetChanged();
                Intent intent = new Intent(context, AlarmDetailPlayActivity.class);
                intent.putExtra("extra_alarm_item", adapter.getItem(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        showLoading();
        long now = System.currentTimeMillis() / 1000;
        String device = stringFromArguments("extra_physical_id");
        if (device == null) device = stringFromArguments("extra_hub_physical_id");
        AlarmManager.getInstance().queryAlarmList(device, now - LIST_SECONDS, now, new AlarmManager.AlarmQueryListener() {
            @Override
            public void onResult(int res, List<AlarmItem> alarmList, int countNotRead) {
                if (!isUiReady()) return;
                Collections.sort(alarmList, new Comparator<AlarmItem>() {
                    @Override
                    public int compare(AlarmItem a, AlarmItem b) {
                        return Long.compare(b.create_time, a.create_time);
                    }
                });
                // in that order, each alarm as the adapter's kind for it: a clip on the cloud or not
                adapter = new AlarmPlaybackAdapter(context, null, null, 1);
                for (AlarmItem alarm : alarmList) {
                    adapter.addCloudItems(Collections.singletonList(alarm));
                    adapter.addLocalItems(Collections.singletonList(alarm));
                }
                listView.setAdapter(adapter);
                showEmptyView(adapter.getCount() == 0);
            }
        });
    }
}
