package com.cydedex.core.presenter;

import android.content.Context;
import android.os.Handler;

import com.cydedex.data.device.DeviceItem;
import com.cydedex.manager.DeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads what the user has once a hub was bound: start() asks the cloud for the user's devices and
 * tells the page 6 when they came (24 when the cloud could not be asked); refresh() then shows them
 * in data.items.
 */
public class SensorResultPresenter {

    /** What the page shows. */
    public static class Data {
        public List<DeviceItem> items;
    }

    public final Data data = new Data();

    private final Handler handler;
    private List<DeviceItem> loaded = new ArrayList<>();

    public SensorResultPresenter(Context context, Handler handler) {
        this.handler = handler;
    }

    public void start() {
        DeviceManager.getInstance().getDeviceList(new DeviceManager.DeviceListListener() {
            @Override
            public void onListChanged(int status, boolean canLoadMore, List<DeviceItem> items) {
            }

            @Override
            public void onListLoaded(boolean success, List<DeviceItem> items) {
                loaded = items;
                handler.sendEmptyMessage(success ? 6 : 24);
            }
        });
    }

    public void refresh() {
        data.items = new ArrayList<>(loaded);
    }
}
