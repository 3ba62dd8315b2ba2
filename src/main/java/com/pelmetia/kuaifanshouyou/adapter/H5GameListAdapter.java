/*
 * Shows a list of H5 games, one row per game, and wires each row's controls. getView inflates a
 * row only when no recycled view is given and keeps its ViewHolder in the view's plain tag;
 * bindView then fills that holder from the game at the position. The play button starts
 * H5GameActivity with the game URL. It then asks the launcher's favorites table whether a shortcut
 * with the game's name exists, and if none does it broadcasts an install request that uses the
 * icon bitmap shown in the row. The adapter's own onClick reads the H5Game that bindView stored in
 * each clicked view's tag.
 */
package com.pelmetia.kuaifanshouyou.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.WebActivity;
import com.pelmetia.kuaifanshouyou.activity.BaseActivity;
import com.pelmetia.kuaifanshouyou.activity.GiftActivity;
import com.pelmetia.kuaifanshouyou.activity.H5GameActivity;
import com.pelmetia.kuaifanshouyou.bean.H5Game;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.pelmetia.kuaifanshouyou.utils.StrUtils;

import java.util.List;

public class H5GameListAdapter extends BaseAdapter implements OnClickListener {
	private static final String TAG = "H5GameListAdapter";
	/**
	 * Broadcast actions sent to the launcher: the first by addShortcut, the second by
	 * removeShortcut.
	 */
	public final static String ACTION_ADD_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	public final static String ACTION_REMOVE_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";
	private Handler handler = new Handler();
	private List<H5Game> mGames;
	private LayoutInflater inflater;
	private BaseActivity mContext;
	private ListView listView;
	private DisplayImageOptions options;

	/**
	 * Keeps a reference to the caller's list, not a copy, so a later setData clears that same
	 * list. The image options show ic_launcher while loading, for an empty URI and on failure, and
	 * cache each icon in memory and on disk.
	 */
	public H5GameListAdapter(BaseActivity context, List<H5Game> games,
			ListView listView) {
		this.mGames = games;
		this.mContext = context;
		this.listView = listView;
		inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// 使用DisplayImageOptions.Builder()创建DisplayImageOptions
		options = new DisplayImageOptions.Builder() // 设置图片下载期间显示的图片
				.showImageOnLoading(R.drawable.ic_launcher)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.ic_launcher)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.ic_launcher)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.considerExifParams(true)
				.build();// 构建完成
	}

	/**
	 * Empties the list held until now, if any, which may be the caller's own list, before adopting
	 * the new one. A null list shows no rows.
	 */
	public void setData(List<H5Game> games) {
		if (this.mGames != null) {
			this.mGames.clear();
		}
		// Passing back the list already held clears it before it is re-adopted, so the adapter
		// then shows 0 rows.
		this.mGames = games;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as 0 rows; getItem and bindView index the list without this check.
		return (mGames == null) ? 0 : mGames.size();
	}

	@Override
	public Object getItem(int position) {
		return mGames.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.syz_h5_game, parent, false);
			holder.icon = (ImageView) convertView.findViewById(R.id.gameIconIV);
			holder.name = (TextView) convertView.findViewById(R.id.gameNameTV);
			holder.type = (TextView) convertView.findViewById((R.id.gameTypeTV));
			holder.giftCount = (TextView) convertView
					.findViewById(R.id.gameGiftTV);
			holder.score = (RatingBar) convertView
					.findViewById(R.id.gameScoreRB);
			holder.btn = convertView.findViewById(R.id.gameBtn);
			holder.preView = convertView.findViewById(R.id.preDownloadView);
			holder.ivstart = (ImageView) convertView.findViewById(R.id.iv_start);
			holder.ivshoufa =(ImageView)convertView.findViewById(R.id.iv_shoufa);
			convertView.setTag(holder);
		}
		// Runs for new and recycled rows alike, so every field and listener must be reset here,
		// not only on inflate.
		bindView(convertView, position);

		return convertView;
	}

	private void bindView(View convertView, final int position) {
		H5Game game = mGames.get(position);
		// The keyed tag holds the game id beside the plain tag, which holds the ViewHolder that
		// getView reads back.
		convertView.setTag(R.id.tag_gameid, game.getGid());
		ViewHolder holder = (ViewHolder) convertView.getTag();
		ImageLoader.getInstance().displayImage(game.getIcon(), holder.icon,
				options);
		// The icon, name and gift-count tags hold the H5Game that the adapter's onClick casts
		// back.
		holder.icon.setTag(game);

		holder.name.setText(game.getName());
		holder.name.setTag(game);

		holder.type.setText(game.getType());
		holder.giftCount.setText(StrUtils.getStringFormResource(
				R.string.syz_gift_count, game.getGiftCount()));
		holder.giftCount.setTag(game);
		holder.giftCount.setOnClickListener(this);

		holder.score.setRating(game.getScore());
		// A new listener is made on each bind so that a recycled row's button captures the game
		// now shown, not the one from before.
		OnH5GamePlay listener = new OnH5GamePlay(game, position, holder);
		// is_first equal to 1 shows the badge; any other value hides it. is_test equal to 1 picks
		// one start image, any other value picks the other.
		holder.ivshoufa.setVisibility(game.getIs_first()==1?View.VISIBLE:View.GONE);
		holder.ivstart.setImageResource(game.getIs_test()==1?R.drawable.pic_h5_shandang:R.drawable.pic_h5_fanli);

		holder.btn.setOnClickListener(listener);
		holder.btn.setTag(holder.icon);
	}

	/**
	 * Play-button handler holding the game, position and holder that were current when the row was
	 * bound.
	 */
	class OnH5GamePlay implements OnClickListener {
		H5Game game;
		int position;
		ViewHolder holder;

		public OnH5GamePlay(H5Game game, int position, ViewHolder holder) {
			Log.e("H5GAME", game.toString());
			this.game = game;
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(mContext, H5GameActivity.class);
			intent.putExtra("url", game.getGameUrl());
			mContext.startActivity(intent);
			// The shortcut is added only when no launcher favorite has the game's name as its
			// title; the bitmap comes from the icon drawable in the row at click time.
			if (!hasInstallShortcut(game.getName())) {
				addShortcut(game.getName(), game.getGameUrl(),
						((BitmapDrawable) holder.icon.getDrawable()).getBitmap());
				ToastUtils.toastMsg("已添加桌面快捷方式", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only views whose tag bindView set to an H5Game may use this listener; the view id picks
		// the action.
		H5Game game = (H5Game) v.getTag();
		switch (v.getId()) {
		case R.id.gameIconIV:
		case R.id.gameNameTV:
			Intent i = new Intent(mContext, WebActivity.class);
			// With an empty or null page URL, nothing is started.
			if (!TextUtils.isEmpty(game.getPageUrl())) {
				i.putExtra("url", game.getPageUrl());
				i.putExtra("title", game.getName());
				i.putExtra("gid", game.getGid());
				mContext.startActivity(i);
			}
			break;
		case R.id.gameGiftTV:
			Intent intent = new Intent(mContext, GiftActivity.class);
			intent.putExtra("keyword", game.getName());
			mContext.startActivity(intent);
			break;
		}
	}

	// 申请安装shortcut
	// name, bitmap为shortcut的名字和图标， gameUrl为点击shortcut时打开的地址
	private void addShortcut(String name, String gameUrl, Bitmap bitmap) {
		// Builds the launcher's install-shortcut broadcast; the launcher creates the shortcut, and
		// "duplicate" false asks it not to add a second one with the same name.
		Intent addShortcutIntent = new Intent(ACTION_ADD_SHORTCUT);
		// 是否允许重复创建
		addShortcutIntent.putExtra("duplicate", false);
		// 快捷方式的标题
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		// 快捷方式的图标
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
		// 快捷方式的动作
		Uri uri = Uri.parse(gameUrl);
		// Tapping the shortcut sends ACTION_VIEW for the game URL, so whichever app handles that
		// URI opens it, not H5GameActivity.
		Intent launcherIntent = new Intent(Intent.ACTION_VIEW, uri);
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);
		mContext.sendBroadcast(addShortcutIntent);
	}

	// 是否已创建
	private boolean hasInstallShortcut(String name) {
		boolean hasInstall = false;
		final Uri CONTENT_URI = Uri
				.parse("content://com.android.launcher2.settings/favorites?notify=true");
		// Looks up favorites whose title equals the name; a null cursor or 0 rows gives false.
		Cursor cursor = mContext.getContentResolver().query(CONTENT_URI,
				new String[] { "title", "iconResource" }, "title=?",
				new String[] { name }, null);

		if (cursor != null && cursor.getCount() > 0) {
			hasInstall = true;
		}
		// The cursor is closed on both outcomes once its count has been read.
		if (cursor != null) {
			cursor.close();
		}
		return hasInstall;
	}

	/**
	 * 删除快捷方式逻辑
	 * 
	 * @param name
	 *            快捷方式名称
	 */
	private void removeShortcut(String name) {
		// The removal broadcast names the shortcut and carries an intent that targets
		// H5GameActivity.
		Intent intent = new Intent(ACTION_REMOVE_SHORTCUT);
		// 快捷方式名称
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		Intent launcherIntent = new Intent(mContext, H5GameActivity.class);
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);
		mContext.sendBroadcast(intent);

	}

	static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView type;
		TextView giftCount;
		RatingBar score;
		View btn;
		View preView;
		ImageView ivstart;
		ImageView ivshoufa;
	}
}
