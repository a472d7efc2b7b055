/*
 * Turns each page about its top centre by 20 degrees per page of position, clamped to plus or
 * minus 20, so position 0.5 gives 10 degrees.
 */
package com.raldanex.pearbible.lsg.lite.transitions;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

// Rotate up: pages swing about their top middle
public class PageTransitionStyle5 implements ViewPager.PageTransformer {
	@Override
	public void transformPage(View page, float position) {
		page.setPivotX(page.getWidth() / 2f);
		page.setPivotY(0);
		page.setRotation(20 * Math.max(-1, Math.min(1, position)));
	}
}
