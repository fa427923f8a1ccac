package com.zmodo.yahooweather;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Yahoo weather client, an outside service no registry serves. It reaches no
 * service: a query is answered, on the main thread, with the weather a test set with
 * {@link #setWeatherForTest(WeatherInfo)}, else with none (null), as when the service cannot be
 * reached.
 */
public class YahooWeather {

    public interface WeatherInfoListener {
        void gotWeatherInfo(WeatherInfo weatherInfo);
    }

    private static YahooWeather instance;
    private static WeatherInfo weather;

    public static synchronized YahooWeather getInstance() {
        if (instance == null) instance = new YahooWeather();
        return instance;
    }

    /** The weather every later query answers with; null for none. */
    public static synchronized void setWeatherForTest(WeatherInfo info) {
        weather = info;
    }

    public void queryYahooWeatherByLatLon(Context context, double latitude, double longitude,
                                          final WeatherInfoListener listener) {
        final WeatherInfo answer;
        synchronized (YahooWeather.class) {
            answer = weather;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.gotWeatherInfo(answer);
            }
        });
    }
}
