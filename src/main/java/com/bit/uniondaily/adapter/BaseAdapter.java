/*
 * Serves an AdapterView from a list, answering count and item from it. Each item's id is just its
 * position, so ids change whenever items are inserted or removed.
 */
package com.bit.uniondaily.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * List-backed adapter; subclasses supply getView.
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {
	private Context context;
	private ArrayList<T> objects;

	public BaseAdapter(Context context, ArrayList<T> objects) {
		this.context = context;
		this.objects = objects;
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public T getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
