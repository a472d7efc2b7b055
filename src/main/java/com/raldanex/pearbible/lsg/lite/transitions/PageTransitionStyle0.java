/*
 * Fades pages by their distance from the centre without moving them; the centred page at position
 * 0 is fully opaque.
 */
package com.raldanex.pearbible.lsg.lite.transitions;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

// Fade: the pages only fade as they leave the middle
public class PageTransitionStyle0 implements ViewPager.PageTransformer {
	@Override
	public void transformPage(View page, float position) {
		// For example, at position 0.5 or -0.5 the alpha is 0.5.
		page.setAlpha(1 - Math.min(1, Math.abs(position)));
	}
}
