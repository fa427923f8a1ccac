/*
 * Lets the user change a device or access channel name or password and sends it to the server.
 * onCreate reads the edit type and items from the arguments, initData sets the title, and
 * initViews prefills or masks the field and wires the submit button, the Done key and the text
 * watcher. submitInput picks the request for the type. Successful name edits update the local
 * DeviceItem or AccessItem and DeviceManager's cache, post event 8 so other screens reload, and
 * close the screen; password edits just close, and failures keep the screen open with a toast.
 */
package com.cydedex.ui.devset;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.cydedex.R;
import com.cydedex.api.DeviceApi;
import com.cydedex.api.DeviceCallbacks;
import com.cydedex.data.device.AccessItem;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.library.event.EventBus;
import com.cydedex.library.event.EventMessage;
import com.cydedex.manager.DeviceManager;
import com.cydedex.support.util.CryptoUtils;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.support.widget.InputEditTextView;
import com.cydedex.support.widget.LoadingBtn;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Edits one of four values picked by the "type" argument: 0 device name, 1 device local password,
 * 240 access name, 241 access password.
 */
@SuppressLint("ValidFragment")
public class DeviceNameEditFragment extends BaseFragment {

    private LoadingBtn submitButton;
    private InputEditTextView nameEdit;
    /**
     * Singleton set in initData; used only by saveDeviceName.
     */
    protected DeviceManager deviceManager;

    private int editType;
    private DeviceItem deviceItem;
    private AccessItem accessItem;

    /**
     * Only called for types 0 and 240 in initViews, so password types start with an empty field;
     * returns null for an unknown type.
     */
    private String getInitialName(){
        switch (editType) {
            case 0:
            case 1:
                return deviceItem.device_name;
            case 240:
            case 241:
                return accessItem.device_name;
        }
        return null;
    }

    /**
     * Instantiates a new instance of this fragment
     * @param type the type of edit
     * @param item the device item to edit
     * @param access the access item to edit
     * @return the fragment instance
     */
    public static DeviceNameEditFragment newInstance(int type, DeviceItem item, AccessItem access) {
        // The arguments are read back in onCreate, where a missing type falls back to 0.
        DeviceNameEditFragment fragment = new DeviceNameEditFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putSerializable("device_item", item);
        args.putSerializable("access_item", access);

        fragment.setArguments(args);
        return fragment;
    }

    private void showKeyboard() {
        Context context = getContext();
        // Asks the input method to show on nameEdit and then at once to hide from its window;
        // called right before finishing in each rename path.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(nameEdit, InputMethodManager.SHOW_FORCED);
        imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
    }

    @Override
    protected void initData(Bundle savedState) {
        // Unknown types keep the default title.
        switch (editType) {
            case 0:
                setTitle(R.string.txt_device_name);
                break;

            case 1:
                setTitle(R.string.title_modify_dev_password);
                break;

            case 240:
                setTitle(R.string.title_modify_access_name);
                break;

            case 241:
                setTitle(R.string.title_modify_access_password);
                break;
        }
        deviceManager = DeviceManager.getInstance();
    }

    @Override
    protected void initViews() {
        nameEdit = (InputEditTextView) findViewById(R.id.edit_new_name);
        submitButton = (LoadingBtn) findViewById(R.id.btn_sumbit);
        // Stays disabled until nameTextWatcher sees non-empty text.
        submitButton.setEnabled(false);

        switch (editType) {
            case 0:
            case 240:
                nameEdit.setHint(getString(R.string.title_modify_device));
                // This setText runs before the watcher is added at the end of the method, so the
                // prefilled name does not enable the button; the user must edit first.
                nameEdit.setText(getInitialName());
                break;
            case 1:
            case 241:
                nameEdit.setHint( getString( R.string.txt_start_register_edithint_pwd ));
                // Password types start empty and mask input; the typed text is encoded before it
                // is sent.
                nameEdit.getEditText().setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );
                break;
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed text is submitted; the button is only enabled while it is non-empty.
                String newName = nameEdit.getText().toString().trim();
                submitInput( newName );
            }
        });

        nameEdit.addTextChangedListener( nameTextWatcher );
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done hides the keyboard and submits non-empty text; returning false for empty
                // text or other actions leaves the event to default handling.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }

                    String newName = nameEdit.getText().toString().trim();
                    if(TextUtils.isEmpty(newName)) {
                        return false;
                    }

                    // submitInput always returns true, so a Done with text is consumed.
                    return submitInput( newName );
                }
                return false;
            }
        });
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_set_modify, null);
    }

    protected boolean submitInput(String newName) {
        // Dispatches on editType; an unknown type sends nothing but still returns true.
        switch (editType) {
            case 240:
                saveAccessName(newName);
                break;
            case 1:
                saveLocalPassword(newName);
                break;
            case 241:
                saveAccessPassword(newName);
                break;
            case 0:
                // Device names take one of three routes by device_type: 104 goes by physical_id,
                // 307 by gid, all others through saveDeviceName. Only that last route shows the
                // loading state and uses SaveResultListener.
                if (deviceItem.device_type == 104) {
                    renameDeviceByPhysicalId(newName);
                } else if (deviceItem.device_type == 307) {
                    renameDeviceByGid(newName);
                } else {
                    saveDeviceName(newName);
                }
                break;
        }

        return true;
    }

    private void saveDeviceName(String newName) {
        submitButton.startLoading();
        // Types 31 and 29 are renamed through their hub with a one-entry JSON array; other devices
        // go through DeviceManager.
        if (deviceItem.type() == 31 || deviceItem.type() == 29) {
            DeviceApi.setHubSensorInfo(deviceItem.hub_id, deviceItem.hub_type, buildDeviceNameJson(newName), new SaveResultListener(newName));
        } else {
            deviceManager.setDeviceName(deviceItem, newName, new SaveResultListener(newName));
        }
    }

    private void saveAccessName(String newName) {
        submitButton.startLoading();
        // Both access paths send channel parameters for deviceItem, with the entry built from
        // accessItem by buildAccessJson according to editType.
        DeviceApi.setChannelParams(deviceItem, buildAccessJson(newName), new SaveResultListener(newName));
    }

    private void saveAccessPassword(String newPwd) {
        submitButton.startLoading();
        DeviceApi.setChannelParams(deviceItem, buildAccessJson(newPwd), new SaveResultListener(newPwd));
    }

    private void saveLocalPassword(String newPwd) {
        submitButton.startLoading();
        // Sent encoded under "local_pwd"; SaveResultListener gets the plain text, but case 1 only
        // finishes.
        DeviceApi.setDeviceParam(deviceItem, "local_pwd", CryptoUtils.encode(newPwd), new SaveResultListener(newPwd));
    }

    /**
     * Returns a one-element array keeping accessItem's physical_id, channel_id and use_on. Type
     * 240 sets the new name; 241 keeps the current name and adds the encoded password. If a put
     * throws, the object is never added and "[]" is returned.
     */
    private String buildAccessJson(String newName){
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("physical_id", accessItem.physical_id);
            jsonObject.put("channel_id", accessItem.channel_id);
            jsonObject.put("use_on", accessItem.use_on);

            switch (editType) {
                case 240:
                    jsonObject.put("device_name", newName);
                    break;
                case 241:
                    jsonObject.put("device_name", accessItem.device_name);
                    jsonObject.put("local_pwd", CryptoUtils.encode(newName));
                    break;
            }

            jsonArray.put(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonArray.toString();
    }

    /**
     * Same shape for the device itself: physical_id, channel_id and the new name in a one-element
     * array, or "[]" if a put throws.
     */
    private String buildDeviceNameJson(String newName){
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("physical_id", deviceItem.physical_id);
            jsonObject.put("channel_id", deviceItem.channel_id);
            jsonObject.put("device_name", newName);
            jsonArray.put(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonArray.toString();
    }

    /**
     * Completes saveDeviceName, saveAccessName, saveAccessPassword and saveLocalPassword; holds
     * the submitted text to write into the local items on success.
     */
    class SaveResultListener implements DeviceCallbacks.ResultListener {

        final String newName;

        public SaveResultListener(String name) {
            this.newName = name;
        }

        @Override
        public void onResult(int code) {
            // A reply after the view is gone is dropped, without leaving the loading state.
            if (!isUiReady()) {
                return;
            }

            submitButton.stopLoading();
            if (ResultCodes.isSuccess(code)) {
                ToastUtil.showToast(R.string.tip_success);
                // Only name edits (0, 240) update local data, post event 8 and set RESULT_OK;
                // password edits (241, 1) just finish.
                switch (editType) {
                    case 0:
                        deviceItem.device_name = newName;
                        // Refresh the cached device after a short delay
                        nameEdit.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DeviceManager.getInstance().updateDeviceInfo(deviceItem, 0, null);
                                // For types 31 and 29 the hub is fetched, the passive_device entry
                                // with the same channel_id gets the new name, and the hub is
                                // stored back; nothing is stored when no channel matches.
                                if( deviceItem.type() == 31 || deviceItem.type() == 29){
                                    DeviceManager.getInstance().getDeviceById( deviceItem.hub_id, new DeviceManager.DeviceItemCallback() {
                                        @Override
                                        public void onResult(DeviceItem item) {
                                            for(int i=0;item.passive_device != null && i < item.passive_device.size(); i++){
                                                AccessItem accitem = item.passive_device.get(i);
                                                if( accitem.channel_id == deviceItem.channel_id ){
                                                    accitem.device_name = deviceItem.device_name;
                                                    DeviceManager.getInstance().updateDeviceInfo( item, 0, null );
                                                    break;
                                                }
                                            }
                                        }
                                    });
                                }
                                // Event 8 makes DeviceMonitorFragment reload its sensors.
                                EventBus.post( new EventMessage( 8, deviceItem ));
                            }
                        }, 200);

                        showKeyboard();

                        activity.setResult(Activity.RESULT_OK);
                        finish();
                        break;

                    case 240:
                        accessItem.device_name = newName;
                        // Copies the new access name into the matching passive_device of
                        // deviceItem by channel_id and stores deviceItem; the event below is
                        // posted even when no channel matches.
                        for(int i=0;deviceItem.passive_device != null && i<deviceItem.passive_device.size(); i++){
                            AccessItem accitem = deviceItem.passive_device.get(i);
                            if( accitem.channel_id == accessItem.channel_id ){
                                accitem.device_name = accessItem.device_name;
                                DeviceManager.getInstance().updateDeviceInfo( deviceItem, 0, null );
                                break;
                            }
                        }
                    
                        EventBus.post(new EventMessage(8, accessItem));

                        showKeyboard();

                        activity.setResult(Activity.RESULT_OK);
                        finish();
                        break;

                    case 241:
                        finish();
                        break;

                    case 1:
                        finish();
                        break;
                }
            } else {
                // On failure the screen stays open, the button leaves its loading state and the
                // message for the code is shown.
                showToast( ResultCodes.getErrorMessage(code) );
            }
        }
    }
    /**
     * Used for device_type 307: renames by gid and physical_id with no loading state; on success
     * it follows case 0's steps at once instead of after a delay.
     */
    private void renameDeviceByGid( final String name ) {
        DeviceApi.setDeviceName( deviceItem.gid, deviceItem.physical_id, name, new HttpApi.HttpResultListener(){
            @Override
            public void onHttpResult(int errorCode, JSONObject obj) {
                if (!isUiReady()) {
                    return;
                }
                if( ResultCodes.isSuccess( errorCode )){
                    Toast.makeText(getContext(), "set name success", Toast.LENGTH_SHORT).show();
                    deviceItem.device_name = name;
                    DeviceManager.getInstance().updateDeviceInfo( deviceItem, 0, null );

                    EventBus.post( new EventMessage( 8, deviceItem ));
                    showKeyboard();
                    activity.setResult(Activity.RESULT_OK);
                    finish();
                }else{
                    Toast.makeText(getContext(), "set name fail", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void renameDeviceByPhysicalId( final String name ) {
        // Used for device_type 104: sends the name with two empty strings after it; on success it
        // follows the same steps as renameDeviceByGid.
        DeviceApi.modifyDeviceInfo( deviceItem.physical_id, name, "", "", new HttpApi.HttpResultListener(){
            @Override
            public void onHttpResult(int errorCode, JSONObject obj) {
                if (!isUiReady()) {
                    return;
                }
                if( ResultCodes.isSuccess( errorCode )){
                    Toast.makeText(getContext(), "Change device name ok", Toast.LENGTH_SHORT).show();
                    deviceItem.device_name = name;
                    DeviceManager.getInstance().updateDeviceInfo( deviceItem, 0, null );

                    EventBus.post( new EventMessage( 8, deviceItem ));
                    showKeyboard();
                    activity.setResult(Activity.RESULT_OK);
                    finish();
                }else{
                    Toast.makeText(getContext(), "Change device name fail", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate( saved );

        // Type defaults to 0 (device name) when absent.
        editType = intFromArguments( "type", 0 );
        deviceItem = (DeviceItem) serializeFromArguments( "device_item" );
        accessItem = (AccessItem) serializeFromArguments( "access_item" );
    }

    /**
     * Text that starts with "_" after trimming is wiped; setText("") re-enters this watcher with
     * empty text, which disables the button. Example: typing " _a" trims to "_a", so the field is
     * cleared and submit stays disabled.
     */
    final TextWatcher nameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            String sText = s.toString().trim();
            if (sText.startsWith("_")) {
                nameEdit.setText("");
            } else {
                submitButton.setEnabled(!TextUtils.isEmpty(sText));
            }
        }
    };
}
