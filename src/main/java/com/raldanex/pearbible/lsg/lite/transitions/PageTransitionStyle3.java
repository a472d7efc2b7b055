/*
 * Pivots each page on the edge facing the centre (the right edge for pages left of centre) and
 * turns it about the vertical axis: 45 degrees at position 0.5 and 90 degrees one page away.
 */
package com.raldanex.pearbible.lsg.lite.transitions;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

// Cube: pages turn about their shared edge
public class PageTransitionStyle3 implements ViewPager.PageTransformer {
	@Override
	public void transformPage(View page, float position) {
		page.setPivotX(position < 0 ? page.getWidth() : 0);
		page.setPivotY(page.getHeight() / 2f);
		page.setRotationY(90 * Math.max(-1, Math.min(1, position)));
	}
}
