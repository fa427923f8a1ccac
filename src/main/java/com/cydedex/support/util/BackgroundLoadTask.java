package com.cydedex.support.util;

import android.os.AsyncTask;

/**
 * Work the main screen starts off the main thread once it opens. The jobs that preload data at
 * start add theirs to {@link #doInBackground}.
 */
public class BackgroundLoadTask extends AsyncTask<String, Void, Void> {

    @Override
    protected Void doInBackground(String... params) {
        return null;
    }
}
