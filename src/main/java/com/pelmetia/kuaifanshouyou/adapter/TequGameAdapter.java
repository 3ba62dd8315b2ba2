/*
 * Feeds a ListView with two sections of games, each under its own header row: downloadable games
 * first, then H5 games. getCount fixes the section sizes that getView and bindView use to turn a
 * list position into a header or a game. bindView works out each downloadable game's state from
 * the shared DownloadService task map and the install check in GameDao, then draws the matching
 * controls. The button listener moves a game between those states by creating, pausing, resuming
 * or installing tasks, and the DownloadListener callbacks find a running task's row through
 * task2position to update it in place. A long click offers to delete a task through a dialog whose
 * buttons come back to onClick.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.WebActivity;
import com.pelmetia.kuaifanshouyou.activity.GiftActivity;
import com.pelmetia.kuaifanshouyou.activity.H5GameActivity;
import com.pelmetia.kuaifanshouyou.activity.LoginActivity;
import com.pelmetia.kuaifanshouyou.activity.TequActivity;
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
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;
import com.pelmetia.kuaifanshouyou.utils.StrUtils;
import com.pelmetia.kuaifanshouyou.view.DownloadProgressBar;
import com.pelmetia.kuaifanshouyou.view.FloatWindow;
import com.tencent.stat.StatService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 手游特区列表
 */
public class TequGameAdapter extends BaseAdapter implements View.OnClickListener,
		View.OnLongClickListener, DownloadListener {

	private static final String TAG = "GameListAdapter";
	/**
	 * Activity that starts every intent here and hosts the delete dialog.
	 */
	private TequActivity mContext;
	private LayoutInflater inflater;
	private ArrayList<Game> SYGame;
	private ArrayList<Game> h5Game;
	private Handler handler = new Handler();
	/**
	 * Maps each task bound or started from this adapter to the adapter position of its row.
	 * Entries are written in bindView and in the button listener, and every download callback
	 * reads them to find the row to redraw.
	 */
	private HashMap<DownloadTask, Integer> task2position = new HashMap<DownloadTask, Integer>();
	private DisplayImageOptions options;
	/**
	 * Used by the download callbacks to reach the on-screen row of a task.
	 */
	private ListView listView;
	/**
	 * Section sizes recomputed on each getCount call; getView and bindView read them, so they are
	 * only current after the list has asked for the count.
	 */
	private int sy_count;
	private int h5_count;

	/**
	 * Created on the first long click and reused afterwards; its two buttons send clicks to
	 * onClick with the long-clicked game as their tag.
	 */
	private Dialog deleteDlg;
	private View cancelBtn, deleteBtn;

	public TequGameAdapter(TequActivity context, ArrayList<Game> sygame,
			ArrayList<Game> h5game, ListView listView) {
		this.mContext = context;
		this.listView = listView;
		this.SYGame = sygame;
		this.h5Game = h5game;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Every image loaded into a row icon falls back to the launcher icon while loading, for an
		// empty URI and on failure, and is cached in memory and on disk.
		this.options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
	}

	@Override
	public int getCount() {

		// Adds two for the section header rows, which are present even when a list is null or
		// empty; with 3 downloadable and 2 H5 games the count is 7.
		sy_count = SYGame == null ? 0 : SYGame.size();
		h5_count = h5Game == null ? 0 : h5Game.size();
		return sy_count + 2 + h5_count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a new row and ignores convertView, so a header never receives a
		// recycled game row's tag and each game row gets a fresh ViewHolder.
		View view = null;
		// Positions map to a header, then the downloadable games, then the second header, then the
		// H5 games; with 3 and 2 games that is 0, 1 to 3, 4, and 5 to 6.
		if (position == 0) {
			view = inflater.inflate(R.layout.item_tequlist_header, parent,
					false);
			ViewHeaderHolder holder = new ViewHeaderHolder(view);
			holder.tvHeader.setText("手机游戏");
			holder.ivHeader.setImageResource(R.drawable.game);

		} else if (position == sy_count + 1) {
			view = inflater.inflate(R.layout.item_tequlist_header, parent,
					false);
			ViewHeaderHolder holder = new ViewHeaderHolder(view);
			holder.tvHeader.setText("H5游戏");
			holder.ivHeader.setImageResource(R.drawable.phone);

		} else {
			view = inflater.inflate(R.layout.test_syz_item_game_tequ, parent,
					false);
			ViewHolder holder = new ViewHolder(view);
			// The holder must be the view's plain tag before bindView, which reads it back; the
			// download callbacks also find the holder through this tag.
			view.setTag(holder);
			bindView(view, position);
		}
		return view;

	}

	private void bindView(View convertView, int position) {

		Game game = null;
		// Downloadable games use index position minus one, and H5 games use position minus two
		// minus sy_count; with 3 downloadable games, position 5 reads H5 index 0. The early return
		// leaves a row unbound when neither list has an entry for it.
		if (sy_count > 0 && position <= sy_count + 1) {
			game = SYGame.get(position - 1);
		} else if (h5_count > 0 && position >= sy_count + 2) {
			game = h5Game.get(position - 2 - sy_count);
		} else {
			return;
		}

		int is_first = game.getIs_first();// 是否是首发
		int is_test = game.getIs_test();// 是否是闪当
		int plate = game.getPlate();// 所属板块，3 为 H5 游戏
		// The game id stored under this key lets onDownloading check that an on-screen row still
		// belongs to the task it is updating.
		convertView.setTag(R.id.tag_gameid, game.getGid());
		ViewHolder holder = (ViewHolder) convertView.getTag();
		ImageLoader.getInstance().displayImage(game.getIcon(), holder.icon,
				options);

		if (is_first == 1) {
			holder.ivshoufa.setVisibility(View.VISIBLE);
		} else {
			holder.ivshoufa.setVisibility(View.GONE);
		}

		if (is_test == 1) {
			holder.ivstart
					.setImageResource(plate == 3 ? R.drawable.pic_h5_shandang
							: R.drawable.pic_sy_shandang);
		} else {
			holder.ivstart.setImageResource(plate == 3 ? R.drawable.tequ_h5
					: R.drawable.tequ_download);
		}
		holder.name.setText(game.getName());
		// name, giftCount and icon carry the Game as their tag so onClick and onLongClick can
		// recover which game was touched.
		holder.name.setTag(game);
		holder.type.setText(game.getType());
		holder.giftCount.setText(StrUtils.getStringFormResource(
				R.string.syz_gift_count, game.getGiftCount()));
		holder.giftCount.setTag(game);
		holder.giftCount.setOnClickListener(this);
		holder.score.setRating(game.getScore());
		holder.icon.setTag(game);
		// Plate 3 marks an H5 game, which gets no detail links, download state or long click, only
		// the play button set in the else branch below.
		if (plate != 3) {
			holder.icon.setOnClickListener(this);
			holder.name.setOnClickListener(this);

			// 下载
			DownloadTask task = DownloadService.downloadTasks.get(game.getUrl());
			// A task already in the shared map hides the start image and supplies the game's
			// state, and its position is recorded so callbacks from that task can find this row.
			if (task != null) {
				holder.ivstart.setVisibility(View.GONE);
				game.setState(task.getState());
				task2position.put(task, position);
				Debug.log(TAG, "task not null");
			} else {
				holder.ivstart.setVisibility(View.VISIBLE);
				game.setState(0);
			}
			// An installed game overrides any task state: 6 when the installed version code is
			// lower than the game's version, otherwise 5. The task is updated too, so later reads
			// agree.
			if (GameDao.isInstalled(game.getGid())) {
				int versionCode = AppUtils.getVersionCode(game.getPkgName());
				if (versionCode < game.getVersion()) {
					game.setState(6);
					if (task != null) {
						task.setState(6);
					}
				} else {
					game.setState(5);
					if (task != null) {
						task.setState(5);
					}
				}
			}
			int state = game.getState();
			// Cleared first because a row's long-click listener must match the current state; of
			// the listed states, only 4, 1, 3, 7 and -1 let a long click offer to delete the task.
			convertView.setOnLongClickListener(null);

			// States with no transfer under way show the pre-download view; all other states show
			// the progress view.
			if (state == 0 || state == 4 || state == 5 || state == 6) {
				holder.downView.setVisibility(View.GONE);
				holder.preView.setVisibility(View.VISIBLE);
				if (state == 4) {
					convertView.setOnLongClickListener(this);
				} else {
					convertView.setOnLongClickListener(null);
				}
			} else {
				holder.downView.setVisibility(View.VISIBLE);
				holder.preView.setVisibility(View.GONE);
				if (state == 2) {
					convertView.setOnLongClickListener(null);
				} else {
					convertView.setOnLongClickListener(this);
				}
			}

			// 下载状态：0 未下载，1 等待，2 下载中，3 暂停，4 待安装，5 已安装，6 可更新，7 和 -1 需重试
			switch (game.getState()) {
			case -1:
				// The bar range is in kilobytes and the text in megabytes; a count of 5,242,880
				// gives a max of 5120 and prints 5.00MB.
				holder.bar.setMax((int) (task.getCount() / 1024));
				holder.bar.setProgress((int) (task.getCurrent() / 1024));
				holder.progress.setText(String.format("%.2f", task.getCurrent()
						/ 1024 / 1024f)
						+ "/"
						+ String.format("%.2f", task.getCount() / 1024 / 1024f)
						+ "MB");
				holder.speed.setText(R.string.syz_pausing);
				holder.btn_state.setText(R.string.syz_retry);
				holder.btn_state
						.setBackgroundResource(R.drawable.rb_bg_download_blue);
				break;
			case 0:
				break;
			case 1:
				holder.bar.setMax((int) (task.getCount() / 1024));
				holder.bar.setProgress((int) (task.getCurrent() / 1024));
				holder.progress.setText(String.format("%.2f", task.getCurrent()
						/ 1024 / 1024f)
						+ "/"
						+ String.format("%.2f", task.getCount() / 1024 / 1024f)
						+ "MB");
				holder.speed.setText(R.string.syz_waitting);
				holder.btn_state.setText(R.string.syz_pause);
				holder.btn_state
						.setBackgroundResource(R.drawable.rb_bg_download_gray);

				break;
			case 2:
				holder.btn_state.setText(R.string.syz_pause);
				holder.btn_state
						.setBackgroundResource(R.drawable.rb_bg_download_gray);
				// Only running or paused tasks get this adapter as a listener here, and the
				// contains check keeps a task from calling back twice after repeated binds.
				if (!task.getListeners().contains(this)) {
					task.addListener(this);
				}
				int speed = task.getSpeed();
				// Speed is shown as KB/s below 1024 and is otherwise divided by 1024; 1536
				// displays as 1.50MB/s.
				if (speed < 1024) {
					holder.speed.setText((speed) + "KB/s");
				} else {
					holder.speed
							.setText(String.format("%.2f", speed / 1024.0)
									+ "MB/s");
				}
				break;
			case 3:
				holder.bar.setMax((int) (task.getCount() / 1024));
				holder.bar.setProgress((int) (task.getCurrent() / 1024));
				holder.progress.setText(String.format("%.2f", task.getCurrent()
						/ 1024 / 1024f)
						+ "/"
						+ String.format("%.2f", task.getCount() / 1024 / 1024f)
						+ "MB");
				holder.btn_state.setText(R.string.syz_goon);
				holder.btn_state
						.setBackgroundResource(R.drawable.rb_bg_download_blue);
				holder.speed.setText(R.string.syz_pausing);
				if (!task.getListeners().contains(this)) {
					task.addListener(this);
				}
				break;
			case 4:
				holder.btn_state.setText(R.string.syz_install);
				holder.btn_state
						.setBackgroundResource(R.drawable.rb_bg_download_red);
				break;
			case 5:
				holder.btn_state.setText(R.string.syz_download_end);
				holder.btn_state
						.setBackgroundResource(R.drawable.rb_bg_download_blue);
				break;
			case 6:
				holder.btn_state.setText(R.string.syz_update);
				holder.btn_state
						.setBackgroundResource(R.drawable.rb_bg_download_red);
				break;
			case 7:
				holder.bar.setMax((int) (task.getCount() / 1024));
				holder.bar.setProgress((int) (task.getCurrent() / 1024));
				holder.progress.setText(String.format("%.2f", task.getCurrent()
						/ 1024 / 1024f)
						+ "/"
						+ String.format("%.2f", task.getCount() / 1024 / 1024f)
						+ "MB");
				holder.btn_state.setText(R.string.syz_retry);
				holder.btn_state
						.setBackgroundResource(R.drawable.rb_bg_download_blue);
				holder.speed.setText(R.string.syz_pausing);
				break;
			}
			// Each bind creates a new listener that captures this game and position. The button's
			// tag holds the icon, so a click can start the fly animation from the icon's on-screen
			// location.
			OnGameBtnClickListener listener = new OnGameBtnClickListener(game,
					position);
			holder.btn.setOnClickListener(listener);
			holder.btn.setTag(holder.icon);
		} else {
			final Game finalGame = game;

			// H5 games open the play page built from the game's page URL; the plate check repeats
			// the branch condition.
			holder.btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (finalGame.getPlate() == 3) {
						Intent intent = new Intent(mContext,
								H5GameActivity.class);
						intent.putExtra("url", "http://m.h5play.example/play/"
								+ finalGame.getPageUrl());
						mContext.startActivity(intent);
					}
				}
			});
		}

	}

	/**
	 * Replacing a list and notifying makes the list call getCount again, which recomputes the
	 * section sizes before any rows are bound.
	 */
	public void setSYGame(ArrayList<Game> sYGame) {
		SYGame = sYGame;
		notifyDataSetChanged();
	}

	public void setH5Game(ArrayList<Game> h5game) {
		h5Game = h5game;
		notifyDataSetChanged();
	}

	class ViewHeaderHolder {
		private ImageView ivHeader;
		private TextView tvHeader;

		public ViewHeaderHolder(View v) {
			ivHeader = (ImageView) v.findViewById(R.id.iv_tequ_header);
			tvHeader = (TextView) v.findViewById(R.id.tv_teque_header);
		}
	}

	class ViewHolder {
		ImageView icon, ivstart, ivshoufa;// ivshoufa:首发标记
		TextView name, type, giftCount, progress, speed;
		View btn;
		Button btn_state;
		RatingBar score;
		DownloadProgressBar bar;
		View preView, downView;

		public ViewHolder(View convertView) {
			icon = (ImageView) convertView.findViewById(R.id.gameIconIV);
			name = (TextView) convertView.findViewById(R.id.gameNameTV);
			type = (TextView) convertView.findViewById(R.id.gameTypeTV);
			giftCount = (TextView) convertView.findViewById(R.id.gameGiftTV);
			score = (RatingBar) convertView.findViewById(R.id.gameScoreRB);
			btn = convertView.findViewById(R.id.gameBtn);
			btn_state = (Button) convertView.findViewById(R.id.btn_state);
			ivstart = (ImageView) convertView.findViewById(R.id.iv_start);
			ivshoufa = (ImageView) convertView.findViewById(R.id.iv_shoufa);
			preView = convertView.findViewById(R.id.preDownloadView);
			downView = convertView.findViewById(R.id.downView);
			bar = (DownloadProgressBar) convertView
					.findViewById(R.id.progressBar);
			bar.setTag(System.currentTimeMillis());
			speed = (TextView) convertView.findViewById(R.id.speedTV);
			speed.setTag(0);
			progress = (TextView) convertView.findViewById(R.id.progressTV);
		}
	}

	/**
	 * Handles the main action button of one downloadable row, acting on the game and position
	 * captured at bind time.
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
			// A user who is not logged in is sent to the login screen and nothing else happens.
			if (!AppContext.getInstance().isLogined()) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
			} else {
				DownloadTask task = DownloadService.downloadTasks.get(game
						.getUrl());
				// The state is derived again at click time in the same priority as bindView: an
				// installed game first, then the shared task, then the game's own field.
				int state = -1;
				if (GameDao.isInstalled(game.getGid())) {
					int versionCode = AppUtils.getVersionCode(game.getPkgName());
					if (versionCode < game.getVersion()) {
						state = 6;
					} else {
						state = 5;
					}
				} else {
					if (task != null) {
						state = task.getState();
					} else {
						state = game.getState();
					}
				}

				switch (state) {
				// Starts a download or an update. It counts and reports the download and plays the
				// icon animation from the row icon's rectangle. It then creates a task named after
				// the game and AppContext.tgid, registers it in the shared map by URL, hands it to
				// DownloadManager with this adapter as listener and records its row.
				case 0:
				case 6:
					HttpUtils.getInstance().onDownload(game.getGid());
					ImageView img = new ImageView(mContext);
					ImageLoader.getInstance().displayImage(game.getIcon(), img);
					View icon = (View) v.getTag();
					Rect r = new Rect();
					icon.getGlobalVisibleRect(r);
					FloatWindow.getInstance(AppContext.getInstance())
							.downloadAnimation(game.getIcon(), r.left, r.top,
									540, DisplayUtil.dip2px(mContext, 72));
					AppContext.downloadCount++;
					StatService.trackCustomEvent(mContext, "Download",
							game.getName(), AppContext.tgid);
					game.setState(1);
					task = new DownloadTask();
					task.setGid(game.getGid());
					task.setFileName(game.getName() + "_" + AppContext.tgid
							+ ".apk");
					task.setUrl(game.getUrl());
					task.setState(1);
					DownloadService.downloadTasks.put(game.getUrl(), task);
					DownloadManager.getInstance().addDownloadTask(task,
							TequGameAdapter.this);
					task2position.put(task, position);// 记录task对应的position，用于更新已缓存的view
					GameDao.saveGame(game);
					break;
				// Waiting or running tasks are paused; the game and the task both move to state 3
				// before the manager is told.
				case 1:
				case 2:
					game.setState(3);
					task.setState(3);
					DownloadManager.getInstance().pauseDownloadTask(task);
					break;
				// A paused or failed task is resumed after its file name and URL are set again
				// from the game.
				case -1:
				case 3:
					game.setState(1);
					task.setFileName(game.getName() + "_" + AppContext.tgid
							+ ".apk");
					task.setUrl(game.getUrl());
					task.setState(1);
					DownloadManager.getInstance().resumeDownloadTask(task);
					break;
				// Installs from the path of the task for this URL. If installApk reports failure,
				// the game goes back to state 0, a toast explains, and the task is deleted so the
				// next click downloads again.
				case 4:
					GameDao.changeTgid(game.getGid());
					if (!AppContext
							.getInstance()
							.installApk(
									DownloadService.downloadTasks
											.get(game.getUrl()).getPath())) {
						game.setState(0);
						ToastUtils.toastMsg(R.string.syz_apk_not_found,
								Toast.LENGTH_SHORT).show();
						DownloadService.deleteTask(game.getUrl());
					}
					break;
				case 5:
					AppContext.getInstance().startApp(game.getPkgName());
					break;
				// State 7 replaces the old task with a new one that starts in state 2. It is
				// registered the same way as a fresh download, but without the animation, counting
				// or saving.
				case 7:
					game.setState(2);
					DownloadTask task2 = new DownloadTask();
					task2.setGid(game.getGid());
					task2.setFileName(game.getName() + "_" + AppContext.tgid
							+ ".apk");
					task2.setUrl(game.getUrl());
					task2.setState(2);
					DownloadService.downloadTasks.put(game.getUrl(), task2);
					DownloadManager.getInstance().addDownloadTask(task2,
							TequGameAdapter.this);
					task2position.put(task2, position);
					break;
				default:
					Debug.log(TAG, "state======>>>>>>>" + game.getState());
				}
				// Every handled click redraws the list so bindView shows the new state.
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Serves the icon, name and gift links of game rows and the two buttons of the delete dialog;
	 * in each case the view's tag is the Game it belongs to.
	 */
	@Override
	public void onClick(View v) {
		Game game = (Game) v.getTag();
		switch (v.getId()) {
		case R.id.gameIconIV:
		case R.id.gameNameTV:
			Intent i = new Intent(mContext, WebActivity.class);
			// No detail page is opened when the game has no page URL.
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
		case R.id.cancelBtn:
			deleteDlg.dismiss();
			break;
		// Deleting removes the long-clicked game's task through DownloadService; the redraw then
		// lets bindView find no task for that game.
		case R.id.deleteBtn:
			deleteDlg.dismiss();
			DownloadService.deleteTask(game.getUrl());
			notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onPrepare(DownloadTask task) {
		// The task is marked as waiting before its row, if on screen, is redrawn to match.
		task.setState(1);
		int firstChild = listView.getFirstVisiblePosition();
		// task2position holds the adapter position, while getChildAt takes an index among the
		// visible children. For example, position 12 with first visible 9 gives child 3. For an
		// off-screen row getChildAt returns null and nothing is updated, nor is a header row, which
		// has no ViewHolder. The same lookup is used in every callback below.
		int position = task2position.get(task) - firstChild;
		View v = listView.getChildAt(position);
		if (v != null && v.getTag() != null) {
			final ViewHolder holder = (ViewHolder) v.getTag();
			// The redraw is queued through post, so the view changes run on the UI thread
			// whichever thread the callback arrives on.
			v.post(new Runnable() {
				@Override
				public void run() {
					holder.speed.setText(R.string.syz_waitting);
					holder.btn_state.setText(R.string.syz_pause);
					holder.btn_state
							.setBackgroundResource(R.drawable.rb_bg_download_gray);
				}
			});
		}
	}

	@Override
	public void onStart(DownloadTask task) {
		int firstChild = listView.getFirstVisiblePosition();
		int position = task2position.get(task) - firstChild;
		View v = listView.getChildAt(position);
		if (v != null && v.getTag() != null) {
			final ViewHolder holder = (ViewHolder) v.getTag();
			v.post(new Runnable() {
				@Override
				public void run() {
					holder.btn_state.setText(R.string.syz_pause);
					holder.btn_state
							.setBackgroundResource(R.drawable.rb_bg_download_gray);
				}
			});
		}
	}

	@Override
	public void onDownloading(final DownloadTask task) {
		// Marks the task as running so that bindView and the speed check below treat it as state
		// 2.
		task.setState(2);
		int firstChild = listView.getFirstVisiblePosition();
		int position = task2position.get(task) - firstChild;
		View v = listView.getChildAt(position);
		if (v != null) {
			Integer id = (Integer) v.getTag(R.id.tag_gameid);
			// The child at that index may now show a different game or a header (no id) after
			// scrolling or a data change, so progress is drawn only when the row's game id matches
			// the task.
			if (id != null && id == task.getGid()) {
				final ViewHolder holder = (ViewHolder) v.getTag();
				v.post(new Runnable() {
					@Override
					public void run() {
						// The bar animation is started only once; speed and progress are then
						// drawn in the same units as bindView.
						if (!holder.bar.isRunning()) {
							holder.bar.startRun();
						}
						int speed = task.getSpeed();
						if (task.getState() == 2) {
							if (speed < 1024) {
								holder.speed.setText((speed) + "KB/s");
							} else {
								holder.speed.setText(String.format("%.2f",
										speed / 1024.0) + "MB/s");
							}
						}

						holder.bar.setMax((int) (task.getCount() / 1024));
						holder.bar.setProgress((int) (task.getCurrent() / 1024));
						holder.progress
								.setText(String.format("%.2f",
										task.getCurrent() / 1024 / 1024f)
										+ "/"
										+ String.format("%.2f",
												task.getCount() / 1024 / 1024f)
										+ "MB");
					}
				});
			}
		}
	}

	@Override
	public void onStop(DownloadTask task) {
	}

	@Override
	public void onPause(DownloadTask task) {
		int firstChild = listView.getFirstVisiblePosition();
		int position = task2position.get(task) - firstChild;
		View v = listView.getChildAt(position);
		if (v != null && v.getTag() != null) {
			final ViewHolder holder = (ViewHolder) v.getTag();
			// Posted through the adapter's Handler rather than the view; the bar animation stops
			// and the button offers to continue.
			handler.post(new Runnable() {
				@Override
				public void run() {
					holder.speed.setText(R.string.syz_pausing);
					holder.btn_state.setText(R.string.syz_goon);
					holder.btn_state
							.setBackgroundResource(R.drawable.rb_bg_download_blue);
					holder.bar.stopRun();
				}
			});
		}
	}

	@Override
	public void onResume(DownloadTask task) {
		int firstChild = listView.getFirstVisiblePosition();
		int position = task2position.get(task) - firstChild;
		View v = listView.getChildAt(position);
		if (v != null && v.getTag() != null) {
			final ViewHolder holder = (ViewHolder) v.getTag();
			v.post(new Runnable() {
				@Override
				public void run() {
					holder.btn_state.setText(R.string.syz_pause);
					holder.btn_state
							.setBackgroundResource(R.drawable.rb_bg_download_gray);
				}
			});
		}
	}

	@Override
	public void onRetry(DownloadTask task) {
		int firstChild = listView.getFirstVisiblePosition();
		int position = task2position.get(task) - firstChild;
		View v = listView.getChildAt(position);
		if (v != null && v.getTag() != null) {
			final ViewHolder holder = (ViewHolder) v.getTag();
			v.post(new Runnable() {
				@Override
				public void run() {
					holder.speed.setText(R.string.syz_retrying);
				}
			});
		}
	}

	@Override
	public void onError(DownloadTask task, File file, final int code) {
		int firstChild = listView.getFirstVisiblePosition();
		int position = task2position.get(task) - firstChild;
		View v = listView.getChildAt(position);
		if (v != null && v.getTag() != null) {
			final ViewHolder holder = (ViewHolder) v.getTag();
			handler.post(new Runnable() {
				@Override
				public void run() {
					holder.bar.stopRun();
					holder.speed.setText(R.string.syz_pausing);
					holder.btn_state.setText(R.string.syz_retry);
					holder.btn_state
							.setBackgroundResource(R.drawable.rb_bg_download_blue);
					switch (code) {
					case FILE_NOT_FOUND:
						ToastUtils.toastMsg(R.string.syz_file_not_found,
								Toast.LENGTH_LONG).show();
						break;
					case SPACE_NOT_ENOUGH:
						ToastUtils.toastMsg(R.string.syz_no_more_space,
								Toast.LENGTH_LONG).show();
						break;
					// A missing APK shows the download label instead of retry.
					case APK_NOT_FOUND:
						ToastUtils.toastMsg(R.string.syz_apk_not_found,
								Toast.LENGTH_LONG).show();
						holder.btn_state.setText(R.string.syz_download);
						holder.btn_state
								.setBackgroundResource(R.drawable.rb_bg_download_blue);

						break;
					case FILE_ERROR:
						ToastUtils.toastMsg(R.string.syz_file_error,
								Toast.LENGTH_LONG).show();
						break;
					default:
						ToastUtils
								.toastMsg(mContext.getString(
										R.string.syz_bad_network, code),
										Toast.LENGTH_LONG).show();
						break;
					}
				}
			});
		}
	}

	@Override
	public void onSucc(DownloadTask task, final File file) {
		int firstChild = listView.getFirstVisiblePosition();
		int position = task2position.get(task) - firstChild;
		View v = listView.getChildAt(position);
		if (v != null && v.getTag() != null) {
			final ViewHolder holder = (ViewHolder) v.getTag();
			v.post(new Runnable() {
				@Override
				public void run() {
					// Stops the bar and shows the install label at once; notifyDataSetChanged then
					// rebinds the row so bindView derives the final state.
					holder.bar.stopRun();
					holder.btn_state.setText("安装");
					holder.btn_state
							.setBackgroundResource(R.drawable.rb_bg_download_red);
					notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Offers to delete the long-clicked row's task; the row's game is read from the giftCount tag
	 * set in bindView.
	 */
	@Override
	public boolean onLongClick(View v) {
		ViewHolder holder = (ViewHolder) v.getTag();
		Game game = (Game) holder.giftCount.getTag();
		if (game.getPlate() != 3) {

			// The dialog and its button references are built once; later long clicks show the same
			// dialog again.
			if (deleteDlg == null) {
				deleteDlg = DialogUtils.showCustomDlg(mContext,
						R.layout.syz_dlg_delete_task);
				cancelBtn = deleteDlg.findViewById(R.id.cancelBtn);
				deleteBtn = deleteDlg.findViewById(R.id.deleteBtn);
				cancelBtn.setOnClickListener(this);
				deleteBtn.setOnClickListener(this);
			} else {
				deleteDlg.show();
			}
			// Tagging both buttons with this game tells onClick which task to delete.
			deleteBtn.setTag(game);
			cancelBtn.setTag(game);
		}
		// Returns false, so the long click is reported as not consumed.
		return false;
	}

}
