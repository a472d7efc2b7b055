/*
 * Only pages right of centre change. The translation cancels their slide, and they are scaled to
 * 0.95 at position 0.5 and 0.9 at position 1, with no fade.
 */
package com.raldanex.pearbible.lsg.lite.transitions;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

// Stack: the page on the right waits in place, slightly smaller, under the one on the left
public class PageTransitionStyle6 implements ViewPager.PageTransformer {
	@Override
	public void transformPage(View page, float position) {
		float p = Math.max(0, Math.min(1, position)), scale = 1 - 0.1f * p;
		page.setTranslationX(-page.getWidth() * p);
		page.setScaleX(scale);
		page.setScaleY(scale);
	}
}
