/*
 * Serves a fixed array of prebuilt views as ViewPager pages in array order. Each page's key object
 * is the view itself, which is why isViewFromObject compares by identity.
 */
package com.pelmetia.kuaifanshouyou.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewPager的页面就是传入的这几个View，按数组顺序。
 */
public class GameCenterPagerAdapter extends PagerAdapter {

	private View[] mViews;

	public GameCenterPagerAdapter(View[] views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same View instance comes back every time its page is shown again, so it must have no
		// parent when it is added.
		container.addView(mViews[position]);
		return mViews[position];
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 同一个View还会再加回来，所以要先移除
		container.removeView((View) object);
	}
}
