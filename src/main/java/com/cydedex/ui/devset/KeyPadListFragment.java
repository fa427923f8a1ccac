/*
 * Lists one device's keypad PINs and lets the user add or edit them. onCreate takes the DeviceItem
 * from the arguments, and initData attaches the adapter and the add button and then calls
 * loadKeypadPasswords. That method shows a loading dialog, requests the passwords through
 * DeviceApi, and on success rebuilds keypadList and pushes it into the adapter. Adding and editing
 * both open StandardActivity hosting KeypadPinFragment, after setting that class's static
 * isPrimaryPin and isCreateMode flags. onResume reloads the list on every resume after the first,
 * so changes made on the PIN screen appear on return.
 */
package com.cydedex.ui.devset;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.api.DeviceApi;
import com.cydedex.util.AppState;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.support.util.Logger;
import com.cydedex.ui.activity.StandardActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeyPadListFragment extends com.cydedex.library.ui.BaseFragment {
    private ListView pinListView;
    private TextView keepContinueButton;
    private KeyPadAdapter adapter;
    /**
     * Replaced by a new list on each successful load. The adapter copies entries into its own list
     * and never shares this one.
     */
    private ArrayList<KeyPad_PWD> keypadList = new ArrayList<>();
    /**
     * Skips the reload on the first onResume, because initData has already started a load.
     */
    private boolean firstResume = true;
    private DeviceItem deviceItem;

    /**
     * Dismisses the dialog on every result, success or not. The adapter is updated only when the
     * request succeeds and the response has a keypad_password array.
     */
    private void loadKeypadPasswords() {
        final Dialog loadingDialog = com.cydedex.support.util.DialogUtil.showLoadingDialog(getContext());
        HttpApi.HttpResultListener listener = new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int errorCode, JSONObject jsonObj) {
                Logger.info("jsonObj:" + jsonObj.toString());
                if (null != loadingDialog && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                if (ResultCodes.isSuccess(errorCode)) {
                    Logger.trace();
                    if (jsonObj.has("keypad_password")) {
                        try {
                            JSONArray array = jsonObj.getJSONArray("keypad_password");
                            // If parsing fails partway through, the adapter keeps showing its
                            // previous entries because setKeypads is never reached.
                            keypadList.clear();
                            keypadList = new ArrayList<KeyPad_PWD>();
                            for (int i = 0; i < array.length(); i++) {
                                KeyPad_PWD keypadPWD = KeyPad_PWD.createFromJson(array.getJSONObject(i));
                                keypadList.add(keypadPWD);
                            }
                            Logger.info("fff--keypadList:" + keypadList.size());
                            adapter.setKeypads(keypadList);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        DeviceApi.getKeypadPasswords(deviceItem.gid, deviceItem.physical_id, 1, listener);
    }

    /**
     * Runs after the view exists, so the list, the button and the adapter are set up here,
     * followed by the first load.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        pinListView = (ListView) findViewById(R.id.lv_pin);
        keepContinueButton = (TextView) findViewById(R.id.btn_keep_continu);
        // Opens the PIN screen in create mode for a PIN that is not primary. The static flags are
        // set before the activity starts so that KeypadPinFragment can read them.
        keepContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, StandardActivity.class);
                KeypadPinFragment.isPrimaryPin = false;
                KeypadPinFragment.isCreateMode = true;
                intent.putExtra("device_item", deviceItem);
                intent.putExtra("extra_fragment", KeypadPinFragment.class);
                activity.startActivity(intent);
            }
        });
        adapter = new KeyPadAdapter(keypadList, getContext());
        pinListView.setAdapter(adapter);
        loadKeypadPasswords();
    }

    @Override
    protected void initViews() {
        findViewById(R.id.common_toolbar).setBackgroundResource(com.cydedex.R.color.transparent);
        setTitle("KeyPad");
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        Logger.info("--onCreateView--");
        return inflater.inflate(com.cydedex.R.layout.devicesetting_key_pad_pin_list, null);
    }

    /**
     * deviceItem must be read here, because initData and loadKeypadPasswords use its gid and
     * physical id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        deviceItem = (DeviceItem) serializeFromArguments("device_item");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem nightItem = menu.add(Menu.NONE, 5,
                Menu.NONE, getString(com.cydedex.R.string.txt_title_device_setting_general));
        nightItem.setIcon(com.cydedex.R.drawable.menu_icon_setting);
        nightItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Entry 5 opens the general-settings fragment that SettingsFragmentFactory builds for this
     * device.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 5) {
            startFragment(SettingsFragmentFactory.createGeneralFragment(this.deviceItem));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(5);
        item.setVisible(true);
    }

    /**
     * Reloads on every resume after the first, for example on return from KeypadPinFragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!firstResume) {
            Logger.info("----on resume :getKeypadPwdList");
            loadKeypadPasswords();
        }
        firstResume = false;
    }

    /**
     * Holds its own copy of the keypad entries, so the list shows a row for each entry from the
     * last successful load.
     */
    private class KeyPadAdapter extends BaseAdapter {

        private ArrayList<KeyPad_PWD> keypads;
        private Context context;

        private KeyPadAdapter(ArrayList<KeyPad_PWD> wLists, Context context) {
            this.context = context;
            if (keypads == null) {
                keypads = new ArrayList<KeyPad_PWD>();
                keypads.addAll(wLists);
            } else {
                keypads.clear();
                keypads.addAll(wLists);
            }
        }

        /**
         * Copies the given entries into the adapter's own list. A null argument leaves the list
         * empty, and the caller must call notifyDataSetChanged.
         */
        public void setKeypads(List<KeyPad_PWD> keypadList) {
            if (null != keypads) {
                keypads.clear();
            } else {
                keypads = new ArrayList<KeyPad_PWD>();
            }
            if (null != keypadList)
                keypads.addAll(keypadList);
        }

        @Override
        public int getCount() {
            return keypads.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses a recycled row view when one is given, and always rebinds every field and the
         * click listener for the current entry.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final KeyPad_PWD keypad = keypads.get(i);
            if (null == view) {
                view = LayoutInflater.from(context).inflate(R.layout.keypaditem, viewGroup, false);
            }

            TextView passwd = (TextView) ViewFinder.findView(view, R.id.tv_keypad_password);
            TextView name = (TextView) ViewFinder.findView(view, R.id.tv_keypad_name);
            TextView schedule = (TextView) ViewFinder.findView(view, R.id.tv_keypad_type);
            ImageView into = (ImageView) ViewFinder.findView(view, R.id.iv_keypad_into);
            // Decrypts the stored password with the app's cipher key and displays only its first
            // character.
            passwd.setText(PasswordCipher.decrypt(AppState.getInstance().getCipherKey(), keypad.getPwd()).substring(0, 1));
            name.setText(keypad.getName());
            String schedule_type = "";
            // Schedule type 1 shows the "always" text, 2 shows a countdown to end_ts or "expired",
            // and 3 shows "daily". Any other type leaves the text empty.
            if (keypad.getSchedule_type() == 1) {
                if (keypad.getIs_primary() == 1) {
                    schedule_type = this.context.getResources().getString(R.string.keypad_always);
                } else {
                    schedule_type = this.context.getResources().getString(R.string.keypad_always);
                }
            } else if (keypad.getSchedule_type() == 2) {

                // Compares in whole seconds and counts whole days left, rounding down. If end_ts
                // is 36 hours ahead, 129600 / 86400 = 1 and the singular "expires in day" text is
                // used. If it is less than 24 hours ahead, the count is 0 and the "expired today"
                // text is used. A time in the past shows "expired".
                if (Long.valueOf(keypad.getEnd_ts()) / 1000 >= System.currentTimeMillis() / 1000) {
                    int t = (int) (Long.valueOf(keypad.getEnd_ts()) / 1000 - System.currentTimeMillis() / 1000) / (24 * 3600);
                    if (t == 0) {
                        schedule_type = getString(R.string.keypad_expiredtoday);
                    } else if (t == 1) {
                        schedule_type = String.format(getString(R.string.keypad_expiresinday), t);
                    } else {
                        schedule_type = String.format(getString(R.string.keypad_expiresindays), t);
                    }
                } else {
                    schedule_type = this.context.getResources().getString(R.string.keypad_expired);
                }
            } else if (keypad.getSchedule_type() == 3) {
                schedule_type = this.context.getResources().getString(R.string.keypad_daily);
            }
            schedule.setText(schedule_type);

            // Tapping a row opens the PIN screen in edit mode and passes the tapped entry as
            // keypad_item.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, StandardActivity.class);
                    intent.putExtra("extra_fragment", KeypadPinFragment.class);
                    KeypadPinFragment.isPrimaryPin = false;
                    KeypadPinFragment.isCreateMode = false;
                    intent.putExtra("device_item", deviceItem);
                    intent.putExtra("keypad_item", keypad);
                    activity.startActivity(intent);
                }
            });

            return view;
        }
    }
}
