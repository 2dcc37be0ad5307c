/*
 * Binds a list of strings to popup rows: a recycled row is reused when the list passes one,
 * otherwise popupwindow_item is inflated, and the string at the position goes into its text view.
 */
package com.bit.uniondaily.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bit.uniondaily.R;

import java.util.ArrayList;

public class ChooseIssuePopupAdapter extends BaseAdapter<String>{
	private ArrayList<String> objects;
	private Context context;
	/**
	 * Rebound on every getView call, so it only points at the last row bound.
	 */
	private TextView type_name_tv;
	
	public ChooseIssuePopupAdapter(Context context, ArrayList<String> objects) {
		super(context, objects);
		this.context = context;
		this.objects = objects;
	}

	@Override
	public View getView(int position, View mConvertView, ViewGroup parent) {

		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflation only happens for new rows; a recycled row is just given its new text.
		if(mConvertView == null)
		{
			mConvertView = inflate.inflate(R.layout.popupwindow_item, null);
		}
		
		type_name_tv = (TextView) mConvertView.findViewById(R.id.tv_list_item);
		type_name_tv.setText(objects.get(position));
		
		return mConvertView;
	}
}
