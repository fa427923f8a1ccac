/*
 * Lets the user choose a home background picture and a home location. A horizontal list of preset
 * pictures highlights selectedIndex, which is read from PhotoUtil before the list is built.
 * Picking a preset stores its index and posts an event. The chooser path picks or captures a photo
 * and stores it with index 5. The location row checks GPS, Google Play availability and
 * permission, in that order, before it launches a map picker. The picked place is saved in
 * AlarmInfoStore, shown in the row and posted as event 417. Event 418 carries weather, which is
 * handed to LocationUtil. Request codes 1 to 4 sent through startActivityForResult tell
 * onActivityResult which result has arrived.
 */
package com.cydedex.ui.settings;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.cydedex.CydedexApp;
import com.cydedex.R;
import com.cydedex.library.event.EventBus;
import com.cydedex.library.event.EventMessage;
import com.cydedex.library.ui.BaseActivity;
import com.cydedex.manager.prefs.AlarmInfoStore;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.util.LocationUtil;
import com.cydedex.support.util.Logger;
import com.cydedex.support.util.PermissionUtil;
import com.cydedex.support.util.PhotoUtil;
import com.cydedex.support.util.ScreenUtil;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.support.widget.actionsheet.ActionListSheet;
import com.cydedex.support.widget.itemview.TextTextItemView;
import com.zmodo.yahooweather.WeatherInfo;

public class HomeSettingActivity extends BaseActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    private  TextTextItemView  locationItem;

    private  RecyclerView  picRecyclerView;
    private  PictureAdapter  picAdapter;

    /**
     * Thumbnail width that fits three pictures across after 16dp and 24dp of spacing. If the two
     * dpToPx calls give 48 and 72 pixels, a 1080-pixel screen yields (1080 - 48 - 72) / 3 = 320
     * pixels.
     */
    private  int     imageWidth;
    /**
     * Position the adapter highlights. The value -1 highlights nothing, and 5 is stored after a
     * custom photo is set.
     */
    private  int     selectedIndex = 0;
    private  Uri     photoUri;


    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home_setting);

        // Loads the stored index before initView attaches the adapter, so the first bind already
        // highlights the saved choice.
        loadSelectedIndex();
        initView();
        setListeners();
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    public void initView() {
        setTitle(R.string.txt_homesetting_title);

        // Computed before the adapter is created, because each PictureViewHolder constructor reads
        // imageWidth.
        imageWidth = (ScreenUtil.getScreenWidth(this) - ToastUtil.dpToPx(this, 16.0F) -  ToastUtil.dpToPx(this, 24.0F)) / 3;
        locationItem = (TextTextItemView) findViewById(R.id.item_location);
        picRecyclerView = (RecyclerView) findViewById(R.id.mRc_pic);


        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);

        picRecyclerView.setLayoutManager(manager);
        picRecyclerView.setItemViewCacheSize(4);

        picAdapter = new PictureAdapter();
        picRecyclerView.setAdapter(picAdapter);

        // Runs after locationItem is bound, because refreshLocation writes into that row.
        refreshLocation();
    }


    public void setListeners() {
        locationItem.setOnClickListener(this);
        locationItem.setTopLineVisibility(false);

        picAdapter.setListener(new OnPhotoSelectListener() {

            @Override
            public void onSelect(int index) {

                // Index 4 opens the chooser and sets -1 so that no preset stays highlighted.
                // notifyDataSetChanged rebinds every row so the old highlight clears. Any other
                // index is saved through PhotoUtil and posted as event 416 with the index as its
                // payload.
                selectedIndex = (index == 4) ? -1 : index;
                picAdapter.notifyDataSetChanged();

                if (index == 4) {
                    showPhotoChooser();
                } else {

                    PhotoUtil.setSelectedIndex(index);

                    //send message
                    EventMessage eventMessage = new EventMessage(416, index);
                    EventBus.post(eventMessage);

                }
            }
        });


    }

    public void loadSelectedIndex() {
        selectedIndex = PhotoUtil.getSelectedIndex();
    }

    @Override
    public void onClick(View v) {

        // Each check that fails stops the flow with its own response. GPS off shows a dialog that
        // leads to system settings (request 3). Missing Play services shows a toast. Missing
        // permission asks for it. Only when all pass does the map picker open with request 4.
        if (!isGpsEnabled()) {
            showLocationDialog();
            return;
        }

        if (!CydedexApp.getInstance().isGooglePlayAvailable()) {
            Toast.makeText(this, R.string.txt_homesetting_map_invalide, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!hasLocationPermission()) {
            requestLocationPermission();
            return;
        }

        //location permission is available
        Intent intent = new Intent(mContext, GoogleMapLocationActivity.class);
        startActivityForResult(intent, 4);
    }


    public boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public  boolean hasLocationPermission() {
        return  PermissionUtil.hasPermission(this, 64);
    }

    public  void showLocationDialog() {
        DialogUtil.showDialog(mContext,
                String.format(getString(R.string.get_weather_location_permission)),
                String.format(getString(R.string.cancel)),
                String.format(getString(R.string.txt_confirm)),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        if (button == DialogInterface.BUTTON_POSITIVE) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // The result of request 3 calls refreshLocation, so the row reflects
                            // the GPS state on return.
                            startActivityForResult(intent, 3);
                        }
                    }
                });
    }

    public void requestLocationPermission() {
        String[] permissions = { Manifest.permission.ACCESS_COARSE_LOCATION};
        // Runtime requests exist only from Android M on, so older devices request nothing. On M
        // and later it asks only when coarse location is not yet granted. The code 1 here belongs
        // to the permission callback, not to onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignores requestCode and grantResults and refreshes the row only when the PermissionUtil
        // check passes.
        if (PermissionUtil.hasPermission(this, 192)) {
            refreshLocation();
        }
    }

    /**
     * Sets the row text by priority. GPS off shows the disabled text. No permission shows unknown.
     * Otherwise it shows the stored city detail, or unknown when that is empty, which is also the
     * case when the key was never saved, because the default is "".
     */
    public void refreshLocation() {

        if (!isGpsEnabled()) {
            locationItem.setValueText(R.string.txt_homesetting_location_disable);
            return;
        }

        if (!hasLocationPermission()) {
            locationItem.setValueText(R.string.txt_homesetting_location_unknow);
            return;
        }

        String address = AlarmInfoStore.getPrefs().getString("key_google_map_city_detail", "");
        String weather = AlarmInfoStore.getPrefs().getString("key_google_map_weather", "");

        if (!TextUtils.isEmpty(address)) {
            locationItem.setValueText(address);
        } else {
            locationItem.setValueText(R.string.txt_homesetting_location_unknow);
        }

        if (!TextUtils.isEmpty(weather)) {
        }
    }

    public void showPhotoChooser() {
        ActionListSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(ToastUtil.getString(R.string.txt_homesetting_cancel))
                .setOtherButtonTitles(ToastUtil.getString(R.string.txt_homesetting_select_photo), ToastUtil.getString(R.string.txt_homesetting_take_photo))
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionListSheet.ActionSheetListener() {
                    @Override
                    public void onOtherButtonClick(int index) {
                        // Button 0 picks from the gallery and button 1 opens the camera. Any other
                        // index is ignored.
                        switch (index) {
                            case 0:
                                pickPhoto();
                                break;
                            case 1:
                                takePhoto();
                                break;
                            default:
                                break;
                        }
                    }


                    @Override
                    public void onDismiss(boolean isCancel) {

                    }
                }).show();
    }

    public void pickPhoto() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 1);
    }

    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request 1, a cancel returns quietly. Any exception while loading the bitmap,
        // including one thrown when data is null, ends in a failure toast. On success the bitmap
        // is stored and the index is set to 5, the custom-photo slot.
        if (requestCode == 1) {
            if (resultCode == RESULT_CANCELED) {
                return;
            }
            try {
                Bitmap bmp = PhotoUtil.loadBitmap(this, data.getData());
                Logger.debug("picture","返回图片的宽高     " + bmp.getWidth() + "    "+ bmp.getHeight());
                PhotoUtil.setPhoto(bmp);
                PhotoUtil.setSelectedIndex(5);

            } catch (Exception e) {
                ToastUtil.showToast(R.string.txt_homesetting_failed);
            }
        } else if (requestCode == 2) {
            // For request 2 the bitmap is read from the "data" extra. A null intent returns
            // silently, and a missing bitmap shows the failure toast.
            if (data == null) {
                return;
            }
            Bitmap bitmap = data.getParcelableExtra("data");
            if (bitmap == null) {
                ToastUtil.showToast(R.string.txt_homesetting_failed);
                return;
            }

            PhotoUtil.setPhoto(bitmap);
            PhotoUtil.setSelectedIndex(5);
        } else if(requestCode == 3 ) {
            refreshLocation();
        } else if (requestCode == 4) {
            // The result is ignored unless the lat/lng, the name and the address are all present.
            if (data == null) {
                return;
            }

            LatLng latLng = data.getParcelableExtra("latlng");
            String name = data.getStringExtra("name");
            String address = data.getStringExtra("address");
            if (latLng == null || TextUtils.isEmpty(name) || TextUtils.isEmpty(address)) {
                return;
            }

            LocationUtil locationUtil = LocationUtil.getInstance();
            locationUtil.setLatLng(latLng);

            // The city detail is saved under the same key that refreshLocation reads, so the row
            // shows it again the next time it is refreshed.
            String addr = locationUtil.getCityDetail(address);

            AlarmInfoStore.putString("key_google_map_city_detail", addr);
            //显示所在地区
            locationItem.setValueText(addr);

            //notify listeners of the picked location
            EventMessage eventMessage = new EventMessage(417, addr);
            EventBus.post(eventMessage);
        }
    }


    @Override
    protected void onEventComming(EventMessage eventMessage) {

        int msgId = eventMessage.what;

        // 418 carries weather data, 417 carries the picked address
        if (msgId == 418) {

            // The payload must be a WeatherInfo, or the cast throws ClassCastException.
            WeatherInfo weather = (WeatherInfo) eventMessage.obj;
            LocationUtil.getInstance().showWeather(weather);

        } else if (msgId == 417) {

            String addr = (String) eventMessage.obj;
            locationItem.setValueText(addr);
        }
    }

    /**
     * Picks each image from its position and highlights a row by comparing it with the activity's
     * selectedIndex. Any change to that field shows only after a rebind.
     */
    class PictureAdapter extends RecyclerView.Adapter<PictureViewHolder> {

        private  OnPhotoSelectListener listener;

        @Override
        public PictureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PictureViewHolder(View.inflate(HomeSettingActivity.this, R.layout.item_home_setting_pic, null));
        }

        @Override
        public void onBindViewHolder(final PictureViewHolder holder, int position) {
            switch (position) {
                case 0:
                    holder.pictureView.setImageResource(R.drawable.bg_home_device);
                    break;
                case 1:
                    holder.pictureView.setImageResource(R.drawable.bg_home_setting_1);
                    break;
                case 2:
                    holder.pictureView.setImageResource(R.drawable.bg_home_setting_2);
                    break;
                case 3:
                    holder.pictureView.setImageResource(R.drawable.bg_home_setting_3);
                    break;
                case 4:
                    holder.pictureView.setImageResource(R.drawable.bg_home_setting_4);
                    break;
                case 5 :
                    holder.pictureView.setImageResource(R.drawable.bg_home_setting_5);
                    break;
                default:
                    break;
            }

            // The selected position gets the accent background and a visible mark. Every other
            // position gets a transparent background and a hidden mark.
            holder.pictureView.setBackgroundColor(ToastUtil.getColor(position == selectedIndex ? R.color.color_accent : R.color.transparent));
            holder.selectedMark.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);

            holder.pictureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Passes the position captured when this holder was bound to the listener
                        // set in setListeners.
                        listener.onSelect(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return 4;
        }

        private void setListener(OnPhotoSelectListener listener) {
            this.listener = listener;
        }
    }



    class PictureViewHolder extends RecyclerView.ViewHolder {

        private ImageView pictureView;
        private ImageView selectedMark;

        public PictureViewHolder(View itemView) {
            super(itemView);

            pictureView = (ImageView) itemView.findViewById(R.id.mPic_scence);
            selectedMark = (ImageView) itemView.findViewById(R.id.mIv_select);


            // Forces the picture to imageWidth so three thumbnails fill the row.
            ViewGroup.LayoutParams l = pictureView.getLayoutParams();
            l.width = imageWidth;
            pictureView.setLayoutParams(l);

        }
    }

    /**
     * Callback from the adapter to the activity with the tapped position.
     */
    interface OnPhotoSelectListener {
        void onSelect(int index);
    }
}
