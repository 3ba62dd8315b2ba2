/*
 * Feeds a ListView of games, drawing each game's icon, badges, gift count and rating, plus one
 * action button whose label and colour follow a numeric download or install state. bindView works
 * out that state from three places: the shared DownloadService.downloadTasks map keyed by download
 * URL, GameDao's installed check, and the installed version code compared with the game's version.
 * The per-row OnGameBtnClickListener uses the same state to start, pause, resume, install or
 * launch. When it starts a download it creates a DownloadTask and registers this adapter as its
 * listener. The DownloadListener callbacks find the task's on-screen row through task2position and
 * update it on the UI thread, and a long press opens a dialog that deletes a task.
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
import android.view.View.OnLongClickListener;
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
import com.pelmetia.kuaifanshouyou.activity.BaseActivity;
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
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;
import com.pelmetia.kuaifanshouyou.utils.StrUtils;
import com.pelmetia.kuaifanshouyou.view.DownloadProgressBar;
import com.pelmetia.kuaifanshouyou.view.FloatWindow;
import com.tencent.stat.StatService;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class GameListAdapter extends BaseAdapter implements OnClickListener, DownloadListener,
		OnLongClickListener {
	private static final String TAG = "GameListAdapter";

	private List<Game> mGames;
	private BaseActivity mContext;
	/**
	 * Adapter position of each task, filled when bindView draws a row that has a task or when a
	 * download starts from a row. Callbacks subtract the first visible position from it to reach
	 * the row's child view. Nothing in this class removes entries.
	 */
	private HashMap<DownloadTask, Integer> task2position = new HashMap<DownloadTask, Integer>();
	private DisplayImageOptions options;
	private ListView listView;
	private LayoutInflater inflater;
	/**
	 * Created with the adapter, so its runnables run on the looper of the thread that built it;
	 * onPause and onError post their view updates through it.
	 */
	private Handler handler = new Handler();
	/**
	 * Delete-task dialog, built on the first long press and reused after that. Its two buttons
	 * send clicks to onClick, each tagged with the Game that was long-pressed.
	 */
	private Dialog deleteDlg;
	private View cancelBtn;
	private View deleteBtn;

	public GameListAdapter(BaseActivity context, List<Game> games, ListView listView) {
		mGames = games;
		mContext = context;
		this.listView = listView;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Icons show the launcher drawable while loading, for an empty URL and on failure, and are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
	}
	
	/**
	 * Keeps the caller's list reference rather than a copy, so later changes to that list show
	 * after the next notifyDataSetChanged.
	 */
	public void setData(List<Game> games) {
		mGames = games;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView draws no rows until setData supplies one.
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
		// Views are inflated and looked up only once per row; recycled rows keep their ViewHolder
		// in the tag and are simply rebound.
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.test_syz_item_game_backup, parent, false);
			holder.icon = (ImageView) convertView.findViewById(R.id.gameIconIV);
			holder.name = (TextView) convertView.findViewById(R.id.gameNameTV);
			holder.type = (TextView) convertView.findViewById(R.id.gameTypeTV);
			holder.giftCount = (TextView) convertView.findViewById(R.id.gameGiftTV);
			holder.score = (RatingBar) convertView.findViewById(R.id.gameScoreRB);
			holder.btn = convertView.findViewById(R.id.gameBtn);
			holder.btn_state = (Button) convertView.findViewById(R.id.btn_state);
			holder.ivstart = (ImageView) convertView.findViewById(R.id.iv_start);
			holder.ivshoufa = (ImageView) convertView.findViewById(R.id.iv_shoufa);
			holder.preView = convertView.findViewById(R.id.preDownloadView);
			holder.downView = convertView.findViewById(R.id.downView);
			holder.bar = (DownloadProgressBar) convertView.findViewById(R.id.progressBar);
			holder.bar.setTag(System.currentTimeMillis());
			holder.speed = (TextView) convertView.findViewById(R.id.speedTV);
			holder.speed.setTag(0);
			holder.progress = (TextView) convertView.findViewById(R.id.progressTV);
			convertView.setTag(holder);
		}
		bindView(convertView, position);
		return convertView;
	}

	/**
	 * Fills the row at position and settles the game's state before choosing the button. A live
	 * task in the shared map supplies its state; without one the state resets to 0. An installed
	 * game then overrides both: 6 when the installed version code is lower than game.getVersion(),
	 * otherwise 5. For example, installed code 3 against version 4 gives 6 and the update label.
	 * The final state picks the visible panel, whether a long press opens the delete dialog, and
	 * the button text, colour and progress figures.
	 */
	private void bindView(View convertView, int position) {
		Game game = mGames.get(position);
		int is_first = game.getIs_first();
		int is_test = game.getIs_test();
		// The game id on the row lets onDownloading check that a recycled row still shows the
		// task's game.
		convertView.setTag(R.id.tag_gameid, game.getGid());
		ViewHolder holder = (ViewHolder) convertView.getTag();
		ImageLoader.getInstance().displayImage(game.getIcon(), holder.icon, options);
		if (is_first == 1) {
			holder.ivshoufa.setVisibility(View.VISIBLE);
		} else {
			holder.ivshoufa.setVisibility(View.GONE);
		}
		// A test game gets one badge image; otherwise getIn_DC() chooses between the two other
		// badge images.
		if (is_test == 1) {
			holder.ivstart.setImageResource(R.drawable.pic_sy_shandang);
		} else {
			if (game.getIn_DC() == 1) {
				holder.ivstart.setImageResource(R.drawable.pic_sy_fanli_20);
			} else {
				holder.ivstart.setImageResource(R.drawable.pic_sy_fanli);
			}
		}
		// The same Game is tagged on the icon, name and gift views so the shared onClick can read
		// it back; onLongClick also reads it from giftCount.
		holder.icon.setTag(game);
		holder.icon.setOnClickListener(this);
		holder.name.setText(game.getName());
		holder.name.setTag(game);
		holder.name.setOnClickListener(this);
		holder.type.setText(game.getType());
		holder.giftCount.setText(StrUtils.getStringFormResource(R.string.syz_gift_count, game
				.getGiftCount()));
		holder.giftCount.setTag(game);
		holder.giftCount.setOnClickListener(this);
		holder.score.setRating(game.getScore());

	    DownloadTask task = DownloadService.downloadTasks.get(game.getUrl());
	    if (task != null) {
	    	holder.ivstart.setVisibility(View.GONE);

	    	game.setState(task.getState());
	    	// Recording the position here lets this task's later callbacks find the row once it
	    	// has been drawn.
	    	task2position.put(task, position);
	    	Debug.log(TAG, "task not null");
	    } else {
	    	holder.ivstart.setVisibility(View.VISIBLE);

	    	game.setState(0);
	    }
	    
	    // Runs after the task lookup, so an installed game's state wins over the task's state; the
	    // task is updated as well so the map entry agrees.
	    if (GameDao.isInstalled(game.getGid())) {
	    	if (AppUtils.getVersionCode(game.getPkgName()) < game.getVersion()) {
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
	    // Cleared first because a recycled row may still carry the long-press listener set for
	    // another game.
	    convertView.setOnLongClickListener(null);
	    if (state != 0) {
	    	holder.downView.setVisibility(View.VISIBLE);
	    	holder.preView.setVisibility(View.GONE);

	    	// States 4, 5 and 6 show the same summary panel as state 0, and only 4 keeps a long
	    	// press for deleting its task. Other non-zero states show the progress panel, with
	    	// long press on except while downloading (2).
	    	if (state == 4 || state == 5 || state == 6) {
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
	        	
	        	if (state != 2) {
	        		convertView.setOnLongClickListener(this);
	        	} else {
		        	convertView.setOnLongClickListener(null);
	        	}
	        }
	    } else {
	    	holder.downView.setVisibility(View.GONE);
	    	holder.preView.setVisibility(View.VISIBLE);
	    }

	    switch (game.getState()) {
    	case 0:
    		holder.btn_state.setText(R.string.syz_download);
    		holder.btn_state.setBackgroundResource(R.drawable.rb_bg_download_blue);
    		break;
    	case -1:
    		holder.btn_state.setText(R.string.syz_retry);
        	holder.btn_state.setBackgroundResource(R.drawable.rb_bg_download_blue);
        	// Task sizes are bytes and the bar works in KB. For example, a count of 52,428,800
        	// gives a max of 51200 and the text 50.00 MB.
        	holder.bar.setMax((int) (task.getCount() / 1024));
	    	holder.bar.setProgress((int) (task.getCurrent() / 1024));
	    	holder.progress.setText(String.format("%.2f", (task.getCurrent() / 1024) / 1024f) + "/"
	    			+ String.format("%.2f", (task.getCount() / 1024) / 1024f) + "MB");
	    	holder.speed.setText(R.string.syz_pausing);
    		break;
    	case 1:
    		holder.bar.setMax((int) (task.getCount() / 1024));
        	holder.bar.setProgress((int) (task.getCurrent() / 1024));
        	holder.progress.setText(String.format("%.2f", (task.getCurrent() / 1024) / 1024f) + "/"
        			+ String.format("%.2f", (task.getCount() / 1024) / 1024f) + "MB");
        	holder.speed.setText(R.string.syz_waitting);
        	holder.btn_state.setText(R.string.syz_pause);
	    	holder.btn_state.setBackgroundResource(R.drawable.rb_bg_download_gray);
    		break;
    	case 2:
    		holder.btn_state.setText(R.string.syz_pause);
	    	holder.btn_state.setBackgroundResource(R.drawable.rb_bg_download_gray);
	    	// Adds this adapter as a listener at most once, so a task found in the shared map
	    	// reports progress to this list without sending duplicate callbacks.
	    	if (!task.getListeners().contains(this)) {
	    		task.addListener(this);
	    	}
    		// Speed is shown in KB/s below 1024 and in MB/s from 1024 up. For example, 1536
    		// becomes 1.50MB/s.
    		int speed = task.getSpeed();
    		if (speed < 1024) {
    			holder.speed.setText(speed + "KB/s");
    		} else {
    			holder.speed.setText(String.format("%.2f", speed / 1024.0) + "MB/s");
    		}
    		break;
    	case 3:
    		holder.bar.setMax((int) (task.getCount() / 1024));
        	holder.bar.setProgress((int) (task.getCurrent() / 1024));
        	holder.progress.setText(String.format("%.2f", (task.getCurrent() / 1024) / 1024f) + "/"
        			+ String.format("%.2f", (task.getCount() / 1024) / 1024f) + "MB");
        	holder.btn_state.setText(R.string.syz_goon);
        	holder.btn_state.setBackgroundResource(R.drawable.rb_bg_download_blue);
        	holder.speed.setText(R.string.syz_pausing);
        	if (!task.getListeners().contains(this)) {
        		task.addListener(this);
        	}
    		break;
    	case 4:
    		holder.btn_state.setText(R.string.syz_install);
    		holder.btn_state.setBackgroundResource(R.drawable.rb_bg_download_red);
    		break;
    	case 5:
    		holder.btn_state.setText(R.string.syz_download_end);
    		holder.btn_state.setBackgroundResource(R.drawable.rb_bg_download_blue);
    		break;
    	case 6:
    		holder.btn_state.setText(R.string.syz_update);
        	holder.btn_state.setBackgroundResource(R.drawable.rb_bg_download_red);
    		break;
    	case 7:
    		holder.bar.setMax((int) (task.getCount() / 1024));
        	holder.bar.setProgress((int) (task.getCurrent() / 1024));
        	holder.progress.setText(String.format("%.2f", (task.getCurrent() / 1024) / 1024f) + "/"
        			+ String.format("%.2f", (task.getCount() / 1024) / 1024f) + "MB");
        	holder.btn_state.setText(R.string.syz_retry);
        	holder.btn_state.setBackgroundResource(R.drawable.rb_bg_download_blue);
        	holder.speed.setText(R.string.syz_pausing);
    		break;
    	default:
    		break;
    	}
	    // A new listener on each bind captures the current game and position, so a recycled row
	    // never acts on the game it showed before.
	    OnGameBtnClickListener listener = new OnGameBtnClickListener(game, position);
	    holder.btn.setOnClickListener(listener);
	    // The button carries the icon view so the click handler can start the download animation
	    // from the icon's on-screen rectangle.
	    holder.btn.setTag(holder.icon);
	}

	/**
	 * Shared by every row's icon, name and gift views and by the two dialog buttons, all of which
	 * are tagged with a Game. The icon and name open the game page only when its page URL is
	 * non-empty; the gift count opens gifts searched by the game's name.
	 */
	@Override
	public void onClick(View v) {
		Game game = (Game) v.getTag();
		switch (v.getId()) {
		case R.id.gameIconIV:
		case R.id.gameNameTV:
			Intent i = new Intent(mContext, WebActivity.class);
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
		// Removes the long-pressed game's task by URL and rebinds. With no task in the map,
		// bindView shows the game as state 0 unless it is installed.
		case R.id.deleteBtn:
			deleteDlg.dismiss();
			DownloadService.deleteTask(game.getUrl());
			mContext.showFlbzBtn();
			notifyDataSetChanged();
			break;
		case R.id.cancelBtn:
			deleteDlg.dismiss();
			break;
		}
	}

	/**
	 * Marks the task as waiting (1); if its row is on screen, the row shows waiting text and a
	 * grey pause button.
	 */
	@Override
	public void onPrepare(DownloadTask task) {
		task.setState(1);
		//通过task得到当前的item位置
	    int firstChild = listView.getFirstVisiblePosition();
	    // Position minus first visible position gives the child index; for example, position 7
	    // with first visible 5 gives child 2. getChildAt returns null for off-screen rows, which
	    // bindView updates when they are drawn.
	    int position = task2position.get(task) - firstChild;
	    View v = listView.getChildAt(position);
	    if (v != null) {
	      final ViewHolder holder = (ViewHolder) v.getTag();
	      v.post(new Runnable() {
	        public void run() {
	          holder.speed.setText(R.string.syz_waitting);
	          holder.btn_state.setText(R.string.syz_pause);
	          holder.btn_state.setBackgroundResource(R.drawable.rb_bg_download_gray);
	        }
	      });
	    }
	}

	@Override
	public void onStart(DownloadTask task) {
		int firstChild = listView.getFirstVisiblePosition();
		int position= task2position.get(task) - firstChild;
		View v = listView.getChildAt(position);
		if (v != null) {
			final ViewHolder holder = (ViewHolder) v.getTag();
			v.post(new Runnable() {
		    	@Override
		        public void run() {
		          holder.btn_state.setText(R.string.syz_pause);
		          holder.btn_state.setBackgroundResource(R.drawable.rb_bg_download_gray);
		        }
		    });
		}
	}

	/**
	 * Marks the task as downloading (2) and posts a refresh of the visible row's bar animation,
	 * speed, progress and size text.
	 */
	@Override
	public void onDownloading(final DownloadTask task) {
		task.setState(2);
	
		int firstChild = listView.getFirstVisiblePosition();
	    int position = task2position.get(task) - firstChild;
	    View v = listView.getChildAt(position);
	    if (v != null) {
	    	// Rows are recycled, so the child at that index may now show another game; comparing
	    	// ids keeps one task's progress out of another row.
	    	int id = (Integer) v.getTag(R.id.tag_gameid);
	    	if (id == task.getGid()) {
	    		final ViewHolder holder = (ViewHolder) v.getTag();
	    		v.post(new Runnable() {
	    			public void run() {
	    				if (!holder.bar.isRunning()) {
	    					holder.bar.startRun();
	    				}
	    				int speed = task.getSpeed();
	    				// Checked inside the runnable because a pause click can set the state to 3
	    				// between posting and running, and the paused text should then stay.
	    				if (task.getState() == 2) {
	    					if (speed < 1024) {
	    						holder.speed.setText(speed + "KB/s");
	    					} else {
	    						holder.speed.setText(String.format("%.2f", speed / 1024.0) + "MB/s");
	    					}
	    				}
	    				holder.bar.setMax((int) (task.getCount() / 1024));
	    				holder.bar.setProgress((int) (task.getCurrent() / 1024));
	    				holder.progress.setText(String.format("%.2f", (task.getCurrent() / 1024) / 1024f) + "/"
	    						+ String.format("%.2f", (task.getCount() / 1024) / 1024f) + "MB");
	    			}
	    		});
	    	}
	    }
	}

	/**
	 * Shows paused text and a blue continue button and stops the bar's animation.
	 */
	@Override
	public void onPause(DownloadTask task) {
		int firstChild = listView.getFirstVisiblePosition();
	    int position = task2position.get(task) - firstChild;
	    View v = listView.getChildAt(position);
	    if (v != null) {
	    	final ViewHolder holder = (ViewHolder) v.getTag();
	    	handler.post(new Runnable() {
	    		public void run() {
	    			holder.speed.setText(R.string.syz_pausing);
	    			holder.btn_state.setText(R.string.syz_goon);
	    			holder.btn_state.setBackgroundResource(R.drawable.rb_bg_download_blue);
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
	    if (v != null) {
	    	final ViewHolder holder = (ViewHolder) v.getTag();
	    	v.post(new Runnable() {
	    		public void run() {
	    			holder.btn_state.setText(R.string.syz_pause);
	    			holder.btn_state.setBackgroundResource(R.drawable.rb_bg_download_gray);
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
				public void run() {
					holder.speed.setText(R.string.syz_retrying);
				}
			});
		}
	}

	/**
	 * Resets a visible row to the retry look and shows a toast chosen by the error code.
	 * APK_NOT_FOUND also switches the button back to download, and any other code is put into the
	 * bad-network message.
	 */
	@Override
	public void onError(final DownloadTask task, final File file, final int code) {
		int firstChild = listView.getFirstVisiblePosition();
		int position = task2position.get(task) - firstChild;
		View v = listView.getChildAt(position);
		if (v != null) {
			final ViewHolder holder = (ViewHolder) v.getTag();
			handler.post(new Runnable() {
				public void run() {
					holder.bar.stopRun();

					holder.speed.setText(R.string.syz_pausing);
					holder.btn_state.setText(R.string.syz_retry);
					holder.btn_state.setBackgroundResource(R.drawable.rb_bg_download_blue);
					switch (code) {
					case FILE_NOT_FOUND:
						ToastUtils.toastMsg(R.string.syz_file_not_found, Toast.LENGTH_LONG).show();
						break;
					case SPACE_NOT_ENOUGH:
						ToastUtils.toastMsg(R.string.syz_no_more_space, Toast.LENGTH_LONG).show();
						break;
					case APK_NOT_FOUND:
						ToastUtils.toastMsg(R.string.syz_apk_not_found, Toast.LENGTH_LONG).show();
						holder.btn_state.setText(R.string.syz_download);
						holder.btn_state.setBackgroundResource(R.drawable.rb_bg_download_blue);
						break;
					case FILE_ERROR:
						ToastUtils.toastMsg(R.string.syz_file_error, Toast.LENGTH_LONG).show();
						break;
					default:
						String msg = mContext.getString(R.string.syz_bad_network, code);
						ToastUtils.toastMsg(msg, Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}

	/**
	 * For a visible row, stops the bar, labels the button install in red, then rebinds the whole
	 * list so bindView recomputes each row's state.
	 */
	@Override
	public void onSucc(DownloadTask task, File file) {
		int firstChild = listView.getFirstVisiblePosition();
		int position = task2position.get(task) - firstChild;
		View v = listView.getChildAt(position);
		if (v != null) {
			final ViewHolder holder = (ViewHolder) v.getTag();
			v.post(new Runnable() {
				public void run() {
					holder.bar.stopRun();
					
					holder.btn_state.setText("安装");
					holder.btn_state.setBackgroundResource(R.drawable.rb_bg_download_red);
					notifyDataSetChanged();
				}
			});
		}
	}
	
	/**
	 * Stopping a task leaves the row as it is.
	 */
	@Override
	public void onStop(DownloadTask task) {

	}

	/**
	 * bindView sets this on rows in state 4 and in non-zero states other than 2, 5 and 6. The
	 * first press builds the dialog through DialogUtils and later presses show it again. In both
	 * cases the two buttons are retagged with this row's Game, so a delete targets the game that
	 * was pressed. Returning false leaves the event unconsumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		ViewHolder holder = (ViewHolder) v.getTag();
		Game game = (Game) holder.giftCount.getTag();
		if (deleteDlg == null) {
			deleteDlg = DialogUtils.showCustomDlg(mContext, R.layout.syz_dlg_delete_task);
			cancelBtn = deleteDlg.findViewById(R.id.cancelBtn);
			deleteBtn = deleteDlg.findViewById(R.id.deleteBtn);
			cancelBtn.setOnClickListener(this);
			deleteBtn.setOnClickListener(this);
		} else {
			deleteDlg.show();
		}
		deleteBtn.setTag(game);
		cancelBtn.setTag(game);
		return false;
	}
	
	/**
	 * Views of one row, looked up once at inflation; preView and downView are the two panels that
	 * bindView swaps according to state.
	 */
	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView type;
		TextView giftCount;
		RatingBar score;
		View btn;
		Button btn_state;
		ImageView ivstart;
		ImageView ivshoufa;
		View preView;
		View downView;
		DownloadProgressBar bar;
		TextView speed;
		TextView progress;
	}

	/**
	 * Handles a row's action button for the game and position captured at bind time.
	 */
	class OnGameBtnClickListener implements OnClickListener {
		Game game;
		int position;

		public OnGameBtnClickListener(Game game, int position) {
			this.game = game;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Users who are not logged in are sent to the login screen and nothing else happens.
			if (!AppContext.getInstance().isLogined()) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				return;
			}
			int state;
			DownloadTask task = DownloadService.downloadTasks.get(game.getUrl());
			// Same order as bindView (installed check, then task, then stored game state), except
			// that without a task it falls back to the game's own state instead of 0.
			if (GameDao.isInstalled(game.getGid())) {
		    	if (AppUtils.getVersionCode(game.getPkgName()) < game.getVersion()) {
		    		state = 6;
		    	} else {
		    		state = 5;
		    	}
		    } else if (task != null) {
		    	state = task.getState();
		    } else {
		    	state = game.getState();
		    }
			
			switch (state) {
			case -1:
			case 3:
				//继续下载
				game.setState(1);
				// Resuming reuses the existing task and sets its name and URL again; for example,
				// a game named Foo with tgid 12 gets Foo_12.apk.
				task.setFileName(game.getName() + "_" + AppContext.tgid + ".apk");
				task.setUrl(game.getUrl());
				task.setState(1);
				DownloadManager.getInstance().resumeDownloadTask(task);
				break;
			case 0:
			case 6:
				//点击下载
				HttpUtils.getInstance().onDownload(game.getGid());
				ImageView img = new ImageView(mContext);
				ImageLoader.getInstance().displayImage(game.getIcon(), img);
				View icon = (View) v.getTag();
				Rect r = new Rect();
				icon.getGlobalVisibleRect(r);
				FloatWindow.getInstance(AppContext.getInstance()).downloadAnimation(game.getIcon()
						, r.left, r.top,
						540,
						DisplayUtil.dip2px(mContext, 72));
				AppContext.downloadCount++;
				mContext.showDownloadRedDot();
				StatService.trackCustomEvent(mContext, "Download", game.getName(), AppContext.tgid);
				game.setState(1);
				// The new task is put into the shared map by URL, which is how bindView and the
				// other screens find it, and is handed to DownloadManager with this adapter as its
				// listener.
				task = new DownloadTask();
				task.setGid(game.getGid());
				task.setFileName(game.getName() + "_" + AppContext.tgid + ".apk");
				task.setUrl(game.getUrl());
				task.setState(1);
				DownloadService.downloadTasks.put(game.getUrl(), task);
				DownloadManager.getInstance().addDownloadTask(task, GameListAdapter.this);
				//记录task在ListView中的position
				task2position.put(task, position);
				// Saves the game record once a download has started.
				GameDao.saveGame(game);
				break;
			case 1:
				//暂停
				game.setState(3);
				// Pausing works the same from waiting (1) and downloading (2): both move to 3,
				// which the next click resumes.
				task.setState(3);
				DownloadManager.getInstance().pauseDownloadTask(task);
				break;
			case 2:
				//暂停
				game.setState(3);
				task.setState(3);
				DownloadManager.getInstance().pauseDownloadTask(task);
				break;
			case 4:
				//安装
				GameDao.changeTgid(game.getGid());
				// Installs from the task's path. If that fails, the game returns to 0, a toast is
				// shown and the task is deleted, so the row goes back to download.
				if (!AppContext.getInstance().installApk(DownloadService.downloadTasks.get(game.getUrl()).getPath())) {
					game.setState(0);
					ToastUtils.toastMsg(R.string.syz_apk_not_found, Toast.LENGTH_SHORT).show();
					DownloadService.deleteTask(game.getUrl());
				}
				break;
			case 5:
				//启动应用
				AppContext.getInstance().startApp(game.getPkgName());
				break;
			case 7:
				//重新下载
				game.setState(2);
				// Retrying builds a new task, already in state 2, and registers it the same way as
				// a fresh download.
				task = new DownloadTask();
				task.setGid(game.getGid());
				task.setFileName(game.getName() + "_" + AppContext.tgid + ".apk");
				task.setUrl(game.getUrl());
				task.setState(2);
				DownloadService.downloadTasks.put(game.getUrl(), task);
				DownloadManager.getInstance().addDownloadTask(task, GameListAdapter.this);
				task2position.put(task, position);
				break;
			default:
				Debug.log(TAG, "state======>>>>>>>" + game.getState());
				break;
			}
			// Rebinds so every row's button reflects the state just set.
			notifyDataSetChanged();
		}
	}
}
