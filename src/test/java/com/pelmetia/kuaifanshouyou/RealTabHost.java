/*
 * Registers TabHost under a shadow that adds nothing beyond ShadowViewGroup, with TabSpec under an
 * empty shadow of its own.
 */
package com.pelmetia.kuaifanshouyou;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost and TabSpec shadows keep the tabs in a list and add no tab views,
 * while activity.TabActivity sets listeners on the TabWidget's children; these empty shadows (set
 * in robolectric.properties) leave both to their real code.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/**
	 * With no methods, this shadow leaves every TabSpec call to the framework's code.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
