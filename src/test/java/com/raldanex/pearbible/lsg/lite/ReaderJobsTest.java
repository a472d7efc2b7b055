/*
 * Works on Genesis 1 and its neighbours in the built-in bible to check verse selection and its
 * bar, copying and sharing, the quick bookmark, the progress texts, the lock and the bar's
 * dialogs. The transition check instead calls each transformer directly on a bare View. Helpers
 * reach rows, bar buttons, started intents and the latest dialog through main's statics and
 * Robolectric shadows.
 */
package com.raldanex.pearbible.lsg.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.raldanex.pearbible.lsg.lite.transitions.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

// Jobs 5, 6, 9, 10 and 12: the chapter pages, the selection bar, bookmarks, progress, lock, dialogs
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {

	private static void idle() {
		// A single 100 ms step for work posted to the main looper; progress that runs in the
		// background is polled separately.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static main start() {
		main a = StartApp.launch(null).get();
		idle();
		return a;
	}

	private static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	// The built-in bible, Genesis, chapter 1 (page 3)
	private static main openGenesis1() {
		main a = start();
		tap(main.bibleList, 0);
		tap(main.headlineList, 0);
		tap(main.headlineList, 0);
		return a;
	}

	private static View row(int pageId, int verse) {
		// Row views have ids of 50000 plus the zero-based verse index, and the clickable row is
		// the first child of that view.
		return ((ViewGroup) main.pagerAdapter.getPageView(pageId).findViewById(50000 + verse)).getChildAt(0);
	}

	private static View bar(int id) {
		// Child 0 of the container is the bar now shown; its tag names the mode, such as INSELECT
		// or INBIBLE.
		return ActionBarController.actionBarContainer.getChildAt(0).findViewById(id);
	}

	private static Intent lastStarted(Activity a) {
		Intent i, last = null;
		// Drains every started intent and keeps the last one.
		while ((i = shadowOf(a).getNextStartedActivity()) != null)
			last = i;
		return last;
	}

	private static CharSequence latestDialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	@Test
	public void selectedVersesAreCopiedSharedAndCleared() {
		main a = openGenesis1();
		// Selecting two verses shows view 60001 on the page and switches the bar to selection
		// mode.
		row(3, 0).performClick();
		row(3, 1).performClick();
		idle();
		assertEquals(View.VISIBLE, main.pagerAdapter.getPageView(3).findViewById(60001).getVisibility());
		assertEquals("INSELECT", ActionBarController.actionBarContainer.getChildAt(0).getTag());

		String[] v = main.bibleDatabase.getVerses(3);
		// Rows 0 and 1 are verses 1 and 2, so the expected text is both verses, a blank line and
		// the reference that share builds.
		String verses = v[0] + "\n" + v[1] + "\n\nGenesis - 1:1,2";
		bar(R.id.ab_ll_copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		// Only the start of the clipboard text is compared.
		assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith(verses));

		bar(R.id.ab_ll_share).performClick();
		// share goes through a chooser, which wraps the send intent in EXTRA_INTENT.
		Intent sent = lastStarted(a).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(verses, sent.getStringExtra(Intent.EXTRA_TEXT));

		// The bar's back button clears the selection and restores the bible bar.
		bar(R.id.ab_ll_back).performClick();
		idle();
		assertFalse(row(3, 0).isSelected());
		assertEquals("INBIBLE", ActionBarController.actionBarContainer.getChildAt(0).getTag());

		// A chapter whose book has no entry copies nothing, as share sends nothing
		SQLiteDatabase d = SQLiteDatabase.openDatabase(new File(Paths.biblesDirectory, "builtin.bible").getPath(), null, 0);
		// The file is edited directly while the app runs, pointing page 3 at a parent that does
		// not exist; the clipboard still holds the earlier text afterwards.
		d.execSQL("UPDATE pages SET parent=99 WHERE id=3");
		d.close();
		row(3, 2).performClick();
		bar(R.id.ab_ll_copy).performClick();
		assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith(verses));
	}

	@Test
	public void theQuickBookmarkIsSetInTheDialogAndOpenedFromTheBar() {
		main a = openGenesis1();
		bar(R.id.ab_ll_bookmarks).performClick();
		// With no quick bookmark set yet, the bar's bookmark button only shows a toast.
		assertEquals(a.getString(R.string.app_no_quick_bookmark), ShadowToast.getTextOfLatestToast());

		row(3, 0).performClick();
		idle();
		// With a verse selected, fill opens a dialog whose Yes button sets the quick bookmark for
		// this bible.
		bar(R.id.ab_ll_fill).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNotEquals(-1, main.bookmarkDatabase.getQuickBookmarkId(main.currentBible.bibleId));

		main.pager.setCurrentItem(2, false);   // John 1
		idle();
		// From John 1, the bookmark button returns to page 3 at pager item 0.
		bar(R.id.ab_ll_bookmarks).performClick();
		idle();
		assertEquals(3, main.settings.currentVerseId);
		assertEquals(0, main.pager.getCurrentItem());
	}

	@Test
	public void swipingUpdatesTheProgressAndTheLockStopsSelection() throws Exception {
		openGenesis1();
		main.pager.setCurrentItem(1, false);   // Genesis 2: the book read, half the bible
		View page = main.pagerAdapter.getPageView(4);
		TextView all = page.findViewById(R.id.progress_all_text_info);
		// The progress texts update asynchronously, so the test polls up to 50 times with real
		// sleeps.
		for (int i = 0; i < 50 && !"(2/4)".equals(all.getText().toString()); i++) {
			Thread.sleep(20);
			idle();
		}
		// On Genesis 2 the texts read 2 of 4 for the whole bible and 2 of 2 for the book, hence
		// 100 percent.
		assertEquals("(2/4)", all.getText().toString());
		assertEquals("(2/2)", ((TextView) page.findViewById(R.id.progress_book_text_info)).getText().toString());
		assertEquals("100%", ((TextView) page.findViewById(R.id.progress_book_text)).getText().toString());

		View lock = page.findViewById(R.id.img_lock);
		// While locked, rows are not clickable, so the click neither selects a row nor starts a
		// selection.
		lock.performClick();
		row(4, 0).performClick();
		assertTrue(main.settings.isLocked);
		assertFalse(row(4, 0).isClickable());
		assertFalse(row(4, 0).isSelected());
		// Unlocking brings selection back, and ActionBarController counts the one selected row.
		lock.performClick();
		row(4, 0).performClick();
		idle();
		assertTrue(row(4, 0).isSelected());
		assertEquals(1, ActionBarController.getSelectedCount());
	}

	@Test
	public void eachTransitionStyleChangesAPageMidSwipe() {
		ViewPager.PageTransformer[] styles = { new PageTransitionStyle0(), new PageTransitionStyle1(),
				new PageTransitionStyle2(), new PageTransitionStyle3(), new PageTransitionStyle4(),
				new PageTransitionStyle5(), new PageTransitionStyle6(), new PageTransitionStyle7(),
				new PageTransitionStyle8() };
		Set<String> seen = new HashSet<>();
		for (ViewPager.PageTransformer style : styles) {
			// A fresh View per style keeps effects from adding up. The untouched drawing is the
			// same every time, so ten distinct strings mean all nine styles change the page at
			// position 0.5, each differently.
			View page = new View(RuntimeEnvironment.getApplication());
			seen.add(drawing(page));
			style.transformPage(page, 0.5f);
			seen.add(drawing(page));
		}
		assertEquals(10, seen.size());   // the untouched page and nine different effects
	}

	private static String drawing(View v) {
		// These are the properties the styles change; pivots are left out because on their own
		// they do not change the drawing.
		return v.getAlpha() + " " + v.getScaleX() + " " + v.getScaleY() + " " + v.getRotation() + " "
				+ v.getRotationY() + " " + v.getTranslationX();
	}

	@Test
	public void barButtonsOpenHelpRateAboutAndQuickBookmarkHelp() {
		main a = start();
		// The home button opens help, whose message starts with the help text.
		bar(R.id.ab_ll_home).performClick();
		assertTrue(latestDialogMessage().toString().startsWith(a.getString(R.string.reader_help)));

		bar(R.id.ab_ll_buy).performClick();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.reader_rate_text), shadowOf(rate).getMessage().toString());
		// The rate dialog's positive button starts a view intent on the market URI for this
		// package.
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = lastStarted(a);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + a.getPackageName(), store.getDataString());

		// Opening the bible brings the default bar, where long presses on back and bookmarks show
		// the about dialog titled with the app name and the quick-bookmark help.
		tap(main.bibleList, 0);   // the books, with the default bar
		bar(R.id.ab_ll_back).performLongClick();
		assertEquals(a.getString(R.string.app_name), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		bar(R.id.ab_ll_bookmarks).performLongClick();
		assertEquals(a.getString(R.string.reader_quick_help), latestDialogMessage().toString());
	}
}
