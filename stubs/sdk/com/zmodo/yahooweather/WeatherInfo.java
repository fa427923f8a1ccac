package com.zmodo.yahooweather;

/**
 * Stand-in for the Yahoo weather client's WeatherInfo (no registry serves the client): the
 * weather now at a place, its words and its temperature.
 */
public class WeatherInfo {

    private String currentText;
    private int currentTemp;

    public String getCurrentText() {
        return currentText;
    }

    public void setCurrentText(String currentText) {
        this.currentText = currentText;
    }

    public int getCurrentTemp() {
        return currentTemp;
    }

    public void setCurrentTemp(int currentTemp) {
        this.currentTemp = currentTemp;
    }
}
