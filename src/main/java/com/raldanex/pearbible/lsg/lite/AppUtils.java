/*
 * Static hooks that main calls from its lifecycle; each works on main's shared statics and skips
 * the work while the view, adapter or database it needs is still null.
 */
package com.raldanex.pearbible.lsg.lite;

import android.app.Activity;

/**
 * Lifecycle helpers of main; each is safe before anything is loaded.
 */
public class AppUtils {

	// A new activity has no background or pager pages yet: the first resume builds them.
	public static void initialize(Activity activity) {
		main.needsRedraw = true;
	}

	public static void applyTheme() {
		if (main.mainLayout != null)
			main.mainLayout.setBackgroundColor(main.mainBackgroundColor);
	}

	public static void refreshLayout() {
		if (main.mainLayout != null)
			main.mainLayout.requestLayout();
	}

	public static void refreshBibleList() {
		if (main.bibleAdapter != null)
			main.bibleAdapter.refresh();
	}

	// Dismisses the shared dialog so it does not outlive its window.
	public static void releaseResources() {
		// Dismissing a dialog whose window is already gone can throw; that failure is ignored, and
		// the reference is dropped either way.
		try {
			if (main.dialog != null && main.dialog.isShowing())
				main.dialog.dismiss();
		} catch (Exception e) {
		}
		main.dialog = null;
	}

	// Notes and bookmarks are written at every pause, not only at stop.
	public static void saveState() {
		// BookmarkDatabase already saves on every change, so this writes the same store once more;
		// it is skipped before the database exists.
		if (main.bookmarkDatabase != null)
			main.bookmarkDatabase.save();
	}

	// Reapplies the keep-screen-on setting to the window (null-safe itself).
	public static void restoreState() {
		main.updateKeepScreenOn();
	}
}
