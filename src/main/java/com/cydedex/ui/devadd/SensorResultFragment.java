/*
 * Screen shown after sensor setup. While binding views, it creates a SensorResultPresenter with
 * this fragment's handler and starts it. The presenter reports back through handler messages: code
 * 6 calls presenter.refresh, codes 7, 12, 13 and 25 empty the presenter's item list, and codes 3,
 * 15, 24 and 99 only log.
 */
package com.cydedex.ui.devadd;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.support.util.Logger;
import com.cydedex.user.IpuInfo;
import com.cydedex.core.presenter.SensorResultPresenter;
import com.cydedex.library.ui.BaseFragment;

import java.util.ArrayList;

public class SensorResultFragment extends BaseFragment {
    /**
     * Static, so it is shared by all instances. Every log call in the handler uses it as the tag
     * or tag prefix.
     */
    private static String logTag = "";
    private Button nextButton;
    private ListView resultList;
    private TextView snText;
    private RelativeLayout cubeOneLayout;
    private RelativeLayout findDeviceLayout;
    private TextView findDeviceText;
    private SensorResultPresenter presenter;
    private ArrayList<IpuInfo> sensors = new ArrayList<>();

    public static SensorResultFragment newInstance() {
        SensorResultFragment fragment = new SensorResultFragment();
        return fragment;
    }

    @Override
    protected void initViews() {
        nextButton = (Button) findViewById(R.id.setting_success_bt_next);
        resultList = (ListView) findViewById(R.id.setting_success_listview);
        snText = (TextView) findViewById(R.id.setting_success_tv_cubone_SN);
        cubeOneLayout = (RelativeLayout) findViewById(R.id.setting_success_rl_cubone);
        findDeviceLayout = (RelativeLayout) findViewById(R.id.setting_success_rl_finddevice);
        findDeviceText = (TextView) findViewById(R.id.setting_success_tv_finddevice);
        // The handler field is initialised when the fragment is constructed, so it already exists
        // when it is passed here.
        presenter = new SensorResultPresenter(getContext(), handler);
        presenter.start();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The title is a literal with a leading space, not a string resource.
        setTitle(" Add CubeOne");
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.devadd_fragment_add_cubeone_sensor_result, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the fragment, and messages are handled there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    Logger.info(logTag + ":handleMessage", "Upload sensor info fail");
                    break;

                case 15:
                    Logger.error(logTag, "error555");
                    break;

                case 99:
                    Logger.error(logTag, "error444");
                    break;

                case 25:
                    Logger.error(logTag, "error333");
                    // Empties the list in place rather than replacing it, so anything holding the
                    // same list sees it empty. A null list is skipped, and the same applies to
                    // codes 13, 7 and 12 below.
                    if (presenter.data.items != null) {
                        presenter.data.items.clear();
                    }
                    break;

                case 13:
                    Logger.error(logTag, "error222");
                    if (presenter.data.items != null) {
                        presenter.data.items.clear();
                    }
                    break;

                case 7:
                    if (presenter.data.items != null) {
                        presenter.data.items.clear();
                    }
                    break;
                case 12:
                    if (presenter.data.items != null) {
                        presenter.data.items.clear();
                    }
                    break;

                case 24:
                    Logger.error(logTag, "error");
                    break;

                case 6:
                    Logger.info(logTag, "cloudgetlist_success");
                    // The only message that calls back into the presenter, asking it to reload.
                    presenter.refresh();
                    break;
            }
        }
    };
}
