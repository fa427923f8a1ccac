/*
 * Shows the fragment_switch layout as a static page with no data or listeners; the layout is
 * inflated with the container for its layout parameters but is not attached to it.
 */
package com.cydedex.ui.light;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydedex.R;
import com.cydedex.library.ui.BaseFragment;

public class SwitchFragment extends BaseFragment{
	private View rootView;

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.fragment_switch,container, false);
		return rootView;
	}
	@Override
	protected void initData(Bundle icicle) {
		
	}
	@Override
	protected void initViews() {
		
	}
	
}
