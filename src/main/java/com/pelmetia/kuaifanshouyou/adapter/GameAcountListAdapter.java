/*
 * Adapts game accounts to rows showing the account text, a time string and a platform icon picked
 * from plat_id. New rows have their child views looked up once and kept in a ViewHolder tag. Every
 * call then reads that tag, so a recycled row is refilled in place. getCount treats a null list as
 * empty, and each getView call is logged with its position through Debug.log.
 */
package com.pelmetia.kuaifanshouyou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.app.Debug;
import com.pelmetia.kuaifanshouyou.bean.GameAcount;

import java.util.List;

public class GameAcountListAdapter extends BaseAdapter {

	private static final String TAG = "GameAcountListAdapter";
	private LayoutInflater mInflater;
	private List<GameAcount> mRoles;
	private Context mContext;

	public GameAcountListAdapter(Context context, List<GameAcount> roles) {
		mContext = context;
		mRoles = roles;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mRoles == null ? 0 : mRoles.size();
	}

	@Override
	public Object getItem(int position) {
		return mRoles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Debug.log(TAG, "getView--------------->" + position);
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.syz_item_game_acount_list,
					null);
			holder.acount = (TextView) convertView
					.findViewById(R.id.gameAcountTV);
			holder.time = (TextView) convertView
					.findViewById(R.id.registerTimeTV);
			holder.icon = (ImageView) convertView.findViewById(R.id.plat_icon);
			convertView.setTag(holder);
		}
		// Both a freshly inflated row and a recycled one reach this point with their holder stored
		// in the tag.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final GameAcount gameAcount = mRoles.get(position);
		// Every field is rewritten on each call, because a recycled row still shows the last
		// account that was bound to it.
		holder.acount.setText(gameAcount.getAcount());
		holder.time.setText(gameAcount.getTimeStr());

		// Only plat_id 1 and 2 have an icon; any other value clears the one a recycled row shows.
		switch (gameAcount.getPlat_id()) {
		case 1:
			holder.icon.setImageResource(R.drawable.ic_07073);
			break;
		case 2:
			holder.icon.setImageResource(R.drawable.ic_lhh);
			break;

		default:
			holder.icon.setImageDrawable(null);
			break;
		}

		return convertView;
	}

	public class ViewHolder {
		TextView acount;
		TextView time;
		ImageView icon;
	}

}
