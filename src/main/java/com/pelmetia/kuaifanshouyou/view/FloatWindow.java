/*
 * Shows the launcher icon as a button in a system overlay window on the right edge of the screen,
 * and a tap on it opens DialogActivity. getInstance hands out one shared object built on the
 * application context, and the constructor makes the button and its layout params once. addBtn and
 * removeBtn attach or detach that same view, with isAdded kept in step with the WindowManager,
 * while hideBtn and showBtn only change its visibility. downloadAnimation does not touch the
 * button: each call adds, moves and removes an overlay view of its own.
 */
package com.pelmetia.kuaifanshouyou.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.activity.DialogActivity;

/**
 * 悬浮客服按钮：应用在前台时浮在各界面右侧的小按钮(WindowManager浮层)，点击打开客服对话框DialogActivity。
 * 开始下载时，游戏图标从列表里飞到调用方给的位置(downloadAnimation)。
 */
public class FloatWindow implements View.OnClickListener {

	private static FloatWindow mInstance;

	private Context mContext;
	private WindowManager mWindowManager;
	private ImageView mBtn;
	private WindowManager.LayoutParams mParams;
	private boolean isAdded = false;
	private int mIconSize;

	public static synchronized FloatWindow getInstance(Context context) {
		// 一个应用一个浮窗
		Context app = context.getApplicationContext();
		// A different application context, as when a new Application object is created, gets a new
		// instance instead of one whose views belong to the old context.
		if (mInstance == null || mInstance.mContext != app) {
			mInstance = new FloatWindow(app);
		}
		return mInstance;
	}

	private FloatWindow(Context context) {
		mContext = context;
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// This is 48 dp in pixels, which newParams uses for both width and height; at density 3.0
		// it comes to 144.
		mIconSize = (int) (48 * context.getResources().getDisplayMetrics().density);
		mBtn = new ImageView(context);
		mBtn.setImageResource(R.drawable.ic_launcher);
		mBtn.setOnClickListener(this);
		// newParams reads mIconSize, so this call must stay after the line that sets it, or the
		// window would be 0 by 0.
		mParams = newParams();
		mParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
	}

	private WindowManager.LayoutParams newParams() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		params.format = PixelFormat.RGBA_8888;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		params.width = mIconSize;
		params.height = mIconSize;
		return params;
	}

	/** 每个界面显示时都会调用，已经加上的不再加 */
	public void addBtn() {
		// WindowManager rejects adding a view that is already attached and removing one that is
		// not, so both methods check isAdded first.
		if (!isAdded) {
			mWindowManager.addView(mBtn, mParams);
			isAdded = true;
		}
	}

	public void removeBtn() {
		if (isAdded) {
			mWindowManager.removeView(mBtn);
			isAdded = false;
		}
	}

	/** 隐藏/显示按钮，浮层本身保留 */
	public void hideBtn() {
		mBtn.setVisibility(View.GONE);
	}

	public void showBtn() {
		mBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(mContext, DialogActivity.class);
		// The context is the application context, not an activity, so the activity has to be
		// started in a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	/**
	 * 游戏图标从(left, top)飞到(toX, toY)，坐标是屏幕像素，飞到后消失。
	 */
	public void downloadAnimation(String iconUrl, final int left, final int top, final int toX,
			final int toY) {
		final ImageView icon = new ImageView(mContext);
		ImageLoader.getInstance().displayImage(iconUrl, icon);
		final WindowManager.LayoutParams params = newParams();
		params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.x = left;
		params.y = top;
		mWindowManager.addView(icon, params);
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(600);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				// The icon moves along a straight line: from left 100 to toX 500, at f 0.25 x is
				// 200.
				params.x = (int) (left + (toX - left) * f);
				params.y = (int) (top + (toY - top) * f);
				mWindowManager.updateViewLayout(icon, params);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mWindowManager.removeView(icon);
			}
		});
		animator.start();
	}
}
