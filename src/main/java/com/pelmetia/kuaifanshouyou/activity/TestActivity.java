/*
 * Shows a grid of games with icon, name and gift count, loading them page by page through
 * getGameList. onCreate binds GiftAdapter to mGames and requests page 1, and onScroll asks for the
 * next page when the user reaches the end of a full page. GiftHandler receives each reply. Code 2
 * adds the page to mGames, clearing the list first for page 1, and three error codes show a toast.
 * The fields page, isLoading and isLoadAll are shared between onScroll and the handler.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.bean.Game;
import com.pelmetia.kuaifanshouyou.common.Msg;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;
import com.pelmetia.kuaifanshouyou.utils.StrUtils;
import com.pelmetia.kuaifanshouyou.view.LineGridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestActivity extends BaseActivity implements AbsListView.OnScrollListener {
	LineGridView gridView;

	private GiftAdapter adapter;
	/**
	 * The same list object is given to GiftAdapter, so addAll followed by notifyDataSetChanged is
	 * how a new page reaches the grid.
	 */
	private List<Game> mGames = new ArrayList<Game>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.syz_activity_gift_new);
		gridView = (LineGridView) findViewById(R.id.giftGV);
		gridView.setOnScrollListener(this);

		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (int i = 0; i < 20; i++) {
			data.add(new HashMap<String, String>());
		}

		adapter = new GiftAdapter(this, mGames);
		gridView.setAdapter(adapter);

		HttpUtils.getInstance().getGameList(mHandler, 1, "", "");

	}

	/**
	 * Adapter over a list of Game that reuses recycled cells through a ViewHolder stored in each
	 * cell's tag.
	 */
	class GiftAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		private List<Game> mGames;

		GiftAdapter(Context context, List<Game> games) {
			mContext = context;
			mGames = games;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			// Only a freshly inflated cell gets a new ViewHolder. A recycled convertView already
			// carries one in its tag, which bindView reads back.
			if (convertView == null) {
				ViewHolder holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.syz_item_game_gift,
						parent, false);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.giftIconIV);
				holder.name = (TextView) convertView
						.findViewById(R.id.giftNameTV);
				holder.giftCount = (TextView) convertView
						.findViewById(R.id.giftCountTV);
				convertView.setTag(holder);
			}
			bindView(convertView, position);
			return convertView;
		}

		private void bindView(View v, int position) {
			ViewHolder holder = (ViewHolder) v.getTag();
			Game game = mGames.get(position);
			// ImageLoader fetches the icon in the background, so the picture may appear after
			// getView has returned.
			ImageLoader.getInstance().displayImage(game.getIcon(), holder.icon);
			holder.name.setText(game.getName());
			holder.giftCount.setText(Html.fromHtml(StrUtils
					.getStringFormResource(R.string.syz_gift_count_new,
							game.getGiftCount())));
		}

		class ViewHolder {
			ImageView icon;
			TextView name;
			TextView giftCount;
		}
	}

	/**
	 * isLoading blocks a second request while a page is in flight. isLoadAll stops paging for good
	 * once a page comes back empty.
	 */
	private boolean isLoading;
	private boolean isLoadAll;
	
	private int page = 1;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// 滑到底部且当前页已满时加载下一页
		if (!isLoading && !isLoadAll && totalItemCount > 0
				&& totalItemCount % 12 == 0
				&& firstVisibleItem + visibleItemCount == totalItemCount) {
			// Twelve acts as the page size. With 24 items loaded and positions 12 to 23 visible,
			// 12 + 12 = 24 and 24 % 12 == 0, so page goes from 2 to 3. A short last page, say 31
			// items, fails the modulo test, and no further request is made.
			page++;

			HttpUtils.getInstance().getGameList(mHandler, page,
					"", "");
			loading(R.string.syz_loading);
			// A code 2 reply clears this flag. A timeout, disconnect or data error clears it too
			// and gives the page back, so the next scroll asks for it again.
			isLoading = true;
		}
	}

	/**
	 * Created in a field initializer, so it exists before onCreate sends the first request; like
	 * the activity, it is constructed on the main thread.
	 */
	private GiftHandler mHandler = new GiftHandler(this);

	static class GiftHandler extends Handler {
		private WeakReference<TestActivity> reference;

		GiftHandler(TestActivity activity) {
			reference = new WeakReference<TestActivity>(activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (reference != null) {
				TestActivity activity = reference.get();
				if (activity != null) {
					// The loading indicator is closed for every reply, whatever its code.
					activity.loadingComplete();
					if (msg.what != 2 && activity.isLoading) {
						activity.page--;
						activity.isLoading = false;
					}
					switch (msg.what) {
					case Msg.netWork.NET_TIMEOUT:
						ToastUtils.toastMsg(R.string.syz_net_timeout, Toast.LENGTH_SHORT).show();
						break;
					case Msg.netWork.NET_DISCONNECTED:
						ToastUtils.toastMsg(R.string.syz_net_disconnect, Toast.LENGTH_SHORT).show();
						break;
					case -3:
						ToastUtils.toastMsg(R.string.syz_data_error, Toast.LENGTH_SHORT).show();
						break;
					case 2: {
						List<Game> gameData = (List<Game>) msg.obj;
						// page is still 1 only for the first request, so only that reply clears
						// the list; every later page is appended.
						if (activity.page == 1) {
							activity.mGames.clear();
						}

						// An empty page marks everything loaded. The addAll and notify below still
						// run and change nothing visible.
						if (gameData.size() == 0) {
							activity.isLoadAll = true;
						}

						activity.mGames.addAll(gameData);
						activity.adapter.notifyDataSetChanged();
						activity.isLoading = false;
					}
						break;
					}
				}
			}
		}
	};
}
