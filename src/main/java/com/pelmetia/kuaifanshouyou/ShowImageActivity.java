/*
 * Shows a full-screen swipeable gallery of image URLs passed in the "imgurls" extra, starting at
 * the "index" extra. One page view is inflated for each URL. Its progress bar, progress text and
 * image view are kept in lists that share the same position indices. The pager adapter, the
 * page-change listener and the load and progress listeners all get this activity and use those
 * lists.
 */
package com.pelmetia.kuaifanshouyou;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ShowImageActivity extends Activity {

	private ViewPager pager;
	List imageUrls = new ArrayList();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_image);
		// The images are cached in memory and on disk, and EXIF orientation is applied when
		// decoding.
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
		imageUrls = getIntent().getStringArrayListExtra("imgurls");
		index = getIntent().getIntExtra("index", 0);
        for(int i = 0;i<imageUrls.size();i++){
        	// pager is not assigned until after this loop, so each page is inflated with no
        	// parent.
        	View view = getLayoutInflater().inflate(R.layout.syz_item_image, pager, false);
        	ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressBar);
        	TextView progressText = (TextView) view.findViewById(R.id.progressTV);
        	ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            // The four lists are filled in step, so index i in each one belongs to URL i.
            pageViews.add(view);
        	progressBars.add(bar);
        	progressTexts.add(progressText);
        	imageViews.add(imageView);
        }
		pager = (ViewPager) findViewById(R.id.imgVP);
		pager.setAdapter(new ImagePagerAdapter(this));
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new ImagePageChangeListener(this));
		// The first image is loaded directly because setCurrentItem(0) on a pager already at item
		// 0 fires no page-selected event. For any other index, loading is left to the page-change
		// listener on the indicator.
		if(index==0){
			ImageLoader.getInstance().displayImage((String) imageUrls.get(0), (ImageView)imageViews.get(0), displayOptions, new ImageLoadListener(this), new ImageProgressListener(this));
		}else{
			pager.setCurrentItem(index);
		}
	}
	private int index;
	DisplayImageOptions displayOptions;
	List pageViews = new ArrayList();
	List progressBars = new ArrayList();
	List progressTexts = new ArrayList();
	List imageViews = new ArrayList();
}
