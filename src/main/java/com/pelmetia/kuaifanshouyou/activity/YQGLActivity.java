/*
 * Shows the invitation guide with a back button that closes the screen. A touch listener on the
 * window's decor view shifts the content sideways during a drag and, on release, may snap it back.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelmetia.kuaifanshouyou.R;
import com.tencent.stat.StatService;

/**
 * 邀请攻略
 ******/
public class YQGLActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.syz_activity_yqgl);

		TextView topTitle = (TextView) findViewById(R.id.tv_title);
		topTitle.setText("邀请攻略");
		findViewById(R.id.backBtn).setOnClickListener(this);
		View root = getWindow().getDecorView();
		root.setOnTouchListener(this);

	}

	/** 顶部事件处理 */
	@Override
	public void onClick(View v) {
		finish();
	}

	float x = 0;
	float y = 0;

	/** 横向拖动页面，松手后复位 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			// Scroll x never goes above zero, because a move is applied only when the result stays
			// at or below 0. On a 1080-wide view, a scroll of -200 gives 1080 - 800 ≥ 0 and snaps
			// back; -300 gives 1080 - 1200 < 0, and the offset stays.
			if (v.getWidth() + v.getScrollX() * 4 >= 0) {
				v.scrollTo(0, 0);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = (int) (x - event.getX());
			if (v.getScrollX() + deltaX <= 0) {
				v.scrollBy(deltaX, 0);
			}
			x = event.getX();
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
}
