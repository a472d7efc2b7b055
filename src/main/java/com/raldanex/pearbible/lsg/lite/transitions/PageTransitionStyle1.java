/*
 * Only pages right of centre are changed. Their slide is cancelled by the translation, so they
 * stay put while fading and shrinking.
 */
package com.raldanex.pearbible.lsg.lite.transitions;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

// Depth: the page on the right stays in place, shrinking and fading behind the one on the left
public class PageTransitionStyle1 implements ViewPager.PageTransformer {
	@Override
	public void transformPage(View page, float position) {
		// At position 0.5 the scale is 0.875 and the alpha 0.5; at position 1 the scale is 0.75.
		float p = Math.max(0, Math.min(1, position)), scale = 1 - 0.25f * p;
		page.setAlpha(1 - p);
		page.setTranslationX(-page.getWidth() * p);
		page.setScaleX(scale);
		page.setScaleY(scale);
	}
}
