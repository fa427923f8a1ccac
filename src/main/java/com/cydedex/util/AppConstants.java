package com.cydedex.util;

/**
 * Constants shared by the hub's settings screens.
 */
public class AppConstants {

    /** The screens' standard look (light status bar icons on the app's colour). */
    public static final int DEFAULT_STYLE = 0;
}
