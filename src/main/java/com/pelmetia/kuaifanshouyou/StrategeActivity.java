/*
 * Shows a guide page that opens MainActivity and finishes itself in three ways: either button, the
 * back key, or a rightward drag of the whole window past a quarter of its width. Shorter drags
 * snap back. Page tracking starts in onResume and ends in onPause under the same page name.
 */
package com.pelmetia.kuaifanshouyou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.pelmetia.kuaifanshouyou.activity.MainActivity;
import com.tencent.stat.StatService;

public class StrategeActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	float x;
	 float y=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.syz_activity_stratege);
		findViewById(R.id.useNowBtn).setOnClickListener(this);
		findViewById(R.id.backBtn).setOnClickListener(this);
		View root = getWindow().getDecorView();
		root.setOnTouchListener(this);
	}

	/**
	 * Both buttons share this listener, so either one leads to the main screen.
	 */
	@Override
	public void onClick(View v) {
		gotoMain();
	}
	
	private void gotoMain() {
        Intent intent = new Intent( this, MainActivity.class );
        startActivity( intent );
        finish();
	}
	 
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// A rightward finger move gives a negative value, which scrolls the content right with
			// the finger; the check keeps scrollX at zero or below.
			int scrollByX = (int) (x - event.getX());
			// 防止最大化后,页面继续滑动;
			if(v.getScrollX() + scrollByX <= 0){
				v.scrollBy(scrollByX, 0);
			}
			x = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			// 向左最大化滚动了, 自动开启新页面
			if(v.getWidth() + v.getScrollX() * 4 < 0){
				gotoMain();
				break;
			}else{
				v.scrollTo(0, 0);
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.trackBeginPage(this, "攻略");		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.trackEndPage(this, "攻略");		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			gotoMain();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
