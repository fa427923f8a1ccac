/*
 * Takes the GPS provider's last known position, shows its coordinates, and starts a background
 * geocoder lookup that fills the name and address fields. Confirm returns the position with the
 * two fields' current text, but only when a position was found. In every case confirm closes the
 * screen.
 */
package com.cydedex.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.library.ui.BaseActivity;
import com.cydedex.support.util.Logger;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Picks the place the home page's weather is for: the phone's last known position, named by the
 * geocoder where it can (the user may name it), confirmed by the user. The result has "latlng",
 * "name" and "address".
 */
public class GoogleMapLocationActivity extends BaseActivity {

    /**
     * This stays null when no position is known, and confirm then sets no result.
     */
    private LatLng latLng;
    private EditText nameEdit;
    private EditText addressEdit;

    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        setContentView(R.layout.activity_google_map_location);
        setTitle(R.string.txt_homesetting_location);
        nameEdit = (EditText) findViewById(R.id.et_name);
        addressEdit = (EditText) findViewById(R.id.et_address);
        TextView position = (TextView) findViewById(R.id.tv_position);
        Location location = null;
        try {
            // Only the last fix already held by the GPS provider is read; no new fix is requested.
            location = ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            Logger.warn("GoogleMapLocationActivity", "no location permission");
        }
        if (location == null) {
            position.setText(R.string.txt_homesetting_location_unknow);
        } else {
            latLng = new LatLng(location.getLatitude(), location.getLongitude());
            position.setText(latLng.latitude + ", " + latLng.longitude);
            findAddress();
        }
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a position the activity finishes without calling setResult, so the
                // caller gets the default RESULT_CANCELED.
                if (latLng != null) {
                    Intent data = new Intent();
                    data.putExtra("latlng", latLng);
                    // The fields hold whatever is in them now: the geocoder's text, the user's
                    // edits, or nothing.
                    data.putExtra("name", nameEdit.getText().toString());
                    data.putExtra("address", addressEdit.getText().toString());
                    setResult(RESULT_OK, data);
                }
                finish();
            }
        });
    }

    /** The geocoder looks the place up off the main thread, and fills the fields it can. */
    private void findAddress() {
        // getFromLocation blocks on a lookup, so it runs on a new thread.
        final Geocoder geocoder = new Geocoder(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // At most one address is asked for, and an empty or null answer leaves the
                    // fields as they are.
                    List<Address> found = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                    if (found == null || found.isEmpty()) return;
                    final Address address = found.get(0);
                    // The fields are changed only on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null locality shows as an empty field.
                            nameEdit.setText(address.getLocality());
                            addressEdit.setText(address.getAddressLine(0));
                        }
                    });
                } catch (Exception e) {
                    Logger.warn("GoogleMapLocationActivity", "geocoder: " + e);
                }
            }
        }).start();
    }
}
