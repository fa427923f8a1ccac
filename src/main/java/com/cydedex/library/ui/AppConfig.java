package com.cydedex.library.ui;

/**
 * App-wide look settings.
 */
public interface AppConfig {

    /** Light pages with dark status icons. */
    boolean IS_USE_WHITE_THEME = true;
}
