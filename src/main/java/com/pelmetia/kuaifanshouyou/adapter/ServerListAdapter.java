/*
 * Binds a list of game servers to rows that show icon, name, server id, opening time, type, gift
 * count, a reminder button and one action button whose label and behaviour follow a numeric
 * download state. getView inflates or reuses a row and bindView fills it, picking the state from
 * the task stored under the server URL in DownloadService.downloadTasks and from the
 * installed-game check, then recording in task2position which positions show each task. The
 * DownloadListener callbacks look those positions up, turn them into visible child views of the
 * ListView and post label and progress changes onto them. OnGameBtnClickListener recomputes the
 * same state on click to start, pause, resume, install or launch, and a long press opens a
 * reusable dialog that deletes a task.
 */
package com.pelmetia.kuaifanshouyou.adapter;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.WebActivity;
import com.pelmetia.kuaifanshouyou.activity.GiftActivity;
import com.pelmetia.kuaifanshouyou.activity.LoginActivity;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.app.Debug;
import com.pelmetia.kuaifanshouyou.bean.Server;
import com.pelmetia.kuaifanshouyou.dao.GameDao;
import com.pelmetia.kuaifanshouyou.download.DownloadListener;
import com.pelmetia.kuaifanshouyou.download.DownloadManager;
import com.pelmetia.kuaifanshouyou.download.DownloadTask;
import com.pelmetia.kuaifanshouyou.service.AlarmService;
import com.pelmetia.kuaifanshouyou.service.DownloadService;
import com.pelmetia.kuaifanshouyou.ui.DialogUtils;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.pelmetia.kuaifanshouyou.utils.AppUtils;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;
import com.pelmetia.kuaifanshouyou.utils.StrUtils;
import com.pelmetia.kuaifanshouyou.view.DownloadProgressBar;
import com.tencent.stat.StatService;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServerListAdapter extends BaseAdapter implements OnClickListener,
        DownloadListener, OnLongClickListener {
    public static final String TAG = "ServerListAdapter";
    private List<Server> mServers;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Chooses the opening-time wording: 0 formats the time with syz_serverTime_td, 1 with
     * syz_serverTime_tm; any other value leaves the time view untouched, so a recycled row keeps
     * the text it had.
     */
    private int mTag;
    /**
     * Maps a download task to the adapter positions bound to it. Filled in bindView and when a
     * download starts here, on the main thread. The download callbacks read it on the download
     * threads to find the rows to update, so map and lists are safe for concurrent use.
     */
    private Map<DownloadTask, List<Integer>> task2position = new ConcurrentHashMap<DownloadTask, List<Integer>>();
    /**
     * Used by every download callback to turn an adapter position into an on-screen child: child
     * index = position - first visible position.
     */
    private ListView listView;
    /**
     * Same placeholder for loading, empty URI and failure; icons are cached in memory and on disk
     * so scrolling back does not refetch them.
     */
    private DisplayImageOptions options;

    public ServerListAdapter(Context ctx, List<Server> servers, int tag,
            ListView listView) {
        // Kept by reference, so later changes to the caller's list show up after
        // notifyDataSetChanged.
        mServers = servers;
        mInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = ctx;
        mTag = tag;
        this.listView = listView;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).build();
    }

    @Override
    public int getCount() {
        // A null list yields zero rows; getItem and bindView do not check for null and are only
        // reached for positions below this count.
        return mServers == null ? 0 : mServers.size();
    }

    @Override
    public Object getItem(int position) {
        return mServers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh row is inflated and its views looked up; the holder kept in the tag lets
        // bindView, onLongClick and the callbacks reach the views without searching again.
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.test_syz_item_server, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.serIconIV);
            holder.name = (TextView) convertView.findViewById(R.id.serNameTV);
            holder.serverid = (TextView) convertView
                    .findViewById(R.id.serIdTV);
            holder.time = (TextView) convertView.findViewById(R.id.serTimeTV);
            holder.type = (TextView) convertView.findViewById(R.id.serTypeTV);
            holder.card = (TextView) convertView.findViewById(R.id.serCardTV);
            holder.alarmBtn = (TextView) convertView
                    .findViewById(R.id.serAlarmBtn);
            holder.btn = (Button) convertView.findViewById(R.id.serBtn);
            holder.preView = convertView.findViewById(R.id.preDownloadView);
            holder.downView = convertView.findViewById(R.id.downView);
            holder.bar = (DownloadProgressBar) convertView
                    .findViewById(R.id.progressBar);
            holder.speed = (TextView) convertView.findViewById(R.id.speedTV);
            holder.progress = (TextView) convertView
                    .findViewById(R.id.progressTV);
            convertView.setTag(holder);
        }
        // Runs for new and recycled rows alike, so every label, visibility and listener must be
        // set or reset inside bindView.
        bindView(convertView, position);
        return convertView;
    }

    /**
     * Fills one row from mServers and derives the state that drives both the layout and the
     * button: the download task's state first, then the installed check, which overrides it.
     */
    private void bindView(View v, int position) {
        Server server = mServers.get(position);
        ViewHolder holder = (ViewHolder) v.getTag();
        ImageLoader.getInstance().displayImage(server.getIcon(), holder.icon,
                options);
        holder.name.setText(server.getName());
        // The Server is stored in the tags of name, icon, card and reminder button so the shared
        // onClick can read it from v.getTag(); onLongClick reads it from the card tag.
        holder.name.setTag(server);
        holder.icon.setTag(server);
        holder.icon.setOnClickListener(this);
        holder.name.setOnClickListener(this);
        holder.serverid.setText(StrUtils.getStringFormResource(R.string.syz_server_id,
                server.getServer()));
        holder.type.setText(server.getType());
        if (mTag == 0) {
            holder.time.setText(StrUtils.getStringFormResource(R.string.syz_serverTime_td,
                    server.getTimeStr()));
        } else if (mTag == 1) {
            holder.time.setText(StrUtils.getStringFormResource(R.string.syz_serverTime_tm,
                    server.getTimeStr()));
        }

        holder.card.setText(StrUtils.getStringFormResource(R.string.syz_gift_count,
                server.getCard()));
        holder.card.setTag(server);
        holder.card.setOnClickListener(this);
        holder.alarmBtn.setTag(server);
        holder.alarmBtn.setOnClickListener(this);
        // The label tells whether this server's reminder is set, since the view may be recycled.
        PendingIntent alarmSet = PendingIntent.getService(mContext, server.getAlarmId(),
                new Intent(mContext, AlarmService.class), PendingIntent.FLAG_NO_CREATE);
        holder.alarmBtn.setText(alarmSet == null ? R.string.syz_kf_alarm : R.string.syz_cancel_alarm);

        // A task under this URL makes its state the row's state; without one the state goes back
        // to 0, clearing what a previous binding set.
        DownloadTask task = DownloadService.downloadTasks.get(server.getUrl());
        if (task != null) {
            server.setState(task.getState());
            // Each bind appends this position to the task's list, creating the list the first
            // time, so the callbacks can find the row.
            List<Integer> positions = task2position.get(task);
            if (positions == null) {
                positions = new CopyOnWriteArrayList<Integer>();
            }
            positions.add(position);
            task2position.put(task, positions);
        } else {
            server.setState(0);
        }

        // Installed games override any download state: 6 when the installed version code is below
        // the server's version, else 5. Example: installed 3, server 4 gives 6 and the update
        // label.
        if (GameDao.isInstalled(server.getGameid())) {
            if (AppUtils.getVersionCode(server.getPkgName()) < server
                    .getVersion()) {
                server.setState(6);
            } else {
                server.setState(5);
            }
        }

        int state = server.getState();

        // Cleared first because a recycled row may still carry the long-click listener from its
        // previous position.
        v.setOnLongClickListener(null);

        // States 0, 4, 5 and 6 show preView; every other state shows downView with the progress
        // bar. Long press (the delete dialog) is enabled for 4 and for the progress states except
        // 2.
        if (state == 0) {
            holder.downView.setVisibility(View.GONE);
            holder.preView.setVisibility(View.VISIBLE);
        } else {
            holder.downView.setVisibility(View.VISIBLE);
            holder.preView.setVisibility(View.GONE);
            if (state == 4
                    || state == 6
                    || state == 5) {
                holder.downView.setVisibility(View.GONE);
                holder.preView.setVisibility(View.VISIBLE);
                if (state == 4) {
                    v.setOnLongClickListener(this);
                } else {
                    v.setOnLongClickListener(null);
                }
            } else {
                holder.downView.setVisibility(View.VISIBLE);
                holder.preView.setVisibility(View.GONE);
                if (state != 2) {
                    v.setOnLongClickListener(this);
                } else {
                    v.setOnLongClickListener(null);
                }
            }
        }

        // Progress states -1, 1, 3 and 7 fill the bar in KB and the text in MB. Example: current
        // 5,242,880 and count 20,971,520 bytes give bar max 20480, progress 5120 and the text
        // "5.00/20.00MB".
        switch (server.getState()) {
            case -1:
                holder.bar.setMax((int) (task.getCount() / 1024));
                holder.bar.setProgress((int) (task.getCurrent() / 1024));
                holder.speed
                        .setText(R.string.syz_waitting);
                holder.progress.setText(String.format("%.2f",
                        task.getCurrent() / 1024 / 1024f)
                        + "/"
                        + String.format("%.2f", task.getCount()
                                / 1024 / 1024f) + "MB");
                holder.btn.setText(R.string.syz_retry);
                break;
            case 0:
                holder.btn.setText(R.string.syz_download);
                break;
            case 1:
                holder.bar.setMax((int) (task.getCount() / 1024));
                holder.bar.setProgress((int) (task.getCurrent() / 1024));
                holder.speed
                        .setText(R.string.syz_waitting);
                holder.btn.setText(R.string.syz_pause);
                holder.progress.setText(String.format("%.2f",
                        task.getCurrent() / 1024 / 1024f)
                        + "/"
                        + String.format("%.2f", task.getCount()
                                / 1024 / 1024f) + "MB");
                break;
            case 2:
                holder.btn.setText(R.string.syz_pause);
                // State 2 fills no bar here; the adapter registers as listener so onDownloading
                // fills it, and the contains check keeps repeated binds from registering it again.
                if (!task.getListeners().contains(this)) {
                    task.addListener(this);
                }
                break;
            case 3:
                holder.bar.setMax((int) (task.getCount() / 1024));
                holder.bar.setProgress((int) (task.getCurrent() / 1024));
                holder.progress.setText(String.format("%.2f",
                        task.getCurrent() / 1024 / 1024f)
                        + "/"
                        + String.format("%.2f", task.getCount()
                                / 1024 / 1024f) + "MB");
                holder.btn.setText(R.string.syz_goon);
                holder.speed.setText(R.string.syz_pausing);
                if (!task.getListeners().contains(this)) {
                    task.addListener(this);
                }
                break;
            case 4:
                holder.btn.setText(R.string.syz_install);
                break;
            case 5:
                holder.btn.setText(R.string.syz_download_end);
                break;
            case 6:
                holder.btn.setText(R.string.syz_update);
                break;
            case 7:
                holder.bar.setMax((int) (task.getCount() / 1024));
                holder.bar.setProgress((int) (task.getCurrent() / 1024));
                holder.speed
                        .setText(R.string.syz_pausing);
                holder.btn.setText(R.string.syz_retry);
                holder.progress.setText(String.format("%.2f",
                        task.getCurrent() / 1024 / 1024f)
                        + "/"
                        + String.format("%.2f", task.getCount()
                                / 1024 / 1024f) + "MB");
                break;
        }

        // A new listener per bind captures the server and position now shown, so a recycled button
        // never acts on its previous row.
        OnGameBtnClickListener listener = new OnGameBtnClickListener(server,
                position);
        holder.btn.setOnClickListener(listener);
    }

    /**
     * Shared by the row views and the two delete-dialog buttons; the view id picks the action and
     * the tag supplies the Server.
     */
    @Override
    public void onClick(View v) {
        Server server = (Server) v.getTag();
        switch (v.getId()) {
            case R.id.cancelBtn:
                deleteDlg.dismiss();
                break;
            case R.id.deleteBtn:
                deleteDlg.dismiss();
                // After removal by URL, rebinding finds no task, so the row falls back to state 0
                // unless the game is installed.
                DownloadService.deleteTask(server.getUrl());
                notifyDataSetChanged();
                break;
            case R.id.serIconIV:
            case R.id.serNameTV:
                // The web page opens only when the server has a non-empty page URL; otherwise the
                // click does nothing.
                if (!(TextUtils.isEmpty(server.getPageUrl()))) {
                    Intent i = new Intent(mContext, WebActivity.class);
                    i.putExtra("url", server.getPageUrl());
                    i.putExtra("title", server.getName());
                    i.putExtra("gid", server.getGameid());
                    mContext.startActivity(i);
                }
                break;
            case R.id.serAlarmBtn:
                ((TextView) v).setText(R.string.syz_cancel_alarm);
                alarm(server);
                Toast.makeText(mContext, R.string.syz_alarm_tip,
                        Toast.LENGTH_SHORT).show();
                break;
            case R.id.serCardTV:
                // Opens the gift screen searching by the game name.
                Intent intent = new Intent(mContext, GiftActivity.class);
                intent.putExtra("keyword", server.getName());
                mContext.startActivity(intent);
                break;
        }
    }

    /**
     * Schedules a one-shot wake-up alarm that starts AlarmService with the server's details. The
     * request code is the alarmId, and since Intent matching ignores extras, bindView's bare
     * Intent with FLAG_NO_CREATE finds this same PendingIntent. Setting again with the same
     * PendingIntent replaces the earlier alarm, and a trigger time already past fires immediately.
     * Example: opening at T ms fires at T - 300000 ms.
     */
    private void alarm(Server server) {
        Intent intent = new Intent(mContext, AlarmService.class);
        intent.putExtra("gameName", server.getName());
        intent.putExtra("serId", server.getServer());
        intent.putExtra("alarmId", server.getAlarmId());
        intent.putExtra("time", server.getTimeStr());
        PendingIntent pi = PendingIntent.getService(mContext,
                server.getAlarmId(), intent, 0);
        AlarmManager am = (AlarmManager) mContext
                .getSystemService(Context.ALARM_SERVICE);
        // fire five minutes before the server opens
        am.set(AlarmManager.RTC_WAKEUP,
                server.getTime() - 300000L, pi);
    }

    @Override
    public void onPrepare(final DownloadTask task) {
        task.setState(1);
        int firstChild = listView.getFirstVisiblePosition();
        List<Integer> positions = task2position.get(task);
        for (Integer position : positions) {
            // Example: first visible position 10 and adapter position 12 give child 2.
            position = position - firstChild;
            View v = listView.getChildAt(position);
            if (v == null) {
                continue;
            }
            final ViewHolder holder = (ViewHolder) v.getTag();
            // The label change is posted onto the row view rather than applied here.
            v.post(new Runnable() {

                @Override
                public void run() {
                    holder.btn.setText(R.string.syz_pause);
                }
            });
        }
    }

    @Override
    public void onStart(final DownloadTask task) {
        task.setState(2);
        int firstChild = listView.getFirstVisiblePosition();
        List<Integer> positions = task2position.get(task);
        for (Integer position : positions) {
            position = position - firstChild;
            View v = listView.getChildAt(position);
            if (v == null) {
                continue;
            }
            final ViewHolder holder = (ViewHolder) v.getTag();
            v.post(new Runnable() {

                @Override
                public void run() {
                    holder.btn.setText(R.string.syz_pause);
                }
            });
        }
    }

    @Override
    public void onDownloading(final DownloadTask task) {
        task.setState(2);
        int firstChild = listView.getFirstVisiblePosition();
        List<Integer> positions = task2position.get(task);
        for (Integer position : positions) {
            position = position - firstChild;
            View v = listView.getChildAt(position);
            if (v == null) {
                continue;
            }
            final ViewHolder holder = (ViewHolder) v.getTag();
            v.post(new Runnable() {

                @Override
                public void run() {
                    // The bar animation is started only once, since this runs for every progress
                    // update.
                    if (!holder.bar.isRunning()) {
                        holder.bar.startRun();
                    }
                    int speed = task.getSpeed();
                    if (speed < 1024) {
                        holder.speed.setText(speed + "KB/s");
                    } else {
                        holder.speed.setText(String.format("%.2f",
                                speed / 1024.0) + "MB/s");
                    }
                    holder.progress.setText(String.format("%.2f",
                            task.getCurrent() / 1024 / 1024f)
                            + "/"
                            + String.format("%.2f", task.getCount()
                                    / 1024 / 1024f) + "MB");
                    holder.bar.setMax((int) (task.getCount() / 1024));
                    holder.bar.setProgress((int) (task.getCurrent() / 1024));
                }
            });
        }
    }

    @Override
    public void onStop(final DownloadTask task) {

    }

    @Override
    public void onPause(final DownloadTask task) {
        task.setState(3);
        int firstChild = listView.getFirstVisiblePosition();
        List<Integer> positions = task2position.get(task);
        for (Integer position : positions) {
            position = position - firstChild;
            View v = listView.getChildAt(position);
            if (v == null) {
                continue;
            }
            final ViewHolder holder = (ViewHolder) v.getTag();
            v.post(new Runnable() {

                @Override
                public void run() {
                    holder.bar.stopRun();
                    holder.btn.setText(R.string.syz_goon);
                }
            });
        }
    }

    @Override
    public void onResume(final DownloadTask task) {
        int firstChild = listView.getFirstVisiblePosition();
        List<Integer> positions = task2position.get(task);
        for (Integer position : positions) {
            position = position - firstChild;
            View v = listView.getChildAt(position);
            if (v == null) {
                continue;
            }
            final ViewHolder holder = (ViewHolder) v.getTag();
            v.post(new Runnable() {

                @Override
                public void run() {
                    holder.btn.setText(R.string.syz_pause);
                }
            });
        }
    }

    @Override
    public void onRetry(DownloadTask task) {
        int firstChild = listView.getFirstVisiblePosition();
        List<Integer> positions = task2position.get(task);
        for (Integer position : positions) {
            position = position - firstChild;
            View v = listView.getChildAt(position);
            if (v == null) {
                continue;
            }
            final ViewHolder holder = (ViewHolder) v.getTag();
            v.post(new Runnable() {

                @Override
                public void run() {
                    holder.btn.setText(R.string.syz_retrying);
                }
            });
        }
    }

    @Override
    public void onError(final DownloadTask task, File file, final int code) {
        int firstChild = listView.getFirstVisiblePosition();
        List<Integer> positions = task2position.get(task);
        for (Integer position : positions) {
            position = position - firstChild;
            View v = listView.getChildAt(position);
            if (v == null) {
                continue;
            }
            final ViewHolder holder = (ViewHolder) v.getTag();
            v.post(new Runnable() {

                @Override
                public void run() {
                    holder.bar.stopRun();
                    holder.btn.setText(R.string.syz_retry);
                    switch (code) {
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
                            holder.btn.setText(R.string.syz_download);
                            break;
                        case FILE_ERROR:
                            ToastUtils.toastMsg(R.string.syz_file_error,
                                    Toast.LENGTH_LONG).show();
                            break;
                        default:
                            ToastUtils.toastMsg(
                                    mContext.getString(R.string.syz_bad_network, code),
                                    Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onSucc(final DownloadTask task, File file) {
        task.setState(4);
        int firstChild = listView.getFirstVisiblePosition();
        List<Integer> positions = task2position.get(task);
        for (Integer position : positions) {
            position = position - firstChild;
            View v = listView.getChildAt(position);
            if (v == null) {
                continue;
            }
            final ViewHolder holder = (ViewHolder) v.getTag();
            v.post(new Runnable() {

                @Override
                public void run() {
                    holder.bar.stopRun();
                    holder.btn.setText(R.string.syz_install);
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Handles the action button of one row, reading the live task rather than the possibly stale
     * state on the Server.
     */
    class OnGameBtnClickListener implements OnClickListener {

        Server server;
        int position;

        public OnGameBtnClickListener(Server server, int position) {
            this.server = server;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Without a login the click only opens the login screen; no download state changes.
            if (!AppContext.getInstance().isLogined()) {
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            } else {
                DownloadTask task = DownloadService.downloadTasks.get(server
                        .getUrl());
                int state = 0;
                if (task != null) {
                    state = task.getState();
                }
                if (GameDao.isInstalled(server.getGameid())) {
                    if (AppUtils.getVersionCode(server.getPkgName()) < server
                            .getVersion()) {
                        state = 6;
                    } else {
                        state = 5;
                    }
                }
                // Each state maps to one action, and the Server and task states are updated before
                // the manager call so the next bind shows the new label.
                switch (state) {
                    // States -1 and 3 resume the existing task; both states come only from a task
                    // found in the map.
                    case -1:
                    case 3:
                        server.setState(1);
                        task.setState(1);
                        DownloadManager.getInstance().resumeDownloadTask(task);
                        break;
                    // States 0 and 6 report the download, record the game and build a new task.
                    // Example: name "Foo" and tgid 12 give the file "Foo_12.apk".
                    case 0:
                    case 6:
                        HttpUtils.getInstance().onDownload(server.getGameid());
                        StatService.trackCustomEvent(mContext, "Download",
                                server.getName(), AppContext.tgid);
                        GameDao.saveGame(server);
                        server.setState(1);
                        task = new DownloadTask();
                        task.setGid(server.getGameid());
                        task.setFileName(server.getName() + "_"
                                + AppContext.tgid + ".apk");
                        task.setUrl(server.getUrl());
                        task.setState(1);
                        // Put in the map before the manager starts it, so bindView and later
                        // clicks find the task by URL; the adapter is passed as its listener.
                        DownloadService.downloadTasks.put(server.getUrl(), task);
                        DownloadManager.getInstance().addDownloadTask(task,
                                ServerListAdapter.this);
                        List<Integer> positions = task2position.get(task);
                        if (positions == null) {
                            positions = new CopyOnWriteArrayList<Integer>();
                        }
                        positions.add(position);
                        task2position.put(task, positions);
                        break;
                    // States 1 and 2 pause; case 2 looks the task up again by the same URL key.
                    case 1:
                        server.setState(3);
                        task.setState(3);
                        DownloadManager.getInstance().pauseDownloadTask(task);
                        break;
                    case 2:
                        server.setState(3);
                        task.setState(3);
                        DownloadManager
                                .getInstance()
                                .pauseDownloadTask(
                                        DownloadService.downloadTasks.get(server
                                                .getUrl()));
                        break;
                    case 4:
                        // Installs from the finished task's path; if installApk returns false, the
                        // row returns to state 0 with a toast and the task is deleted so the next
                        // click downloads again.
                        GameDao.changeTgid(server.getGameid());
                        if (!AppContext
                                .getInstance()
                                .installApk(
                                        DownloadService.downloadTasks
                                                .get(server.getUrl()).getPath())) {
                            server.setState(0);
                            ToastUtils.toastMsg(R.string.syz_apk_not_found,
                                    Toast.LENGTH_SHORT).show();
                            DownloadService.deleteTask(server.getUrl());
                        }
                        break;
                    case 5:
                        // State 5 launches the installed app by its package name.
                        AppContext.getInstance().startApp(server.getPkgName());
                        break;
                    case 7:
                        // State 7 builds a fresh task like state 0 but without the download
                        // report, stats event or saveGame call.
                        server.setState(1);
                        task = new DownloadTask();
                        task.setGid(server.getGameid());
                        task.setFileName(server.getName() + "_"
                                + AppContext.tgid + ".apk");
                        task.setUrl(server.getUrl());
                        task.setState(1);
                        DownloadService.downloadTasks.put(server.getUrl(), task);
                        DownloadManager.getInstance().addDownloadTask(task,
                                ServerListAdapter.this);
                        // Recorded as above, so the callbacks find this row before the next bind.
                        task2position.put(task,
                                new CopyOnWriteArrayList<Integer>(Collections.singletonList(position)));
                        break;
                    default:
                        // Any other state is only logged.
                        Debug.log(TAG,
                                "state======>>>>>>>" + server.getState());
                        break;
                }
                // Every logged-in click rebinds all rows so labels and visibility follow the new
                // state.
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Built lazily on the first long press and reused after that; its buttons carry the Server of
     * the last pressed row.
     */
    private Dialog deleteDlg;
    private View cancelBtn;
    private View deleteBtn;

    @Override
    public boolean onLongClick(View v) {
        ViewHolder holder = (ViewHolder) v.getTag();
        Server server = (Server) holder.card.getTag();
        // The first press builds the dialog through DialogUtils and wires both buttons to onClick;
        // later presses only show it again.
        if (deleteDlg == null) {
            deleteDlg = DialogUtils.showCustomDlg(mContext, R.layout.syz_dlg_delete_task);
            cancelBtn = deleteDlg.findViewById(R.id.cancelBtn);
            deleteBtn = deleteDlg.findViewById(R.id.deleteBtn);
            cancelBtn.setOnClickListener(this);
            deleteBtn.setOnClickListener(this);
        } else {
            deleteDlg.show();
        }
        // The tags are reset on every press so delete acts on the row just pressed, not the one
        // the dialog was built for.
        deleteBtn.setTag(server);
        cancelBtn.setTag(server);
        // Returns false, so the long click is reported as not consumed.
        return false;
    }

    /**
     * Caches the row's views; preView and downView are alternated by bindView and the callbacks
     * update bar, speed, progress and btn.
     */
    class ViewHolder {
        TextView type;
        ImageView icon;
        TextView name;
        TextView serverid;
        TextView time;
        TextView card;
        TextView alarmBtn;
        Button btn;
        View preView;
        View downView;
        TextView progress;
        TextView speed;
        DownloadProgressBar bar;
    }
}
