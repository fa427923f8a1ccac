/*
 * Adds or edits a camera preset. The screen shows live video with direction arrows for moving the
 * camera, a name field, and a grid of access devices; the preset is bound to one of those devices.
 * onCreate reads the arguments packed by newInstance, initViews wires the widgets, and initData
 * loads the server list into AccessAdapter. The adapter's selection and the trimmed name decide
 * whether saving proceeds. Saving runs through addPreset or updatePreset, which pick an accessory
 * engine or a LAN engine and wait for that engine's listener. Deleting calls DeviceApi directly,
 * and the shared dialog and engine fields are cleared together by releaseEngines.
 */
package com.cydedex.ui.devset.preset;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.cydedex.R;
import com.cydedex.api.DeviceApi;
import com.cydedex.api.DeviceCallbacks;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.data.device.PresetItem;
import com.cydedex.engine.DeviceAccSetEngine;
import com.cydedex.engine.DeviceLanSetEngine;
import com.cydedex.engine.DevicePlayer;
import com.cydedex.engine.VideoPlayer;
import com.cydedex.library.event.EventBus;
import com.cydedex.library.event.EventMessage;
import com.cydedex.net.DeviceModelUtil;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.preview.VideoPreviewHelper;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.util.CountdownTimer;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.util.ImageUrls;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.support.widget.ScrollableGridView;
import com.cydedex.support.widget.playview.YuvImgView;
import com.cydedex.support.widget.playview.YuvPlayView;
import com.cydedex.ui.adapter.BaseListAdapter;
import com.cydedex.ui.adapter.ViewHolder;
import com.cydedex.ui.media.snapshot.BasePreviewFragment;
import com.cydedex.ui.media.view.CameraPlayView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PresetEditFragment extends BasePreviewFragment implements View.OnClickListener {
    /**
     * Device whose video is played and whose presets are changed, read from the "device_item"
     * argument in onCreate.
     */
    private DeviceItem deviceItem;
    /**
     * Preset being edited, or null when adding. initViews and the delete handler read it without a
     * null check, so they rely on isAdd being false whenever they reach it; the delete view is
     * hidden in add mode.
     */
    private PresetItem presetItem;
    /**
     * True in add mode. This hides the delete view, and only in this mode do the name and the
     * selection enable or disable the save button.
     */
    private boolean isAdd;

    private TextView titleText;
    private TextView leftText;
    private TextView rightText;
    private EditText presetNameEdit;
    private View accessEmptyView;
    private ImageView directionTop, directionLeft, directionRight, directionBottom;
    private ScrollableGridView accessGrid;
    private View deleteView;
    private ProgressBar loadingBar;

    private AccessAdapter adapter;

    /**
     * At most one engine is live at a time: add and update release both before creating one, and
     * both listeners release them when a result arrives.
     */
    private DeviceLanSetEngine lanEngine = null;
    private DeviceAccSetEngine accEngine = null;

    /**
     * Loading dialog for the current delete, add or update request; releaseEngines dismisses it
     * and clears the field.
     */
    private Dialog dialog;

    /**
     * Stores the arguments under the same keys that onCreate reads back; item is expected to be
     * null when isAdd is true.
     */
    public static PresetEditFragment newInstance(DeviceItem device, boolean isAdd, PresetItem item) {
        PresetEditFragment frag = new PresetEditFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("device_item", device);
        bundle.putBoolean("extra_is_add", isAdd);
        bundle.putSerializable("extra_edit_preset_item", item);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    protected boolean isTitleBarHidden() {
        return true;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup aContainer) {
        setTitleBarVisible(false);
        View view = inflater.inflate(R.layout.fragment_preset_edit, null);
        return view;
    }

    @Override
    protected VideoPlayer createPlayer(Bundle savedInstanceState) {
        // deviceItem must already have been set by onCreate when this runs, since the player is
        // built around it.
        return new DevicePlayer(deviceItem, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceItem = (DeviceItem)serializeFromArguments("device_item");
        isAdd = booleanFromArguments("extra_is_add", false);
        presetItem = (PresetItem)serializeFromArguments("extra_edit_preset_item");
    }

    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.text_title);
        leftText = (TextView) findViewById(R.id.text_left);
        rightText = (TextView) findViewById(R.id.text_right);
        presetNameEdit = (EditText) findViewById(R.id.et_preset_name);
        accessGrid = (ScrollableGridView) findViewById(R.id.access_conatiner);
        accessEmptyView = findViewById(R.id.tv_access_empty);
        deleteView = findViewById(R.id.tv_preset_delete);

        View view = findViewById(R.id.video_container);
        loadingBar = (ProgressBar)view.findViewById(R.id.player_loading);

        directionLeft = (ImageView)view.findViewById(R.id.iv_direction_left);
        directionTop = (ImageView)view.findViewById(R.id.iv_direction_top);
        directionRight = (ImageView)view.findViewById(R.id.iv_direction_right);
        directionBottom = (ImageView)view.findViewById(R.id.iv_direction_bottom);
        bindListeners();
        // In edit mode the name field is prefilled from presetItem, which must be non-null here.
        if (isAdd) {
            deleteView.setVisibility(View.GONE);
        } else {
            presetNameEdit.setText(presetItem.preset_name);
            deleteView.setVisibility(View.VISIBLE);
        }

        // Arrow visibility depends on the device's PTZ capabilities, so it is set once the arrow
        // views have been found.
        updateDirectionVisibility();

        // The adapter starts with no data; initData fills it when the server list arrives.
        adapter = new AccessAdapter(activity, null);
        accessGrid.setAdapter(adapter);

        // Keeps the soft keyboard closed when the screen opens, even though the name field is
        // editable.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        presetNameEdit.setOnEditorActionListener(new ToastUtil.EditorActionListener());
        // textWatcher re-evaluates the save button on every edit while in add mode.
        presetNameEdit.addTextChangedListener(textWatcher);
    }

    /**
     * Chooses among three layouts: without PTZ all arrows are hidden, a pan-only device shows left
     * and right, and otherwise all four arrows show.
     */
    private void updateDirectionVisibility() {
        if (CameraPlayView.isPtzSupported(deviceItem)) {
            if (CameraPlayView.isPanOnly(deviceItem)) {
                directionLeft.setVisibility(View.VISIBLE);
                directionTop.setVisibility(View.GONE);
                directionRight.setVisibility(View.VISIBLE);
                directionBottom.setVisibility(View.GONE);
            } else {
                directionLeft.setVisibility(View.VISIBLE);
                directionTop.setVisibility(View.VISIBLE);
                directionRight.setVisibility(View.VISIBLE);
                directionBottom.setVisibility(View.VISIBLE);
            }
        } else {
            directionLeft.setVisibility(View.GONE);
            directionTop.setVisibility(View.GONE);
            directionRight.setVisibility(View.GONE);
            directionBottom.setVisibility(View.GONE);
        }
    }

    /**
     * Still preview drawn over the player until playback succeeds; onPlayStateChanged hides it on
     * success.
     */
    private YuvImgView playImage = null;

    @Override
    protected YuvPlayView createPlayView(View parent) {
        YuvPlayView playerView = (YuvPlayView)parent.findViewById(R.id.yuv_player_view);
        // Caches the preview view here because initData later hands it to VideoPreviewHelper.
        playImage = (YuvImgView)parent.findViewById(R.id.yuv_play_image);
        return playerView;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleText.setText(R.string.title_devset_pivot_preset_edit);
        // Starts in the empty state, so a failed or empty fetch leaves the empty view showing
        // without further work.
        accessGrid.setVisibility(View.GONE);
        accessEmptyView.setVisibility(View.VISIBLE);

        final Dialog dialog = DialogUtil.showLoadingDialog(activity);
        DeviceApi.fetchAccessDevices(deviceItem, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int statusCode, JSONObject response) {
                // Drops the reply once the UI is no longer ready; the loading dialog is only
                // dismissed past this check.
                if (!isUiReady()) { return; }
                dialog.dismiss();
                if (ResultCodes.isSuccess(statusCode)) {
                    List<AccessItem2> list = new ArrayList<AccessItem2>();
                    try {
                        JSONArray array = response.getJSONArray("data");
                        // Each element is parsed in its own try block, so one bad entry, or a null
                        // from createFromJson, drops only that entry.
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                AccessItem2 item = AccessItem2.createFromJson(array.getJSONObject(i));
                                if (item != null) { list.add(item); }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs even when "data" is missing or is not an array, so whatever was
                        // parsed is shown, possibly an empty list.
                        showAccessList(list);
                    }
                } else {
                    // On a failed status the grid stays hidden and the empty view set at the start
                    // of initData remains.
                    ToastUtil.showToast(ResultCodes.getErrorMessage(statusCode));
                }
            }
        });

        VideoPreviewHelper.loadPreview(playImage, deviceItem, getChannel());
    }

    /**
     * Shows the grid with an explicit height covering all rows when the list has items; otherwise
     * shows the empty view.
     */
    protected void showAccessList(List<AccessItem2> list) {
        if (!CommonUtils.isEmpty(list)) {
            adapter.setData(list);
            adapter.notifyDataSetChanged();
            accessEmptyView.setVisibility(View.GONE);
            accessGrid.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = accessGrid.getLayoutParams();
            params.height = calculateGridHeight(list.size(), accessGrid.getNumColumns());
            accessGrid.setLayoutParams(params);
        } else {
            accessGrid.setVisibility(View.GONE);
            accessEmptyView.setVisibility(View.VISIBLE);
        }
        // setData may have auto-selected a single free item, so the save button is re-checked here
        // in add mode. Unlike the other checks, the name is not trimmed at this point.
        if (isAdd) {
            rightText.setEnabled(!TextUtils.isEmpty(presetNameEdit.getText().toString()) && adapter.getSelected() != null);
        }
    }

    /**
     * Rounds the row count up and adds one dip of margin per row. For example, 7 items in 3
     * columns give (7+2)/3 = 3 rows, so the height is 3 × (item height + one dip). A non-positive
     * column count falls back to 3.
     */
    private final int calculateGridHeight(int totalItemCount, int column) {
        if (column <= 0) { column = 3; }
        int row = (totalItemCount + column - 1) / column;
        float itemHeight = getDimension(R.dimen.setting_item_height_preset);
        float itemMargin = getDimension(R.dimen.one_dip);
        return (int)(itemMargin * row + itemHeight * row);
    }

    /**
     * Grid adapter that owns the current selection. A free item (isUsed false) can always be
     * chosen; a used item can be chosen only when it is the one the edited preset already points
     * to.
     */
    private class AccessAdapter extends BaseListAdapter<AccessItem2> {
        /**
         * Selected access item. It stays null until the user taps one, setData auto-picks one, or
         * bindView meets the edited preset's target. Calls to setData do not reset it.
         */
        private AccessItem2 selectedItem = null;

        public AccessAdapter(Context cxt, List<AccessItem2> list) {
            super(cxt, list, R.layout.item_pivot_preset_access);
        }

        @Override
        public void setData(List<AccessItem2> list) {
            super.setData(list);

            // In add mode a list of exactly one item selects that item automatically when it is
            // free, but never replaces an existing selection.
            if (isAdd && getCount() == 1) {
                AccessItem2 selectItem = (AccessItem2)getItem(0);
                if (selectedItem == null && !selectItem.isUsed()) {
                    selectedItem = selectItem;
                }
            }
        }

        @Override
        public void bindView(ViewHolder holder, AccessItem2 t, AccessItem2 selectedItem2) {
            holder.setText(R.id.tv_access_name, t.device_name);
            SimpleDraweeView imageView = (SimpleDraweeView)holder.findViewById(R.id.iv_access_icon);
            String url = ImageUrls.buildUrl(DeviceModelUtil.getModelImage(t.device_type));
            ImageLoader.setViewImage(url, imageView);
            // Shading marks items that cannot be chosen because they are used. The item the edited
            // preset points to stays unshaded even though it is used.
            if (!t.isUsed()) { // 未被使用
                holder.setVisibility(R.id.item_shading, View.GONE);
            } else {
                if (presetItem != null && presetItem.trigger_id.equalsIgnoreCase(t.trigger_id)) {// 正在编辑的Preset指向的对象
                    holder.setVisibility(R.id.item_shading, View.GONE);
                } else {// 不能用的对象
                    holder.setVisibility(R.id.item_shading, View.VISIBLE);
                }
            }
            // The check mark follows selectedItem, compared by trigger_id ignoring case. With no
            // selection in add mode, no item is marked.
            if (selectedItem == null) {// 什么都没选时
                if (presetItem == null) {// 增加Preset时
                    holder.setVisibility(R.id.iv_select, View.INVISIBLE);
                } else {// 编辑Preset时
                    if (presetItem.trigger_id.equalsIgnoreCase(t.trigger_id)) {
                        selectedItem = t;// 设置当前指向为选中项
                        holder.setVisibility(R.id.iv_select, View.VISIBLE);
                    } else {
                        holder.setVisibility(R.id.iv_select, View.INVISIBLE);
                    }
                }
            } else {
                if (selectedItem.trigger_id.equalsIgnoreCase(t.trigger_id)) {// 选中项
                    holder.setVisibility(R.id.iv_select, View.VISIBLE);
                } else {// 其它项
                    holder.setVisibility(R.id.iv_select, View.INVISIBLE);
                }
            }

            // The tag carries the bound item, so the shared clickListener can tell which cell was
            // tapped.
            holder.setClickable(R.id.item_container, true);
            holder.setTag(R.id.item_container, t);
            holder.setOnClickListener(R.id.item_container, clickListener);
        }

        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccessItem2 item = (AccessItem2)v.getTag();
                // Tapping the already selected object, compared by reference, does nothing, which
                // avoids a redundant redraw.
                if (selectedItem == item) { return; }
                // A free item becomes the selection, the save button is re-evaluated and the grid
                // is redrawn to move the check mark. A used item is ignored unless it is the
                // preset's current target.
                if (!item.isUsed()) {
                    selectedItem = item;
                    outerFragment().updateSaveButton(selectedItem);
                    notifyDataSetChanged();
                } else {
                    if (presetItem != null && presetItem.trigger_id.equalsIgnoreCase(item.trigger_id)) {
                        // 当前正在编辑的项
                        selectedItem = item;
                        outerFragment().updateSaveButton(selectedItem);
                        notifyDataSetChanged();
                    }
                }
            }
        };

        public AccessItem2 getSelected() {
            return selectedItem;
        }

        /**
         * Gives the click listener the enclosing fragment, so it can call updateSaveButton.
         */
        final PresetEditFragment outerFragment() {
            return PresetEditFragment.this;
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
        case R.id.text_left:
            goBack();
            break;
        case R.id.text_right:
            // The name is trimmed. A blank name or no selection makes the tap do nothing, which
            // also covers edit mode, where these rules never disable the button.
            String presetName = presetNameEdit.getText().toString().trim();
            AccessItem2 item = adapter.getSelected();
            if (TextUtils.isEmpty(presetName) || item == null) {
                return;
            }
            // Both calls return before the device answers; the outcome arrives later through
            // accListener or lanListener.
            if (isAdd) {
                addPreset(presetName, item);
            } else {
                if (presetItem != null) {
                    updatePreset(presetName, item);
                }
            }
            break;
        // Deletes by the preset's current name through DeviceApi. On success it posts event 211
        // carrying presetItem and then leaves the screen; on failure it shows the error message
        // for the status.
        case R.id.tv_preset_delete:
            dialog = DialogUtil.showLoadingDialog(activity);
            DeviceApi.deletePreset(deviceItem, presetItem.preset_name, new DeviceCallbacks.ResultListener() {
                @Override
                public void onResult(int statusCode) {
                    if (dialog != null) { dialog.dismiss(); }
                    if (ResultCodes.isSuccess(statusCode)) {
                        EventBus.post(new EventMessage(211, presetItem));
                        goBack();
                    } else {
                        ToastUtil.showToast(ResultCodes.getErrorMessage(statusCode));
                    }
                }
            });
            break;
        }
    }

    /**
     * Retries playback when the timer started by a failed play state fires.
     */
    final CountdownTimer.TimerListener refreshTimer = new CountdownTimer.TimerListener() {
        @Override
        public void onTimer(int cdid) {
            startPlayback();
        }
    };

    /**
     * Handles only states 1 and 16. In state 1 only a failure acts: the left and right arrows are
     * disabled, the spinner shows and a retry is scheduled. State 16 enables the left and right
     * arrows according to result; on success it hides the preview and the spinner, on failure it
     * shows the spinner and schedules a retry.
     */
    @Override
    public void onPlayStateChanged(int state, boolean result, String descr) {
        if (!isUiReady()) { return; }

        switch (state) {
        case 1:
            if (!result) {
                directionLeft.setEnabled(result);
                directionRight.setEnabled(result);
                if (result) {
                    playImage.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.INVISIBLE);
                } else {
                    loadingBar.setVisibility(View.VISIBLE);
                    startTimer(refreshTimer, 800);
                }
            }

            break;
        case 16:
            directionLeft.setEnabled(result);
            directionRight.setEnabled(result);

            if (result) {
                playImage.setVisibility(View.GONE);
                loadingBar.setVisibility(View.INVISIBLE);
            } else  {
                loadingBar.setVisibility(View.VISIBLE);
                startTimer(refreshTimer, 800);
            }

            break;
        }
    }

    /**
     * Playback follows visibility: it starts in onStart, and onStop stops it and releases the
     * player.
     */
    @Override
    public void onStart() {
        super.onStart();
        startPlayback();
    }

    @Override
    public void onStop() {
        if (getPlayer() != null) { getPlayer().stopPlay(); }
        releasePlayer();
        super.onStop();
    }

    /**
     * Engines and any pending dialog are released here and not in onStop.
     */
    @Override
    public void onDestroy() {
        releaseEngines();
        super.onDestroy();
    }

    @Override
    public void onPageHidden() {}

    /**
     * One touch listener is shared by all four arrows; touches are what send direction commands.
     */
    private void bindListeners() {
        DirectionTouchListener touchListener = new DirectionTouchListener();
        directionLeft.setOnTouchListener(touchListener);
        directionTop.setOnTouchListener(touchListener);
        directionRight.setOnTouchListener(touchListener);
        directionBottom.setOnTouchListener(touchListener);
        directionLeft.setOnClickListener(this);
        directionTop.setOnClickListener(this);
        directionRight.setOnClickListener(this);
        directionBottom.setOnClickListener(this);

        deleteView.setOnClickListener(this);
        leftText.setOnClickListener(this);
        rightText.setOnClickListener(this);
    }

    /**
     * Disables the left and right arrows and shows the spinner until onPlayStateChanged reports a
     * result. Does nothing when there is no player.
     */
    private void startPlayback() {
        DevicePlayer player = (DevicePlayer)getPlayer();
        if (player != null) {
            directionLeft.setEnabled(false);
            directionRight.setEnabled(false);
            loadingBar.setVisibility(View.VISIBLE);
            player.startPlay(0);
        }
    }

    /**
     * Pressing or moving on an arrow sends its direction on each event; lifting or cancelling
     * sends 0. Returning true consumes every event, and exceptions are ignored so that a failed
     * send never interrupts touch handling.
     */
    class DirectionTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    sendDirection(directionOf(v.getId()));
                    v.setPressed(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    sendDirection(directionOf(v.getId()));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    sendDirection(0);
                    v.setPressed(false);
                    break;
                }
            } catch (Exception e) {}

            return true;
        }
    }

    /**
     * Maps arrow ids to codes: left 1, right 2, top 3, bottom 4. Any other id yields 0, the same
     * value that is sent on release.
     */
    private static int directionOf(int resId) {
        int direction = 0;
        switch (resId) {
        case R.id.iv_direction_top:
            direction = 3;
            break;
        case R.id.iv_direction_bottom:
            direction = 4;
            break;
        case R.id.iv_direction_left:
            direction = 1;
            break;
        case R.id.iv_direction_right:
            direction = 2;
            break;

        default:
            break;
        }
        return direction;
    }

    /**
     * Posts the command through startTimer with a delay of 10 instead of sending it from the touch
     * callback. A null or non-DevicePlayer player throws inside the try, and the failure is only
     * logged.
     */
    protected void sendDirection(final int direction) {
        startTimer(new CountdownTimer.TimerListener() {
            @Override
            public void onTimer(int countid) {
                try {
                    ((DevicePlayer)getPlayer()).ptzControl(direction, 0, 0, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
           }
        }, 10);
    }

    /**
     * Only commands 22 and 23 end a LAN request. The engines and the dialog are released; then on
     * success event 210 is posted and the screen closes, and on failure a generic error toast
     * shows. Other command ids are ignored.
     */
    private final DeviceLanSetEngine.Listener lanListener = new DeviceLanSetEngine.Listener() {
        @Override
        public void onStateChanged(int commandId, boolean result, String descr) {
            if (!isUiReady()) { return; }
            if (commandId == 22 || commandId == 23) {
                releaseEngines();
                if (result) {
                    EventBus.post(new EventMessage(210));
                    goBack();
                } else {
                    ToastUtil.showToast(R.string.errcode_default_tip);
                }
            }
        }
    };

    /**
     * Same handling for accessory engine results, applied to commands 24 and 25.
     */
    private final DeviceAccSetEngine.AccSetListener accListener = new DeviceAccSetEngine.AccSetListener() {
        @Override
        public void onAccSetResult(int commandId, boolean result, String descr) {
            if (!isUiReady()) { return; }
            if (commandId == 24 || commandId == 25) {
                releaseEngines();
                if (result) {
                    EventBus.post(new EventMessage(210));
                    goBack();
                } else {
                    ToastUtil.showToast(R.string.errcode_default_tip);
                }
            }
        }
    };

    /**
     * Called by the adapter when the selection changes; the button is only touched in add mode.
     */
    protected void updateSaveButton(AccessItem2 item) {
        if (isAdd) {
            String presetName = presetNameEdit.getText().toString().trim();
            rightText.setEnabled(!TextUtils.isEmpty(presetName) && item != null);
        }
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        
        @Override
        public void afterTextChanged(Editable s) {
            // Applies the same rule as updateSaveButton, using the freshly edited text.
            if (isAdd) {
                String presetName = s.toString().trim();
                AccessItem2 item = adapter.getSelected();
                rightText.setEnabled(!TextUtils.isEmpty(presetName) && item != null);
            }
        }
    };

    /**
     * 更新Preset名称和指向
     */
    private boolean updatePreset(String newName, AccessItem2 item) {
        // Drops any earlier engine first. Devices where isExtendValid(5, true) holds use the
        // accessory engine with the chosen trigger_id, the old name and the new name. Other
        // devices get a LAN JSON with name, new_name and bindDevice. Returns true once a request
        // is sent and the dialog is shown.
        releaseEngines();

        if (deviceItem.isExtendValid(5, true)) {
            accEngine = new DeviceAccSetEngine(deviceItem.physical_id);
            if (accEngine != null) {
                accEngine.setListener(accListener);
                accEngine.modifyPreset(item.trigger_id, presetItem.preset_name, newName);
                dialog = DialogUtil.showLoadingDialog(activity);
                return true;
            }
        } else {
            lanEngine = new DeviceLanSetEngine(deviceItem.physical_id);
            if (lanEngine != null) {
                lanEngine.setListener(lanListener);
                JSONObject json = new JSONObject();
                try {
                    json.put("name", presetItem.preset_name);
                    json.put("new_name", newName);
                    json.put("bindDevice", item.trigger_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A false return from the LAN engine releases the engine, shows an error toast and
                // makes the method return false, with no dialog shown.
                boolean ret = lanEngine.modifyPreset(json.toString());
                if (ret == true) {
                    dialog = DialogUtil.showLoadingDialog(activity);
                    return true;
                }
                releaseEngines();
                ToastUtil.showToast(R.string.errcode_default_tip);
            }
        }

        return false;
    }

    /**
     * 添加Preset
     */
    private boolean addPreset(String presetName, AccessItem2 item) {
        // Splits by device like updatePreset, but the LAN JSON carries only name and bindDevice.
        releaseEngines();

        if (deviceItem.isExtendValid(5, true)) {
            accEngine = new DeviceAccSetEngine(deviceItem.physical_id);
            if (accEngine != null) {
                accEngine.setListener(accListener);
                accEngine.addPreset(item.trigger_id, presetName);
                dialog = DialogUtil.showLoadingDialog(activity);
                return true;
            }
        } else {
            lanEngine = new DeviceLanSetEngine(deviceItem.physical_id);
            if (lanEngine != null) {
                lanEngine.setListener(lanListener);
                JSONObject json = new JSONObject();
                try {
                    json.put("name", presetName);
                    json.put("bindDevice", item.trigger_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Handles a false return the same way as updatePreset: release, toast and return
                // false.
                boolean ret = lanEngine.addPreset(json.toString());
                if (ret == true) {
                    dialog = DialogUtil.showLoadingDialog(activity);
                    return true;
                }
                releaseEngines();
                ToastUtil.showToast(R.string.errcode_default_tip);
            }
        }

        return false;
    }

    /**
     * Can be called repeatedly because each field is released once and then nulled. The dialog
     * field is nulled only when the dialog was still showing.
     */
    protected void releaseEngines() {
        if (lanEngine != null) {
            lanEngine.release();
            lanEngine = null;
        }

        if (accEngine != null) {
            accEngine.release();
            accEngine = null;
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * One access device from the server list. hub_id and device_type are required; the other
     * fields are optional.
     */
    private static class AccessItem2 implements Serializable {
        private static final long serialVersionUID = 1L;

        public final static int STATE_OFF = 0;
        public final static int STATE_ON = 1;

        public String device_name; // 设备名
        public String trigger_id; // 设备ID
        public final String hub_id; // 网关ID
        public final int device_type;
        /**
         * Stays 0 when "free" is absent, so such an item counts as used.
         */
        public int free = 0;

        public AccessItem2(String hubId, int deviceType) {
            hub_id = hubId;
            device_type = deviceType;
        }

        /**
         * Returns null when hub_id or device_type is missing or unreadable, because the exception
         * leaves item null. Absent optional fields stay null or 0.
         */
        public static AccessItem2 createFromJson(JSONObject json) {
            AccessItem2 item = null;
            try {
                String hubId = json.getString("hub_id");
                int deviceType = json.getInt("device_type");
                item = new AccessItem2(hubId, deviceType);
                if (json.has("device_name")) {
                    item.device_name = json.getString("device_name");
                }
                if (json.has("trigger_id")) {
                    item.trigger_id = json.getString("trigger_id");
                }
                if (json.has("free")) {
                    item.free = json.getInt("free");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch(Exception e) {
                e.printStackTrace();
            }
            return item;
        }

        /**
         * An item is used when free equals 0; any nonzero value makes the item selectable.
         */
        public boolean isUsed() {
            return free == 0;
        }
    }
}
