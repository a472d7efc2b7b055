package com.raldanex.pearbible.lsg.lite;

import android.graphics.drawable.ColorDrawable;

// The plain colour child of a row background (ViewUtils.createButtonBackground); main reads it back
public class ColorStateItem extends ColorDrawable {

	public ColorStateItem(int color) {
		super(color);
	}
}
