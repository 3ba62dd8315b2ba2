/*
 * Binds each InviteRecord into a row showing name, registration time and coin amount, and reuses
 * rows through a ViewHolder stored in the view tag.
 */
package com.pelmetia.kuaifanshouyou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.bean.InviteRecord;
import com.pelmetia.kuaifanshouyou.utils.StrUtils;

import java.util.List;

/**
 * 邀请记录：被邀请的用户名、注册时间和得到的金币。
 */
public class InviteRecordListAdapter extends BaseAdapter {

	private List<InviteRecord> mRecords;
	private LayoutInflater mInflater;

	public InviteRecordListAdapter(Context context, List<InviteRecord> records) {
		mRecords = records;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list passed in must not be null; the count and the rows come straight from it, not
		// from a copy.
		return mRecords.size();
	}

	@Override
	public Object getItem(int position) {
		return mRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.syz_item_invite_record, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.nameTV);
			holder.time = (TextView) convertView.findViewById(R.id.timeTV);
			holder.coin = (TextView) convertView.findViewById(R.id.coinTV);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InviteRecord record = mRecords.get(position);
		holder.name.setText(record.getName());
		// time是毫秒
		holder.time.setText(StrUtils.getLocalTimeStr(record.getTime(), R.string.syz_time_format));
		// Always shows two decimals, so 3.5 appears as 3.50; String.format uses the default
		// locale, so the decimal mark follows the device.
		holder.coin.setText(String.format("%.2f", record.getCoin()));
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView time;
		TextView coin;
	}
}
