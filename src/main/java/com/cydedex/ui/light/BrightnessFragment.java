/*
 * Shows the device's current brightness as a percentage on a slider and a label, and sends slider
 * changes made by the user to the device. When the view is created, it reads light_brightness (on
 * a 0–255 scale) from the host LightControlActivity's DeviceItem, clamps it into the slider range
 * and shows it. Each slider change updates the label. Only changes made by the user send a rounded
 * 0–255 value, and that value is written back into the shared DeviceItem once the call reports
 * success.
 */
package com.cydedex.ui.light;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.api.DeviceApi;
import com.cydedex.api.DeviceCallbacks;
import com.cydedex.net.ResultCodes;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.util.Logger;
import com.cydedex.support.widget.lightcolor.BrightnessBar;

public class BrightnessFragment extends BaseFragment implements BrightnessBar.OnBrightnessChangedListener{
	private View rootView;
	private TextView brightnessText;
	private BrightnessBar brightnessBar;
	private Dialog loadingDialog;

	/**
	 * 设置文字显示对应百分比
	 */
	private void updateBrightnessText() {
		// The host must be a LightControlActivity, or this cast throws.
		LightControlActivity controlActivity = (LightControlActivity)getActivity();
		// Converts the stored 0–255 value into the slider's fraction; for example, 128 gives about
		// 0.502.
		float bv = controlActivity.getDeviceItem().light_brightness/255f;
		// Clamps into 0.01–1, so a zero stored value still shows a minimum: 0 becomes 0.01, which
		// is shown as 1%.
		if (bv > 1f) 
			bv = 1f;
		else if (bv < 0.01) 
			bv = 0.01f;
		brightnessBar.setBrightness(bv);
		// Truncates rather than rounds, so 0.502 shows as 50.
		int b = (int)(bv *100f);
		String str = getString(R.string.text_color_fragment_brightness, b + "");

		brightnessText.setText(String.format("%s%%", str));
	}

	/**
	 * 绑定监听
	 */
	private void bindBrightnessListener() {
		brightnessBar.setOnBrightnessChangedListener(this);
	}

	private void bindViews () {
		brightnessText = (TextView) rootView.findViewById(R.id.tv_brightness);
		brightnessBar = (BrightnessBar) rootView.findViewById(R.id.bb_brightness);
		bindBrightnessListener();
	}
	
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.fragment_white_light,container, false);
		bindViews();
		// Must run after bindViews, because it writes to brightnessText and brightnessBar.
		updateBrightnessText();
		return rootView;
	}
	
	@Override
	protected void initData(Bundle icicle) {
		
	}
	@Override
	protected void initViews() {
		
	}

	@Override
	public void onBrightnessChanged(float brightness, boolean fromUser) {
		Logger.info("aaa", "------------------------     " + brightness);
		int b = (int) (brightness * 100f);
		String str = getString(R.string.text_color_fragment_brightness, b + "");
	
		brightnessText.setText(String.format("%s%%", str));
		
		// Changes made in code arrive with fromUser false and only update the label.
		if (fromUser) {
			final DeviceItem light = ((LightControlActivity)getActivity()).getDeviceItem();
			// Scales back to 0–255, and the +0.5 before the int cast rounds the value: 0.5 gives
			// 127.5, which becomes 128.
			final float temp = brightness * 255f;
			
			// Kept in a field so the callback can dismiss the dialog and clear the reference.
			loadingDialog = DialogUtil.showLoadingDialog(getContext());
			DeviceApi.setDeviceParam(light, "light_brightness", (int)(temp + 0.5), new DeviceCallbacks.ResultListener() {
				
				@Override
				public void onResult(int result) {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					if (ResultCodes.isSuccess(result)) {
						// The shared DeviceItem changes only on success, so after a failure the
						// next updateBrightnessText shows the old value.
						light.light_brightness = (int) (temp + 0.5);
					}
				}
			});
		}
	}
}
