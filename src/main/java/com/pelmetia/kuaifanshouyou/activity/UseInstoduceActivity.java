/*
 * Steps through guide images, advancing only when a touch both starts and ends inside a target box
 * on the current image. onTouch records the down and up points, picks the box for the current
 * index i, and calls change. change shows the next image or, from the fourth, writes a flag to
 * kf_setting, opens StrategeActivity and closes this screen. StatService marks the page while it
 * is in front.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.StrategeActivity;
import com.tencent.stat.StatService;

public class UseInstoduceActivity extends Activity implements View.OnTouchListener {
	private ImageView img;
	private int[] imgs = new int[]{R.drawable.syz_pic_introduce_2,R.drawable.syz_pic_introduce_3,
			R.drawable.syz_pic_introduce_4,R.drawable.syz_pic_introduce_1,R.drawable.syz_pic_introduce_1_1};
	private SharedPreferences preferences ;
	/**
	 * Index into imgs of the image on screen; change moves it from 0 up to 3.
	 */
	int i = 0;
	float x0 = 0;
	float y0 = 0;
	float x1 = 0;
	float y1 = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.syz_activity_introduce);
		img = (ImageView) findViewById(R.id.img);
		img.setOnTouchListener(this);
		img.setImageResource(imgs[i]);
		preferences = getSharedPreferences("kf_setting", MODE_PRIVATE);
	}

	/**	图片点击事件处理 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true below consumes ACTION_DOWN, which is what lets the matching ACTION_UP
		// reach this listener.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			//当手指第一次触摸屏幕时
			x0 = event.getX();
			y0 = event.getY();
			
			break;
		case MotionEvent.ACTION_UP:
			//当手指第一次结束于屏幕时
			x1 = event.getX();
			y1 = event.getY();
			// Box coordinates are given in a 1080x1920 frame, and isInArea scales them to the
			// view. On a 720x1280 view, the first image's box of x 395..705 and y 315..420 becomes
			// x 263.3..470 and y 210..280, with the edges excluded.
			if(i==3) {
				//第4张图区域点击
				if(isInArea(x0, y0, 412, 655, 720, 760, v.getWidth(), v.getHeight())
						&&isInArea(x1, y1, 412, 655, 720, 760, v.getWidth(), v.getHeight())) {
					change();
				}
			}else if(i==0) {
				//第1张图区域点击
				if(isInArea(x0, y0, 395, 315, 705, 420, v.getWidth(), v.getHeight())
						&&isInArea(x1, y1, 395, 315, 705, 420, v.getWidth(), v.getHeight())) {
					change();
				}
			}else if(i==1) {
				//第2张图区域点击
				if(isInArea(x0, y0, 420, 370, 740, 480, v.getWidth(), v.getHeight())
						&&isInArea(x1, y1, 420, 370, 740, 480, v.getWidth(), v.getHeight())) {
					change();
				}
			}else {
				//第3张图区域点击
				if(isInArea(x0, y0, 445, 710, 755, 820, v.getWidth(), v.getHeight())
						&&isInArea(x1, y1, 445, 710, 755, 820, v.getWidth(), v.getHeight())) {
					change();
				}
			}
			
			
			break;
		}
		return true;
	}
	
	public void change(){
		if(i==0){
			i++;
			img.setImageResource(imgs[i]);
		}else if(i==1){
			i++;	
			img.setImageResource(imgs[i]);
		}else if(i==2){
			i++;
			img.setImageResource(imgs[i]);
		}else{
			// At index 3 the guide ends. commit writes the flag synchronously before the next
			// screen starts and this one finishes.
			SharedPreferences.Editor edit = preferences.edit();
			edit.putBoolean("hasLearned", false);
			edit.commit();
			gotoSaveMoneyMethod();
			finish();
		}
	}
	private void gotoSaveMoneyMethod() {
		Intent intent = new Intent(this,StrategeActivity.class);
		startActivity(intent);
	}
	/** 判断用户点击是否在指定区域 */
	private boolean isInArea(float x, float y, float x0,float y0,float x1,float y1,int w,int h) {
		//在1080*1920设备上设置的范围  imgw, imgh
		return x>w*x0/1080&&x<w*x1/1080&&y>h*y0/1920&&y<h*y1/1920;
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.trackBeginPage(this, "引导");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.trackEndPage(this, "引导");
	}
}
