/*
 * Stand-in for AutoScrollViewPager of the auto-scroll-view-pager library, which is not served:
 * a working ViewPager that turns to the next page every interval (wrapping from the last page to
 * the first), written from the app's callers.
 */
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class AutoScrollViewPager extends ViewPager {
	private long interval = 1500;
	private double autoScrollFactor = 1.0;
	private ScaledScroller scroller;

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			int count = adapter == null ? 0 : adapter.getCount();
			if (count > 1) {
				if (scroller != null) {
					scroller.factor = autoScrollFactor;
				}
				setCurrentItem((getCurrentItem() + 1) % count, true);
				if (scroller != null) {
					scroller.factor = 1.0;
				}
			}
			// Also reposts itself when the adapter has fewer than two pages; unlike the library,
			// which by default halts the turns while the pager is touched, this stub keeps turning
			// through a touch.
			postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
		setScroller();
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScroller();
	}

	/** Time between two automatic page turns, in ms. */
	public void setInterval(long interval) {
		this.interval = interval;
	}

	/** How many times longer than usual an automatic page turn is animated. */
	public void setAutoScrollDurationFactor(double factor) {
		this.autoScrollFactor = factor;
	}

	public void startAutoScroll() {
		removeCallbacks(scrollTask);
		postDelayed(scrollTask, interval);
	}

	/** ViewPager keeps its Scroller private; a scaled one is put in its place when the field is there. */
	private void setScroller() {
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			scroller = new ScaledScroller(getContext());
			field.set(this, scroller);
		} catch (Exception e) {
			scroller = null;
		}
	}

	private static class ScaledScroller extends Scroller {
		double factor = 1.0;

		ScaledScroller(Context context) {
			super(context, new Interpolator() {
				@Override
				public float getInterpolation(float t) {
					t -= 1.0f;
					return t * t * t * t * t + 1.0f;
				}
			});
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
		}
	}
}
