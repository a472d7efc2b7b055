/*
 * Shows the app's alert dialogs; the message dialogs are kept in main.dialog so
 * AppUtils.releaseResources can dismiss them, while the bookmark dialog writes straight to the
 * bookmark database.
 */
package com.raldanex.pearbible.lsg.lite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

// Bookmark, help and about dialogs
public class Dialogs {

	private static void show(Context c, CharSequence title, CharSequence text) {
		// The OK button has no listener, so it only closes the dialog.
		main.dialog = new AlertDialog.Builder(c).setTitle(title).setMessage(text).setPositiveButton(android.R.string.ok, null)
				.show();
	}

	// Neutral: bookmark the page; positive: bookmark it and make it the bible's quick bookmark
	static void showBookmarkDialog(Context c, long bibleId, long pageId, int verseNumber, String text) {
		BookmarkDatabase db = main.bookmarkDatabase;
		// Both bookmark buttons go through addBookmark, which reuses the existing id when the page
		// is already bookmarked, so the quick button never makes a duplicate.
		new AlertDialog.Builder(c).setTitle(R.string.reader_bookmark_title).setMessage(R.string.reader_bookmark_text)
				.setNeutralButton(R.string.app_item_do_bookmark, (d, w) -> db.addBookmark(bibleId, pageId, verseNumber, text))
				.setPositiveButton(R.string.reader_bookmark_quick,
						(d, w) -> db.setQuickBookmark(bibleId, db.addBookmark(bibleId, pageId, verseNumber, text)))
				.setNegativeButton(android.R.string.cancel, null).show();
	}

	// all adds the tips for the lists to those for reading
	static void showHelp(Context c, boolean all) {
		show(c, c.getString(R.string.nav_help),
				c.getString(R.string.reader_help) + (all ? "\n\n" + c.getString(R.string.reader_help_lists) : ""));
	}

	static void showAboutDialog(Context c) {
		String version;
		try {
			version = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Without package info the dialog is still shown, with "?" as the version.
			version = "?";
		}
		show(c, c.getString(R.string.app_name), c.getString(R.string.reader_about, version));
	}

	static void showQuickBookmarkHelp(Context c) {
		show(c, c.getString(R.string.reader_bookmark_quick), c.getString(R.string.reader_quick_help));
	}
}
