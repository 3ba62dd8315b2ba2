/*
 * Declares one no-argument callback, onJScalled, for implementers to receive.
 */
package com.pelmetia.kuaifanshouyou.intef;

public interface KFSYJS {
	public void onJScalled();
}
