package com.cydedex.support.util;

import com.cydedex.CydedexApp;
import com.cydedex.library.event.EventBus;
import com.cydedex.library.event.EventMessage;
import com.cydedex.manager.prefs.AlarmInfoStore;
import com.google.android.gms.maps.model.LatLng;
import com.zmodo.yahooweather.WeatherInfo;
import com.zmodo.yahooweather.YahooWeather;

/**
 * The place the home page's weather is for: once a place is set, the weather service is asked for
 * its weather, which is posted as event 418 (a {@link WeatherInfo}) and kept by
 * {@link #showWeather(WeatherInfo)} for the home page.
 */
public class LocationUtil {

    private static LocationUtil instance;

    public static synchronized LocationUtil getInstance() {
        if (instance == null) instance = new LocationUtil();
        return instance;
    }

    public void setLatLng(LatLng latLng) {
        AlarmInfoStore.putString("key_google_map_latlng", latLng.latitude + "," + latLng.longitude);
        YahooWeather.getInstance().queryYahooWeatherByLatLon(CydedexApp.getAppContext(), latLng.latitude,
                latLng.longitude, new YahooWeather.WeatherInfoListener() {
                    @Override
                    public void gotWeatherInfo(WeatherInfo weatherInfo) {
                        if (weatherInfo != null) EventBus.post(new EventMessage(418, weatherInfo));
                    }
                });
    }

    /** The town part of an address: without its first part (the street) when it has several. */
    public String getCityDetail(String address) {
        int comma = address.indexOf(',');
        return comma < 0 || comma == address.length() - 1 ? address.trim() : address.substring(comma + 1).trim();
    }

    /** Keeps the weather as the home page shows it, e.g. "Sunny 21°". */
    public void showWeather(WeatherInfo weather) {
        AlarmInfoStore.putString("key_google_map_weather", weather.getCurrentText() + " " + weather.getCurrentTemp() + "°");
    }

    private android.content.Context context;

    /** The one instance, reading the phone's location settings through context. */
    public static LocationUtil from(android.content.Context context) {
        LocationUtil util = getInstance();
        util.context = context.getApplicationContext();
        return util;
    }

    /** True when the phone's location is on. */
    public boolean isEnabled() {
        android.location.LocationManager manager = (android.location.LocationManager) context
                .getSystemService(android.content.Context.LOCATION_SERVICE);
        return manager != null && androidx.core.location.LocationManagerCompat.isLocationEnabled(manager);
    }
}
