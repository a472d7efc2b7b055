/*
 * Squeezes each page towards its outer edge: a page left of centre keeps its left edge, one on the
 * right keeps its right edge, and the width is 1 - |position|, half at 0.5.
 */
package com.raldanex.pearbible.lsg.lite.transitions;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

// Accordion: pages fold up towards their outer edge
public class PageTransitionStyle8 implements ViewPager.PageTransformer {
	@Override
	public void transformPage(View page, float position) {
		page.setPivotX(position < 0 ? 0 : page.getWidth());
		page.setScaleX(1 - Math.min(1, Math.abs(position)));
	}
}
