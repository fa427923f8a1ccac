package com.cydedex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cydedex.ui.MainActivity;

/**
 * Where a tapped alarm notification lands: it hands the intent's "alarm_info" to the main screen,
 * which routes it, and closes.
 */
public class InformationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtras(getIntent());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
