/*
 * Builds the dialogs behind the headline list's menu and sends the session event, working only
 * through the shared statics on main. The dialogs use its databases, settings and headline
 * adapter; the analytics call uses its activity context.
 */
package com.raldanex.pearbible.lsg.lite;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Dialogs of the headline menu and the session log.
 */
public class ReaderActions {

	static void showDescription(Context context, long pageId) {
		// The page id selects one headline's record; its name becomes the dialog's title and its
		// description the message.
		BibleDatabase.BookInfo details = main.bibleDatabase.getHeadlineDetails(pageId);
		new AlertDialog.Builder(context).setTitle(details.name).setMessage(details.description)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * Edits the note of a page (verseNumber -1) or of a verse; an empty note removes it. text,
	 * when given, is shown above the field.
	 */
	static void openNoteEditor(Context context, long bibleId, long pageId, int verseNumber, String text) {
		EditText field = new EditText(context);
		field.setId(android.R.id.edit);
		// Prefilling the field with the stored note makes OK replace that note rather than add to
		// it.
		field.setText(main.bookmarkDatabase.getNote(bibleId, pageId, verseNumber));
		new AlertDialog.Builder(context).setTitle(R.string.app_item_note).setMessage(text).setView(field)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					main.bookmarkDatabase.setNote(bibleId, pageId, verseNumber, field.getText().toString());
					// the headline list shows the note mark at once
					main.headlineAdapter.setItems(main.bibleDatabase.getHeadlinesFor(main.settings.currentVerseId), false);
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	static void logSession(String installId) {
		Bundle bundle = new Bundle();
		bundle.putString("id", installId);
		// The event goes through the Firebase Analytics instance for main.activityContext, so that
		// context must be set before this is called.
		FirebaseAnalytics.getInstance(main.activityContext).logEvent("session_start", bundle);
	}
}
