/*
 * Shows a list of devices found on the local network and lets a tap on one send that device a
 * fixed binary frame over TCP. initViews wires up the refresh text and the list, creates the
 * shared devices list and the adapter, then starts the first scan. Each scan callback replaces the
 * contents of devices and tells LanDevAdapter to redraw. Tapping a row hands that row's AddDevInfo
 * to probeDevice, which does its socket work in an AsyncTask so the blocking network calls stay
 * off the UI thread. The devices list is the one store that the scan callback, the click handler
 * and the adapter all read or write.
 */
package com.cydedex.ui.settings.test;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.data.device.AddDevInfo;
import com.cydedex.engine.ServerEngine;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.support.util.DeviceSearcher;
import com.cydedex.support.util.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class LanScanFragment extends BaseFragment
{
    /**
     * Created on the first startScan and reused by every later refresh.
     */
    private DeviceSearcher scanner;
    private TextView refreshText;
    private ListView lanDevListView;
    /**
     * Filled only by the scan callback; row positions in the list view index straight into it.
     */
    private ArrayList<AddDevInfo> devices;// 添加设备的数据
    private LanDevAdapter lanDevAdapter;

    @Override
    protected void initViews()
    {
        setTitle("局域网扫描");

        refreshText = (TextView) findViewById(R.id.tv_refresh);
        // Each tap runs a full new scan, which clears and refills the list.
        refreshText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startScan();
            }
        });

        lanDevListView = (ListView) findViewById(R.id.list_view);
        bindListView(lanDevListView);

        // devices must exist before the adapter is attached and before startScan, because getCount
        // and the scan callback both read it.
        devices = new ArrayList<>();
        lanDevAdapter = new LanDevAdapter();
        lanDevListView.setAdapter(lanDevAdapter);

        lanDevListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Logger.trace();
                // position is a direct index into devices, since the adapter maps row n to
                // devices.get(n).
                final AddDevInfo info = devices.get(position);
                probeDevice(info);
            }
        });

        // 开启扫描
        startScan();
    }

    /**
     * 探测设备
     */
    private void probeDevice(final AddDevInfo info)
    {
        // Connect, write and read all block, so they run in doInBackground rather than on the UI
        // thread.
        new AsyncTask<String, String, String>()
        {

            @Override
            protected String doInBackground(String... params)
            {
                String socket_content = null;
                Socket client = null;
                try
                {
                    Logger.trace();
                    // Connects to the address and port that the scan reported for this device.
                    client = new Socket(info.ip, info.port);
                    DataOutputStream out = new DataOutputStream(client.getOutputStream());
                    // The 32-bit header goes whole, then one byte from write(int). The whole frame
                    // is nine bytes: aa aa 55 55 00 00 01 96 36, all in big-endian order.
                    out.writeInt(0xaaaa5555);
                    out.write(0);
                    out.writeByte(0);
                    out.writeByte(0x01);
                    out.writeChar(0x9636);
                    out.flush();
                    Logger.info("write over");
                    InputStream input = client.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(input));
                    // Reads and logs text lines until the peer closes its side of the connection,
                    // at which point readLine returns null.
                    while ((socket_content = br.readLine()) != null)
                    {
                        Logger.info("socket_content = " + socket_content);
                    }
                    Logger.info("end -- socket_content = " + socket_content);
                    br.close();
                    input.close();
                    out.close();
                } catch (IOException e)
                {
                    // Any connect, write or read failure is only logged, and the finally block
                    // still closes the socket.
                    e.printStackTrace();
                } finally
                {
                    // client stays null if the Socket constructor threw, so only a socket that was
                    // actually opened is closed here.
                    if (client != null)
                    {
                        try
                        {
                            client.close();
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                return socket_content;
            }

            @Override
            protected void onPostExecute(String content)
            {
                super.onPostExecute(content);
            }
        }.execute();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container)
    {
        return inflater.inflate(R.layout.test_fragment_setting_lan_scan, null);
    }

    /**
     * 开始扫描
     */
    private void startScan()
    {
        if (scanner == null)
        {
            scanner = new DeviceSearcher();
        }
        // The result callback below then chooses between the empty view and the filled list.
        showLoading();
        scanner.search(new ServerEngine.ScanResultListener()
        {
            @Override
            public void onScanResult(List<AddDevInfo> infos, String content)
            {
                // The scan answers later, so results are dropped once the fragment's UI is no
                // longer ready, rather than touching views that may be gone.
                if (!isUiReady())
                {
                    return;
                }
                Logger.info("content = " + content);
                // The old list is cleared on every result, so a scan that finds nothing, or
                // returns null infos, leaves an empty list instead of stale rows.
                devices.clear();
                if (infos != null)
                {
                    devices.addAll(infos);
                }
                lanDevAdapter.notifyDataSetChanged();
                if (infos != null && infos.size() > 0)// 有设备
                {
                    showEmptyView(false);
                } else
                {
                    showEmptyView(true);
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {
        // do nothing
    }

    /**
     * 局域网设备适配器
     */
    private class LanDevAdapter extends BaseAdapter
    {

        /**
         * Every adapter method reads the outer devices list directly and holds no copy, so changes
         * to that list show once notifyDataSetChanged is called.
         */
        @Override
        public AddDevInfo getItem(int position)
        {
            return devices.get(position);
        }

        @Override
        public int getCount()
        {
            return devices.size();
        }

        @Override
        public long getItemId(int position)
        {
            // The row position serves as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LanDevViewHolder viewHolder = null;
            // A new row is inflated and its five text views are looked up once, then cached in a
            // LanDevViewHolder tag; recycled rows reuse the holder and skip the lookups.
            if (convertView == null)
            {
                convertView = View.inflate(context, R.layout.test_item_lan_scan, null);
                viewHolder = new LanDevViewHolder();
                viewHolder.deviceId = (TextView) convertView.findViewById(R.id.tv_physical_id);
                viewHolder.ip = (TextView) convertView.findViewById(R.id.tv_ip);
                viewHolder.port = (TextView) convertView.findViewById(R.id.tv_port);
                viewHolder.sku = (TextView) convertView.findViewById(R.id.tv_sku);
                viewHolder.channelCount = (TextView) convertView.findViewById(R.id.tv_channel_count);
                convertView.setTag(viewHolder);
            } else
            {
                viewHolder = (LanDevViewHolder) convertView.getTag();
            }

            AddDevInfo info = getItem(position);
            viewHolder.deviceId.setText(info.device_id);
            viewHolder.ip.setText(info.ip);
            // port is numeric, since it is passed to the Socket constructor, so String.valueOf
            // turns it into text; passing an int to setText would look up a string resource
            // instead.
            viewHolder.port.setText(String.valueOf(info.port));
            viewHolder.sku.setText(info.devModel);
            viewHolder.channelCount.setText(String.valueOf(info.channel_count));

            return convertView;
        }
    }

    /**
     * Caches one row's text views so getView can fill them without calling findViewById again.
     */
    private class LanDevViewHolder
    {
        TextView deviceId;// 设备ID
        TextView ip;// ip 地址
        TextView port;// 端口号
        TextView sku;// 产品型号
        TextView channelCount;
    }
}
