/*
 * Binds the rows of the user's game list and drives each game's action button: download, pause,
 * resume, retry, install, update or launch. It also takes download callbacks and updates visible
 * rows in place. getView inflates a row and caches its views in a ViewHolder. bindView then works
 * out a state code from the shared DownloadService.downloadTasks map and GameDao's install data,
 * and shows the matching widgets and labels. A button press goes through OnGameBtnClickListener,
 * which acts on the task and then calls notifyDataSetChanged to reload the games from GameDao.
 * task2position maps each task to its adapter position, so the listener callbacks can find the
 * on-screen row.
 */
package com.pelmetia.kuaifanshouyou.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.pelmetia.kuaifanshouyou.activity.GameCenterActivity;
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

/**
 * Serves as its own click listener for the icon, name, gift label and delete views. It is also the
 * DownloadListener registered on tasks it creates or binds.
 */
public class MyGameListAdapterNew extends BaseAdapter implements View.OnClickListener,
		DownloadListener {
	private static final String TAG = "GameListAdapter";
	/**
	 * Manager mode; when true, rows that are not downloading shake, their action button is
	 * disabled and their delete button shows.
	 */
	private boolean isManager = false;

	private GameCenterActivity mContext;
	private List<Game> mGames;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private ListView listView;
	/**
	 * Bound to the looper of the thread that builds the adapter; onPause and onError post their
	 * row updates through it.
	 */
	private Handler handler = new Handler();

	/**
	 * Adapter position of each task, written in bindView and when a task is created. The callbacks
	 * subtract the first visible position from it to find the row; a task never recorded here
	 * makes the Integer unboxing throw.
	 */
	private HashMap<DownloadTask, Integer> task2position = new HashMap<DownloadTask, Integer>();
	private View deleteBtn;

	/**
	 * The list view is kept so the download callbacks can reach its children directly, without a
	 * full rebind.
	 */
	public MyGameListAdapterNew(GameCenterActivity context,
			List<Game> games, ListView listView) {
		mGames = games;
		mContext = context;
		this.listView = listView;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Uses the launcher icon while loading, for an empty URI and on failure, and caches images
		// in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
	}

	/**
	 * Toggles manager mode and rebinds every row, so the shake and delete-button state in bindView
	 * is reapplied.
	 */
	public void manager() {
		isManager = !isManager;
		notifyDataSetChanged();
	}

	public boolean isManager() {
		return isManager;
	}

	/**
	 * notifyDataSetInvalidated is not overridden, so the list passed here stays in use until the
	 * next notifyDataSetChanged replaces it with GameDao's list.
	 */
	public void setData(List<Game> games) {
		this.mGames = games;
		notifyDataSetInvalidated();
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

	/**
	 * A recycled convertView already carries its ViewHolder, so only new rows are inflated;
	 * bindView runs on both paths and must reset every widget it might have changed for an earlier
	 * game.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.syz_item_game_my, parent,
					false);
			holder.icon = (ImageView) convertView.findViewById(R.id.gameIconIV);
			holder.name = (TextView) convertView.findViewById(R.id.gameNameTV);
			holder.type = (TextView) convertView.findViewById(R.id.gameTypeTV);
			holder.giftCount = (TextView) convertView
					.findViewById(R.id.gameGiftTV);
			holder.score = (RatingBar) convertView
					.findViewById(R.id.gameScoreRB);
			holder.percent = (TextView) convertView
					.findViewById(R.id.gamePercentTV);
			holder.btn = convertView.findViewById(R.id.gameBtn);
			holder.btn_ic = holder.btn.findViewById(R.id.gameBtnIc);
			holder.btn_open = (TextView) holder.btn.findViewById(R.id.gameBtnOpen);
			holder.preView = convertView.findViewById(R.id.preDownloadView);
			holder.downView = convertView.findViewById(R.id.downView);
			holder.bar = (DownloadProgressBar) convertView.findViewById(R.id.progressBar);
			holder.bar.setTag(System.currentTimeMillis());
			holder.speed = (TextView) convertView.findViewById(R.id.speedTV);
			holder.speed.setTag(0);
			holder.progress = (TextView) convertView.findViewById(R.id.progressTV);
			holder.deleteBtn = convertView.findViewById(R.id.deleteBtn);
			convertView.setTag(holder);
			
		} 
		bindView(convertView, position);

		return convertView;
	}

	/**
	 * Derives the state code, then sets visibility, labels, progress and listeners from it. Each
	 * branch sets its own values so that a reused row keeps nothing from a previous game.
	 */
	private void bindView(View convertView, int position) {
		Game game = mGames.get(position);
		// onDownloading compares this id with the task's gid before touching a row, because a
		// recycled row may now show a different game.
		convertView.setTag(R.id.tag_gameid, game.getGid());
		ViewHolder holder = (ViewHolder) convertView.getTag();
		/*** =================基本信息======================= ***/
		ImageLoader.getInstance().displayImage(game.getIcon(), holder.icon,
				options);
		// onClick reads the Game back from the view tag; the same is done for the name, gift and
		// delete views.
		holder.icon.setTag(game);
		holder.icon.setOnClickListener(this);
		holder.name.setText(game.getName());
		holder.name.setTag(game);
		holder.name.setOnClickListener(this);
		holder.type.setText(game.getType());
		holder.giftCount.setText(StrUtils.getStringFormResource(R.string.syz_get_gift));
		holder.giftCount.setTag(game);
		holder.giftCount.setOnClickListener(this);
		holder.score.setRating(game.getScore());
		holder.percent.setText(StrUtils.getStringFormResource(R.string.syz_rebatePercent, game.getPercent()));
		holder.deleteBtn.setTag(game);
		holder.deleteBtn.setOnClickListener(this);
		
		// 判断状态
		DownloadTask task = DownloadService.downloadTasks.get(game.getUrl());
		// The task's own state wins when one exists; with no task the game is treated as state 0
		// (not downloaded).
		if (task != null) {
			game.setState(task.getState());
			task2position.put(task, position);//保持正在下载的position
			Debug.log(TAG, "task not null");
		} else {
			game.setState(0);
		}
		// Installed games override any task state: 6 when the installed version code is lower than
		// the game's version, otherwise 5. For example, installed 3 against catalogue 4 gives 6.
		if (GameDao.isInstalled(game.getGid())) {
			if (AppUtils.getVersionCode(game.getPkgName()) < game
					.getVersion()) {
				// 升级
				game.setState(6);
			} else {
				// 已安装
				game.setState(5);
			}
		}

		/*** =================设置状态显示======================= ***/
		int state = game.getState();
		// Cleared on every bind so a recycled row keeps no long-click handler.
		convertView.setOnLongClickListener(null);
		// State 0 shows the plain icon button with padded text. Any other state shows the text
		// button, then chooses between the progress area and the info area.
		if(state != 0) {
			holder.percent.setPadding(0, 0, 0, 0);
			holder.btn_ic.setVisibility(View.GONE);
			holder.btn_open.setVisibility(View.VISIBLE);
			holder.downView.setVisibility(View.VISIBLE);
			holder.preView.setVisibility(View.GONE);
			// States 4, 5 and 6 have no download in progress, so the info view replaces the
			// progress view.
			if(state == 4 || state == 5 || state == 6) {
				holder.downView.setVisibility(View.GONE);
				holder.preView.setVisibility(View.VISIBLE);
			} else {
				holder.downView.setVisibility(View.VISIBLE);
				holder.preView.setVisibility(View.GONE);
			}
		} else {
			holder.percent.setPadding(0, DisplayUtil.dip2px(mContext, 5), 0, DisplayUtil.dip2px(mContext, 5));
			holder.btn_ic.setVisibility(View.VISIBLE);
			holder.btn_open.setVisibility(View.GONE);
			holder.downView.setVisibility(View.GONE);
			holder.preView.setVisibility(View.VISIBLE);
		}
		
		// For -1, 1, 3 and 7 the bar is sized in KB from byte counts. For example, 52428800 of
		// 104857600 bytes gives max 102400, progress 51200 and the label 50.00/100.00MB. States 4
		// to 6 set only the button label.
		switch (game.getState()) {
		case -1:
			// The task is non-null here, since only a task can produce state -1, 1, 2, 3 or 7;
			// states 0, 5 and 6 come from the null-task and install branches.
			holder.bar.setMax((int) (task.getCount() / 1024));
			holder.bar.setProgress((int) (task.getCurrent() / 1024));
			holder.progress.setText(String.format("%.2f", task.getCurrent() / 1024 / 1024f) + "/"
					+ String.format("%.2f", task.getCount() / 1024 / 1024f) +"MB");
			holder.speed.setText(R.string.syz_pausing);
			holder.btn_open.setText(R.string.syz_retry);
			break;
		case 1:
			holder.bar.setMax((int) (task.getCount() / 1024));
			holder.bar.setProgress((int) (task.getCurrent() / 1024));
			holder.progress.setText(String.format("%.2f", task.getCurrent() / 1024 / 1024f) + "/"
					+ String.format("%.2f", task.getCount() / 1024 / 1024f) +"MB");
			holder.speed.setText(R.string.syz_waitting);
			holder.btn_open.setText(R.string.syz_pause);
			break;
		case 2:
			holder.btn_open.setText(R.string.syz_pause);
			// The contains check stops a row that is bound many times from adding this adapter as
			// a listener more than once.
			if (!task.getListeners().contains(this)) {
				task.addListener(this);
			}
			int speed = task.getSpeed();
			// Speed is shown as KB/s below 1024 and as MB/s to two decimals from there. For
			// example, 512 shows "512KB/s" and 2048 shows "2.00MB/s".
			if (speed < 1024) {
				holder.speed.setText(speed + "KB/s");
			} else {
				holder.speed
						.setText(String.format("%.2f", speed / 1024.0d)
								+ "MB/s");
			}
			break;
		case 3:
			holder.bar.setMax((int) (task.getCount() / 1024));
			holder.bar.setProgress((int) (task.getCurrent() / 1024));
			holder.progress.setText(String.format("%.2f", task.getCurrent() / 1024 / 1024f) + "/"
					+ String.format("%.2f", task.getCount() / 1024 / 1024f) +"MB");
			holder.btn_open.setText(R.string.syz_goon);
			holder.speed.setText(R.string.syz_pausing);
			if (!task.getListeners().contains(this)) {
				task.addListener(this);
			}
			break;
		case 4:
			holder.btn_open.setText(R.string.syz_install);
			break;
		case 5:
			holder.btn_open.setText(R.string.syz_download_end);
			break;
		case 6:
			holder.btn_open.setText(R.string.syz_update);
			break;
		case 7:
			holder.bar.setMax((int) (task.getCount() / 1024));
			holder.bar.setProgress((int) (task.getCurrent() / 1024));
			holder.progress.setText(String.format("%.2f", task.getCurrent() / 1024 / 1024f) + "/"
					+ String.format("%.2f", task.getCount() / 1024 / 1024f) +"MB");
			holder.btn_open.setText(R.string.syz_retry);
			holder.speed.setText(R.string.syz_pausing);
			break;
		default:
			break;

		}

		/*** listenter ***/
		holder.btn.setTag(holder.icon);//animationView用
		// A running download (state 2) is never put in manager mode, so it keeps a working pause
		// button and hides delete.
		if (isManager && state != 2) {
			Animation animation = AnimationUtils.loadAnimation(mContext,
					R.anim.shake_btn);			
			holder.btn.startAnimation(animation);
			holder.btn.setOnClickListener(null);
			holder.deleteBtn.setVisibility(View.VISIBLE);
		} else {
			// A fresh listener per bind captures this row's game and position; the btn tag set
			// above gives it the icon view for the fly-out animation.
			OnGameBtnClickListener listener = new OnGameBtnClickListener(game,
					position);
			holder.btn.setOnClickListener(listener);
			holder.btn.setAnimation(null);
			holder.deleteBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Every view routed here carries a Game tag set in bindView.
		Game game = (Game) v.getTag();
		switch (v.getId()) {
		case R.id.gameIconIV:
		case R.id.gameNameTV: {
			Intent i = new Intent(mContext, WebActivity.class);
			// With no page URL the tap does nothing. Otherwise the game is also placed in
			// AppContext.tmp under "WebGame" before the web page opens.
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
			Intent intent = new Intent(mContext, GiftActivity.class);
			intent.putExtra("keyword", game.getName());
			mContext.startActivity(intent);
			break;
		}
		case R.id.deleteBtn:
			// Removes the task by URL. The refresh reloads games from GameDao and rebinds, so the
			// row falls back to whatever state bindView now derives.
			DownloadService.deleteTask(game.getUrl());	
			notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/*
	 * game list holder
	 */
	class ViewHolder {
		/****** base info ******/
		ImageView icon;
		TextView name;
		TextView type;
		TextView giftCount;
		RatingBar score;
		TextView percent;
		View btn,btn_ic;
		TextView btn_open;
		View preView,downView;
		/**=======download========**/
		DownloadProgressBar bar;
		TextView speed;
		TextView progress;
		View deleteBtn;
	}

	/**
	 * Handles the action button. It repeats bindView's state derivation at click time, because the
	 * task may have changed since the row was bound.
	 */
	class OnGameBtnClickListener implements View.OnClickListener {
		Game game;
		int position;

		public OnGameBtnClickListener(Game game, int position) {
			this.game = game;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// A user who is not logged in is sent to login, and no download action or refresh
			// happens.
			if (!AppContext.getInstance().isLogined()) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
			}else {

				DownloadTask task = DownloadService.downloadTasks.get(game
						.getUrl());
				int state = 0; // 此处需要判断task为null
				if (task != null) {
					state = task.getState();
				}
				// Same install override as bindView: 6 for an outdated install, 5 for a current
				// one.
				if (GameDao.isInstalled(game.getGid())) {
					if (AppUtils.getVersionCode(game.getPkgName()) < game
							.getVersion()) {
						// 升级
						state = 6;
					} else {
						// 已安装
						state = 5;
					}
				}
				
				// 0 and 6 start a new download and 1 and 2 pause. 4 installs, 7 starts over with a
				// new task, -1 and 3 resume, and 5 launches the app.
				switch (state) {
				case 0:
				case 6: {
					/** 动画 **/
					ImageView img = new ImageView(mContext);
					ImageLoader.getInstance().displayImage(
							game.getIcon(), img);
					// Holds the icon view set as the btn tag in bindView. Its on-screen bounds
					// give the start point of the floating download animation.
					View icon = (View) v.getTag();
					Rect r = new Rect();
					icon.getGlobalVisibleRect(r);
					FloatWindow.getInstance(AppContext.getInstance())
							.downloadAnimation(game.getIcon(), r.left, r.top, 540,
									DisplayUtil.dip2px(mContext, 72));
					StatService.trackCustomEvent(mContext, "Download",
							game.getName(), AppContext.tgid);
					/** 动画 **/
					game.setState(1);
					// The new task is put in the shared map before it is queued, so a rebind
					// during download finds it by URL. Its position is recorded so the callbacks
					// can reach this row.
					task = new DownloadTask();
					task.setGid(game.getGid());
					task.setFileName(game.getName() +"_"+ AppContext.tgid + ".apk");
					task.setUrl(game.getUrl());
					task.setState(1);
					DownloadService.downloadTasks.put(game.getUrl(), task);
					DownloadManager.getInstance().addDownloadTask(task,
							MyGameListAdapterNew.this);
					// 记录position
					task2position.put(task, position);
					// 记录状态
					GameDao.saveGame(game);
				}
					break;
				// Pausing sets state 3 on both the game and the task at once, so the following
				// rebind already shows the continue label.
				case 2:
					game.setState(3);
					task.setState(3);
					DownloadManager.getInstance().pauseDownloadTask(task);
					break;
				case 1:
					game.setState(3);
					task.setState(3);
					DownloadManager.getInstance().pauseDownloadTask(task);
					break;
				case 4:
					// 标识为安装时的渠道
					GameDao.changeTgid(game.getGid());
					// Installs from the path of the task stored for this URL. If installApk
					// returns false, the game drops to state 0, a toast is shown and the task is
					// deleted.
					if(AppContext.getInstance().installApk(DownloadService.downloadTasks.get(game
							.getUrl()).getPath())){

					}else{
						//安装失败
						game.setState(0);
						ToastUtils.toastMsg(R.string.syz_apk_not_found, Toast.LENGTH_SHORT).show();
						DownloadService.deleteTask(game.getUrl());	
					}
					break;
				// Retrying builds a new task in state 2 that replaces the old one in the shared
				// map under the same URL, and records its position.
				case 7: {
					// 重新下载
					game.setState(2);
					DownloadTask task0 = new DownloadTask();
					task0.setGid(game.getGid());
					task0.setFileName(game.getName() +"_"+ AppContext.tgid + ".apk");
					task0.setUrl(game.getUrl());
					task0.setState(2);
					DownloadService.downloadTasks.put(game.getUrl(), task0);
					DownloadManager.getInstance().addDownloadTask(task0,
							MyGameListAdapterNew.this);
					task2position.put(task0, position);
				}
					break;
				// Resume reuses the existing task, refreshing its file name and URL before handing
				// it back to DownloadManager in state 1.
				case -1:
				case 3:
					// resume
					game.setState(1);
					task.setFileName(game.getName() +"_"+ AppContext.tgid + ".apk");
					task.setUrl(game.getUrl());
					task.setState(1);
					DownloadManager.getInstance().resumeDownloadTask(task);
					break;
				case 5:
					AppContext.getInstance().startApp(game.getPkgName());
					break;
				default:
					Debug.log(TAG,"state======>>>>>>>"+game.getState());
					break;
				}
				// Runs after every branch so the row is rebound from GameDao with the new state.
				notifyDataSetChanged();
			}

		}
	}

	@Override
	public void onPrepare(DownloadTask task) {
		task.setState(1);
		int firstChild = listView.getFirstVisiblePosition();
		int position = task2position.get(task) - firstChild;
		View v = listView.getChildAt(position);
		if (v != null) {
			final ViewHolder holder = (ViewHolder) v.getTag();
			v.post(new Runnable() {
				@Override
				public void run() {
					holder.speed.setText(R.string.syz_waitting);
					holder.btn_open.setText(R.string.syz_pause);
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
					holder.btn_open.setText(R.string.syz_pause);
				}
			});
		}

	}

	/**
	 * Exceptions here, such as a task with no recorded position, are swallowed so the callback
	 * returns normally.
	 */
	@Override
	public void onDownloading(final DownloadTask task) {
		try {
			int firstChild = listView.getFirstVisiblePosition();
			int position = task2position.get(task) - firstChild;
			View v = listView.getChildAt(position);
			if (v != null) {
				// the row may currently show another game
				int id = (Integer) v.getTag(R.id.tag_gameid);
				if (id == task.getGid()) {
					final ViewHolder holder = (ViewHolder) v.getTag();
					v.post(new Runnable() {
						@Override
						public void run() {
							// Starts the bar's running effect once; onPause, onError and onSucc
							// stop it.
							if(!holder.bar.isRunning()) {
								holder.bar.startRun();
							}
							int speed = task.getSpeed();
							// The speed text is only replaced while the task is actually
							// downloading, so a pause label is not overwritten by a late progress
							// update.
							if(task.getState() == 2) {
								if (speed < 1024) {
									holder.speed.setText(speed + "KB/s");
								} else {
									holder.speed
											.setText(String.format("%.2f",
													speed / 1024.0d) + "MB/s");
								}
							}

							holder.bar.setMax((int) (task.getCount() / 1024));
							holder.bar.setProgress((int) (task.getCurrent() / 1024));
							holder.progress.setText(String.format("%.2f", task.getCurrent() / 1024 / 1024f) + "/"
									+ String.format("%.2f", task.getCount() / 1024 / 1024f) +"MB");
						}
					});
				}

			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onPause(DownloadTask task) {
		// Like onDownloading, errors are swallowed. This method does not check the row's game id,
		// and it posts through handler rather than the view.
		try {
			int firstChild = listView.getFirstVisiblePosition();
			int position = task2position.get(task) - firstChild;
			View v = listView.getChildAt(position);
			if (v != null) {
				final ViewHolder holder = (ViewHolder) v.getTag();
				handler.post(new Runnable() {
					@Override
					public void run() {
						holder.speed.setText(R.string.syz_pausing);
						holder.btn_open.setText(R.string.syz_goon);
						holder.bar.stopRun();
					}
				});
			}
		} catch (Exception e) {
		}

	}

	/**
	 * No row update; the next bind derives the display from the task's state.
	 */
	@Override
	public void onStop(DownloadTask task) {
	}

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
					 holder.btn_open.setText(R.string.syz_pause);
				}
			});
		}
	}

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
					holder.speed.setText(R.string.syz_retrying);
				}
			});
		}
	}

	/**
	 * Always resets the bar and shows the retry label. Then it picks a toast by error code;
	 * APK_NOT_FOUND changes the label back to download.
	 */
	@Override
	public void onError(final DownloadTask task, File file, final int code) {
		int firstChild = listView.getFirstVisiblePosition();
		int position = task2position.get(task) - firstChild;
		View v = listView.getChildAt(position);
		if (v != null) {
			final ViewHolder holder = (ViewHolder) v.getTag();
			handler.post(new Runnable() {
				@Override
				public void run() {
					holder.bar.stopRun();
					holder.speed.setText(R.string.syz_pausing);
					holder.btn_open.setText(R.string.syz_retry);
					switch (code) {
					case FILE_NOT_FOUND:
						ToastUtils.toastMsg(R.string.syz_file_not_found, Toast.LENGTH_LONG).show();
						break;
					case SPACE_NOT_ENOUGH:
						ToastUtils.toastMsg(R.string.syz_no_more_space, Toast.LENGTH_LONG).show();
						break;
					case APK_NOT_FOUND:
						ToastUtils.toastMsg(R.string.syz_apk_not_found, Toast.LENGTH_LONG).show();
						holder.btn_open.setText(R.string.syz_download);
						break;
					case FILE_ERROR:
						ToastUtils.toastMsg(R.string.syz_file_error, Toast.LENGTH_LONG).show();
						break;
					default:
						// Any other code is formatted into the network-error string so the user
						// sees the numeric code.
						ToastUtils.toastMsg(mContext.getString(R.string.syz_bad_network,code), Toast.LENGTH_LONG).show();
						break;
					}
				}
			});
		} 
	}
	
	/**
	 * Stops the bar and sets the label, then rebinds all rows from GameDao so the row picks up its
	 * finished-download state.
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
					holder.bar.stopRun();
					holder.btn_open.setText("安装");
					notifyDataSetChanged();
				}
			});
		}
	}
	
	/**
	 * Every change notification first replaces mGames with GameDao.getGames(), so the list given
	 * to the constructor or setData lasts only until the next call.
	 */
	@Override
	public void notifyDataSetChanged() {
		mGames = GameDao.getGames();
		super.notifyDataSetChanged();
	}
}
