/*
 * Lists the CubeOne hubs that the scan stored in the static ScanManager.scannedIpus map. Tapping a
 * hub sends its details to the server as a one-element JSON array, and a successful reply opens
 * SensorResultFragment. refreshIpuList and the adapter's constructor both rebuild ipuList from the
 * map. ipuHandler is handed to IpuManager.reconnect and reacts to status messages with toasts,
 * list refreshes, TCP closes, or by resending the bind for the hub in ipuManager.selectedSn.
 */
package com.cydedex.ui.devadd;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydedex.R;
import com.cydedex.api.DeviceApi;
import com.cydedex.ipu.device.IpuManager;
import com.cydedex.ipu.device.ScanManager;
import com.cydedex.user.IpuInfo;
import com.cydedex.tcp.TcpConnection;
import com.cydedex.tcp.TcpControl;
import com.cydedex.util.AppState;
import com.cydedex.util.CountryCodes;
import com.cydedex.support.util.Logger;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the IPUs collected in ScanManager.scannedIpus; tapping a row sends a bind request for it.
 * ipuManager keeps the row tapped, so that messages 20 and 21 send that hub's bind request
 * again.
 */
public class CubeOneResultFragment extends BaseFragment {

    private ListView deviceList;

    private DeviceListAdapter adapter;


    /**
     * The callback looks up the hub by serial in scannedIpus and sends the same request as a row
     * tap, ignoring index. A serial missing from the map yields null, which buildIpuJson turns
     * into "[]".
     */
    public IpuManager ipuManager = new IpuManager((sn, index) -> submitBindRequest(buildIpuJson(ScanManager.scannedIpus.get(sn))));

    private ArrayList<IpuInfo> ipuList = new ArrayList<>();

    private String logTag = "tag";

    public boolean isBinding = false;

    /**
     * Decides what message 11 does: 0 closes any open TCP connection and reconnects, 2 only logs
     * the selected country code, and any other value does nothing.
     */
    public int ledState = 0;

    /**
     * Messages 0 and 21 clear it, and nothing in this class sets it to true.
     */
    public boolean isBindingInProgress = false;
    public Handler ipuHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // These checks are not exclusive. what 0 and 18 are handled before the switch, and the
            // arg1 test below also runs alongside each switch case.
            if (msg.what == 0) {
                isBindingInProgress = false;
            }
            if (msg.what == 18) {
                Toast.makeText(getContext(),"notsamewifi",Toast.LENGTH_LONG).show();
            }

            // This tests arg1, not what, so the TCP close applies to whatever message type carries
            // 0x0010.
            if(msg.arg1 ==0x0010){
                ipuManager.closeTcp();
            }


            switch (msg.what) {
                case 1:
                    Toast.makeText(getContext(),"getipuInfo_fail",Toast.LENGTH_LONG).show();
                    refreshIpuList();
                    break;
                case 5:
                    Toast.makeText(getContext(),"bind_ipu_fail",Toast.LENGTH_LONG).show();
                    break;
                case 6:
                    Logger.debug(logTag + ":handleMessage", "ipu_R" + ipuManager.ipuCodeA + "-----------------------");
                    Logger.debug(logTag + ":handleMessage", "ipu_R1" + ipuManager.ipuCodeB + "-----------------------");

                    break;
                case 7:
                    Toast.makeText(getContext(),"udp_fail_bind",Toast.LENGTH_LONG).show();
                    break;
                case 8:
                    Toast.makeText(getContext(),"netcloes",Toast.LENGTH_LONG).show();
                    break;
                case 9:
                    Logger.info(logTag + "getisBind:", "verlist长度=" + AppState.pendingList.size());


                    refreshIpuList();
                    break;
                case 10:
                    Logger.debug(logTag + ":handleMessage", "showipu已经绑定--------------------");
                    Toast.makeText(getContext(),"ipuisbind",Toast.LENGTH_LONG).show();
                    break;
                case 11:
                    Logger.info(logTag, "afterLed = " + ledState);
                    switch (ledState) {
                        case 0:

                            if (TcpControl.isConnected())
                            {
                                try{
                                    TcpConnection.getInstance().close();
                                }catch (Exception e)
                                {
                                    Logger.info(logTag, "1-20close tcp exception=" + e.toString());
                                }

                            }

                            // reconnect receives this handler, so its status messages come back
                            // through handleMessage.
                            ipuManager.reconnect(ipuHandler);
                            break;
                        default:
                            break;
                        case 2:
                            Logger.verbose("fx Act 1-20", "country code =" + CountryCodes.selectedCode);
                            CountryCodes.selectedCode.equals("");
                            Logger.verbose("fx Act 1-20", "handle in case toregipu, select country");
                            break;
                    }
                    break;
                case 13:
                    Toast.makeText(getContext(),"networkerr",Toast.LENGTH_LONG).show();
                    break;
                case 19:
                    Toast.makeText(getContext(),"networkerror",Toast.LENGTH_LONG).show();
                    break;
                case 20:
                    // Resends the bind for the last tapped hub through IpuManager. Message 20
                    // passes a fixed index of 3, while message 21 first clears the busy flag and
                    // passes the tapped row's index.
                    ipuManager.bindCubeOneDevice(ipuManager.selectedSn, 3);
                    break;
                case 21:
                    isBindingInProgress = false;
                    ipuManager.bindCubeOneDevice(ipuManager.selectedSn, ipuManager.selectedIndex);
                    break;

                case 702:
                    // Only arg2 946 shows the failure and refreshes the list. Other 702 messages
                    // are ignored.
                    if(msg.arg2 ==946){
                        Toast.makeText(getContext(),"bind_ipu_fail:"+msg.arg2,Toast.LENGTH_LONG).show();
                        refreshIpuList();
                    }
                    break;



            }



        }

    };



    public String ipuNameText = "";

    public String ipuIdText = "";

    public String ipuTimezone = "";


    public Handler unusedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    /**
     * Only success is handled: it pushes SensorResultFragment onto the stack. On any other code
     * nothing visible happens.
     */
    private void submitBindRequest(String j) {
        DeviceApi.bindDevice(true, j, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int retCode, JSONObject jsonObject) {
                Logger.info("jsonObj:" + jsonObject.toString());
                if (ResultCodes.isSuccess(retCode)) {
                    startFragment(SensorResultFragment.newInstance(), true);
                }
            }
        });
    }



    /**
     * Builds an array holding one object with physical_id, device_name, time_zone and an empty
     * local_pwd. If anything throws while the object is filled, including a null selIpu, the trace
     * is printed and "[]" is returned.
     */
    private String buildIpuJson(IpuInfo selIpu) {

        {

            JSONArray jarry = new JSONArray();
            try {
                JSONObject jsonObject = null;
                jsonObject = new JSONObject();
                jsonObject.put("physical_id", selIpu.getIpuID());
                jsonObject.put("device_name", selIpu.getIpuname());
                jsonObject.put("time_zone", selIpu.getTimezone());
                jsonObject.put("local_pwd", "");
                jarry.put(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return jarry.toString();
        }



    }


    public static CubeOneResultFragment newInstance() {
        CubeOneResultFragment f = new CubeOneResultFragment();

        return f;
    }


    /**
     * Needs deviceList, so it must run after initViews. Messages 1, 9 and 702 call it. It rebuilds
     * ipuList, and the new adapter's constructor rebuilds it again. The adapter is set only when
     * the map is non-empty, so an empty map leaves any earlier adapter on screen.
     */
    public void refreshIpuList() {
        ipuList = new ArrayList<IpuInfo>();



        Iterator iter = ScanManager.scannedIpus.keySet().iterator();
        while (iter.hasNext()) {
            Object key = iter.next();

            ipuList.add((IpuInfo) ScanManager.scannedIpus.get(key));
        }
        adapter = new DeviceListAdapter(getContext());
        if (ScanManager.scannedIpus.size() != 0) {
            deviceList.setAdapter(adapter);

        }

        deviceList.postInvalidate();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle(" Add CubeOne");
    }

    @Override
    protected void initViews() {
        deviceList = (ListView) findViewById(R.id.scan_device_more_lv_list);
        refreshIpuList();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.devadd_fragment_add_cubeone_result, null);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * getCount reads the map size live, while getView reads ipuList as copied at construction. A
     * new adapter from refreshIpuList brings the two back in step after the map changes.
     */
    class DeviceListAdapter extends BaseAdapter {
        private Context mContext;

        public DeviceListAdapter(Context context) {
            mContext = context;

            ipuList = new ArrayList<IpuInfo>();
            Iterator iter = ScanManager.scannedIpus.keySet().iterator();
            while (iter.hasNext()) {
                Object key = iter.next();
                ipuList.add((IpuInfo) ScanManager.scannedIpus.get(key));
            }



        }

        @Override
        public int getCount() {

            Logger.debug(":getCount:", "" + ScanManager.scannedIpus.size());
            return ScanManager.scannedIpus.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is never reused.
            convertView = View.inflate(mContext, R.layout.scan_device_item, null);
            Logger.info( "getview position = " + position);
            // A null entry in the map yields a row with no text and no tap handler.
            if (ipuList.get(position) == null) {
                return convertView;
            }
            TextView device_setup_addr = (TextView) convertView.findViewById(R.id.scan_device_item_tv_sn);
            TextView device_setup_id = (TextView) convertView.findViewById(R.id.scan_device_item_tv_raymond);
            ImageView deviceBackground = (ImageView) convertView.findViewById(R.id.scan_device_item_iv_background);
            ImageView device_setup_instruction = (ImageView) convertView.findViewById(R.id.scan_device_item_iv_isbinding);
            ImageView isbd = (ImageView) convertView.findViewById(R.id.scan_device_item_iv_isbinding);
            final TextView deviceName = (TextView) convertView.findViewById(R.id.scan_device_item_tv_sn_number);
            deviceName.setText(ipuList.get(position).getIpuID());

            device_setup_id.setText(ipuList.get(position).getIpuID());

            // a bound device shows the bound marker, otherwise the marker is hidden
            int isbind = ipuList.get(position).getIsBound() ? 1 : 0;
            switch (isbind) {
                case 0:
                    isbd.setVisibility(View.GONE);
                    isbd.postInvalidate();
                    break;
                case 2:
                    isbd.setVisibility(View.GONE);
                    isbd.postInvalidate();
                    break;
                default:
                    isbd.setImageResource(R.drawable.isbd);
                    isbd.setVisibility(View.VISIBLE);
                    isbd.postInvalidate();
                    break;

            }



            // Records the row's index and serial in ipuManager so that messages 20 and 21 can
            // resend for the same hub. It then sends the bind request and caches the hub in
            // AppState under logTag.
            deviceBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ipuManager.selectedIndex = position;
                    ipuManager.selectedSn = ipuList.get(position).getIpuID();
                    submitBindRequest(buildIpuJson(ipuList.get(position)).toString());
                    AppState.cacheIpu(logTag,ipuList.get(position));
                }
            });

            return convertView;
        }




        @Override
        public Object getItem(int arg0) {
            // Always returns null, so row data is reached through ipuList rather than getItem.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

    }


}
