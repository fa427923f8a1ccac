/*
 * Rebuilds a cached map from sort index to mode type out of the JSON array stored in GlobalPrefs,
 * parsing each entry with SortModeItem.createFromJson.
 */
package com.cydedex.ui.scene;

import android.text.TextUtils;

import com.cydedex.data.SortModeItem;
import com.cydedex.storage.prefs.GlobalPrefs;

import common.collection.IntegerMap;

import org.json.JSONArray;
import org.json.JSONException;

public class ModeSortCache {

    private static IntegerMap<Integer, Integer> sortMap;

    public static IntegerMap<Integer, Integer> getSortMap() {
        // The same map instance is cleared and refilled on each call, so callers share one object;
        // it stays null until a first valid entry is parsed, as when the preference is empty.
        if (sortMap != null) {
            sortMap.clear();
        }
        String str = GlobalPrefs.getString("key_mode_sort_list", "");
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONArray jsonArr = new JSONArray(str);
                for (int i = 0; i < jsonArr.length(); i++) {
                    SortModeItem item = SortModeItem.createFromJson(jsonArr.getJSONObject(i));
                    if (item != null) {
                        if (sortMap == null) {
                            sortMap = new IntegerMap<Integer, Integer>();
                        }
                        sortMap.put(item.index, item.mode_type);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sortMap;
    }

}
