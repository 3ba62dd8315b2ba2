/*
 * Draws a GIF from a raw resource with android.graphics.Movie, scaled to the view's size. The loop
 * restarts from the first onDraw after setMovieResource, and the view keeps asking for the next
 * frame while it is visible.
 */
package com.pelmetia.kuaifanshouyou.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 播放GIF动图(raw资源)的View，用Movie逐帧绘制，循环播放。
 */
public class GifView extends View {

	private Movie mMovie;
	/** 开始播放的时刻，0表示还没开始 */
	private long mStart;

	public GifView(Context context) {
		this(context, null);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie只能画在软件绘制的画布上
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setMovieResource(int resId) {
		// 解码失败时得到null，什么也不画
		mMovie = Movie.decodeStream(getResources().openRawResource(resId));
		mStart = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec),
				resolveSize(mMovie.height(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (mStart == 0) {
			mStart = now;
		}
		int duration = mMovie.duration();
		// A Movie that reports no duration gets one second, which also keeps the modulo below from
		// dividing by zero.
		if (duration == 0) {
			duration = 1000;
		}
		// Elapsed time wraps around the loop: with duration 800 and 1900 ms elapsed, the frame
		// time is 300.
		mMovie.setTime((int) ((now - mStart) % duration));
		// 缩放到View的大小
		canvas.save();
		canvas.scale((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
		mMovie.draw(canvas, 0, 0);
		canvas.restore();
		if (getVisibility() == VISIBLE) {
			postInvalidateOnAnimation();
		}
	}
}
