/*
 * Backs the home-page banner pager: each page is a full-size ImageView filled by ImageLoader, and
 * tapping it starts the activity named by the ad's package and class, passing the ad's extras. The
 * pager reads only mShown, a copy of the shared ad list. That copy is refreshed only inside
 * notifyDataSetChanged, on the main thread, so the page count changes only when the pager is told
 * about it.
 */
package com.pelmetia.kuaifanshouyou.adapter;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.bean.Ad2;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页轮播广告：每页一张广告图，点击打开广告指定的Activity(包名、类名)，带上广告的附加参数。
 */
public class AdAdapter extends PagerAdapter {

	private Context mContext;
	/** 广告列表(AppContext.ads)，会被HttpUtils整个换掉 */
	private List<Ad2> mAds;
	/** 正在显示的广告，只在主线程里更新 */
	private List<Ad2> mShown;

	public AdAdapter(Context context, List<Ad2> ads) {
		mContext = context;
		mAds = ads;
		// The snapshot keeps getCount steady until the pager is notified; ViewPager throws
		// IllegalStateException if the count changes without notifyDataSetChanged.
		mShown = new ArrayList<Ad2>(ads);
	}

	@Override
	public int getCount() {
		return mShown.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final Ad2 ad = mShown.get(position);
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader.getInstance().displayImage(ad.getPic(), imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// This is an explicit component, so if that app or activity is missing,
				// startActivity throws ActivityNotFoundException and the catch shows a toast
				// instead.
				intent.setComponent(new ComponentName(ad.getPkgName(), ad.getClassName()));
				for (Map.Entry<String, String> extra : ad.getExtras().entrySet()) {
					intent.putExtra(extra.getKey(), extra.getValue());
				}
				try {
					mContext.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					ToastUtils.toastMsg(R.string.syz_app_not_found, Toast.LENGTH_SHORT).show();
				}
			}
		});
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// 广告换过以后所有页重建
		return POSITION_NONE;
	}

	@Override
	public void notifyDataSetChanged() {
		// HttpUtils换完广告后调用这里，在主线程刷新
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mShown = new ArrayList<Ad2>(mAds);
				AdAdapter.super.notifyDataSetChanged();
			}
		});
	}
}
