/*
 * Binds the user's game list to rows and turns each row's single button into the control for that
 * game's download lifecycle. bindView works out a state for each game from the shared
 * DownloadService.downloadTasks map, keyed by download URL, and from GameDao's install record
 * compared with the installed version code. It then shows either the progress area or the
 * description area and sets the button's label and background. Button clicks go to
 * OnGameBtnClickListener, which creates, pauses, resumes, installs or launches through
 * DownloadManager and then refreshes. The adapter is also each task's DownloadListener:
 * task2position records each task's adapter position so callbacks can find the visible row and
 * post UI updates to it.
 */
package com.pelmetia.kuaifanshouyou.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.WebActivity;
import com.pelmetia.kuaifanshouyou.activity.GameDownloadActivity;
import com.pelmetia.kuaifanshouyou.activity.GiftActivity;
import com.pelmetia.kuaifanshouyou.activity.LoginActivity;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.app.Debug;
import com.pelmetia.kuaifanshouyou.bean.Game;
import com.pelmetia.kuaifanshouyou.dao.GameDao;
import com.pelmetia.kuaifanshouyou.download.DownloadListener;
import com.pelmetia.kuaifanshouyou.download.DownloadManager;
import com.pelmetia.kuaifanshouyou.download.DownloadTask;
import com.pelmetia.kuaifanshouyou.service.DownloadService;
import com.pelmetia.kuaifanshouyou.ui.DialogUtils;
import com.pelmetia.kuaifanshouyou.ui.DisplayUtil;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.pelmetia.kuaifanshouyou.utils.AppUtils;
import com.pelmetia.kuaifanshouyou.utils.StrUtils;
import com.pelmetia.kuaifanshouyou.view.DownloadProgressBar;
import com.pelmetia.kuaifanshouyou.view.FloatWindow;
import com.tencent.stat.StatService;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class DownloadGameAdapter extends BaseAdapter implements OnClickListener,
		DownloadListener {

	private static final String TAG = "DownloadGameAdapter";
	/**
	 * Hosting activity, used to start activities, load resources and animations, and own the
	 * delete dialog.
	 */
	private GameDownloadActivity mContext;
	private List<Game> mGames;
	private ListView listView;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	/**
	 * Created on the thread that builds the adapter; onPause and onError post through it, while
	 * the other callbacks post to the row view.
	 */
	private Handler handler = new Handler();
	/**
	 * Adapter position last bound or started for each task; callbacks subtract the first visible
	 * position to reach the on-screen child. Entries are only added or overwritten here, so a task
	 * shown at a new position takes the newest value.
	 */
	private HashMap<DownloadTask, Integer> task2position = new HashMap<DownloadTask, Integer>();
	/**
	 * Manage mode, toggled by manager(); while set, buttons of rows that are not downloading shake
	 * and take no clicks.
	 */
	private boolean isManager = false;
	/**
	 * Delete confirmation dialog, built once on first use and then reused; both buttons carry the
	 * Game to act on in their tags.
	 */
	private Dialog deleteDlg;
	private View cancelBtn;
	private View deleteBtn;

	public DownloadGameAdapter(GameDownloadActivity context, List<Game> games,
			ListView listView) {

		mGames = games;
		this.mContext = context;
		this.listView = listView;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Shows the launcher icon while loading, for an empty URI and on failure; caches in memory
		// and on disk and honours EXIF orientation.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
	}

	/**
	 * Rebinding every row is what starts or clears the shake animations; the overridden
	 * notifyDataSetChanged also reloads mGames from GameDao.
	 */
	public void manager() {
		isManager = !isManager;
		notifyDataSetChanged();
	}

	public boolean isManager() {
		return isManager;
	}

	/**
	 * notifyDataSetInvalidated does not pass through the overridden notifyDataSetChanged, so this
	 * list stays until the next change notification replaces it with GameDao.getGames().
	 */
	public void setData(List<Game> games) {
		mGames = games;
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		// A null list gives an empty view instead of an exception.
		return mGames == null ? 0 : mGames.size();
	}

	@Override
	public Object getItem(int position) {
		return mGames.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The ID is just the position, so it does not follow a game when the list is reloaded in
		// another order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 使用ViewHolder优化ListView
		if (convertView == null) {
			// Only newly inflated rows get a ViewHolder; recycled rows keep theirs in the plain
			// tag, so bindView must reset every visible property it ever changes.
			convertView = inflater.inflate(R.layout.syz_item_game_my_new,
					parent, false);
			ViewHolder holder = new ViewHolder(convertView);

			convertView.setTag(holder);
		}

		bindView(convertView, position);

		return convertView;
	}

	private void bindView(View convertView, int position) {

		// 获取当前itemView使用的game数据
		Game game = mGames.get(position);
		// Keyed tag holding the game id, which onDownloading compares with the task's gid so it
		// does not draw progress on a recycled row. It does not disturb the ViewHolder kept in the
		// plain tag.
		convertView.setTag(R.id.tag_gameid, game.getGid());

		ViewHolder holder = (ViewHolder) convertView.getTag();

		ImageLoader.getInstance().displayImage(game.getIcon(),
				holder.gameIconIV, options);
		if (game.getIs_first() == 1) {
			// 首发
			holder.iv_shoufa.setVisibility(View.VISIBLE);
		} else {
			holder.iv_shoufa.setVisibility(View.GONE);
		}
		// Icon, name, gift label and delete button each carry the Game in their tag; the shared
		// onClick reads it back and dispatches by view id.
		holder.gameIconIV.setTag(game);
		holder.gameIconIV.setOnClickListener(this);

		holder.gameNameTV.setText(game.getName());
		holder.gameNameTV.setTag(game);
		holder.gameNameTV.setOnClickListener(this);

		holder.gameTypeTV.setText(game.getType());

		holder.gameGiftTV.setText(StrUtils.getStringFormResource(R.string.syz_get_gift));
		holder.gameGiftTV.setTag(game);
		holder.gameGiftTV.setOnClickListener(this);

		holder.gameScoreRB.setRating(game.getScore());

		holder.ib_delete.setTag(game);
		holder.ib_delete.setOnClickListener(this);

		// Blue is the default background; state 0 has no case in the switch below, so it keeps
		// this one.
		holder.rbprogress
				.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.rb_bg_download_blue));
		// A task found here also records this position, so later listener callbacks for it find
		// this row.
		DownloadTask task = DownloadService.downloadTasks.get(game.getUrl());
		if (task != null) {// 如果task不存在，说明状态是没开始下载
			game.setState(task.getState());
			task2position.put(task, position);
			Debug.log(TAG, "task not null");
		} else
			game.setState(0);

		// An install record overrides any task state: 6 when the installed version code is below
		// the game's version, otherwise 5. Example: installed code 3 and game version 4 give 6;
		// installed code 4 gives 5.
		if (GameDao.isInstalled(game.getGid())) {
			if (AppUtils.getVersionCode(game.getPkgName()) < game.getVersion())
				game.setState(6);// 有更新
			else
				game.setState(5);// 安装好了
		}

		int state = game.getState();

		// Clears any long-click handler left on a recycled view.
		convertView.setOnLongClickListener(null);

		
		// Every nonzero state shows the delete button; states 4, 5 and 6 show the description area
		// in place of the progress area.
		if (state != 0) {
			// 不是等待下载，显示进度条和底部文字
			holder.rbprogress.setVisibility(View.VISIBLE);
			holder.ib_delete.setVisibility(View.VISIBLE);
			holder.downView.setVisibility(View.VISIBLE);
			holder.preDownloadView.setVisibility(View.GONE);

			if (state == 4 || state == 5 || state == 6) {
				/**
				 * 因为要共用一个convertView 所以这里下载完成也要设置一下，不然其他下载项也会显示某一个的下载完成
				 */
				holder.downView.setVisibility(View.GONE);
				holder.preDownloadView.setVisibility(View.VISIBLE);
				
			} else {
				holder.downView.setVisibility(View.VISIBLE);
				holder.preDownloadView.setVisibility(View.GONE);

			}
		} else {

			holder.ib_delete.setVisibility(View.GONE);
			holder.downView.setVisibility(View.GONE);
			holder.preDownloadView.setVisibility(View.VISIBLE);
		}

		// For states -1, 1, 3 and 7 the bar counts kilobytes and the text shows megabytes to two
		// places. Example: current 5,242,880 and count 10,485,760 give a bar of 5120 of 10240 and
		// the text "5.00/10.00MB".
		switch (game.getState()) {
		case -1:// 失败

			holder.progressBar.setMax((int) (task.getCount() / 1024));
			holder.progressBar.setProgress((int) (task.getCurrent() / 1024));

			holder.progressTV.setText(String
					.format("%.2f", task.getCurrent() / 1024 / 1024.0f)
					+ "/"
					+ String.format("%.2f", task.getCount() / 1024 / 1024.0f)
					+ "MB");
			holder.rbprogress
					.setBackgroundResource(R.drawable.rb_bg_download_blue);

			holder.speedTV.setText(R.string.syz_pausing);
			holder.rbprogress.setText(R.string.syz_retry);
			break;
		case 1:// 等待下载队列中
			holder.progressBar.setMax((int) (task.getCount() / 1024));
			holder.progressBar.setProgress((int) (task.getCurrent() / 1024));
			holder.rbprogress
					.setBackgroundResource(R.drawable.rb_bg_download_gray);
			holder.progressTV.setText(String
					.format("%.2f", task.getCurrent() / 1024 / 1024.0f)
					+ "/"
					+ String.format("%.2f", task.getCount() / 1024 / 1024.0f)
					+ "MB");
			holder.speedTV.setText(R.string.syz_waitting);
			holder.rbprogress.setText(R.string.syz_pause);
			break;
		case 2:// 下载中
			holder.rbprogress.setText(R.string.syz_pause);
			holder.rbprogress
					.setBackgroundResource(R.drawable.rb_bg_download_gray);
			// Adds the adapter as a listener only if it is missing, so rebinding the same row does
			// not make a task report twice.
			if (!task.getListeners().contains(this)) {
				task.addListener(this);
			}
			// Speeds under 1024 show as KB/s, larger ones as MB/s to two places; for example 2560
			// shows "2.50MB/s".
			int speed = task.getSpeed();

			if (speed < 1024)
				holder.speedTV.setText(speed + "KB/s");
			else
				holder.speedTV.setText(String
						.format("%.2f", speed / 1024.0) + "MB/s");
			break;
		case 3:// 暂停
			holder.progressBar.setMax((int) (task.getCount() / 1024));
			holder.progressBar.setProgress((int) (task.getCurrent() / 1024));
			holder.rbprogress
					.setBackgroundResource(R.drawable.rb_bg_download_blue);
			holder.progressTV.setText(String
					.format("%.2f", task.getCurrent() / 1024 / 1024.0f)
					+ "/"
					+ String.format("%.2f", task.getCount() / 1024 / 1024.0f)
					+ "MB");

			holder.rbprogress.setText(R.string.syz_goon);
			holder.speedTV.setText(R.string.syz_pausing);
			if (!task.getListeners().contains(this)) {
				task.addListener(this);
			}
			break;
		case 4:// 完成
			holder.rbprogress
					.setBackgroundResource(R.drawable.rb_bg_download_red);
			holder.rbprogress.setText(R.string.syz_install);
			break;
		case 5:// 安装
			holder.rbprogress.setText(R.string.syz_download_end);
			holder.rbprogress
					.setBackgroundResource(R.drawable.rb_bg_download_blue);
			break;
		case 6:// 更新
			holder.rbprogress
					.setBackgroundResource(R.drawable.rb_bg_download_red);
			holder.rbprogress.setText(R.string.syz_update);
			break;
		case 7:// 等待下载队列中，调好进度，让后等待安装
			holder.progressBar.setMax((int) (task.getCount() / 1024));
			holder.progressBar.setProgress((int) (task.getCurrent() / 1024));
			holder.rbprogress
					.setBackgroundResource(R.drawable.rb_bg_download_blue);
			holder.progressTV.setText(String
					.format("%.2f", task.getCurrent() / 1024 / 1024.0f)
					+ "/"
					+ String.format("%.2f", task.getCount() / 1024 / 1024.0f)
					+ "MB");
			holder.rbprogress.setText(R.string.syz_retry);
			holder.speedTV.setText(R.string.syz_pausing);
			break;
		}

		// The icon view rides on the button's tag so the click listener can read its on-screen
		// rectangle as the start point of the fly animation.
		holder.rbprogress.setTag(holder.gameIconIV);
		// 管理状态 而且 不是下载中 那么只显示动画
		if (isManager && state != 2) {
			Animation animation = AnimationUtils.loadAnimation(mContext,
					R.anim.shake_btn);
			holder.rbprogress.startAnimation(animation);
			holder.rbprogress.setOnClickListener(null);
			holder.rbprogress.setVisibility(View.VISIBLE);
		} else {

			// A new listener on every bind, so it always refers to the game, position and holder
			// the recycled row now shows.
			OnGameBtnClickListener listener = new OnGameBtnClickListener(game,
					position, holder);
			holder.rbprogress.setOnClickListener(listener);
			// 如果是 一旦取消了动画 需要把原来的点击事件复原
			holder.rbprogress.setAnimation(null);
		}

	}

	/**
	 * Shared handler for the icon, name, gift label and delete button of every row and for both
	 * dialog buttons; every one of them carries a Game in its tag.
	 */
	@Override
	public void onClick(View v) {
		Game game = (Game) v.getTag(); // 获取出 传出来的Game类
		switch (v.getId()) {
		case R.id.gameIconIV:
		case R.id.gameNameTV: {
			Intent i = new Intent(mContext, WebActivity.class);
			// Opens only when the game has a page URL; the Game is also put into the shared
			// AppContext.tmp map under "WebGame".
			if (!TextUtils.isEmpty(game.getPageUrl())) {
				i.putExtra("url", game.getPageUrl());
				i.putExtra("title", game.getName());
				i.putExtra("gid", game.getGid());
				AppContext.tmp.put("WebGame", game);
				mContext.startActivity(i);
			}
			break;
		}
		case R.id.gameGiftTV: {
			// 去领取礼包
			Intent intent = new Intent(mContext, GiftActivity.class);
			intent.putExtra("keyword", game.getName());
			mContext.startActivity(intent);

			break;
		}
		// Only opens the confirmation; the task is deleted from the dialog's delete button.
		case R.id.ib_delete:
			// 此时需要加载 提示框
			showDeleteDlg(game);
			break;

		case R.id.cancelBtn:
			// 取消
			deleteDlg.dismiss();
			break;
		// Deletes the task stored under the game's URL, then refreshes, which reloads the list
		// from GameDao.
		case R.id.deleteBtn:
			// 删除此任务
			DownloadService.deleteTask(game.getUrl());
			notifyDataSetChanged();
			deleteDlg.dismiss();
			break;
		}
	}

	/**
	 * First call builds the dialog through DialogUtils and wires both buttons to this adapter;
	 * later calls show it again. The tags are reset on every call so the buttons act on the latest
	 * game.
	 */
	private void showDeleteDlg(Game game) {
		if (null == deleteDlg) {
			deleteDlg = DialogUtils.showCustomDlg(mContext,
					R.layout.syz_dlg_delete_task);
			cancelBtn = deleteDlg.findViewById(R.id.cancelBtn);
			deleteBtn = deleteDlg.findViewById(R.id.deleteBtn);
			cancelBtn.setOnClickListener(this);
			deleteBtn.setOnClickListener(this);
		} else
			deleteDlg.show();

		deleteBtn.setTag(game);
		cancelBtn.setTag(game);
	}

	/**
	 * Handles the main button of one row; a new one is made on every bind.
	 */
	class OnGameBtnClickListener implements OnClickListener {
		Game game;
		int position;
		ViewHolder holder;

		public OnGameBtnClickListener(Game game, int position, ViewHolder holder) {
			this.game = game;
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// A user who is not logged in is sent to the login screen and no download action
			// happens.
			if (!AppContext.getInstance().isLogined()) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
			} else {

				// Recomputes the state from the current task and install record with the same
				// rules as bindView, without using the Game's own cached state.
				DownloadTask task = DownloadService.downloadTasks.get(game
						.getUrl());
				int state = 0;
				if (task != null) {// 如果task不存在，说明状态是没开始下载
					state = task.getState();
				}

				if (GameDao.isInstalled(game.getGid())) {
					if (AppUtils.getVersionCode(game.getPkgName()) < game
							.getVersion())
						state = 6;// 有更新
					else
						state = 5;// 安装好了
				}

				switch (state) {
				case 0:
				// States 0 and 6 start a new download. The icon flies from the top-left of its
				// rectangle to x 540 and y 72 dp, and a custom "Download" event is tracked.
				case 6:// 更新下载
					holder.rbprogress
							.setBackgroundResource(R.drawable.rb_bg_download_blue);
					// 抛物线动画
					ImageView img = new ImageView(mContext);
					ImageLoader.getInstance().displayImage(game.getIcon(), img);

					View icon = (View) v.getTag();
					Rect r = new Rect();
					icon.getGlobalVisibleRect(r);
					FloatWindow.getInstance(AppContext.getInstance())
							.downloadAnimation(game.getIcon(), r.left, r.top,
									540, DisplayUtil.dip2px(mContext, 72));

					StatService.trackCustomEvent(mContext, "Download",
							game.getName(), AppContext.tgid);

					// The file name is the game name, an underscore, AppContext.tgid and ".apk".
					// The new task replaces any earlier entry for this URL in the shared map and
					// is handed to DownloadManager with this adapter as listener. Its position is
					// recorded, and the game is saved through GameDao.
					game.setState(1);
					task = new DownloadTask();
					task.setGid(game.getGid());
					task.setFileName(game.getName() + "_" + AppContext.tgid
							+ ".apk");
					task.setUrl(game.getUrl());
					task.setState(1);
					DownloadService.downloadTasks.put(game.getUrl(), task);
					DownloadManager.getInstance().addDownloadTask(task,
							DownloadGameAdapter.this);

					task2position.put(task, position);

					GameDao.saveGame(game);
					break;
				// Waiting and downloading are both paused the same way: game and task go to state
				// 3 and DownloadManager pauses the task.
				case 1:// 等待下载，暂停任务

					holder.rbprogress
							.setBackgroundResource(R.drawable.rb_bg_download_gray);
					game.setState(3);
					task.setState(3);
					DownloadManager.getInstance().pauseDownloadTask(task);
					break;

				// Failed and paused tasks go back to state 1 and resume as the same task; file
				// name and URL are set again first.
				case -1: // 下载失败->等待下载
				case 3:// 继续下载
					holder.rbprogress
							.setBackgroundResource(R.drawable.rb_bg_download_blue);
					game.setState(1);
					task.setFileName(game.getName() + "_" + AppContext.tgid
							+ ".apk");
					task.setUrl(game.getUrl());
					task.setState(1);
					DownloadManager.getInstance().resumeDownloadTask(task);
					break;
				case 2:// 下载中，暂停任务
					holder.rbprogress
							.setBackgroundResource(R.drawable.rb_bg_download_gray);
					game.setState(3);
					task.setState(3);
					DownloadManager.getInstance().pauseDownloadTask(task);
					break;

				// Records the game through GameDao.changeTgid, then installs the file at the
				// task's path. If installApk reports failure, the game returns to state 0, a toast
				// is shown and the task is deleted, so the row offers a fresh download.
				case 4:// 安装
				{
					holder.rbprogress
							.setBackgroundResource(R.drawable.rb_bg_download_red);
					GameDao.changeTgid(game.getGid());
					boolean result = AppContext.getInstance().installApk(
							DownloadService.downloadTasks.get(game.getUrl())
									.getPath());
					if (!result) {
						game.setState(0);
						ToastUtils.toastMsg(R.string.syz_apk_not_found, Toast.LENGTH_SHORT)
								.show();
						DownloadService.deleteTask(game.getUrl());
					}
					break;
				}
				case 5:// 启动
				{
					holder.rbprogress
							.setBackgroundResource(R.drawable.rb_bg_download_red);
					AppContext.getInstance().startApp(game.getPkgName());
					break;
				}
				// Makes a new task already in state 2, which replaces the old map entry and gets
				// this adapter as listener.
				case 7:// 重新下载

					holder.rbprogress
							.setBackgroundResource(R.drawable.rb_bg_download_gray);
					game.setState(2);

					DownloadTask task1 = new DownloadTask();
					task1.setGid(game.getGid());
					task1.setFileName(game.getName() + "_" + AppContext.tgid
							+ ".apk");
					task1.setUrl(game.getUrl());
					task1.setState(2);
					DownloadService.downloadTasks.put(game.getUrl(), task1);
					DownloadManager.getInstance().addDownloadTask(task1,
							DownloadGameAdapter.this);
					task2position.put(task1, position);

					break;
				default:
					Debug.log(TAG, "state======>>>>>>>" + game.getState());
					break;
				}
				// Refreshes after every logged-in click, reloading the list from GameDao and
				// rebinding each row.
				notifyDataSetChanged();
			}
		}

	}

	/**
	 * Row lookup used by every callback: stored position minus the first visible position.
	 * Example: position 12 with 9 first visible gives child 3. A row off screen gives a null child
	 * and no update.
	 */
	@Override
	public void onPrepare(DownloadTask task) {
		// 下载启动，进入等待状态
		task.setState(1);

		int firstChild = listView.getFirstVisiblePosition();
		int position = task2position.get(task) - firstChild;
		View v = listView.getChildAt(position);
		if (v != null) {
			final ViewHolder holder = (ViewHolder) v.getTag();
			v.post(new Runnable() {

				@Override
				public void run() {
					holder.speedTV.setText(R.string.syz_waitting);
					holder.rbprogress.setText(R.string.syz_pause);
				}
			});
		}
	}

	@Override
	public void onStart(DownloadTask task) {
		int firstChild = listView.getFirstVisiblePosition();
		int position = task2position.get(task) - firstChild;
		View v = listView.getChildAt(position);
		if (v != null) {
			final ViewHolder holder = (ViewHolder) v.getTag();
			v.post(new Runnable() {

				@Override
				public void run() {
					holder.rbprogress.setText(R.string.syz_pause);
				}
			});
		}
	}

	/**
	 * Runs for every progress report; any exception in the row lookup is swallowed, so a failed
	 * update only skips one frame.
	 */
	@Override
	public void onDownloading(final DownloadTask task) {
		try {
			int firstChild = listView.getFirstVisiblePosition();
			int position = task2position.get(task) - firstChild;
			View v = listView.getChildAt(position);
			if (v != null) {
				int id = (Integer) v.getTag(R.id.tag_gameid);
				// Draws only when the row still shows this task's game; a recycled row with
				// another gid is left alone.
				if (id == task.getGid()) {
					final ViewHolder holder = (ViewHolder) v.getTag();
					v.post(new Runnable() {

						@Override
						public void run() {
							// Starts the bar's animation on the first report after a bind or
							// pause.
							if (!holder.progressBar.isRunning())
								holder.progressBar.startRun();
							int speed = task.getSpeed();

							// Speed is written only while the task is in state 2, but the bar and
							// size text are updated in every state.
							if (task.getState() == 2) {

								if (speed < 1024)
									holder.speedTV.setText(speed + "KB/s");
								else
									holder.speedTV.setText(String.format(
											"%.2f", speed / 1024.0)
											+ "MB/s");
							}

							holder.progressBar
									.setMax((int) (task.getCount() / 1024));
							holder.progressBar
									.setProgress((int) (task.getCurrent() / 1024));
							holder.progressTV.setText(String.format("%.2f",
									task.getCurrent() / 1024 / 1024.0f)
									+ "/"
									+ String.format("%.2f", task.getCount()
											/ 1024 / 1024.0f) + "MB");
						}
					});
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Exceptions are swallowed here as in onDownloading; the update is posted through the
	 * adapter's handler.
	 */
	@Override
	public void onPause(DownloadTask task) {
		try {
			int firstChild = listView.getFirstVisiblePosition();
			int position = task2position.get(task) - firstChild;
			View v = listView.getChildAt(position);
			if (v != null) {
				final ViewHolder holder = (ViewHolder) v.getTag();
				handler.post(new Runnable() {

					@Override
					public void run() {
						holder.speedTV.setText(R.string.syz_pausing);
						holder.rbprogress.setText(R.string.syz_goon);
						// Stops the running bar so a paused row no longer animates.
						holder.progressBar.stopRun();
					}
				});
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Only restores the pause label; progress resumes through onDownloading.
	 */
	@Override
	public void onResume(DownloadTask task) {
		int firstChild = listView.getFirstVisiblePosition();
		int position = task2position.get(task) - firstChild;
		View v = listView.getChildAt(position);
		if (v != null) {
			final ViewHolder holder = (ViewHolder) v.getTag();
			v.post(new Runnable() {

				@Override
				public void run() {
					holder.rbprogress.setText(R.string.syz_pause);
				}
			});
		}
	}

	/**
	 * Only changes the status text while the task retries.
	 */
	@Override
	public void onRetry(DownloadTask task) {
		int firstChild = listView.getFirstVisiblePosition();
		int position = task2position.get(task) - firstChild;
		View v = listView.getChildAt(position);
		if (v != null) {
			final ViewHolder holder = (ViewHolder) v.getTag();
			v.post(new Runnable() {

				@Override
				public void run() {
					holder.speedTV.setText(R.string.syz_retrying);
				}
			});
		}
	}

	/**
	 * Stops the bar and shows the retry label, then picks a toast by the error code from
	 * DownloadListener.
	 */
	@Override
	public void onError(final DownloadTask task, File file,
			final int stateCode) {

		int firstChild = listView.getFirstVisiblePosition();
		int position = task2position.get(task) - firstChild;
		View v = listView.getChildAt(position);
		if (v != null) {
			final ViewHolder holder = (ViewHolder) v.getTag();
			handler.post(new Runnable() {

				@Override
				public void run() {
					holder.progressBar.stopRun();
					holder.speedTV.setText(R.string.syz_pausing);
					holder.rbprogress.setText(R.string.syz_retry);
					switch (stateCode) {
					case FILE_NOT_FOUND:
						ToastUtils.toastMsg(R.string.syz_file_not_found,
								Toast.LENGTH_LONG).show();
						break;
					case SPACE_NOT_ENOUGH:
						ToastUtils.toastMsg(R.string.syz_no_more_space,
								Toast.LENGTH_LONG).show();
						break;
					case APK_NOT_FOUND:
						ToastUtils.toastMsg(R.string.syz_apk_not_found,
								Toast.LENGTH_LONG).show();
						// A missing APK relabels the button to download in place of retry.
						holder.rbprogress.setText(R.string.syz_download);
						break;
					case FILE_ERROR:
						ToastUtils.toastMsg(R.string.syz_file_error,
								Toast.LENGTH_LONG).show();
						break;

					// Any other code is treated as a network error and passed into the message as
					// its format argument.
					default:
						ToastUtils.toastMsg(
								mContext.getString(R.string.syz_bad_network,
										stateCode), Toast.LENGTH_LONG).show();
						break;
					}

				}
			});
		}
	}

	/**
	 * Stops the bar and sets the label, then refreshes so bindView recomputes the row's state and
	 * layout.
	 */
	@Override
	public void onSucc(DownloadTask task, File file) {
		int firstChild = listView.getFirstVisiblePosition();
		int position = task2position.get(task) - firstChild;
		View v = listView.getChildAt(position);
		if (v != null) {
			final ViewHolder holder = (ViewHolder) v.getTag();
			v.post(new Runnable() {

				@Override
				public void run() {
					holder.progressBar.stopRun();
					holder.rbprogress.setText("安装");
					notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * No row update is made when a task stops.
	 */
	@Override
	public void onStop(DownloadTask task) {
	}

	/**
	 * Every call, from manage mode, button clicks, deletion or success, shows the games stored in
	 * GameDao, not the list given to the constructor or setData.
	 */
	@Override
	public void notifyDataSetChanged() {
		// 更新本地数据，否则 安装好了就不会更新数据
		mGames = GameDao.getGames();
		super.notifyDataSetChanged();
	}

	/**
	 * Caches one row's child views so each view is looked up only once when the row is inflated.
	 */
	public class ViewHolder {
		/**
		 * 游戏图标 标签 礼包
		 */
		public LinearLayout linearLayout1;
		public ImageView gameIconIV;
		public TextView gameNameTV;
		public TextView gameTypeTV;
		public TextView gameGiftTV;
		public RatingBar gameScoreRB;
		/**
		 * 进度显示
		 */
		public RelativeLayout downView;
		public DownloadProgressBar progressBar;
		public TextView speedTV;
		public TextView progressTV;
		/**
		 * 按钮
		 */
		public LinearLayout gameBtn;
		public Button rbprogress;
		/**
		 * 游戏介绍
		 */
		public LinearLayout preDownloadView;
		/***
		 * 配合着删除
		 */
		public ImageButton ib_delete;
		public ImageView iv_shoufa;
		public View root;

		/**
		 * Looks up each child by id in the inflated row and keeps the row itself in root.
		 */
		public ViewHolder(View root) {
			this.gameIconIV = (ImageView) root.findViewById(R.id.gameIconIV);
			this.gameNameTV = (TextView) root.findViewById(R.id.gameNameTV);
			this.gameTypeTV = (TextView) root.findViewById(R.id.gameTypeTV);
			this.gameGiftTV = (TextView) root.findViewById(R.id.gameGiftTV);
			this.gameScoreRB = (RatingBar) root.findViewById(R.id.gameScoreRB);
			this.preDownloadView = (LinearLayout) root
					.findViewById(R.id.preDownloadView);

			this.progressBar = (DownloadProgressBar) root
					.findViewById(R.id.progressBar);
			this.speedTV = (TextView) root.findViewById(R.id.speedTV);
			this.progressTV = (TextView) root.findViewById(R.id.progressTV);
			this.downView = (RelativeLayout) root.findViewById(R.id.downView);
			this.rbprogress = (Button) root.findViewById(R.id.rb_progress);
			this.ib_delete = (ImageButton) root.findViewById(R.id.ib_delete);
			this.gameBtn = (LinearLayout) root.findViewById(R.id.gameBtn);
			this.linearLayout1 = (LinearLayout) root
					.findViewById(R.id.linearLayout1);
			this.iv_shoufa = (ImageView) root.findViewById(R.id.iv_shoufa);
			this.root = root;
		}
	}

}
