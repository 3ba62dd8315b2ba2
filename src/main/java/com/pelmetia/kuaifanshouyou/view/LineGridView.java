/*
 * Draws one-pixel light grey separators over the grid after its children are drawn. Every cell
 * gets a bottom line, and every cell except those in the last column also gets a right line.
 */
package com.pelmetia.kuaifanshouyou.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 格子之间画分隔线的GridView：每格画底线，不在最后一列的格子再画右边线。
 */
public class LineGridView extends GridView {

	private Paint mPaint = new Paint();

	public LineGridView(Context context) {
		this(context, null);
	}

	public LineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xffdddddd);
		mPaint.setStrokeWidth(1);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int columns = getNumColumns();
		if (columns <= 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// When the adapter position plus one divides by the column count, the cell is in the
			// last column: with 3 columns and first visible 0, child 2 gets no right line.
			if ((first + i + 1) % columns != 0) {
				canvas.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), mPaint);
			}
			canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), mPaint);
		}
	}
}
