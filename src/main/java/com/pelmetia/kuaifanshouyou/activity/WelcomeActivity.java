/*
 * Launch screen that picks one of two layouts from the isFirst flag in kf_setting, which defaults
 * to true. On a first run it inflates a four-page ViewPager; a tap on the last page clears the
 * flag and opens MainActivity. Otherwise it shows a splash. After three seconds it may start an
 * automatic login with the first saved user, then opens MainActivity. Saved users are read once in
 * onCreate and used later by the delayed task.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.bean.User;
import com.pelmetia.kuaifanshouyou.dao.UserListDao;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;
import com.tencent.stat.StatService;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class WelcomeActivity extends Activity {
	private ViewPager viewPager;
	
	private View[] imageViews;
	
	private View startBtn;
	
	private ViewStub last;
	private ViewStub first;

	private ArrayList<User> users;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sy_a_welcom);
		
		users = UserListDao.getUsers();
		
		final SharedPreferences preferences = getSharedPreferences(
				"kf_setting", MODE_PRIVATE);
		boolean isFirstRun = preferences.getBoolean("isFirst", true);
		// Sent on both paths with a null handler, so no reply is delivered back to this screen.
		HttpUtils.getInstance().getAds1(null);
		if(isFirstRun) {
			first = (ViewStub) findViewById(R.id.firstWelcom);
			View v = first.inflate();
			// Three plain images plus one inflated page. The adapter below serves these same view
			// objects, so each page is built once and only attached and detached.
			imageViews = new View[4];
			viewPager =  (ViewPager) v.findViewById(R.id.viewPager);
			ImageView view1 = new ImageView(this);
			view1.setImageResource(R.drawable.syz_pic_welcom_1);
			view1.setScaleType(ImageView.ScaleType.FIT_XY);
			imageViews[0] = view1;
			
			ImageView view2 = new ImageView(this);
			view2.setImageResource(R.drawable.syz_pic_welcom_2);
			view2.setScaleType(ImageView.ScaleType.FIT_XY);
			imageViews[1] = view2;
			ImageView view3 = new ImageView(this);
			view3.setImageResource(R.drawable.syz_pic_welcom_3);
			view3.setScaleType(ImageView.ScaleType.FIT_XY);
			imageViews[2] = view3;
			
			View view4 = getLayoutInflater().inflate(R.layout.syz_welcome_page, null);
			startBtn = view4.findViewById(R.id.startBtn);
			// The listener sits on the whole fourth page, so a tap anywhere on it ends the intro,
			// not only a tap on startBtn.
			view4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences.Editor editor = preferences.edit();
					// commit writes synchronously, so the flag is stored before MainActivity
					// starts.
					editor.putBoolean("isFirst", false);
					editor.commit();
					Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			});
			imageViews[3] = view4;
			
			viewPager.setAdapter(new PagerAdapter() {
				
				@Override
				public boolean isViewFromObject(View view, Object object) {
					// Each page object is the view itself, so identity is the match test.
					return view == object;
				}
				
				@Override
				public int getCount() {
					return imageViews.length;
				}
				
				@Override
				public Object instantiateItem(View container, int position) {
					((ViewPager)container).addView(imageViews[position]);
					return imageViews[position];
				}
				
				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
					((ViewPager)container).removeView(imageViews[position]);
				}

			});
			
			CirclePageIndicator mIndicator = (CirclePageIndicator) v.findViewById(R.id.indicator);
			mIndicator.setViewPager(viewPager);
			mIndicator.setMinimumWidth(100);
		}else {
			last = (ViewStub) findViewById(R.id.welcom);
			last.inflate();
			// The Handler is created on the main thread, so run executes there 3000 ms later.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					AppContext appContext = AppContext.getInstance();
					// Auto-login needs no current session, the autoLoginNextTime preference set,
					// and at least one saved user; users.get(0) is the one tried. The reply goes
					// to a bare Handler that does nothing with it, and MainActivity starts without
					// waiting.
					if (!appContext.isLogined() && preferences.getBoolean("autoLoginNextTime", false)
							 && users.size() > 0) {
						User user = users.get(0);
						HttpUtils.getInstance().login(user.getUsername(), user.getPassword(), new Handler());

					}

					Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			}, 3000);
		}		
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.trackBeginPage(this, "欢迎");
		// Requested on every resume, not only at creation.
		HttpUtils.getInstance().getDlgData();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.trackEndPage(this, "欢迎");
	}
}
