package com.cydedex.data;

import org.json.JSONObject;

/**
 * One place of the user's scene mode order: the list position and the mode type shown there.
 */
public class SortModeItem {

    public int index;
    public int mode_type;

    /** Null when json lacks either field. */
    public static SortModeItem createFromJson(JSONObject json) {
        if (!json.has("index") || !json.has("mode_type")) return null;
        SortModeItem item = new SortModeItem();
        item.index = json.optInt("index");
        item.mode_type = json.optInt("mode_type");
        return item;
    }
}
