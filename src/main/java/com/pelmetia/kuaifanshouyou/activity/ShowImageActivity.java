/*
 * Shows a swipeable full-screen gallery of the image URLs passed in the intent, opening at the
 * given index. One page view is inflated per URL up front. Its progress bar, progress text and
 * image view are kept in lists that share the URL's index. An image is only fetched when its page
 * is selected, or directly for index 0. The fetch shows progress as a percentage and switches to a
 * failure text or the loaded image. Tapping any page closes the activity.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.pelmetia.kuaifanshouyou.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ShowImageActivity extends Activity {

	private ViewPager mViewPager;
	/**
	 * The "imgurls" extra replaces this list, so the caller must supply it. The lists below are
	 * filled in the same loop, so position i in each one belongs to the same URL.
	 */
	private List<String> imgUrls = new ArrayList<String>();
	private List<View> pages = new ArrayList<View>();
	private List<ProgressBar> progressBars = new ArrayList<ProgressBar>();
	private List<TextView> textViews = new ArrayList<TextView>();
	private List<ImageView> images = new ArrayList<ImageView>();
	private DisplayImageOptions options;
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_image);
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();

		imgUrls = getIntent().getStringArrayListExtra("imgurls");
		index = getIntent().getIntExtra("index", 0);

		for (int i = 0; i < imgUrls.size(); i++) {
			// mViewPager is still unassigned at this point, so pages are inflated without a parent
			// and are not attached.
			View itemView = getLayoutInflater().inflate(
					R.layout.syz_item_image, mViewPager, false);

			ProgressBar progressBar = (ProgressBar) itemView
					.findViewById(R.id.progressBar);
			TextView textView = (TextView) itemView
					.findViewById(R.id.progressTV);
			ImageView imageView = (ImageView) itemView
					.findViewById(R.id.imageView);

			pages.add(itemView);
			progressBars.add(progressBar);
			textViews.add(textView);
			images.add(imageView);
		}
		mViewPager = (ViewPager) findViewById(R.id.imgVP);
		// The adapter never creates views. It adds and removes the prebuilt ones, and because
		// pages keeps them, a page removed by destroyItem can be added again later.
		mViewPager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// instantiateItem returns the page view itself, so identity decides whether a view
				// belongs to a key.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container,
					final int position) {

				View page = pages.get(position);
				container.addView(page);
				// The listener is attached again each time the page is instantiated; a tap
				// anywhere on the page closes the gallery.
				page.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				return page;
			}

		});

		CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mViewPager);
		// The listener is set on the indicator rather than the pager, because setViewPager makes
		// the indicator the pager's listener, and it forwards page changes.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(final int position) {
				// Loads on every selection. The cache options set in onCreate let pages visited
				// again load from cache, and neighbouring pages are not preloaded.
				ImageLoader.getInstance().displayImage(imgUrls.get(position),
						images.get(position), options,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								progressBars.get(position).setVisibility(
										View.VISIBLE);
								textViews.get(position).setVisibility(
										View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								progressBars.get(position).setVisibility(
										View.GONE);
								textViews.get(position).setVisibility(
										View.VISIBLE);
								textViews.get(position).setText("加载失败");
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								progressBars.get(position).setVisibility(
										View.GONE);
								textViews.get(position).setVisibility(
										View.GONE);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						}, new ImageLoadingProgressListener() {

							@Override
							public void onProgressUpdate(String imageUri,
									View view, int current, int total) {
								// Integer division, then plus one, so the text never reads 0%. For
								// example, 50 of 200 gives 25 + 1 = 26%, and 200 of 200 gives 101,
								// which the next line caps at 100.
								int percent = current * 100 / total + 1;
								percent = Math.min(percent, 100);
								textViews.get(position).setText(percent + "%");
							}
						});
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});
		// Page 0 is already current, so no selection event fires for it, and its image is loaded
		// directly here with the same callbacks. This needs at least one URL.
		if (index == 0) {
			ImageLoader.getInstance().displayImage(imgUrls.get(0), images.get(0),
					options, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri,
								View view) {
							progressBars.get(0).setVisibility(
									View.VISIBLE);
							textViews.get(0).setVisibility(
									View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							progressBars.get(0).setVisibility(
									View.GONE);
							textViews.get(0).setVisibility(
									View.VISIBLE);
							textViews.get(0).setText("加载失败");
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							progressBars.get(0).setVisibility(
									View.GONE);
							textViews.get(0).setVisibility(
									View.GONE);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					}, new ImageLoadingProgressListener() {

						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total) {
							int percent = current * 100 / total + 1;
							percent = Math.min(percent, 100);
							textViews.get(0).setText(percent + "%");
						}
					});
		} else {
			// Moving to a different page fires onPageSelected, which loads that page's image.
			mViewPager.setCurrentItem(index);
		}

	}

}
