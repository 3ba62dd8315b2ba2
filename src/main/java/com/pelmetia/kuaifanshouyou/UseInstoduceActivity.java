/*
 * Walks the user through four tutorial images shown in one ImageView, moving on only when a tap
 * lands on a hot spot drawn on the current image. onTouch records the press point, and on release
 * checks both points against the rectangle for the current step. nextStep then advances step and
 * swaps the image, and after the last image it commits the "hasLearn" preference and finishes. The
 * preferences object is fetched in onCreate, which must run before any tap reaches nextStep's
 * final branch.
 */
package com.pelmetia.kuaifanshouyou;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class UseInstoduceActivity extends Activity implements View.OnTouchListener {

	private ImageView imageView;
	/**
	 * Indexed by step, from 0 to 3. nextStep's three advancing branches stop at index 3, so step
	 * never indexes past the end.
	 */
	private int[] introImages = new int[] {
			R.drawable.syz_pic_introduce_1,
			R.drawable.syz_pic_introduce_2,
			R.drawable.syz_pic_introduce_3,
			R.drawable.syz_pic_introduce_4 };

	
	private SharedPreferences prefs;
	
	/**
	 * Index of the image on screen. It also selects which hot spot onTouch tests.
	 */
	int step = 0;
	
	
	float downX=0;
	float downY=0;
	
	float upX=0;
	float upY=0;
	
	
	
	
	
	// The rect is given in 720x1232 design coordinates and scaled to the view size.
	private boolean isTouchInRect(float x, float y, float left, float top,
			float right, float bottom,int width,int height) {
		// Example: on a 360-pixel-wide view, left 264 maps to 360*264/720 = 132 and right 467 maps
		// to 233.5, so x must lie strictly between them; points on the edges miss.
		return x > width*left/720 && x < width*right/720 && y > height*top/1232 && y < height*bottom/1232;
	}
	
	
	
	public void nextStep()
	{
		if (step == 0) {
			step++;
			imageView.setImageResource(introImages[step]);

		} else if (step == 1) {
			step++;
			imageView.setImageResource(introImages[step]);

		} else if (step == 2) {
			step++;
			imageView.setImageResource(introImages[step]);
		} else {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("hasLearn", false);
			editor.commit();
			finish();
		}

	}

	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.syz_activity_introduce);
		imageView = (ImageView) findViewById(R.id.img);

		imageView.setOnTouchListener(this);

		imageView.setImageResource(introImages[step]);

		prefs = getSharedPreferences("kf_setting", Context.MODE_PRIVATE);
	}

	
	
	@Override
	protected void onPause() {
		super.onPause();
		com.tencent.stat.StatService.trackEndPage(this, "引导");
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.tencent.stat.StatService.trackBeginPage(this, "引导");
	}





	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
			
		case MotionEvent.ACTION_UP:
			upX = event.getX();
			upY = event.getY();
			
			// Requiring both the press and the release inside the rectangle ignores swipes that
			// start or end elsewhere.
			if (step == 0) {
				if (isTouchInRect(downX, downY, 264, 164, 467, 231,v.getWidth(),v.getHeight()) && isTouchInRect(upX, upY, 264, 164, 467, 231,v.getWidth(),v.getHeight())) {
					nextStep();
				}
			} else if (step == 1) {
				if (isTouchInRect(downX, downY, 277, 158, 482, 224,v.getWidth(),v.getHeight()) && isTouchInRect(upX, upY, 277, 158, 482, 224,v.getWidth(),v.getHeight())) {
					nextStep();
				}
			} else if (step == 2) {
				if (isTouchInRect(downX, downY, 275, 430, 478, 497,v.getWidth(),v.getHeight()) && isTouchInRect(upX, upY, 275, 430, 478, 497,v.getWidth(),v.getHeight())) {
					nextStep();
				}
			} else {
				if (isTouchInRect(downX, downY, 293, 486, 495, 551,v.getWidth(),v.getHeight()) && isTouchInRect(upX, upY, 293, 486, 495, 551,v.getWidth(),v.getHeight())) {
					nextStep();
				}
			}
			
			break;

		default:
			break;
		}
		// Returning true consumes ACTION_DOWN. Without that, the view would not receive the
		// matching ACTION_UP, and no tap would register.
		return true;
	}

}
