/*
 * Shows the user's games as rows with icon, name, type, rating and a "get gift" label, and handles
 * taps on two views in each row. Tapping the label opens TabActivity on tab 2 with the game name
 * as keyword, and tapping the row button launches the game by its package name through
 * AppContext.startApp. setData swaps the list and redraws; getView creates rows once and bindView
 * refreshes them on every call.
 */
package com.pelmetia.kuaifanshouyou.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.activity.TabActivity;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.app.Debug;
import com.pelmetia.kuaifanshouyou.bean.Game;
import com.pelmetia.kuaifanshouyou.utils.StrUtils;

import java.util.List;

/**
 * 我的游戏界面（列表数据适配器）
 */
@Deprecated
public class MyGameListAdapter extends BaseAdapter implements View.OnClickListener {

	private static final String TAG = "MyGameListAdapter";

	private Context mContext;
	private List<Game> mGames;
	private LayoutInflater inflater;

	public MyGameListAdapter(Context context, List<Game> games) {
		mGames = games;
		mContext = context;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 加载图片的options
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				// 网络加载过程中显示的图片
				.showImageForEmptyUri(R.drawable.ic_launcher)
				// 网址为空时显示的图片
				.showImageOnFail(R.drawable.ic_launcher)
				// 加载失败时显示的图片
				.cacheInMemory(true) // 在调用显示图片时是否缓存到内存
				.cacheOnDisk(true) // 在调用显示图片时是否缓存到本地
				.considerExifParams(true).build();// 创建实例
	}
	/**
	 * Built once in the constructor and shared by every row's icon load.
	 */
	private DisplayImageOptions options;

	/**
	 * The given list is stored as is and notifyDataSetChanged redraws the rows; a null list is
	 * accepted because getCount treats it as empty.
	 */
	public void setData(List<Game> games) {
		this.mGames = games;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mGames == null ? 0 : mGames.size();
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
		Debug.log(TAG, "getView");
		// The holder and the button listener are set only on first inflation; recycled rows keep
		// them.
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.syz_item_my_game, null);

			holder.icon = (ImageView) convertView.findViewById(R.id.gameIconIV);
			holder.name = (TextView) convertView.findViewById(R.id.gameNameTV);
			holder.type = (TextView) convertView.findViewById(R.id.gameTypeTV);
			holder.giftCount = (TextView) convertView
					.findViewById(R.id.gameGiftTV);
			holder.score = (RatingBar) convertView
					.findViewById(R.id.gameScoreRB);
			holder.btn = convertView.findViewById(R.id.gameBtn);
			holder.btn.setOnClickListener(this);
			convertView.setTag(holder);
		}
		bindView(convertView, position);

		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView type;
		TextView giftCount;
		RatingBar score;
		View btn;
	}

	private void bindView(View convertView, int position) {
		// Writes the current game into the holder that getView stored; the label and button tags
		// are how onClick later knows which game was tapped.
		Game game = mGames.get(position);

		ViewHolder holder = (ViewHolder) convertView.getTag();
		ImageLoader.getInstance()
				.displayImage(game.getIcon(), holder.icon, options);
		holder.name.setText(game.getName());
		holder.type.setText(game.getType());
		// The label text is the same for every row; the tag holds the game name that becomes the
		// search keyword.
		holder.giftCount.setText(StrUtils.getStringFormResource(R.string.syz_get_gift));
		holder.giftCount.setTag(game.getName());
		holder.giftCount.setOnClickListener(this);
		holder.score.setRating(game.getScore());
		// The tag holds the package name that onClick passes to startApp.
		holder.btn.setTag(game.getPkgName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gameGiftTV:// 按游戏名称搜索礼包
			Intent intent = new Intent(mContext, TabActivity.class);
			// Opens TabActivity with tab index 2 and the tapped game's name as the keyword extra.
			intent.putExtra("currentTabId", 2);
			intent.putExtra("keyword", (String) v.getTag());
			mContext.startActivity(intent);
			break;
		case R.id.gameBtn:// 启动游戏
			String pkgName = (String) v.getTag();
			AppContext.getInstance().startApp(pkgName);
			break;

		default:
			break;
		}
	}

}
