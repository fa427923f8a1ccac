/*
 * Builds the country picker from a raw JSON resource chosen by the device language. It keeps the
 * parsed items and their display labels in two parallel lists, so a tapped row's position indexes
 * the item directly. The picked item goes back to the caller as a Serializable extra with
 * RESULT_OK.
 */
package com.cydedex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cydedex.R;
import com.cydedex.library.ui.BaseActivity;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.util.ResourceUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the countries of R.raw.country_list_en (or _zh) with their dialling codes; the one tapped
 * goes back as "result_country_code_item".
 */
public class CountryCodeActivity extends BaseActivity {

    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        setContentView(R.layout.activity_country_code);
        JSONObject json = ResourceUtils.readRawJsonObject(this,
                CommonUtils.isChinese() ? R.raw.country_list_zh : R.raw.country_list_en);
        // The resource's "data" array holds one object per country, each with "region", "code" and
        // "country" fields.
        JSONArray list = json.optJSONArray("data");
        final List<CountryCodeItem> items = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        // Items and labels are added in the same order, so ListView position i maps to
        // items.get(i). Keep the two lists in step if rows are ever filtered or sorted.
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            // optString gives an empty string for a missing key, so an entry lacking a field still
            // yields a row.
            CountryCodeItem item = new CountryCodeItem(o.optString("region"), o.optString("code"), o.optString("country"));
            items.add(item);
            // A label is the country name, two spaces, then "+" and the code; for example a code
            // of "33" shows as "<name>  +33".
            labels.add(item.mCountry + "  +" + item.mCode);
        }
        ListView listView = findViewById(R.id.list_country);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("result_country_code_item", items.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
