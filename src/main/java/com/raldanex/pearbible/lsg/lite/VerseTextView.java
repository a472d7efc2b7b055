/*
 * A TextView for verse text whose lines sit 1.15 times the font's line height apart, with no fixed
 * spacing added.
 */
package com.raldanex.pearbible.lsg.lite;

import android.content.Context;
import android.widget.TextView;

// The text of one verse in a page row
public class VerseTextView extends TextView {

	public VerseTextView(Context context) {
		super(context);
		setLineSpacing(0, 1.15f);
	}
}
