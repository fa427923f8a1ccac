package com.cydedex.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A moment of a video, in whole seconds since 1970, written as local date and time
 * ("yyyy-MM-dd HH:mm:ss").
 */
public class PlayTime {

    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final int seconds;

    public PlayTime(int seconds) {
        this.seconds = seconds;
    }

    /** The time toString wrote; 0 when the text is not one. */
    public static PlayTime parse(String text) {
        try {
            return new PlayTime((int) (new SimpleDateFormat(FORMAT, Locale.US).parse(text).getTime() / 1000));
        } catch (ParseException | RuntimeException e) {
            return new PlayTime(0);
        }
    }

    public int getSeconds() {
        return seconds;
    }

    @Override
    public String toString() {
        return new SimpleDateFormat(FORMAT, Locale.US).format(new Date(seconds * 1000L));
    }
}
