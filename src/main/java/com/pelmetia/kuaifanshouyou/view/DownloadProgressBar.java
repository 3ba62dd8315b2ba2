/*
 * A horizontal ProgressBar that, while running, sweeps a translucent white band across the filled
 * part. startRun and stopRun set the flag and redraw. Each onDraw while running moves the band and
 * schedules the next frame 30 ms later, so once stopRun is called the frames stop by themselves.
 */
package com.pelmetia.kuaifanshouyou.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 下载进度条(横向)。下载进行中(startRun到stopRun之间)一道亮光在已下载部分上从左向右移动。
 */
public class DownloadProgressBar extends ProgressBar {

	private boolean isRunning = false;
	/** 亮光当前的位置 */
	private int mOffset = 0;
	private Paint mPaint = new Paint();

	public DownloadProgressBar(Context context) {
		this(context, null);
	}

	public DownloadProgressBar(Context context, AttributeSet attrs) {
		// 布局里写了style时以布局为准，否则用横向样式
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		mPaint.setColor(0x66ffffff);
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void startRun() {
		isRunning = true;
		invalidate();
	}

	public void stopRun() {
		isRunning = false;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!isRunning || getMax() <= 0) {
			return;
		}
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int bottom = getHeight() - getPaddingBottom();
		// The long cast keeps width times progress from overflowing int before the division; with
		// an inner width of 400, progress 50 and max 100, filled is 200.
		int filled = (int) ((long) (getWidth() - left - getPaddingRight()) * getProgress() / getMax());
		if (filled > 0) {
			int band = Math.max(filled / 4, 1);
			// With filled 200, band is 50 and the step is 6, so mOffset cycles from 0 to 249 and
			// the clipped band enters at the left and leaves past the right edge.
			mOffset = (mOffset + Math.max(band / 8, 1)) % (filled + band);
			canvas.save();
			canvas.clipRect(left, top, left + filled, bottom);
			canvas.drawRect(left + mOffset - band, top, left + mOffset, bottom, mPaint);
			canvas.restore();
		}
		postInvalidateDelayed(30);
	}
}
