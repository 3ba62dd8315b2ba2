/*
 * Declares one no-argument callback, titleDismiss, that implementers handle.
 */
package com.pelmetia.kuaifanshouyou.intef;

/**
 * 标题栏隐藏回调接口
 */
public  interface TabTitleBarGono{
	
	public void titleDismiss();
}
