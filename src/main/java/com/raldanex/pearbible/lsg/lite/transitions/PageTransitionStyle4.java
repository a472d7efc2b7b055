/*
 * Turns each page about its bottom centre by -20 degrees per page of position, clamped to plus or
 * minus 20, so position 0.5 gives -10 degrees.
 */
package com.raldanex.pearbible.lsg.lite.transitions;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

// Rotate down: pages swing about their bottom middle
public class PageTransitionStyle4 implements ViewPager.PageTransformer {
	@Override
	public void transformPage(View page, float position) {
		page.setPivotX(page.getWidth() / 2f);
		page.setPivotY(page.getHeight());
		page.setRotation(-20 * Math.max(-1, Math.min(1, position)));
	}
}
