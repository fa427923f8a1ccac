/*
 * Shows the CubeOne add screen, whose search button pushes a CubeOneSearchFragment through
 * startFragment with true. The title is set in initData, the listener is attached in initViews,
 * and createView inflates the layout without attaching it to the container.
 */
package com.cydedex.ui.devadd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.library.ui.BaseFragment;

public class AddCubeOneFragment extends BaseFragment {


    private TextView searchButton;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle(" Add CubeOne");
    }

    @Override
    protected void initViews() {
        // The cast needs the view with this id to be a TextView, or initViews throws
        // ClassCastException.
        searchButton=(TextView)findViewById(R.id.btn_search_cubeone);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                   startFragment(new CubeOneSearchFragment(), true);
            }
        });

    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.devadd_fragment_add_cubeone, null);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

}
