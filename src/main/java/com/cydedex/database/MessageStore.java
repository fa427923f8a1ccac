package com.cydedex.database;

import android.content.Context;

/**
 * The alarm push messages kept on the phone (DatabaseHelper's TB_PushMessageInfo); opening it
 * makes the tables when they are missing.
 */
public class MessageStore {

    private final DatabaseHelper helper;

    public MessageStore(Context context) {
        helper = new DatabaseHelper(context);
        helper.getWritableDatabase();
    }
}
