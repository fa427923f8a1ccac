/*
 * Shows a selectable list of devices passed in through the arguments, then sends the one the user
 * picks onward in the add-device flow. onCreate turns the device list into ListItem rows and wraps
 * them in a DeviceAdapter, which initViews attaches to the ListView. Smart kit flows get a grouped
 * list with header rows, and accessory flows get a filtered flat list. Tapping a row makes it the
 * single selection and enables submit. onClick then routes the selection to another fragment, to a
 * server add request, or to a firmware upgrade prompt, updating the shared returnStatus on the
 * way.
 */
package com.cydedex.ui.devadd;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.cydedex.R;
import com.cydedex.api.DeviceApi;
import com.cydedex.data.device.AddDevInfo;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.manager.DeviceManager;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.util.ImageUrls;
import com.cydedex.support.util.Logger;
import com.cydedex.ui.devset.devupgrade.UpdateDeviceActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class SelectDeviceFragment extends AddDeviceFragment2 implements View.OnClickListener
{
    /**
     * One entry per row type held in ListItem.type: 0 is an unselected device, 1 a selected
     * device, and 2 and 3 are header rows. Only its length is read, to report the view type count.
     */
    static final int[] VIEW_TYPES = new int[]{0,1,2,3};
    
    private ListView deviceList = null;
    private TextView tipView = null;
    private View submitButton = null;
    /**
     * Fetched lazily from DeviceManager.getInstance the first time an accessory row needs its
     * device name.
     */
    private DeviceManager deviceManager = null;
    /**
     * Loading dialog shown by onClick just before addDevice and dismissed when the add request
     * answers.
     */
    private Dialog progressDialog = null;
    
    private DeviceAdapter adapter = null;
    
    /**
     * One row of the list. The type picks both the layout and the selection state, and info stays
     * null for the two header types.
     */
    static class ListItem 
    {
        public int type = 0;
        public AddDevInfo info = null;
        
        public ListItem(int type) {
            this(type, null);
        }
        
        public ListItem(int type, AddDevInfo info) {
            this.type = type;
            this.info = info;
        }
    }
    
    /**
     * Adapter over a fixed list of rows that also tracks the single selected device row. Selection
     * is stored in each row's own type field, so selecting a row also changes its view type.
     */
    private class DeviceAdapter extends BaseAdapter {
        public final List<ListItem> items;
        public ListItem selectedItem = null;

        public DeviceAdapter(List<ListItem> items) {
            this.items = items;
        }
        
        /**
         * Header types 2 and 3 get a plain TextView with their title, and every other type
         * inflates the device row layout. The type is kept as the view tag so getView can tell
         * whether a recycled view fits.
         */
        private View createItemView(int itemType) {
            View view = null;
            
            if(itemType == 2) {
                TextView textView = new TextView(activity);
                textView.setText(R.string.txt_adddev_list_title_newkit);
                view = textView;
            } else if(itemType == 3) {
                TextView textView = new TextView(activity);
                textView.setText(R.string.txt_adddev_list_title_bindkit);
                view = textView;
            } else {
                view = View.inflate(activity, R.layout.devadd_item_nvr, null);
            }
            
            view.setTag(itemType);
            return view;
        }
        
        /**
         * Fills device rows only, since header rows already carry their text from createItemView.
         * The id line shows the device id for smart kits; for accessories it is filled later with
         * the name DeviceManager reports.
         */
        private void bindItem(View view, final ListItem item, int position) {
            if(item.type == 0 || item.type == 1) {
                SimpleDraweeView picView = (SimpleDraweeView) view.findViewById(R.id.iv_dev_icon);
                loadDeviceIcon(picView, item.info);
                final TextView idView = (TextView)view.findViewById(R.id.tv_dev_id);
                if(returnStatus.isSmartKit()) {
                    idView.setText(getString(R.string.txt_adddev_devid_prefix, item.info.device_id));
                } else if(returnStatus.isAccessory()) {
                    if(deviceManager == null) {
                        deviceManager = DeviceManager.getInstance();
                    }
                    
                    if(deviceManager != null) {
                        // The name arrives through a callback, so the text is set whenever
                        // DeviceManager answers, and is left unset if the callback returns null.
                        deviceManager.getDeviceById(item.info.device_id, new DeviceManager.DeviceItemCallback(){
                            @Override
                            public void onResult(DeviceItem deviceItem) {
                                if(deviceItem != null) {
                                    idView.setText(deviceItem.device_name);
                                }
                            }
                        });
                    }
                }
                
                ImageView selicon = (ImageView)view.findViewById(R.id.iv_select);
                // Type 1 marks the selected row, which puts the check icon in its selected state.
                selicon.setSelected(item.type == 1);

                View itemView = view.findViewById(R.id.item_content);
                itemView.setTag(item);
                // Selecting a row sets the previous selection back to type 0 and the new one to 1,
                // then notifyDataSetChanged redraws both. Tapping the already selected row does
                // nothing, and submit stays enabled once anything has been picked.
                itemView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        ListItem item = (ListItem)v.getTag();
                        if(item != null && item != selectedItem) {
                            if(selectedItem != null) {
                                selectedItem.type = 0;
                            }
                            
                            item.type = 1;
                            selectedItem = item;
                            submitButton.setEnabled(true);
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }
        
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public ListItem getItem(int arg0) {
            return items.get(arg0);
        }
        
        public ListItem getSelectedItem() {
            return selectedItem;
        }

        @Override
        public long getItemId(int arg0) {
            // Ids are not used, so every row reports 0.
            return 0;
        }
        
        @Override
        public int getViewTypeCount() {
            return VIEW_TYPES.length;
        }
        
        @Override
        public int getItemViewType(int position) {
            // The view type is the row type, so a row that becomes selected moves from type 0 to 1
            // and is drawn with a view for that type.
            return getItem(position).type;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            // A recycled view is reused only when its tag matches the row's type; otherwise a new
            // one is built, so a header TextView is never bound as a device row.
            View view = convertView;
            ListItem item = getItem(position);
            
            if(view == null) {
                view = createItemView(item.type);
            } else {
                int type = (Integer)view.getTag();
                if(type != item.type) {
                    view = createItemView(item.type);
                }
            }

            bindItem(view, item, position);
            return view;
        }
    }
    
    /**
     * Sets a local placeholder by device kind (NVR, DVR, or the IPC icon for anything else), then
     * asks the image loader for the picture whose full address ImageUrls builds from devPicUrl.
     */
    protected void loadDeviceIcon(SimpleDraweeView picView, AddDevInfo info) {
        if(info.isNvr()) {
            picView.setActualImageResource(R.drawable.dev_icon_nvr);
        } else if(info.isDvr()) {
            picView.setActualImageResource(R.drawable.dev_icon_dvr);
        } else {
            picView.setActualImageResource(R.drawable.dev_icon_ipc);
        }
        
        ImageLoader.setViewImage(ImageUrls.buildUrl(info.devPicUrl), picView);
    }
    
    /**
     * Accessory mode lists every device except those with devType 1, keeps the given order, and
     * adds no header rows.
     */
    private void buildAccessoryList(List<AddDevInfo> devices) {
        ArrayList<ListItem> items = new ArrayList<>();
        for(AddDevInfo info : devices) {
            if(info.devType != 1){
                items.add(new ListItem(0, info));
            }
        }
        
        adapter = new DeviceAdapter(items);
    }

    /**
     * Unbound kits go first under header 2 and bound ones follow header 3, with a header added
     * only if its group is non-empty. Unbound items are pushed to the front, so they appear
     * reversed, while bound ones keep their order. For example, [A new, B bound, C new, D bound]
     * becomes [header2, C, A, header3, B, D].
     */
    private void buildSmartKitList(List<AddDevInfo> devices) {
        LinkedList<ListItem> items = new LinkedList<ListItem>();
        boolean hasNewKits = false;
        boolean hasBindKits = false;
        
        for(AddDevInfo info : devices) {
            if(info.hasBind()) {
                if(!hasBindKits) {
                    hasBindKits = true;
                    items.addLast(new ListItem(3));
                }
                items.addLast(new ListItem(0, info));
            } else {
                hasNewKits = true;
                items.addFirst(new ListItem(0, info));
            }
        }
        
        if(hasNewKits) {
            items.addFirst(new ListItem(2));
        }
        
        adapter = new DeviceAdapter(items);
    }
    
    /**
     * Asks the server to add the chosen device, first recording in returnStatus whether it is a
     * new platform device. On success the device id and type are stored and the flow moves to
     * ConnectStepFragment. On any error code a message dialog is shown and the user stays on this
     * screen.
     */
    private void addDevice(final ListItem item) {
        AddDevInfo info = item.info;
        returnStatus.is_new_platform_dev = (info.isNewPlatformDevice == 1);
        DeviceApi.addDevice(returnStatus.is_new_platform_dev, info.device_id, info.devType, new HttpApi.HttpResultListener(){
            @Override
            public void onHttpResult(int errcode, JSONObject messageObject) {
                // The reply may arrive after the fragment has left the screen, in which case it is
                // ignored along with the dialog.
                if(!isUiReady()) {
                    return;
                }
                
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                
                if (ResultCodes.isSuccess(errcode)) {
                    returnStatus.devId = item.info.device_id;
                    returnStatus.devType = item.info.devType;
                    
                    startFragment(ConnectStepFragment.newInstance(returnStatus), true);
                } else {
                    DialogUtil.showMessageDialog(activity, R.string.errcode_100100107, R.string.ok, null);
                }
            }
        });
    }
    
    /**
     * Offers to upgrade the device before it can be added. Only the positive button opens
     * UpdateDeviceActivity for this device id with request code 6; cancel just closes the dialog.
     */
    private void showForceUpgradeDialog(final ListItem item) {
        DialogUtil.showConfirmDialog(activity, activity.getString(R.string.dlg_force_device_with_accessory_upgrade_content),
                getString(R.string.cancel), activity.getString(R.string.dlg_force_upgrade_now), false, 
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // 强制升级
                            Intent intent = new Intent(activity, UpdateDeviceActivity.class);
                            intent.putExtra("extra_device_id", item.info.device_id);
                            startActivityForResult(intent, 6);
                        }
                    }
                });
    }
    
    private boolean isVersionSupported(String version) {
        String verCode[] = version.split("\\.");
        Logger.info("version=" + version);
        int packedVersion   = Integer.parseInt(verCode[verCode.length - 1].trim());
        int main_version    = Integer.parseInt(verCode[0].trim().substring(1));
        int sub_Version     = Integer.parseInt(verCode[1].trim());
        int modelNumber     = Integer.parseInt(verCode[2].trim());
        // Only 6.2.0 firmware older than build 54 has to be upgraded first.
        if((main_version != 6 || sub_Version != 2 || packedVersion >= 54 || modelNumber > 0)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Nothing to load here, because the rows are built in onCreate from the arguments.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        
    }

    /**
     * The title follows the flow kind in returnStatus. The adapter built in onCreate is attached
     * here, and submit starts disabled until a row is selected.
     */
    @Override
    protected void initViews() {
        if (returnStatus.isWireless()) {
            setTitle(R.string.title_adddev_add_wireless);
        } else if (returnStatus.isSmartKit()) {
            setTitle(R.string.title_adddev_add_smart_kit);
        } else {
            setTitle(R.string.title_adddev_add_accessory);
        }
        
        tipView = (TextView)findViewById(R.id.tv_tool_tip);
        submitButton = findViewById(R.id.btn_submit);
        
        deviceList = (ListView)findViewById(R.id.lv_device_list);
        deviceList.setAdapter(adapter);
        
        if (returnStatus.isAccessory()) {
            tipView.setText(R.string.txt_adddev_add_sel_device_tip);
        }
        
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.devadd_fragment_sel_device, null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            ListItem selectedItem = adapter.getSelectedItem();
            // A bound smart kit continues with ContinueAddFragment using its id, and an unbound
            // one goes to DeviceListFragment as a one-item list. With nothing selected the tap
            // does nothing.
            if (returnStatus.isSmartKit()) {
                if(selectedItem != null && selectedItem.info != null 
                        && selectedItem.info.hasBind()) {
                    returnStatus.devId = selectedItem.info.device_id;
                    startFragment(ContinueAddFragment.newInstance(returnStatus), true);
                } else if (selectedItem != null && selectedItem.info != null) {
                    ArrayList<AddDevInfo> devices = new ArrayList<AddDevInfo>();
                    devices.add(selectedItem.info);
                    startFragment(DeviceListFragment.newInstance(returnStatus, devices), true);
                }
            } else if(returnStatus.isAccessory() && selectedItem != null && selectedItem.info != null) {
                AddDevInfo info = selectedItem.info;
                // Accessories with devType 7 must pass the firmware version check first; all
                // others are added at once behind the loading dialog.
                if (info.devType != 7) {
                    progressDialog = DialogUtil.showLoadingDialog(activity);
                    addDevice(selectedItem);
                } else {
                    if(isVersionSupported(info.version)) {
                        progressDialog = DialogUtil.showLoadingDialog(activity);
                        addDevice(selectedItem);
                    } else {
                        showForceUpgradeDialog(selectedItem);
                    }
                }
            }
        }
    }

    /**
     * Packs the status and devices into the arguments under "status_info" and "device_list", the
     * key onCreate reads the list back from.
     */
    public static SelectDeviceFragment newInstance(AddDeviceStatus status, ArrayList<AddDevInfo> devices) {
        Logger.trace();
        SelectDeviceFragment fragment = new SelectDeviceFragment();
        Bundle args = new Bundle();
        args.putSerializable("status_info", status);
        args.putParcelableArrayList("device_list", devices);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rows are built here, before initViews attaches the adapter. A flow that is neither smart
        // kit nor accessory gets no adapter.
        ArrayList<AddDevInfo> devices = parcelableArrayListFromArguments("device_list");
        if (returnStatus.isSmartKit()) {
            buildSmartKitList(devices);
        } else if(returnStatus.isAccessory()) {
            buildAccessoryList(devices);
        }
    } 
}
