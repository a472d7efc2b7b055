/*
 * Drives main under Robolectric through whole flows: a plain start, a start with random-verse
 * extras, deleting dropped-in bibles through the context menu and dialog, and pause, stop and
 * restart. Each step acts on the activity, then steps the main looper until a condition holds,
 * because background work such as the startup refresh finishes on its own thread. State passes
 * between steps through main's statics, the bibles folder and the settings and backup files.
 */
package com.raldanex.pearbible.lsg.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ScrollView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

/** Jobs 1, 8, 11 and 13: start, bible delete, random-verse launch, pause/stop and a new start. */
@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {

	/** Runs the UI thread (and the clock) until done holds, letting background work finish. */
	private static void idle(BooleanSupplier done) throws InterruptedException {
		// At least five rounds always run, so work queued by the last action is handled even when
		// done already holds. At most 200 rounds bound the wait to about 2 s of real sleep and 10
		// s of looper time.
		for (int i = 0; i < 200 && (i < 5 || !done.getAsBoolean()); i++) {
			Thread.sleep(10);
			// The real sleep lets background threads progress, while idleFor advances the looper's
			// clock by 50 ms and runs whatever is due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Starts the app; on a first start waits for DatabaseUpdateTask's stamp. */
	private static ActivityController<main> start(Intent extras) throws InterruptedException {
		ActivityController<main> c = StartApp.launch(extras);
		// When lastUpdateCheck is already positive, the wait ends after the minimum rounds.
		idle(() -> main.settings.lastUpdateCheck > 0);
		return c;
	}

	private static Intent randomVerse(String id, String verse) {
		// The extras name a bible file, a page id and a verse number, all as strings.
		return new Intent().putExtra("RANDOM_VERSE_BIBLE", "builtin.bible").putExtra("RANDOM_VERSE_ID", id)
				.putExtra("RANDOM_VERSE_VERSE_NUM", verse);
	}

	private static int indexOf(String fileName) {
		// Searches by file name because these tests do not fix the list's order; returns -1 when
		// the file is absent.
		for (int i = 0; i < main.visibleBibleItems.length; i++)
			if (main.visibleBibleItems[i].fileName.equals(fileName))
				return i;
		return -1;
	}

	@Test
	public void coldStartShowsBuiltinBible() throws Exception {
		start(null);
		assertEquals(-1, main.viewMode);
		assertEquals(View.VISIBLE, main.bibleList.getVisibility());
		// After a cold start only the built-in bible is listed, and its file is in the bibles
		// folder.
		assertEquals(1, main.bibleList.getAdapter().getCount());
		assertEquals("King James Version", main.visibleBibleItems[0].name);
		assertTrue(main.visibleBibleItems[0].isBuiltin);
		assertTrue(new File(Paths.biblesDirectory, "builtin.bible").isFile());
		assertTrue(main.settings.lastUpdateCheck > 0); // DatabaseUpdateTask ran on the first start
	}

	/** The bible list's context menu for that file, as main builds it. */
	private static Menu contextMenu(main activity, String fileName) {
		// onCreateContextMenu is called directly with an internal menu builder, so no long press
		// is needed. The menu info carries position and id i and no target view.
		ContextMenu menu = new ContextMenuBuilder(activity);
		int i = indexOf(fileName);
		activity.onCreateContextMenu(menu, main.bibleList, new AdapterView.AdapterContextMenuInfo(null, i, i));
		return menu;
	}

	/** Deletes through the bible list's context menu and the dialog's Yes button. */
	private static void delete(main activity, String fileName, boolean withData) throws Exception {
		// Item 30000 is the delete entry. It opens a dialog whose checkbox chooses whether the
		// bible's bookmarks are deleted too.
		activity.onContextItemSelected(contextMenu(activity, fileName).findItem(30000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(withData);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// done never holds, so all 200 rounds run, giving the deletion and the list refresh time
		// to finish.
		idle(() -> false);
	}

	@Test
	public void droppedBibleIsListedAndDeleted() throws Exception {
		// The bibles are written into the folder before the start so that the startup scan lists
		// them. Each file holds minimal info, pages and verses tables.
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bibles");
		dir.mkdirs();
		for (int id = 2; id <= 3; id++) {
			SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(new File(dir, "b" + id + ".bible"), null);
			d.execSQL("CREATE TABLE info(id INTEGER, name TEXT)");
			// The ids 2 and 3 stored here are the bible ids that the bookmarks below use.
			d.execSQL("INSERT INTO info VALUES(?, ?)", new Object[] { id, "Bible " + id });
			d.execSQL("CREATE TABLE pages(id INTEGER PRIMARY KEY, parent INTEGER, mode INTEGER, name TEXT, description TEXT)");
			d.execSQL("CREATE TABLE verses(page INTEGER, num INTEGER, text TEXT)");
			d.execSQL("INSERT INTO pages VALUES(1, 0, 3, 'Psalm', NULL)");   // a chapter at the root
			d.close();
		}
		main activity = start(null).get();
		assertEquals(3, main.bibleList.getAdapter().getCount());
		// The built-in bible offers no delete entry.
		assertNull(contextMenu(activity, "builtin.bible").findItem(30000));
		int b2 = indexOf("b2.bible");
		// Its only page is a root chapter, so clicking b2 opens the pager straight away.
		main.bibleList.performItemClick(null, b2, b2);
		assertEquals(View.VISIBLE, main.pager.getVisibility());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, main.bibleList.getVisibility());
		assertEquals(View.GONE, main.pager.getVisibility());

		// These are page-level bookmarks (verse -1) on page 1 of each dropped bible.
		main.bookmarkDatabase.addBookmark(2, 1, -1, null);
		main.bookmarkDatabase.addBookmark(3, 1, -1, null);
		delete(activity, "b2.bible", false);
		delete(activity, "b3.bible", true);
		assertFalse(new File(dir, "b2.bible").exists());
		assertFalse(new File(dir, "b3.bible").exists());
		assertEquals(1, main.bibleList.getAdapter().getCount());
		assertEquals(0, indexOf("builtin.bible"));
		// Deleting without data keeps bible 2's bookmark; deleting with data removes bible 3's.
		assertTrue(main.bookmarkDatabase.hasBookmark(2, 1, -1));
		assertFalse(main.bookmarkDatabase.hasBookmark(3, 1, -1));
	}

	@Test
	public void randomVerseColdStartOpensChapterAtVerse() throws Exception {
		start(randomVerse("6", "3"));
		assertEquals(3, main.viewMode);
		assertEquals(View.VISIBLE, main.pager.getVisibility());
		// pageIds maps pager positions to page ids, so the current item must be page 6.
		assertEquals(6, main.pageIds[main.pager.getCurrentItem()]);
		// The adapter builds page views lazily, so the test waits until page 6 exists.
		idle(() -> main.pagerAdapter.getPageView(6) != null);
		View page = main.pagerAdapter.getPageView(6);
		ScrollView sv = page.findViewById(R.id.sv);
		// 50002 is the third row: row ids are 50000 plus the zero-based verse index, which matches
		// the requested verse 3.
		View row = page.findViewById(50002);
		// the row's top in the scrolled content (rows sit in a container below the header)
		IntSupplier top = () -> ((View) row.getParent()).getTop() + row.getTop();
		// The scroll is applied after layout, so the test polls until it matches the row's offset.
		idle(() -> sv.getScrollY() == top.getAsInt());
		// A positive value rules out both sides being 0 before any layout has happened.
		assertTrue(sv.getScrollY() > 0);
		assertEquals(top.getAsInt(), sv.getScrollY());
	}

	@Test
	public void pauseStopSaveAndNewStartRestoresPage() throws Exception {
		ActivityController<main> c = start(randomVerse("6", "1"));
		main.bookmarkDatabase.addBookmark(1, 6, -1, null);
		// Pausing must already have written the settings file, which is read here through a fresh
		// store.
		c.pause();
		PreferenceStore saved = new PreferenceStore(Paths.settingsFile);
		saved.load();
		assertEquals("6", saved.getProperty("currentVerseId"));
		assertEquals("builtin.bible", saved.getProperty("randomVerseBible"));
		// Once the activity is stopped and destroyed, the exit backup file holds entries.
		c.stop().destroy();
		PreferenceStore backup = new PreferenceStore(new File(Paths.backupDirectory, "before_exit_backup.bk"));
		backup.load();
		assertFalse(backup.isEmpty());

		// A start without extras restores the bible, mode and page from the saved settings, and
		// the bookmark added earlier is still present.
		start(null);
		assertEquals(3, main.viewMode);
		assertEquals("builtin.bible", main.currentBible.fileName);
		assertEquals(6, main.pageIds[main.pager.getCurrentItem()]);
		assertTrue(main.bookmarkDatabase.hasBookmark(1, 6, -1));
	}
}
