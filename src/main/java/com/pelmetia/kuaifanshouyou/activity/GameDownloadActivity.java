/*
 * Shows the games stored locally through GameDao in a list, with an image in its place when there
 * are none. On create it loads the list and asks HttpUtils for the newest version of each listed
 * game; BHandler writes those versions into the Game objects and hands them to the adapter again.
 * onResume reloads the list from GameDao whenever the screen returns. MyGame_Locker guards
 * mMyGames where it is refilled and where versions are written.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.adapter.DownloadGameAdapter;
import com.pelmetia.kuaifanshouyou.bean.Game;
import com.pelmetia.kuaifanshouyou.common.Msg;
import com.pelmetia.kuaifanshouyou.dao.GameDao;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;
import com.pelmetia.kuaifanshouyou.view.OverScrollListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GameDownloadActivity extends Activity implements
		View.OnClickListener, AbsListView.OnScrollListener {
	LinearLayout backBtn;
	TextView actionBarTitleTV;
	OverScrollListView myGameLV;
	ImageView emptyTipView;
	
	/****
	 * 已下载游戏
	 */
	private List<Game> mMyGames = new ArrayList<Game>();
	/**
	 * Lock for mMyGames, held while the list is cleared and refilled and while versions from a
	 * reply are applied.
	 */
	private Object MyGame_Locker = new Object();
	private DownloadGameAdapter myGameListAdapter;//已有游戏列表适配器
	TextView textView2;
	ImageView imageView1;
	private BHandler bHandler ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gamedownload);
		bHandler= new BHandler(this);
		initView();
	}
	
	private void initView(){
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		backBtn = (LinearLayout) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		actionBarTitleTV = (TextView) findViewById(R.id.actionBarTitleTV);
		myGameLV = (OverScrollListView) findViewById(R.id.myGameLV);
		emptyTipView = (ImageView) findViewById(R.id.emptyTipView);
		// setEmptyView swaps the list for emptyTipView when the adapter is empty; the visibility
		// calls below also set it directly.
		myGameLV.setEmptyView(emptyTipView);
		/*****************************************
		 * 已下载游戏初始化
		 *****************************************/
		myGameListAdapter = new DownloadGameAdapter(this, mMyGames,myGameLV);
		myGameLV.setAdapter(myGameListAdapter);
		myGameLV.setOnScrollListener(this);//滚动监听
		synchronized (MyGame_Locker) {
			mMyGames.clear();
			mMyGames.addAll(GameDao.getGames());
		}
		// Appends an underscore after each gid, so gids 5 and 12 give "5_12_" and an empty list
		// gives an empty string.
		StringBuilder sb = new StringBuilder();//查询本地显示列表中游戏的版本gid做成字串
		for (Game myGame : this.mMyGames) {
			sb.append(myGame.getGid()).append("_");
		}
		// The reply reaches BHandler as message 1 carrying a gid-to-version map.
		HttpUtils.getInstance().getGameVersion(bHandler, sb.toString());//查询本地显示列表中游戏的最新版本
		myGameListAdapter.setData(mMyGames);
		if(mMyGames.size() == 0)
			emptyTipView.setVisibility(View.VISIBLE);
		else
			emptyTipView.setVisibility(View.GONE);
	}
	@Override
	protected void onResume() {
		
		super.onResume();
		myGameListAdapter.notifyDataSetChanged();
		// Reloads from GameDao each time the screen comes back, so changes stored since the last
		// load appear.
		synchronized (MyGame_Locker) {
			mMyGames.clear();
			mMyGames.addAll(GameDao.getGames());
		}
		myGameListAdapter.setData(mMyGames);
		if(mMyGames.size() == 0)
			emptyTipView.setVisibility(View.VISIBLE);
		else
			emptyTipView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.backBtn){
			finish();
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	
	
	/**
	 * Holds the activity weakly and drops any message once it has been collected.
	 */
	static class BHandler extends Handler
	{
		WeakReference<GameDownloadActivity> reference;
		
		BHandler(GameDownloadActivity activity)
		{
			reference = new WeakReference<GameDownloadActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) 
		{
			if(reference == null)
				return;
			GameDownloadActivity activity = reference.get();
			if(activity == null)
				return;
			switch (msg.what) {
				case -3:
					ToastUtils.toastMsg(R.string.syz_data_error, Toast.LENGTH_SHORT).show();
					break;
				case Msg.netWork.NET_DISCONNECTED:
					ToastUtils.toastMsg(R.string.syz_net_disconnect, Toast.LENGTH_SHORT).show();
					break;
				case Msg.netWork.NET_TIMEOUT:
					ToastUtils.toastMsg(R.string.syz_net_timeout, Toast.LENGTH_SHORT).show();
					break;
				case -1:
					ToastUtils.toastMsg((String)msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case 1:
					// SparseIntArray.get returns 0 for a gid missing from the reply, so such a
					// game gets version 0.
					SparseIntArray map = (SparseIntArray) msg.obj;
					synchronized (activity.MyGame_Locker) {
						for (Game g : activity.mMyGames) {
							g.setVersion(map.get(g.getGid()));
						}
					}
					// Runs after the lock is released and hands the adapter the same list, now
					// carrying the updated versions.
					activity.myGameListAdapter.setData(activity.mMyGames);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	}
}
