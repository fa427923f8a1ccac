package com.cydedex.ui.devadd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydedex.R;
import com.cydedex.data.device.AddDevInfo;
import com.cydedex.support.util.DeviceSearcher;
import com.cydedex.ui.devadd.kit.AddTypeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * First step of a smart-kit add: searches the LAN for kits (recorders) and goes on to pick one;
 * when none answered, a new kit is to be installed: its type page (wireless or wired) opens.
 */
public class PageNavigator extends AddDeviceFragment2 {

    private final DeviceSearcher searcher = new DeviceSearcher();

    public static PageNavigator newInstance(AddDeviceStatus status) {
        return withStatus(new PageNavigator(), status);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.devadd_fragment_searching, null);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle(R.string.title_adddev_add_smart_kit);
        searcher.searchLan(new DeviceSearcher.ScanCallback() {
            @Override
            public void onResult(List<AddDevInfo> devices) {
                if (!isUiReady()) return;
                ArrayList<AddDevInfo> kits = new ArrayList<>();
                for (AddDevInfo info : devices) if (info.isNvr()) kits.add(info);
                if (kits.isEmpty()) {
                    startFragment(AddTypeFragment.newInstance(returnStatus), true);
                } else {
                    startFragment(SelectDeviceFragment.newInstance(returnStatus, kits), true);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        searcher.stopScan();
        super.onDestroy();
    }
}
