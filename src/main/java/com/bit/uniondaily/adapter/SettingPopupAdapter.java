/*
 * Binds a list of strings to popup rows in the Util.mm typeface, reusing a recycled row when one
 * is passed and otherwise inflating popupwindow_item.
 */
package com.bit.uniondaily.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bit.uniondaily.R;
import com.bit.uniondaily.Util;

import java.util.ArrayList;

public class SettingPopupAdapter extends BaseAdapter<String>{
	private ArrayList<String> objects;
	private Context context;
	/**
	 * Rebound on every getView call, so it only holds the last bound row's text view.
	 */
	private TextView type_name_tv;
	
	public SettingPopupAdapter(Context context, ArrayList<String> objects) {
		super(context, objects);
		this.context = context;
		this.objects = objects;
	}

	@Override
	public View getView(int position, View mConvertView, ViewGroup parent) {

		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Only new rows are inflated; recycled rows are given the typeface and text again below.
		if(mConvertView == null)
		{
			mConvertView = inflate.inflate(R.layout.popupwindow_item, null);
		}
		
		type_name_tv = (TextView) mConvertView.findViewById(R.id.tv_list_item);
		// The typeface is set on every bind, so recycled rows get it too.
		type_name_tv.setTypeface(Util.mm(context));
		type_name_tv.setText(objects.get(position));
		
		return mConvertView;
	}
}
