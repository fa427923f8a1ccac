/*
 * Base for the light mode sub-pages. It holds a DeviceChangeListener that subclasses call after
 * they change the device, and it reads Serializable values out of the fragment arguments.
 */
package com.cydedex.ui.light;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.cydedex.data.device.DeviceItem;

import java.io.Serializable;

public class LightBaseFragment extends Fragment {
	protected DeviceChangeListener listener = null;
	public static interface DeviceChangeListener {
		public void onDeviceChanged(DeviceItem data);
	}
	
	public void setListener(DeviceChangeListener listener){
		this.listener = listener;
	}
	@SuppressWarnings("unchecked")
	protected<T extends Serializable> T serializeFromArguments(String extra) {
		T serialize = null;
		Bundle b = null;
		if (getArguments() != null && (b = getArguments()) != null
				&& b.containsKey(extra)) {
			// Unchecked cast to the type the caller expects; the method returns null when there
			// are no arguments or the key is absent.
			serialize = (T) b.getSerializable(extra);
		}
		return serialize;
	}
}
