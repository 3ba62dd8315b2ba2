/*
 * Shows GameAcount entries as rows with the account text and a platform icon, reusing recycled
 * rows through a ViewHolder stored in the view tag. getView sets the text color, the text and the
 * icon's visibility and image on every call, since the row may be recycled.
 */
package com.pelmetia.kuaifanshouyou.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.bean.GameAcount;

import java.util.List;

public class MarketGameAcountListAdapter extends BaseAdapter{
	private static final String TAG = "GameAcountListAdapter";
	private List<GameAcount> mRoles;
	private LayoutInflater mInflater;
	private Context mContext;

	public MarketGameAcountListAdapter(Context context, List<GameAcount> roles) {
		this.mContext = context;
		this.mRoles = roles;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		// A null list counts as 0 rows.
		return (mRoles == null) ? 0 : mRoles.size();
	}

	public Object getItem(int position) {
		return mRoles.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.syz_item_market_gameacount,
					parent, false);
			holder.acount = (TextView) convertView
					.findViewById(R.id.gameAcountTV);
			holder.icon = (ImageView) convertView.findViewById(R.id.plat_icon);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		GameAcount gameAcount = mRoles.get(position);
		// Row 0 is gray; the other rows get the layout's color back, as the view may be recycled.
		if(position == 0){
			holder.acount.setTextColor(mContext.getResources().getColor(R.color.syz_gray_text_2));
		} else {
			holder.acount.setTextColor(Color.parseColor("#333333"));
		}
		holder.acount.setText(gameAcount.getAcount());
		// A plat_id of -1 hides the icon; any other value shows it.
		if(gameAcount.getPlat_id()==-1)holder.icon.setVisibility(View.GONE);
		else holder.icon.setVisibility(View.VISIBLE);
		// For example, plat_id 2 shows ic_lhh. Values other than 1, 2 or 3 leave the icon visible
		// with the image it already had, from the layout or from a row recycled earlier.
		switch (gameAcount.getPlat_id()){
			case 1:
				holder.icon.setImageResource(R.drawable.ic_07073);
				break;
			case 2:
				holder.icon.setImageResource(R.drawable.ic_lhh);
				break;
			case 3:
				holder.icon.setImageResource(R.drawable.ic_lgy);
				break;
		}

		return convertView;
	}


	class ViewHolder {
		TextView acount;
		ImageView icon;
	}

}
