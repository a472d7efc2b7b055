/*
 * Keeps bookmarks, notes and read chapters as text properties in a PreferenceStore loaded when
 * constructed; every change goes through put or an explicit save, so each edit reaches the file at
 * once. Bookmark ids come from a running counter under "seq", and lookups by id scan every key.
 * Read progress counts a bible's "r." keys, optionally filtered by the book id stored as their
 * value.
 */
package com.raldanex.pearbible.lsg.lite;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Bookmarks, quick bookmarks, notes and read chapters in Paths.bookmarkFile, saved on every change.
 * Keys: "b.bible.page.verse" = bookmark id, "q.bible" = quick bookmark id, "n.bible.page.verse" =
 * note, "r.bible.chapter" = book id of a read chapter, "seq" = last bookmark id.
 */
public class BookmarkDatabase {

	private final PreferenceStore store = new PreferenceStore(Paths.bookmarkFile);

	public BookmarkDatabase() {
		store.load();
	}

	public void reload() {
		store.load();
	}

	public void save() {
		store.save();
	}

	/** Copies the bookmark file into dir/name; an empty file when there is none yet. */
	public static void backupFile(File dir, String name) {
		File out = new File(dir, name);
		// The target folder is created first; an IO failure is logged, not thrown.
		dir.mkdirs();
		try {
			// With no bookmark file yet, an empty file is written, so a finished backup always
			// leaves a file behind.
			if (Paths.bookmarkFile.exists())
				Files.copy(Paths.bookmarkFile.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
			else
				new FileOutputStream(out).close();
		} catch (IOException e) {
			Log.e("BookmarkDatabase", "backup failed: " + out, e);
		}
	}

	private static String key(char type, long bibleId, long pageId, int verse) {
		// For example, type 'b', bible 2, page 14 and verse 3 give "b.2.14.3"; verse -1 stands for
		// a whole page.
		return type + "." + bibleId + "." + pageId + "." + verse;
	}

	private void put(String key, String value) {
		if (value == null)
			store.remove(key);
		else
			store.setProperty(key, value);
		save();
	}

	public boolean hasBookmark(long bibleId, long pageId, int verseNumber) {
		return store.containsKey(key('b', bibleId, pageId, verseNumber));
	}

	public long addBookmark(long bibleId, long pageId, int verseNumber, String text) {
		String k = key('b', bibleId, pageId, verseNumber);
		// Adding an existing bookmark keeps its id, so the counter grows only for new ones.
		if (!store.containsKey(k)) {
			String id = String.valueOf(Long.parseLong(store.getProperty("seq", "0")) + 1);
			// The counter is set without saving; the put just after saves both.
			store.setProperty("seq", id);
			put(k, id);
		}
		return Long.parseLong(store.getProperty(k));
	}

	public void removeBookmark(long bibleId, long pageId, int verseNumber) {
		put(key('b', bibleId, pageId, verseNumber), null);
	}

	/** -1 when none is set or its bookmark was removed. */
	public long getQuickBookmarkId(long bibleId) {
		long id = Long.parseLong(store.getProperty("q." + bibleId, "-1"));
		return getBookmark(id) != null ? id : -1;
	}

	public void setQuickBookmark(long bibleId, long bookmarkId) {
		put("q." + bibleId, String.valueOf(bookmarkId));
	}

	public Bookmarks.SelectedBookmark getBookmark(long id) {
		for (String k : store.stringPropertyNames()) {
			String[] p = k.split("\\.");
			// Every key is scanned; keys such as "seq" split into one part but fail the "b" test
			// before p[2] is read.
			if (p[0].equals("b") && store.getProperty(k).equals(String.valueOf(id))) {
				Bookmarks.SelectedBookmark b = new Bookmarks.SelectedBookmark();
				b.pageId = Long.parseLong(p[2]);
				// Parts 2 and 3 are page and verse; the bible part is not read, since one counter
				// gives ids that are unique across bibles.
				b.verseNumber = Long.parseLong(p[3]);
				return b;
			}
		}
		return null;
	}

	public String getNote(long bibleId, long pageId, int verseNumber) {
		return store.getProperty(key('n', bibleId, pageId, verseNumber));
	}

	/** null or "" removes the note. */
	public void setNote(long bibleId, long pageId, int verseNumber, String note) {
		put(key('n', bibleId, pageId, verseNumber), note == null || note.isEmpty() ? null : note);
	}

	public void markRead(long bibleId, long bookId, long chapterId) {
		// A chapter already marked read is not written again, which spares a save.
		if (!isRead(bibleId, chapterId))
			put("r." + bibleId + "." + chapterId, String.valueOf(bookId));
	}

	public boolean isRead(long bibleId, long pageId) {
		return store.containsKey("r." + bibleId + "." + pageId);
	}

	/** Read chapters of the bible, or of one book when bookId is not null, at most chapterCount. */
	private int countRead(long bibleId, String bookId, int chapterCount) {
		int n = 0;
		for (String k : store.stringPropertyNames())
			if (k.startsWith("r." + bibleId + ".") && (bookId == null || bookId.equals(store.getProperty(k))))
				n++;
		// Capped at chapterCount so the percent never passes 100; for example, 52 keys over 50
		// chapters count as 50.
		return Math.min(n, chapterCount);
	}

	private static float percent(int count, int total) {
		// A total of 0 gives 0 rather than dividing by zero.
		return total > 0 ? 100f * count / total : 0;
	}

	public int getReadCount(long bibleId, int chapterCount) {
		return countRead(bibleId, null, chapterCount);
	}

	public float getReadPercent(long bibleId, int chapterCount) {
		return percent(getReadCount(bibleId, chapterCount), chapterCount);
	}

	public int getChapterReadCount(long bibleId, long bookId, int chapterCount) {
		return countRead(bibleId, String.valueOf(bookId), chapterCount);
	}

	public float getChapterPercent(long bibleId, long bookId, int chapterCount) {
		return percent(getChapterReadCount(bibleId, bookId, chapterCount), chapterCount);
	}

	/** Removes everything kept for that bible. */
	public void deleteBibleData(long bibleId) {
		// The prefix is built from each key's own type letter, so the bible's b., n. and r. keys
		// match; its q. key has no trailing part and is matched exactly.
		for (String k : store.stringPropertyNames())
			if (k.startsWith(k.charAt(0) + "." + bibleId + ".") || k.equals("q." + bibleId))
				store.remove(k);
		save();
	}
}
