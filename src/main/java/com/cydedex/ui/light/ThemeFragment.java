/*
 * Grid of eight light themes for the host LightControlActivity's device; grid position p stands
 * for theme id p + 49. Each cell shows a theme image and name, plus an arrow on the cell whose id
 * equals the device's theme_id. Tapping a cell asks the activity to update the light with that
 * theme, and the grid is redrawn once the activity reports the update, so the arrow follows the
 * new theme_id.
 */
package com.cydedex.ui.light;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.support.util.Logger;
import com.cydedex.support.widget.LightGrayImageView;

public class ThemeFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private View rootView;
	private GridView themeGrid;
	private ThemeAdapter themeAdapter;

	/**
	 * 根据Id获取对应color值
	 */
	public static String colorForTheme(int tag) {
		String sColor = "255,50,0";// 烛光
		switch (tag) {
		case 50:
			sColor = "255,50,0";// 烛光
			break;
		case 51:
			sColor = "255,0,7"; // 红
			break;
		case 52:
			sColor = "204,30,0"; // 橙
			break;
		case 53:
			sColor = "255,120,0"; // 柠檬
			break;
		case 54:
			sColor = "138,255,0"; // 绿
			break;
		case 55:
			sColor = "88,0,255"; // 蓝
			break;
		case 56:
			sColor = "200,0,100"; // 玫瑰
			break;
		}
		return sColor;
	}

	private void initView() {

		themeGrid = (GridView) rootView.findViewById(R.id.gv_themes);
		themeAdapter = new ThemeAdapter();
		themeGrid.setAdapter(themeAdapter);
		themeGrid.setOnItemClickListener(this);
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.fragment_theme, container, false);
		initView();
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String sColor;
		int theme;

		// The host must be a LightControlActivity, or this cast throws.
		LightControlActivity activity =  (LightControlActivity)getActivity();

		// Position 0 (theme 49) sends "0,0,0" with -1 as its second argument and "1" as its third.
		// Every other position sends its theme colour, the theme id and "2".
		if (position == 0) {
			theme = 49;
			sColor = "0,0,0";
			activity.updateLight(sColor, -1, "1", -1, theme,3, new LightControlActivity.UpdateCallback() {
				
				@Override
				public void onUpdated() {
					// Redraws the grid so that getView works out the arrow again from the updated
					// theme_id.
					themeAdapter.notifyDataSetChanged();
				}
			});
		} else {
			// For example, position 3 gives theme 52, which colorForTheme turns into "204,30,0".
			theme = position + 49;
			sColor = colorForTheme(theme);
			activity.updateLight(sColor, theme, "2", -1, theme,3,new LightControlActivity.UpdateCallback() {
				
				@Override
				public void onUpdated() {
					themeAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	protected void initData(Bundle icicle) {
	}

	@Override
	protected void initViews() {
	}
	
	private class ThemeAdapter extends BaseAdapter {

		class ThemeViewHolder {
			LightGrayImageView themeImage;
			TextView nameView;
			ImageView arrowView;
		}

		@Override
		public int getCount() {
			// Fixed at eight, which matches cases 0–7 in getView and theme ids 49–56.
			return 8;
		}

		@Override
		public Object getItem(int position) {
			// The position itself serves as the item and as its id.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ThemeViewHolder holder = null;
			
			// Inflates and looks up the child views only for a new row; a recycled row gets its
			// holder back from the tag.
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.item_light_color_theme, null);
				holder = new ThemeViewHolder();

				holder.themeImage = (LightGrayImageView) convertView.findViewById(R.id.lgiv);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_arrow);
				convertView.setTag(holder);
			} else {
				holder = (ThemeViewHolder) convertView.getTag();
			}

			// Read for each row, so the arrow reflects theme_id at the moment the row is drawn.
			final DeviceItem lampItem = ((LightControlActivity)getActivity()).getDeviceItem();

			switch (position) {
			case 0:
				holder.themeImage.setImageResource(R.drawable.light_breathing);
				holder.nameView.setText(R.string.light_breathing);
				Logger.info("mColor=lampItem.breathe_switch=" + lampItem.breathe_switch);
				// Each case compares theme_id with 49 + position. Visibility is set in both
				// branches because a recycled row keeps the arrow state it had before.
				if(lampItem.theme_id == 49){
					holder.arrowView.setVisibility(View.VISIBLE);
				}else{
					holder.arrowView.setVisibility(View.GONE);
				}
				break;
			case 1:
				holder.themeImage.setImageResource(R.drawable.light_candle);
				holder.nameView.setText(R.string.light_candle);
				if (lampItem.theme_id == 50) {
					holder.arrowView.setVisibility(View.VISIBLE);
				} else {
					holder.arrowView.setVisibility(View.GONE);
				}
				break;
			case 2:
				holder.themeImage.setImageResource(R.drawable.light_rose);
				holder.nameView.setText(R.string.light_rose);
				if(lampItem.theme_id == 51){
					holder.arrowView.setVisibility(View.VISIBLE);
				}else{
					holder.arrowView.setVisibility(View.GONE);
				}
				break;
			case 3:
				holder.themeImage.setImageResource(R.drawable.light_orange);
				holder.nameView.setText(R.string.light_orange);
				if(lampItem.theme_id == 52){
					holder.arrowView.setVisibility(View.VISIBLE);
				}else{
					holder.arrowView.setVisibility(View.GONE);
				}
				break;
			case 4:
				holder.themeImage.setImageResource(R.drawable.light_lemon);
				holder.nameView.setText(R.string.light_lemon);
				if(lampItem.theme_id == 53){
					holder.arrowView.setVisibility(View.VISIBLE);
				}else{
					holder.arrowView.setVisibility(View.GONE);
				}
				break;
			case 5:
				holder.themeImage.setImageResource(R.drawable.light_leaf);
				holder.nameView.setText(R.string.light_leaf);
				if(lampItem.theme_id == 54){
					holder.arrowView.setVisibility(View.VISIBLE);
				}else{
					holder.arrowView.setVisibility(View.GONE);
				}
				break;
			case 6:
				holder.themeImage.setImageResource(R.drawable.light_renegade);
				holder.nameView.setText(R.string.light_renegade);
				if(lampItem.theme_id == 55){
					holder.arrowView.setVisibility(View.VISIBLE);
				}else{
					holder.arrowView.setVisibility(View.GONE);
				}
				break;
			case 7:
				holder.themeImage.setImageResource(R.drawable.light_xxxlavender);
				holder.nameView.setText(R.string.light_lavender);
				if(lampItem.theme_id == 56){
					holder.arrowView.setVisibility(View.VISIBLE);
				}else{
					holder.arrowView.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}

			return convertView;
		}

	}
}
