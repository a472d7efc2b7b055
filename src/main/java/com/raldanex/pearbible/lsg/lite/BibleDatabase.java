/*
 * Reads bibles stored as SQLite files: the constructor builds the built-in bible once from an SQL
 * script resource, refresh lists the folder's readable bibles into main.allBibleItems, and open
 * only records a file name, with db() opening the connection on the next query. Every query goes
 * through select, which gives null when no bible is open or its file is gone, so the public
 * readers return -1, 0, null or empty arrays instead of failing. open, close and deleteBible share
 * current and db under the instance lock.
 */
package com.raldanex.pearbible.lsg.lite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

/**
 * One SQLite file a bible in Paths.biblesDirectory: info(id, name), pages(id, parent, mode, name,
 * description) forming a tree (root and books mode 1, chapters mode 3), verses(page, num, text).
 * The current file is opened on first use and reopened after close().
 */
public class BibleDatabase {

	/**
	 * One row of pages; parentId is 0 at the root page.
	 */
	public static class BookInfo {
		public long id, parentId;
		public String name, description;
	}

	/** A page's parent page. */
	public static class VerseLocation {
		public long verseId;
	}

	static final String BUILTIN = "builtin.bible";

	/**
	 * File name of the current bible, null when none; it may name a file that no longer exists.
	 */
	private String current;
	private SQLiteDatabase db;

	public BibleDatabase(Context context) {
		File file = new File(Paths.biblesDirectory, BUILTIN);
		if (!file.exists()) {
			// built into a temporary file first, so a failed run leaves no half-made bible
			File tmp = new File(Paths.biblesDirectory, "builtin.tmp");
			SQLiteDatabase.deleteDatabase(tmp);
			SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(tmp, null);
			try (Scanner s = new Scanner(context.getResources().openRawResource(R.raw.bible_builtin), "UTF-8")) {
				// The whole resource is read as one string, since \A matches only at the start of
				// input, then split into statements at a semicolon followed by whitespace up to a
				// line end; blank pieces are skipped.
				for (String sql : s.useDelimiter("\\A").next().split(";\\s*\\n"))
					if (!sql.trim().isEmpty())
						d.execSQL(sql);
			} finally {
				d.close();
			}
			// Reached only when the whole script ran, so the .bible name that refresh looks for
			// appears only on a complete file.
			tmp.renameTo(file);
		}
		refresh();
	}

	public synchronized void open(String fileName) {
		// Closing drops the old connection; the new file opens lazily on the next query.
		close();
		current = fileName;
	}

	public synchronized void close() {
		if (db != null)
			db.close();
		db = null;
	}

	private synchronized SQLiteDatabase db() {
		// Reopens after close() or open(); stays null while current is null or not a file, which
		// select turns into null cursors.
		if (db == null && bibleExists(current))
			db = read(new File(Paths.biblesDirectory, current));
		return db;
	}

	/** Opens read-only; a damaged file throws and is kept (the default handler would delete it). */
	private static SQLiteDatabase read(File f) {
		return SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY, d -> {
		});
	}

	/** Rescans the folder into main.allBibleItems; files without a readable info row are left out. */
	public void refresh() {
		File[] files = Paths.biblesDirectory.listFiles((dir, name) -> name.endsWith(".bible"));
		ArrayList<main.BibleItem> items = new ArrayList<>();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				// Both are closed by try-with-resources; a file that cannot be opened or lacks the
				// info table throws and is left out.
				try (SQLiteDatabase d = read(f);
						Cursor c = d.rawQuery("SELECT id, name FROM info", null)) {
					if (c.moveToFirst()) {
						main.BibleItem b = new main.BibleItem();
						b.bibleId = c.getLong(0);
						b.name = c.getString(1);
						b.fileName = f.getName();
						b.isBuiltin = b.isDefault = BUILTIN.equals(b.fileName);
						items.add(b);
					}
				} catch (RuntimeException e) {
					// not a bible file
				}
			}
		}
		main.allBibleItems = items.toArray(new main.BibleItem[0]);
	}

	public boolean bibleExists(String fileName) {
		return fileName != null && new File(Paths.biblesDirectory, fileName).isFile();
	}

	public void deleteBible(String fileName) {
		synchronized (this) {
			// The current bible's connection is closed before its file is deleted, and current is
			// cleared so db() cannot reopen it.
			if (fileName.equals(current)) {
				close();
				current = null;
			}
		}
		SQLiteDatabase.deleteDatabase(new File(Paths.biblesDirectory, fileName));
		refresh();
	}

	/** Runs a query on the current bible; null when none is open. */
	private Cursor select(String sql, Object... args) {
		SQLiteDatabase d = db();
		// Every argument is bound as text through String.valueOf, so ids are passed as their
		// decimal strings.
		String[] a = new String[args.length];
		for (int i = 0; i < args.length; i++)
			a[i] = String.valueOf(args[i]);
		return d == null ? null : d.rawQuery(sql, a);
	}

	/** First column of the first row, or -1. */
	private long number(String sql, Object... args) {
		// A null cursor is allowed here, because try-with-resources skips closing a null resource.
		try (Cursor c = select(sql, args)) {
			return c != null && c.moveToFirst() ? c.getLong(0) : -1;
		}
	}

	/** The page's view mode: 1 root or book, 3 chapter, -1 unknown. */
	public int getPagePosition(long id) {
		// The long mode is narrowed to int; it is -1 when the page is missing or no bible is open.
		return (int) number("SELECT mode FROM pages WHERE id=?", id);
	}

	/** The page's parent, null at a root or for an unknown page. */
	public VerseLocation findVerseLocation(long id) {
		long parent = getBookId(id);
		// Root pages have parent 0 and unknown ids give -1, so both end the upward walk in
		// ItemClickHandlers.
		if (parent <= 0)
			return null;
		VerseLocation l = new VerseLocation();
		l.verseId = parent;
		return l;
	}

	public main.Headline[] getHeadlinesFor(long id) {
		ArrayList<main.Headline> list = new ArrayList<>();
		BookmarkDatabase marks = main.bookmarkDatabase;
		main.BibleItem bible = main.currentBible;
		// Children come ordered by id; with no bookmark database or no current bible the note,
		// bookmark and read flags keep their defaults.
		try (Cursor c = select("SELECT id, name, description FROM pages WHERE parent=? ORDER BY id", id)) {
			while (c != null && c.moveToNext()) {
				main.Headline h = new main.Headline();
				h.verseId = c.getLong(0);
				h.title = c.getString(1);
				h.text = c.isNull(2) ? "" : c.getString(2);
				if (marks != null && bible != null) {
					// Verse number -1 keys the page as a whole rather than one verse row.
					h.hasNote = marks.getNote(bible.bibleId, h.verseId, -1) != null;
					h.isBookmarked = marks.hasBookmark(bible.bibleId, h.verseId, -1);
					h.isRead = marks.isRead(bible.bibleId, h.verseId);
				}
				list.add(h);
			}
		}
		return list.toArray(new main.Headline[0]);
	}

	public BookInfo getBookInfo(long id) {
		try (Cursor c = select("SELECT id, parent, name, description FROM pages WHERE id=?", id)) {
			if (c == null || !c.moveToFirst())
				return null;
			BookInfo b = new BookInfo();
			b.id = c.getLong(0);
			b.parentId = c.getLong(1);
			b.name = c.getString(2);
			b.description = c.getString(3);
			return b;
		}
	}

	public BookInfo getHeadlineDetails(long id) {
		BookInfo b = getBookInfo(id);
		return b != null ? b : new BookInfo();
	}

	public long getBookId(long chapterId) {
		return number("SELECT parent FROM pages WHERE id=?", chapterId);
	}

	public int getChapterCount() {
		// max(0, ...) turns the -1 given when no bible is open into a count of 0.
		return (int) Math.max(0, number("SELECT COUNT(*) FROM pages WHERE mode=3"));
	}

	/** The number of chapters in that book. */
	public int getBookChapterCount(long bookId) {
		return (int) Math.max(0, number("SELECT COUNT(*) FROM pages WHERE mode=3 AND parent=?", bookId));
	}

	public long[] getPageIds() {
		try (Cursor c = select("SELECT id FROM pages WHERE mode=3 ORDER BY id")) {
			// Sized from getCount, so the chapter ids fill the array in id order and index i is
			// the pager position.
			long[] ids = new long[c == null ? 0 : c.getCount()];
			for (int i = 0; i < ids.length && c.moveToNext(); i++)
				ids[i] = c.getLong(0);
			return ids;
		}
	}

	public String[] getVerses(long chapterId) {
		ArrayList<String> list = new ArrayList<>();
		try (Cursor c = select("SELECT text FROM verses WHERE page=? ORDER BY num", chapterId)) {
			while (c != null && c.moveToNext())
				list.add(c.getString(0));
		}
		return list.toArray(new String[0]);
	}

	/** Verses containing the query, case ignored; num is 1-based, endId the 0-based row. */
	public main.SearchResult[] search(String query) {
		ArrayList<main.SearchResult> list = new ArrayList<>();
		// A null or empty query returns no results rather than matching every verse.
		if (query != null && !query.isEmpty())
			try (Cursor c = select("SELECT text, page, num FROM verses WHERE text LIKE ? ORDER BY page, num",
					"%" + query + "%")) {
				// % and _ in the query are LIKE wildcards: keep only texts that really contain it
				while (c != null && c.moveToNext())
					if (c.getString(0).toLowerCase().contains(query.toLowerCase())) {
						main.SearchResult r = new main.SearchResult();
						r.text = c.getString(0);
						r.startId = c.getLong(1);
						// This row index becomes settings.randomVerseNumber through DrawerHelper;
						// for example, num 5 becomes row 4.
						r.endId = c.getLong(2) - 1;
						list.add(r);
					}
			}
		return list.toArray(new main.SearchResult[0]);
	}
}
