/*
 * Lists Game entries with an icon, a name and a gift count, and opens GiftActivity with the game's
 * name as the "keyword" extra when a row is tapped. getView inflates a row and attaches its
 * ViewHolder only the first time. bindView then fills the row on every call, including recycled
 * ones. Icons load through the shared Universal Image Loader instance with the options built once
 * in the constructor.
 */
package com.pelmetia.kuaifanshouyou.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.activity.GiftActivity;
import com.pelmetia.kuaifanshouyou.bean.Game;
import com.pelmetia.kuaifanshouyou.utils.StrUtils;

import java.util.List;

public class GiftAdapter extends BaseAdapter {

	private Context mContext;
	private List<Game> mGames;
	private DisplayImageOptions options;
	private LayoutInflater mInflater;
	
	public GiftAdapter(Context context, List<Game> games) {
		mContext = context;
		mGames = games;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The launcher icon is used as the placeholder while an image loads, when the URI is empty
		// and when loading fails. Loaded images are cached in memory and on disk, and EXIF
		// orientation is taken into account.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
	}
	
	@Override
	public int getCount() {
		return mGames==null?0:mGames.size();
	}

	@Override
	public Object getItem(int position) {
		return mGames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			ViewHolder holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.syz_item_game_gift, parent, false);
			holder.icon = (ImageView) convertView.findViewById(R.id.giftIconIV);
			holder.icon_h5=(ImageView) convertView.findViewById(R.id.iv_h5);
			holder.name = (TextView) convertView.findViewById(R.id.giftNameTV);
			holder.giftCount = (TextView) convertView.findViewById(R.id.giftCountTV);
			convertView.setTag(holder);
		}
		// bindView runs for new and recycled rows alike. It depends on the ViewHolder tag that was
		// set when the row was first inflated.
		bindView(convertView,position);
		return convertView;
	}
	private void bindView(View v,int position){
		ViewHolder holder = (ViewHolder) v.getTag();
		final Game game = mGames.get(position);
		// A null or empty download URL shows the h5 icon, and any other URL hides it. Both
		// branches are needed because recycled rows keep their last visibility.
		if(game.getDownUrl()!=null&&!"".equals(game.getDownUrl())){
			holder.icon_h5.setVisibility(View.GONE);
		}else{
			holder.icon_h5.setVisibility(View.VISIBLE);
		}
		// A new listener is set on every bind and replaces the old one. The captured final game
		// therefore always matches the position this row now shows.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent intent = new Intent(mContext,GiftActivity.class);
					intent.putExtra("keyword", game.getName());
					mContext.startActivity(intent);
			}
		});
		ImageLoader.getInstance().displayImage(game.getIcon(), holder.icon,options);
		holder.name.setText(game.getName());
		// The gift count is formatted into a string resource and parsed as HTML, so any markup in
		// that resource is rendered rather than shown as text.
		holder.giftCount.setText(Html.fromHtml(StrUtils.getStringFormResource(R.string.syz_gift_count_new, game.getGiftCount())));
	}

	class ViewHolder{
		ImageView icon,icon_h5;
		TextView name;
		TextView giftCount;
	}
}
