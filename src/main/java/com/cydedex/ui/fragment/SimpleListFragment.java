package com.cydedex.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cydedex.R;
import com.cydedex.api.AccountApi;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.net.DeviceModelUtil.HostType;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.network.HttpParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page that lists the user's things, one line each: by default what the cloud lists at
 * {@link #listPath()}, each shown by its "name"; "nothing yet" when there is none.
 */
public abstract class SimpleListFragment extends BaseFragment {

    protected ListView listView;

    /** The cloud path that lists the page's things. */
    protected abstract String listPath();

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_simple_list, container, false);
    }

    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.list_view);
        bindListView(listView);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        showLoading();
        load();
    }

    /** Loads the lines, then hands them to {@link #showRows(List)}. */
    protected void load() {
        HttpParams params = new HttpParams(HostType.HOST_TYPE_ACCESS, listPath());
        params.put("token", AccountApi.getToken());
        boolean sent = HttpApi.post(params, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject json) {
                List<String> rows = new ArrayList<>();
                JSONArray array = json == null ? null : json.optJSONArray("data");
                for (int i = 0; ResultCodes.isSuccess(result) && array != null && i < array.length(); i++) {
                    rows.add(array.optJSONObject(i).optString("name"));
                }
                showRows(rows);
            }
        });
        if (!sent) showRows(new ArrayList<String>());
    }

    protected void showRows(List<String> rows) {
        if (!isUiReady()) return;
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows));
        showEmptyView(rows.isEmpty());
    }
}
