/*
 * Chooses between a first-run guide and a short splash, based on the isFirst flag in the
 * kf_setting preferences. On first run it fills a ViewPager with three full-screen images plus a
 * page whose start button clears the flag and opens MainActivity. Otherwise it hides that button
 * and posts a move to MainActivity after 2000 ms, which also clears the flag. onDestroy cancels
 * that pending move. onResume and onPause bracket the page for Tencent statistics, and onResume
 * also calls resume on the ApiClient singleton.
 */
package com.pelmetia.kuaifanshouyou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import com.pelmetia.kuaifanshouyou.data.AccountStore;
import com.pelmetia.kuaifanshouyou.net.ApiClient;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class WelcomeActivity extends Activity {

	private ViewStub firstWelcomeStub;
	private ViewStub welcomeStub;

	private View startButton;
	/** The timed move to MainActivity; removed in onDestroy when the user leaves first. */
	private Runnable toMain;
	private ViewPager guidePager;
	/**
	 * Built once in onCreate, in pager order. The adapter hands out these same instances instead
	 * of creating views per position.
	 */
	View[] guidePages;
	
	ArrayList loadedItems;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sy_a_welcom);

		loadedItems = AccountStore.loadItems();

		SharedPreferences prefs = getSharedPreferences(
				"kf_setting", Context.MODE_PRIVATE);
		// Defaults to true, so a fresh install or cleared data takes the guide branch.
		boolean isFirst = prefs.getBoolean("isFirst", true);
		
		ApiClient.getInstance().prepare(null);

		if (isFirst) {
			firstWelcomeStub = (ViewStub) this.findViewById(R.id.firstWelcom);
			View guideView = firstWelcomeStub.inflate();
			guidePages = new View[4];
			guidePager = (ViewPager) guideView.findViewById(R.id.viewPager);

			ImageView imageView1 = new ImageView(this);
			imageView1.setImageResource(R.drawable.syz_pic_welcom_1);
			imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
			guidePages[0] = imageView1;
			
			ImageView imageView2 = new ImageView(this);
			imageView2.setImageResource(R.drawable.syz_pic_welcom_2);
			imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
			guidePages[1] = imageView2;
			
			ImageView imageView3 = new ImageView(this);
			imageView3.setImageResource(R.drawable.syz_pic_welcom_3);
			imageView3.setScaleType(ImageView.ScaleType.FIT_XY);
			guidePages[2] = imageView3;

			// Inflated with a null parent, so the layout params of its root are not applied here.
			View welcomePage = getLayoutInflater().inflate(
					R.layout.syz_welcome_page, null);
			startButton = welcomePage.findViewById(R.id.startBtn);
			startButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// prefs is the local from onCreate, captured by this listener and by the
					// delayed runnable below.
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("isFirst", false);
					editor.commit();
					Intent intent = new Intent(WelcomeActivity.this,
							MainActivity.class);
					WelcomeActivity.this.startActivity(intent);
					WelcomeActivity.this.finish();
				}
			});
			guidePages[3] = welcomePage;

			guidePager.setAdapter(new PagerAdapter() {

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					// The returned key is the view itself, which is why isViewFromObject can
					// compare by identity.
					container.addView(guidePages[position]);
					return guidePages[position];
				}

				@Override
				public void destroyItem(ViewGroup container, int position,
						Object object) {
					container.removeView(guidePages[position]);
				}

				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}

				@Override
				public int getCount() {
					return guidePages.length;
				}
			});

			CirclePageIndicator indicator = (CirclePageIndicator) guideView
					.findViewById(R.id.indicator);
			indicator.setViewPager(guidePager);
			indicator.setMinimumWidth(100);

		} else {
			welcomeStub = (ViewStub) this.findViewById(R.id.welcom);
			View welcomeView = welcomeStub.inflate();
			View v = welcomeView.findViewById(R.id.startBtn);
			v.setVisibility(View.GONE);

			// Assigning toMain inside the call keeps a handle that onDestroy uses to cancel the
			// move.
			welcomeStub.postDelayed(toMain = new Runnable() {

				@Override
				public void run() {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("isFirst", false);
					editor.commit();
					Intent intent = new Intent(WelcomeActivity.this,
							MainActivity.class);
					WelcomeActivity.this.startActivity(intent);
					WelcomeActivity.this.finish();

				}
			}, 2000);

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// welcomeStub is set only on the splash path, the only path that posts toMain. On the
		// first-run path this check skips the removal.
		if (welcomeStub != null) {
			welcomeStub.removeCallbacks(toMain);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.tencent.stat.StatService.trackEndPage(this, "欢迎");
	}
 
	
	@Override
	protected void onResume() {
		super.onResume();
		com.tencent.stat.StatService.trackBeginPage(this, "欢迎");
		ApiClient.getInstance().resume();
	}
}
