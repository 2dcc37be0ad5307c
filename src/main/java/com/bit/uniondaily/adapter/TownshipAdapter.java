/*
 * Lists township names from one element of a JSON array: index picks the object, and its
 * "township" array supplies the rows. Both the count and the text of each row are read from the
 * JSON again on every call.
 */
package com.bit.uniondaily.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bit.uniondaily.R;

import org.json.JSONArray;
import org.json.JSONException;

public class TownshipAdapter extends android.widget.BaseAdapter{

	private Context context;
	private JSONArray jsonArray;
	private int index;
	
	
	/**
	 * Nothing is parsed here, so a bad index or a missing key only shows up in getCount and
	 * getView.
	 */
	public TownshipAdapter(Context context,JSONArray jsonArray,int index) throws JSONException
	{
		this.jsonArray = jsonArray;
		this.context = context;
		this.index = index;
		
	}
	
	@Override
	public int getCount() {
		int count = 0;

		try {
			// If the element or its "township" array is missing, the error is logged and the count
			// is 0, so the list shows nothing.
			count = jsonArray.getJSONObject(index).getJSONArray("township").length();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View mView, ViewGroup parent) {

		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(mView == null)
		{
			mView = inflate.inflate(R.layout.city_item_layout, null);
		}
		TextView city_name = (TextView) mView.findViewById(R.id.city_name_tv);
		try {
			// Reads "township_name" from the element at this position; on a JSON error a recycled
			// row keeps its old text.
			city_name.setText(jsonArray.getJSONObject(index).getJSONArray("township")
					.getJSONObject(position).getString("township_name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mView;
	}
}
