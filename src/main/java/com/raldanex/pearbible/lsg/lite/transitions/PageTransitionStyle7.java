/*
 * The translation keeps every page at the centre while it turns -180 degrees per page of position.
 * A page is drawn only within half a page of the centre, where it has turned at most 90 degrees.
 */
package com.raldanex.pearbible.lsg.lite.transitions;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

// Flip: pages turn over in place, each shown while it faces the front
public class PageTransitionStyle7 implements ViewPager.PageTransformer {
	@Override
	public void transformPage(View page, float position) {
		float p = Math.max(-1, Math.min(1, position));
		page.setTranslationX(-page.getWidth() * p);
		page.setRotationY(-180 * p);
		page.setAlpha(Math.abs(p) <= 0.5f ? 1 : 0);
	}
}
