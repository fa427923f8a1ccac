/*
 * Lists a device's presets, opens an editor for a new or existing preset, and switches each preset
 * on or off. loadPresets fetches the list with DeviceApi.getPresets into the shared presets field.
 * The inner PresetAdapter reads that field, and the screen switches between the list and an empty
 * view. When device.isExtendValid(5, true) holds, the editor opens straight away as
 * PresetEditFragment. Otherwise a DeviceSearcher must first find the device on the local network.
 * Event 210 reloads the list and event 211 removes one item locally. The list and search callbacks
 * return early unless isUiReady.
 */
package com.cydedex.ui.devset.preset;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.cydedex.R;
import com.cydedex.api.DeviceApi;
import com.cydedex.api.DeviceCallbacks;
import com.cydedex.net.DeviceModelUtil;
import com.cydedex.net.ResultCodes;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.data.device.PresetItem;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.library.event.EventMessage;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.util.DeviceSearcher;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.util.ImageUrls;
import com.cydedex.support.util.ScreenUtil;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.support.widget.LoadingSwitch;

import java.util.List;

/**
 * 云台预置点列表页面
 *
 */
@SuppressLint("ValidFragment")
public class PresetListFragment extends BaseFragment
{
    /**
     * Read from the arguments in onCreate. Every request and every child screen gets this same
     * object.
     */
    private DeviceItem				device;
    private ListView				presetList;
    private ImageView				addButton;
    private ImageView				emptyImage;
    private View					emptyView;

    private PresetAdapter			adapter;
    /**
     * Null until the first successful non-empty load, and the adapter treats null or empty as zero
     * rows. A successful empty load leaves any older list in place but hides the ListView.
     */
    private List<PresetItem>		presets;
    /**
     * Shared by loadPresets and openPresetEditor. Each of them overwrites it, and each callback
     * dismisses whichever dialog is current.
     */
    private Dialog					loadingDialog;
    /**
     * A new DeviceSearcher is created for each editor request that needs a LAN check; the field
     * holds the latest one.
     */
    private DeviceSearcher 			presetController;


    public static PresetListFragment newInstance(DeviceItem device)
    {
        PresetListFragment fragment = new PresetListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("device_item", device);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Shows a loading dialog, then handles the result. A successful non-empty result replaces
     * presets and refreshes the adapter with the list visible. A successful empty or null result
     * shows the empty view. A failure code shows its error message and leaves the views as they
     * were.
     */
    private void loadPresets()
    {
        loadingDialog = DialogUtil.showLoadingDialog(context);
        DeviceApi.getPresets(device, new DeviceCallbacks.PresetListCallback<PresetItem>() {

            @Override
            public void onResult(int result, List<PresetItem> list) {
                if(!isUiReady()){
                    return;
                }
                if(loadingDialog != null){
                    loadingDialog.dismiss();
                }
                if(ResultCodes.isSuccess(result)){
                    if(list  != null && list.size() > 0){
                        presetList.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        presets = list;
                        adapter.notifyDataSetChanged();
                    }else{
                        presetList.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }else{
                    ToastUtil.showToast(ResultCodes.getErrorMessage(result));
                }
            }
        });
    }

    /**
     * Shared by the footer add button, which means a new preset with no item, and by each row
     * container, whose tag holds its PresetItem as set in bindView.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_footer_add:
                    // If isExtendValid(5, true) holds, the editor opens at once; otherwise
                    // openPresetEditor first checks whether the device is on the LAN.
                    if (device.isExtendValid(5, true)) {
                        startFragment(PresetEditFragment.newInstance(device,
                                true, null));
                    } else {
                        openPresetEditor(true, null);
                    }
                    break;
                case R.id.item_container:
                    PresetItem item = (PresetItem) v.getTag();
                    if (device.isExtendValid(5, true)) {
                        startFragment(PresetEditFragment.newInstance(device,
                                false, item));
                    } else {
                        openPresetEditor(false, item);
                    }
                    break;
            }
        }
    };

    /**
     * Searches for the device by physical_id. Only a success code with inlan true opens the
     * editor, passing isAdd and preset through unchanged; any other outcome shows an alert
     * instead.
     */
    private void openPresetEditor(final boolean isAdd, final PresetItem preset) {
        loadingDialog = DialogUtil.showLoadingDialog(context);
        presetController = new DeviceSearcher();
        presetController.searchDevice(device.physical_id,
                new DeviceSearcher.OnFindDeviceListener() {

                    @Override
                    public void onFindResult(int result, boolean inlan) {
                        if (!isUiReady()) {
                            return;
                        }
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        if (ResultCodes.isSuccess(result) && inlan) {
                            startFragment(PresetEditFragment.newInstance(device,
                                    isAdd, preset));
                        } else {
                            DialogUtil.showAlertDialog(
                                    context,
                                    R.string.dlg_devset_povit_preset_not_inlan,
                                    R.string.ok, null);
                        }
                    }
                });

    }

    @Override
    protected boolean isTitleBarHidden()
    {
        return false;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The load callback touches presetList, emptyView and adapter, so these must exist by the
        // time it runs.
        setTitle(R.string.title_devset_preset);
        loadPresets();
    }

    @Override
    protected void initViews() {
        presetList = (ListView) findViewById(R.id.preset_list);
        addButton = (ImageView) findViewById(R.id.iv_footer_add);
        emptyView = findViewById(R.id.container_preset_empty);
        emptyImage = (ImageView) findViewById(R.id.empty_image);
        addButton.setOnClickListener(itemClickListener);
        adapter = new PresetAdapter();
        presetList.setAdapter(adapter);
        //按屏幕宽度设置空列表图片的高度
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) emptyImage.getLayoutParams();
        // Sets the empty-state image height to 29/40 of screen width. For example, 1080 px wide
        // gives 1080*29 = 31320, and 31320/40 = 783 px, using integer division.
        layoutParams.height = ScreenUtil.getScreenWidth(getContext()) * 29/ 40;
        emptyImage.setLayoutParams(layoutParams);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container)
    {
        return inflater.inflate(R.layout.fragment_set_pivot_preset, null);
    }

    /**
     * Reads the outer presets field directly, so rows change by assigning a new list to presets
     * and calling notifyDataSetChanged.
     */
    private class PresetAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (CommonUtils.isEmpty(presets)) {
                return 0;
            }
            return presets.size();
        }

        @Override
        public PresetItem getItem(int position) {
            if (CommonUtils.isEmpty(presets)) {
                return null;
            }
            return presets.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder built on first inflation is stored as the row's tag and reused when a
            // recycled convertView is passed back in.
            PresetViewHolder holder = null;
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_pivot_preset_item, null);
                holder = new PresetViewHolder();
                holder.container = convertView.findViewById(R.id.item_container);
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_item_title);
                holder.deviceNameText = (TextView) convertView.findViewById(R.id.tv_device_name);
                holder.iconView = (SimpleDraweeView) convertView.findViewById(R.id.iv_device_icon);
                holder.previewView = (SimpleDraweeView) convertView.findViewById(R.id.iv_view_image);
                holder.switchView = (LoadingSwitch) convertView.findViewById(R.id.ls_preset_switch);
                convertView.setTag(holder);
            } else {
                holder = (PresetViewHolder) convertView.getTag();
            }
            bindView(holder, getItem(position));
            return convertView;
        }

        public void bindView(PresetViewHolder holder, PresetItem item) {
            holder.titleText.setText(item.preset_name);
            holder.deviceNameText.setText(item.device_name);
            // The switch carries its item as a tag, and the callback reads the item from that tag
            // at toggle time. Because rows are recycled, this gives the item the row shows at that
            // moment.
            holder.switchView.setTag(item);
            holder.switchView.setState(item.isPreseton()?1:0);
            holder.switchView.setOnCheckedChangedListener(new LoadingSwitch.OnCheckedChangedListener() {

                @Override
                public void onCheckedChanged(View v, final int state) {
                    final PresetItem presetItem = (PresetItem) v.getTag();
                    final LoadingSwitch switchView = (LoadingSwitch) v;
                    // The switch shows loading while the request runs. preset_on is updated only
                    // after the request succeeds.
                    switchView.setLoading(true);
                    DeviceApi.setPresetOn(device, presetItem.preset_name,
                            state, new DeviceCallbacks.ResultListener() {

                                @Override
                                public void onResult(final int result) {
                                    switchView.setLoading(false);
                                    // The loading indicator is cleared before the isUiReady check,
                                    // so it stops whichever way that check goes.
                                    if (!isUiReady()) {
                                        return;
                                    }
                                    if (ResultCodes.isSuccess(result)) {
                                        presetItem.preset_on = state;
                                    } else {
                                        // On failure the switch goes back to the item's stored
                                        // state, but only if the row still shows this same item. A
                                        // recycled row that now shows another preset is left
                                        // alone.
                                        if (switchView.getTag() == presetItem) {
                                            switchView.setState(presetItem.isPreseton() ? 1 : 0);
                                        }
                                        ToastUtil.showToast(ResultCodes
                                                .getErrorMessage(result));
                                    }
                                }
                            });
                }
            });
            // Row taps go to itemClickListener, which reads this tag to know which preset to edit.
            holder.container.setTag(item);
            holder.container.setOnClickListener(itemClickListener);
            // A local placeholder is set first, then ImageLoader loads the model image URL built
            // from device_type. The preview below follows the same pattern using pic_url.
            holder.iconView
                    .setActualImageResource(R.drawable.dev_icon_access);
            ImageLoader.setViewImage(ImageUrls.buildUrl(DeviceModelUtil.getModelImage(item.device_type)),
                    holder.iconView);
            holder.previewView
                    .setActualImageResource(R.drawable.default_bg);
            ImageLoader.setViewImage(ImageUrls.buildUrl(item.pic_url),
                    holder.previewView);

        }
    }

    private class PresetViewHolder {
        public View container = null;
        public TextView titleText = null;
        public TextView deviceNameText = null;
        public SimpleDraweeView iconView = null;
        public SimpleDraweeView previewView = null;
        public LoadingSwitch switchView = null;
    }

    @Override
    protected void onMessage(EventMessage eventMessage) {
        super.onMessage(eventMessage);
        switch (eventMessage.what) {
            // 210 reloads the whole list from the device. 211 removes the object in
            // eventMessage.obj from presets using equals, then refreshes the list, or shows the
            // empty view if nothing remains.
            case 210:
                loadPresets();
                break;
            case 211:
                presets.remove(eventMessage.obj);
                if (presets != null && presets.size() > 0) {
                    presetList.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                } else {
                    presetList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = (DeviceItem) serializeFromArguments("device_item");
    }

    @Override
    public void onDestroyView() {
        // The list and adapter references are dropped together with the fragment's view.
        presetList = null;
        adapter = null;
        super.onDestroyView();
    }

}
