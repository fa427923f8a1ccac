/*
 * Lists scene modes and opens a detail screen when the user taps one. initAdapter attaches the
 * adapter and seeds the list with three default modes, types 0, 1 and 2, using localized names.
 * Event-bus message 27 reloads the list through AccountApi.getModeList, and message 26 reorders
 * the current list from the ModeSortCache map. Results from started screens add a mode (request
 * 10001) or remove one (request 10003). All of these paths change the single modes list that the
 * adapter reads, and then call notifyDataSetChanged. Pressing back posts message 307.
 */
package com.cydedex.ui.scene;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.api.AccountApi;
import com.cydedex.data.ModeInfo;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.library.event.EventMessage;
import com.cydedex.library.event.EventBus;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.net.callback.ListCallback;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.widget.ScrollableListView;

import common.collection.IntegerMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SceneModeSetFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener{

    private View addModeButton;

    private ScrollableListView modeList;

    /**
     * Stays null until initAdapter creates it; the adapter's getCount returns 0 while it is null.
     */
    private List<ModeInfo> modes;

    private ModeAdapter adapter;

    /**
     * Read from the "device_item" argument in onCreate and passed unchanged to each
     * ModeInfoFragment that is opened.
     */
    private DeviceItem deviceItem;

    private Dialog progressDialog;

    @Override
    protected boolean isTitleBarHidden() {
        return false;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.fragment_scene_mode_set, null);
        return view;
    }

    /**
     * Uses addModeButton and modeList, so initViews must have assigned them first.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle(R.string.title_txt_scene_mode_setting);
        addModeButton.setOnClickListener(this);
        modeList.setOnItemClickListener(this);
        initAdapter();
    }

    /**
     * Appends the new mode at the end without applying the sort map, so its position stays wrong
     * until a message 26 or 27 arrives.
     */
    private void addModeFromResult(Intent data) {
        if (null != data) {
            ModeInfo modeInfo = data.getParcelableExtra("extra_data_add_mode_info");
            if (null != modeInfo) {
                modes.add(modeInfo);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Uses List.remove(Object), which removes the first element equal to the returned ModeInfo and
     * leaves the list as it is if nothing matches.
     */
    private void removeModeFromResult(Intent data) {
        if (null != data) {
            ModeInfo modeInfo = data.getParcelableExtra("extra_data_mode_info");
            if (null != modeInfo) {
                modes.remove(modeInfo);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void initViews() {
        modeList = (ScrollableListView) findViewById(R.id.lv_mode);
        addModeButton = findViewById(R.id.item_add_mode);
    }

    @Override
    public boolean onBackPressed() {
        // Posts 307 before the base class handles the back press.
        EventBus.post(new EventMessage(307));
        return super.onBackPressed();
    }

    @Override
    protected void onMessage(EventMessage msg) {
        super.onMessage(msg);
        // Message 26 reorders the list already held; message 27 fetches a new list first and
        // reorders it when the result arrives.
        switch (msg.what) {
         case 26:
        	 refreshModeList();
             break;
         case 27:
             loadModes();
             break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, and so are request codes other than 10001 and
        // 10003.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10001:
                    addModeFromResult(data);
                    break;
                case 10003:
                    removeModeFromResult(data);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_add_mode:
                break;
            default:
                break;
        }
    }

    private class ModeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Returns 0 for both a null list and an empty list.
            if (null != modes && modes.size() > 0) {
                return modes.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return modes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already carries its ViewHolder in its tag, so the child lookups only
            // run when a row is first inflated.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_scene_mode, null);
                holder = new ViewHolder();

                holder.modeName = (TextView) convertView.findViewById(R.id.tv_mode);
                holder.modeIcon = (ImageView) convertView.findViewById(R.id.iv_mode);
                holder.divider = convertView.findViewById(R.id.divider_line);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_item);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ModeInfo modeInfo = modes.get(position);
            holder.modeName.setText(modeInfo.mode_name);
            // Types 0, 1, 2 and 127 each have a case, but any unlisted type gets the same icon as
            // 127.
            switch (modeInfo.mode_type) {
                case 0:
                    holder.modeIcon.setImageResource(R.drawable.icon_home_scene_mode_away_on_new_n);
                    break;
                case 1:
                    holder.modeIcon.setImageResource(R.drawable.icon_home_scene_mode_away_off_new_c);
                    break;
                case 2:
                    holder.modeIcon.setImageResource(R.drawable.icon_home_scene_mode_sleep_on);
                    break;
                case 127:
                    holder.modeIcon.setImageResource(R.drawable.icon_home_scene_mode_awake_on);
                    break;
                default:
                    holder.modeIcon.setImageResource(R.drawable.icon_home_scene_mode_awake_on);
                    break;
            }
            // Hides the divider only on the last row; with three modes, row 2 has none. Both
            // branches are needed because a recycled row may arrive with the divider hidden.
            if (position == getCount() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        class ViewHolder {
            TextView modeName;

            ImageView modeIcon;

            View divider;

            LinearLayout itemLayout;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        deviceItem = (DeviceItem)serializeFromArguments("device_item");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds item id 12 with an empty title and shows it in the bar at all times.
        menu.add(0, 12, 0, "").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Consumes id 12 by returning true, and hands every other id to the base class.
        switch (item.getItemId()) {
            case 12:
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initAdapter() {
        adapter = new ModeAdapter();
        modeList.setAdapter(adapter);
        modes = new ArrayList<ModeInfo>();
        modes.add(new ModeInfo(0, context.getResources().getString(R.string.scene_mode_away)));
        modes.add(new ModeInfo(1, context.getResources().getString(R.string.scene_mode_home)));
        modes.add(new ModeInfo(2, context.getResources().getString(R.string.scene_mode_sleep)));
    }

    private void loadModes() {
        AccountApi.getModeList(new ListCallback<ModeInfo>()
        {
            // nStatus is not checked. A null or empty list keeps the current modes and skips the
            // reorder; only the progress dialog is dismissed.
            @Override
            public void onResult(int nStatus, List<ModeInfo> aData)
            {
                if (null != progressDialog)
                {
                    progressDialog.dismiss();
                }
                if (null != aData && aData.size() > 0)
                {
                    modes.clear();
                    modes.addAll(aData);
                    refreshModeList();
                }
            }
        });
    }

    /**
     * 设置场景模式的排序顺序
     */
    private void refreshModeList() {
        // Reorders the list in two passes. The first pass keeps the modes whose type appears
        // nowhere in the map's values. The second pass walks keys 0 to size-1 and takes the first
        // mode whose type matches each key's value. For example, the map {0:2, 1:0} applied to
        // types [0, 1, 2] gives the ordered part [2, 0] and the leftover part [1], so the result
        // is [2, 0, 1]. An empty map leaves the order unchanged.
        IntegerMap<Integer, Integer> sortMap = ModeSortCache.getSortMap();
        if (!CommonUtils.isEmpty(sortMap)) {
            Collection<Integer> values = sortMap.values();
            List<ModeInfo> tempList = new ArrayList<ModeInfo>();
            List<ModeInfo> newModes = new ArrayList<ModeInfo>();
            for (ModeInfo modeInfo : modes) {
                if (!values.contains(modeInfo.mode_type)) {
                    tempList.add(modeInfo);
                }
            }

            for (int i = 0; i < sortMap.size(); i++) {
                for (ModeInfo modeInfo : modes) {
                    if (sortMap.get(i) == modeInfo.mode_type) {
                        newModes.add(modeInfo);
                        break;
                    }
                }
            }
            // Refills the same list object instead of replacing it, because the adapter reads the
            // modes field directly.
            modes.clear();
            modes.addAll(newModes);
            modes.addAll(tempList);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the row's mode type, not the ModeInfo. The result returns under 10003 and goes to
        // removeModeFromResult.
        if (position < adapter.getCount()) {
            // The bounds check stops a click on any row beyond the adapter's data from reaching
            // getItem.
            startFragmentForResult(ModeInfoFragment.newInstance(((ModeInfo) adapter.getItem(position)).mode_type, deviceItem), 10003);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
