/*
 * A list adapter that always reports zero rows, so the ListView never asks it for an item or a
 * view and shows no rows.
 */
package com.pelmetia.kuaifanshouyou.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 代金券列表。没有接口提供代金券，所以列表是空的。
 */
public class DaijinquanAdapter extends BaseAdapter {

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
