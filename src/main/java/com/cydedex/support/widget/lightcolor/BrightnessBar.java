/*
 * Maps a 0 to 100 seek bar to a brightness fraction, listening to its own changes and passing each
 * on with whether the user made it.
 */
package com.cydedex.support.widget.lightcolor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A light's brightness slider: 0.01 to 1, in hundredths; tells its listener of each change and
 * whether the user made it.
 */
public class BrightnessBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    public interface OnBrightnessChangedListener {
        void onBrightnessChanged(float brightness, boolean fromUser);
    }

    private OnBrightnessChangedListener listener;

    public BrightnessBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        // The bar is its own change listener; another setOnSeekBarChangeListener call would
        // replace this and stop brightness reports.
        setOnSeekBarChangeListener(this);
    }

    public void setBrightness(float brightness) {
        // Rounds to the nearest hundredth: 0.456 becomes progress 46, and a changed value also
        // reaches onProgressChanged with fromUser false.
        setProgress(Math.round(brightness * 100f));
    }

    public void setOnBrightnessChangedListener(OnBrightnessChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0 is reported as 0.01, so the listener never gets zero; progress 46 gives 0.46.
        if (listener != null) listener.onBrightnessChanged(Math.max(progress, 1) / 100f, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
