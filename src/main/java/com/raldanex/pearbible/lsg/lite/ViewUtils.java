/*
 * Works on bitmaps by copying their pixels into an int array (row-major, ARGB), changing that
 * array and building a new ARGB_8888 bitmap, so a source bitmap is never written to. The colour
 * helpers share darken, which scales each channel. The button and text-colour helpers build on
 * those, together with the dark-background flag on main.
 */
package com.raldanex.pearbible.lsg.lite;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.UUID;

/**
 * Static helpers for the background bitmap, colours, sizes, row backgrounds, the clipboard and
 * sharing.
 */
public class ViewUtils {

	private static int[] pixels(Bitmap b) {
		// One int per pixel; because the stride equals the width, row y starts at index y * width.
		int[] p = new int[b.getWidth() * b.getHeight()];
		b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return p;
	}

	private static Bitmap bitmap(int[] p, int width, int height) {
		return Bitmap.createBitmap(p, width, height, Bitmap.Config.ARGB_8888);
	}

	// Nearest-neighbour scale; a size of 0 or less keeps that side
	static Bitmap scaleBitmap(Bitmap b, int width, int height) {
		// Each target index i maps to source row i / nw * h / nh and column i % nw * w / nw,
		// evaluated left to right in integer arithmetic.
		int w = b.getWidth(), h = b.getHeight(), nw = width > 0 ? width : w, nh = height > 0 ? height : h;
		int[] p = pixels(b), r = new int[nw * nh];
		for (int i = 0; i < r.length; i++)
			r[i] = p[i / nw * h / nh * w + i % nw * w / nw];
		return bitmap(r, nw, nh);
	}

	// Shifts the tiling right and down by offset pixels, wrapping round
	static Bitmap applyOffset(Bitmap b, int offset) {
		int w = b.getWidth(), h = b.getHeight();
		int[] p = pixels(b), r = new int[p.length];
		for (int i = 0; i < p.length; i++)
			r[(i / w + offset % h + h) % h * w + (i % w + offset % w + w) % w] = p[i];
		return bitmap(r, w, h);
	}

	// Darkens by level percent
	static Bitmap applyTint(Bitmap b, int level) {
		int[] p = pixels(b);
		for (int i = 0; i < p.length; i++)
			p[i] = darken(p[i], level);
		return bitmap(p, b.getWidth(), b.getHeight());
	}

	private static int darken(int c, int percent) {
		// percent is clamped to 0..100, so k runs from 100 (unchanged) down to 0 (black). For
		// level 30, k = 70 and a red of 200 becomes 140; alpha is kept.
		int k = 100 - Math.max(0, Math.min(100, percent));
		return Color.argb(Color.alpha(c), Color.red(c) * k / 100, Color.green(c) * k / 100, Color.blue(c) * k / 100);
	}

	static int averageColor(int[] colors) {
		// n is at least 1, so an empty array returns black instead of dividing by zero.
		int r = 0, g = 0, b = 0, n = Math.max(1, colors.length);
		for (int c : colors) {
			r += Color.red(c);
			g += Color.green(c);
			b += Color.blue(c);
		}
		// Integer division truncates, so the average of red values 1 and 2 is 1.
		return Color.rgb(r / n, g / n, b / n);
	}

	// Perceived luminance of at least one half
	static boolean isLightBackground(Context c, int color) {
		// The weights add up to 1000, so pure white scores 255000 and 127500 is exactly half of
		// that.
		return 299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color) >= 127500;
	}

	// Opaque colour moved amount percent towards black
	static int blendColor(int color, int amount) {
		// Forcing alpha to 0xFF makes the result opaque, whatever the alpha of the input.
		return darken(color, amount) | 0xFF000000;
	}

	// Text size in sp: large or small base, two sp per setting step
	static int computeTextSize(boolean large, int setting) {
		// For example, setting 3 on the large base gives 18 + 6 = 24 sp.
		return (large ? 18 : 14) + 2 * setting;
	}

	static int dpToPx(int dp) {
		// Uses the system display density rather than a context's; at density 2.0, 8 dp becomes 16
		// px.
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	static main.BibleItem[] copyBibleItems(main.BibleItem[] items) {
		// A null array becomes an empty one, so callers can read length without a null check; the
		// clone is a new array holding the same items.
		return items != null ? items.clone() : new main.BibleItem[0];
	}

	static void copyToClipboard(Context c, String text) {
		((ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("verses", text));
	}

	// The verses, then the reference line "Parent - Book:3,5"
	static void share(Context c, String parent, String book, String numbers, String text) {
		// Only one trailing comma is dropped, so "3,5," becomes "3,5".
		if (numbers.endsWith(","))
			numbers = numbers.substring(0, numbers.length() - 1);
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, text.trim() + "\n\n" + parent + " - " + book + ":" + numbers);
		c.startActivity(Intent.createChooser(send, c.getString(R.string.reader_share)));
	}

	/**
	 * States in this order: pressed, selected, default; child 2 is a ColorDrawable with color,
	 * which main reads back. Disabled, all states look like color.
	 */
	static StateListDrawable createButtonBackground(int radius, int stroke, int color, int pressedColor, boolean enabled,
			boolean rounded) {
		// When enabled, the shade is pressedColor darkened by 30 percent with its alpha replaced
		// by 0x50, giving a translucent overlay. When disabled, the shade is simply color.
		int shade = enabled ? (blendColor(pressedColor, 30) & 0xFFFFFF) | 0x50000000 : color;
		GradientDrawable selected = new GradientDrawable();
		selected.setColor(shade);
		selected.setStroke(dpToPx(stroke), enabled ? 0xA0000000 : color);
		selected.setCornerRadius(rounded ? dpToPx(radius) : 0);
		StateListDrawable sld = new StateListDrawable();
		// A StateListDrawable uses the first state set that matches, so pressed wins over
		// selected, and the empty set, added last, is the fallback.
		sld.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(shade));
		sld.addState(new int[] { android.R.attr.state_selected }, selected);
		sld.addState(new int[0], new ColorDrawable(color));
		return sld;
	}

	// White or near black, whichever reads on color (on the page background when color is
	// transparent); dimmed when disabled
	static int getTextColor(int color, boolean enabled) {
		// An alpha under 128 counts as transparent, so the page's own darkness decides.
		boolean dark = Color.alpha(color) < 128 ? main.isDarkBackground : !isLightBackground(null, color);
		// Enabled text is opaque; disabled text has alpha 0x80, about half.
		return (dark ? 0xFFFFFF : 0x202020) | (enabled ? 0xFF000000 : 0x80000000);
	}

	static void setColors(View bar, int background, int text) {
		bar.setBackgroundColor(background);
		setTextColors(bar, text);
	}

	private static void setTextColors(View v, int color) {
		// Recurses through the whole view tree. TextView subclasses are recoloured too, and views
		// that are neither a TextView nor a ViewGroup are left as they are.
		if (v instanceof TextView)
			((TextView) v).setTextColor(color);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				setTextColors(((ViewGroup) v).getChildAt(i), color);
	}

	// A random id made once and kept in the preference file
	static String getInstallId() {
		// Reads main.preferenceStore, so the store must already be created and loaded.
		String id = main.preferenceStore.getProperty("installId");
		if (id == null) {
			id = UUID.randomUUID().toString();
			main.preferenceStore.setProperty("installId", id);
			// Saved at once, so the same id comes back on later starts even if the store is not
			// saved again.
			main.preferenceStore.save();
		}
		return id;
	}

	static void resetScroll(ListView list) {
		list.setSelection(0);
	}
}
