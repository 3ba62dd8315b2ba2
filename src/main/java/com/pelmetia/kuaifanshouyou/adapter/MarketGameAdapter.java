/*
 * Lists Game names as single-text rows and opens a game's page in WebActivity when its row is
 * tapped. The inflated row is itself cast to TextView, so the layout's root must be a TextView.
 * Each row stores its Game in its tag, and the shared onClick reads it back.
 */
package com.pelmetia.kuaifanshouyou.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.WebActivity;
import com.pelmetia.kuaifanshouyou.bean.Game;

import java.util.List;

public class MarketGameAdapter extends BaseAdapter implements OnClickListener {
	private List<Game> mGames;
	private LayoutInflater mInflater;
	private Context mContext;

	public MarketGameAdapter(Context context, List<Game> games) {
		this.mGames = games;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = context;
	}

	public int getCount() {
		// A null list counts as 0 rows.
		return (mGames == null) ? 0 : mGames.size();
	}

	public Object getItem(int position) {
		return mGames.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.syz_item_market, parent,
					false);
		}
		Game game = mGames.get(position);
		TextView v = (TextView) convertView;
		v.setText(game.getName());
		// Games for which isRect is true are drawn in opaque red and the others in gray; both
		// colors are set on every bind because rows are recycled.
		if (game.isRect()) {
			v.setTextColor(0xFFFF0000);
		} else {
			v.setTextColor(0xFF686868);
		}
		v.setTag(game);
		v.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		Game game = (Game) v.getTag();
		Intent intent = new Intent(mContext , WebActivity.class);
		// Nothing opens when the page URL is empty or null; otherwise the URL, name and gid go to
		// WebActivity as extras.
		if(!TextUtils.isEmpty(game.getPageUrl())){
			intent.putExtra("url", game.getPageUrl());
			intent.putExtra("title", game.getName());
			intent.putExtra("gid", game.getGid());
			mContext.startActivity(intent);
		}
	}

}
