/*
 * FrameLayout subclass with only the two standard constructors, adding no behaviour of its own.
 */
package com.pelmetia.kuaifanshouyou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * BaseActivity的内容区，子界面的布局加在这里。
 */
public class SY_FrameLayout extends FrameLayout {

	public SY_FrameLayout(Context context) {
		super(context);
	}

	public SY_FrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
