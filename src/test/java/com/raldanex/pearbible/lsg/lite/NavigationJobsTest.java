/*
 * Exercises navigation with the built-in bible already open. Each test starts main, clears
 * leftover static back-press state and taps the bible row, then acts through taps, key presses,
 * search and context menus. Every action is followed by idle, which runs the looper and advances
 * the drawer by hand.
 */
package com.raldanex.pearbible.lsg.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

// Jobs 2 (lists), 3 (back), 4 (drawer and search) and 7 (headline menu)
@RunWith(RobolectricTestRunner.class)
public class NavigationJobsTest {
	private main app;

	@Before
	public void start() throws Exception {
		java.lang.reflect.Field armed = main.class.getDeclaredField("backPressArmed");
		armed.setAccessible(true);
		// backPressArmed is a static long on main that outlives each activity. It is zeroed so the
		// first back press in a test is never taken as a second press.
		armed.setLong(null, 0);
		app = StartApp.launch(null).get();
		idle();
		tap(main.bibleList, 0);   // the built-in bible: its books Genesis, John
	}

	// Robolectric draws no frames, so the drawer's slide moves on only by computeScroll, called
	// here as each frame would.
	private static void idle() {
		// Ten 100 ms steps give one second of looper time per call.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			DrawerHelper.drawerLayout.computeScroll();
		}
	}

	private static void tap(ListView list, int position) {
		// The row view comes from the adapter, so handlers that read it get a real view; the
		// position doubles as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	private void key(int code) {
		app.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		idle();
	}

	private static String barText(int id) {
		// Bar labels are read by id from the shared action bar container.
		return ((TextView) ActionBarController.actionBarContainer.findViewById(id)).getText().toString();
	}

	@Test
	public void browsesDownToAChapterAndBackUpOneLevelPerPress() {
		assertEquals("Genesis", main.headlines[0].title);
		// Tapping Genesis lists its chapters; tapping chapter 2 opens the pager on page 4, and the
		// bar names the parent and the current chapter.
		tap(main.headlineList, 0);
		assertEquals("2", main.headlines[1].title);
		tap(main.headlineList, 1);
		assertEquals(3, main.viewMode);
		assertEquals(View.VISIBLE, main.pager.getVisibility());
		assertEquals(4, main.pageIds[main.pager.getCurrentItem()]);
		assertEquals("Genesis", barText(R.id.textParent));
		assertEquals("2", barText(R.id.textCurrent));

		// Each back press goes up one level: from the pager to Genesis's chapters (page 2), then
		// to the books, then to the bible list.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(2, main.settings.currentVerseId);
		assertEquals(View.VISIBLE, main.headlineList.getVisibility());
		key(KeyEvent.KEYCODE_BACK);
		assertEquals("John", main.headlines[1].title);
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(-1, main.viewMode);
		assertEquals(View.VISIBLE, main.bibleList.getVisibility());

		// At the top level the first back press only shows the exit toast; the second one finishes
		// the activity.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(app.getString(R.string.app_message_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(app.isFinishing());
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(app.isFinishing());
	}

	@Test
	public void menuKeyTogglesTheDrawerWhoseSearchOpensAChapter() {
		// The menu key opens the drawer on the start side and then closes it.
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(DrawerHelper.drawerLayout.isDrawerOpen(Gravity.START));
		key(KeyEvent.KEYCODE_MENU);
		assertFalse(DrawerHelper.drawerLayout.isDrawerOpen(Gravity.START));

		ListView results = app.findViewById(R.id.search_results);
		// The upper-case query matches regardless of case, since every result's text contains
		// "god" in lower case.
		search("GOD");
		assertTrue(results.getAdapter().getCount() > 0);
		for (main.SearchResult r : main.searchResults)
			assertTrue(r.text, r.text.toLowerCase().contains("god"));
		// Building a row runs the match-marking code; only that the row builds is checked.
		results.getAdapter().getView(0, null, results);   // the row marks the match
		// An empty query and a query with no match both leave the list empty.
		search("");
		assertEquals(0, results.getAdapter().getCount());
		search("zzqx");
		assertEquals(0, results.getAdapter().getCount());

		search("god");
		main.SearchResult first = main.searchResults[0];
		((SearchResultAdapter) results.getAdapter()).setItems(new main.SearchResult[] { first });
		assertEquals(1, results.getAdapter().getCount());
		// The drawer is reopened so the tap happens inside it. The tap closes the drawer and opens
		// the pager at the result's startId.
		key(KeyEvent.KEYCODE_MENU);
		tap(results, 0);
		assertEquals(3, main.viewMode);
		assertEquals(first.startId, main.pageIds[main.pager.getCurrentItem()]);
		assertFalse(DrawerHelper.drawerLayout.isDrawerOpen(Gravity.START));
	}

	private void search(String query) {
		((EditText) app.findViewById(R.id.search_field)).setText(query);
		app.findViewById(R.id.search_button).performClick();
		idle();
	}

	// The menu the headline list shows for the row at position
	private ContextMenu menuFor(int position) {
		ContextMenu menu = new ContextMenuBuilder(app);
		app.onCreateContextMenu(menu, main.headlineList, new AdapterView.AdapterContextMenuInfo(null, position, position));
		return menu;
	}

	@Test
	public void headlineMenuHasDescriptionNoteAndBookmark() {
		// Item 30001 shows the description and exists only for rows that have one.
		assertNull(menuFor(1).findItem(30001));   // John has no description
		// Row 0 is Genesis, page 2, whose description the dialog shows.
		app.onContextItemSelected(menuFor(0).findItem(30001));
		assertEquals(main.bibleDatabase.getHeadlineDetails(2).description,
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Item 30002 opens the note editor, whose field is found by the id openNoteEditor sets. OK
		// stores a page-level note (verse -1), which marks the row.
		app.onContextItemSelected(menuFor(0).findItem(30002));
		AlertDialog editor = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) editor.findViewById(android.R.id.edit)).setText("Read again");
		editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Read again", main.bookmarkDatabase.getNote(main.currentBible.bibleId, 2, -1));
		View row = main.headlineAdapter.getView(0, null, main.headlineList);
		assertTrue(((TextView) row.findViewById(R.id.headline_title)).getText().toString().contains(HeadlineAdapter.NOTE_MARK));

		// Item 30003 toggles the bookmark, and its title switches to the delete-bookmark text with
		// two leading spaces.
		app.onContextItemSelected(menuFor(0).findItem(30003));
		assertTrue(main.headlines[0].isBookmarked);
		assertEquals("  " + app.getString(R.string.app_item_delete_bookmark), menuFor(0).findItem(30003).getTitle().toString());
		app.onContextItemSelected(menuFor(0).findItem(30003));
		assertFalse(main.headlines[0].isBookmarked);
	}
}
