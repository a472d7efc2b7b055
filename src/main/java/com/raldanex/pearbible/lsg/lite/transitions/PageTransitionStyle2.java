/*
 * Shrinks and fades every page by its distance from the centre, capped at one page. At position
 * 0.5 the scale is 0.925 and the alpha 0.75; at 1 or beyond they are 0.85 and 0.5.
 */
package com.raldanex.pearbible.lsg.lite.transitions;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

// Zoom out: pages shrink and fade a little away from the middle
public class PageTransitionStyle2 implements ViewPager.PageTransformer {
	@Override
	public void transformPage(View page, float position) {
		float p = Math.min(1, Math.abs(position)), scale = 1 - 0.15f * p;
		page.setAlpha(1 - 0.5f * p);
		page.setScaleX(scale);
		page.setScaleY(scale);
	}
}
