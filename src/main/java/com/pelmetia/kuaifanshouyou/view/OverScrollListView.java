/*
 * ListView that calls its OnRefreshListener when a touch that began with the list at its top ends
 * more than 60 dp below where it started. It also lets the list over-scroll vertically by up to 80
 * dp. dispatchTouchEvent records the start of each gesture and decides at its end, then always
 * hands the event on, so normal scrolling is unchanged.
 */
package com.pelmetia.kuaifanshouyou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 下拉刷新的ListView：列表在顶部时向下拉过一段距离再松手，回调OnRefreshListener.onRefresh()。
 * 拉动时列表可以越界回弹。
 */
public class OverScrollListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener mListener;
	/** 越界回弹的最大距离(px) */
	private int mMaxOverScroll;
	/** 松手时手指下拉超过这个距离(px)才刷新 */
	private int mRefreshDistance;
	private float mDownY;
	/** 按下时列表是否在顶部 */
	private boolean isAtTop;

	public OverScrollListView(Context context) {
		this(context, null);
	}

	public OverScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mMaxOverScroll = (int) (80 * density);
		mRefreshDistance = (int) (60 * density);
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 在这里看手势，按下的位置落在子控件上时也能收到全部事件
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			// The list counts as at the top when the first item is shown and its top is not above
			// the list padding; an empty list also counts as at the top.
			isAtTop = getFirstVisiblePosition() == 0
					&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
			break;
		case MotionEvent.ACTION_UP:
			// At density 2.0 the threshold is 120 px, so a release 121 px below the press
			// refreshes.
			if (isAtTop && mListener != null && ev.getY() - mDownY > mRefreshDistance) {
				mListener.onRefresh();
			}
			isAtTop = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			isAtTop = false;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
			int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
			boolean isTouchEvent) {
		// Only the vertical limit is replaced; the value the list passes in is ignored.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, mMaxOverScroll, isTouchEvent);
	}
}
