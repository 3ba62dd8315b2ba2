/*
 * Adapts a list of game accounts to rows that are each a single TextView showing the account text.
 * A small platform icon sits to the left of the text, chosen by plat_id. The list is held by
 * reference, and getCount treats a null list as empty.
 */
package com.pelmetia.kuaifanshouyou.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.bean.GameAcount;
import com.pelmetia.kuaifanshouyou.ui.DisplayUtil;

import java.util.List;

public class BindGameAcountListAdapter extends BaseAdapter {

	private static final String TAG = "GameAcountListAdapter";
	private LayoutInflater mInflater;
	private List<GameAcount> mRoles;
	private Context mContext;

	public BindGameAcountListAdapter(Context context, List<GameAcount> roles) {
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
		if (convertView == null) {
			// The row layout's root must be a TextView, because the code below casts the whole row
			// view to one.
			convertView = mInflater.inflate(R.layout.syz_item_bind_gameacount,
					parent, false);
		}
		final GameAcount gameAcount = mRoles.get(position);
		((TextView) convertView).setText(gameAcount.getAcount());
		// A value of -1 clears any icon that a recycled row still carries, while 1 and 2 each pick
		// their own drawable.
		if (gameAcount.getPlat_id() == -1) {
			((TextView) convertView).setCompoundDrawablesWithIntrinsicBounds(0,
					0, 0, 0);
		} else if (gameAcount.getPlat_id() == 1) {
			Drawable image = mContext.getResources().getDrawable(
					R.drawable.ic_07073);
			int r = DisplayUtil.dip2px(mContext, 14.0F);
			// setCompoundDrawables draws a drawable inside its own bounds, so the bounds are set
			// first to an r-by-r square, where r comes from DisplayUtil.dip2px for 14 dip.
			image.setBounds(0, 0, r, r);
			((TextView) convertView).setCompoundDrawables(image, null, null,
					null);
		} else if (gameAcount.getPlat_id() == 2) {
			Drawable image = mContext.getResources().getDrawable(
					R.drawable.ic_lhh);
			int r = DisplayUtil.dip2px(mContext, 14.0F);
			image.setBounds(0, 0, r, r);
			((TextView) convertView).setCompoundDrawables(image, null, null,
					null);
		}
		return convertView;
	}
}
