/*
 * Builds one scrollable page per chapter id for the ViewPager when asked, and keeps each built
 * page in pages until the pager destroys it. instantiateItem fills a page from BibleDatabase,
 * setPrimaryItem marks the shown chapter read in BookmarkDatabase and fills its progress texts,
 * and the lock icon flips settings.isLocked for every built page. Rows react to taps only while
 * unlocked, toggling a note panel and informing the action bar.
 */
package com.raldanex.pearbible.lsg.lite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import java.text.NumberFormat;
import java.util.HashMap;

/**
 * One page per chapter id (layout page_view): the title, the verses as rows with ids 50000 + i
 * (row at child 0, detail panel with id 60000 + i at child 1), reading progress and the lock.
 */
public class BiblePagerAdapter extends PagerAdapter {

	private final Context context;
	private final long[] pageIds;
	private final HashMap<Integer, View> pages = new HashMap<>();   // built pages by page id
	/**
	 * Chapter id last handled by setPrimaryItem, so repeated calls for the same page do nothing.
	 */
	private long primaryId = -1;

	public BiblePagerAdapter(Context context, long[] pageIds) {
		this.context = context;
		this.pageIds = pageIds != null ? pageIds : new long[0];
	}

	public View getPageView(int pageId) {
		return pages.get(pageId);
	}

	@Override
	public int getCount() {
		return pageIds.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		long id = pageIds[position];
		View page = LayoutInflater.from(context).inflate(R.layout.page_view, container, false);
		BibleDatabase.BookInfo chapter = main.bibleDatabase.getBookInfo(id);
		// With no chapter row the book stays unknown, and the title shows whichever parts exist,
		// or nothing.
		BibleDatabase.BookInfo book = chapter != null ? main.bibleDatabase.getBookInfo(chapter.parentId) : null;
		((TextView) page.findViewById(R.id.header_title))
				.setText((book != null ? book.name + " " : "") + (chapter != null ? chapter.name : ""));
		ViewUtils.setColors(page, 0, ViewUtils.getTextColor(0, true));
		// Each page gets its own drawable made from the shared constant state, so bounds set for
		// one page do not move another's.
		if (main.backgroundDrawable != null)
			page.setBackground(main.backgroundDrawable.getConstantState().newDrawable());

		LinearLayout rows = page.findViewById(R.id.rows);
		String[] verses = main.bibleDatabase.getVerses(id);
		for (int i = 0; i < verses.length; i++)
			rows.addView(buildRow(id, i, verses[i]));
		applyLock(page);
		page.findViewById(R.id.img_lock).setOnClickListener(v -> {
			main.settings.isLocked = !main.settings.isLocked;
			// The lock is global: every built page is updated here, and pages built later read the
			// setting in applyLock.
			for (View p : pages.values())
				applyLock(p);
		});

		// Built for the current chapter: scroll to the remembered verse once its row is laid out
		int verse = main.settings.randomVerseNumber;
		// Only an existing row is scrolled to; for example, randomVerseNumber 4 in a chapter of 3
		// verses is ignored.
		if (id == main.settings.currentVerseId && verse >= 0 && verse < verses.length)
			rows.getChildAt(verse).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
					// Removed at once, so later layout passes leave the user's scroll position
					// alone.
					v.removeOnLayoutChangeListener(this);
					// Posted to run after the current layout; the offset adds the top of the rows
					// container to the row's top within it.
					page.post(() -> page.scrollTo(0, rows.getTop() + v.getTop()));
				}
			});

		container.addView(page);
		// The key is the chapter id narrowed to int, matching getPageView.
		pages.put((int) id, page);
		return page;
	}

	private View buildRow(long id, int i, String text) {
		int pad = ViewUtils.dpToPx(6);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.VERTICAL);
		row.setId(50000 + i);
		LinearLayout li = new LinearLayout(context);
		li.setPadding(pad, pad, pad, pad);
		VerseTextView verse = new VerseTextView(context);
		verse.setText(text);
		verse.setTextSize(main.textSize);
		TextView number = new TextView(context);
		number.setText(String.valueOf(i + 1));
		number.setTextSize(main.textSize * 0.7f);
		number.setPadding(pad, 0, pad, 0);
		LinearLayout.LayoutParams fill = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		// The default bible puts the verse number after the text; other bibles put a small spacer,
		// then the number, before the text.
		if (main.currentBible.isDefault) {
			li.addView(verse, fill);
			li.addView(number);
		} else {
			li.addView(new View(context), pad, 1);
			li.addView(number);
			li.addView(verse, fill);
		}

		LinearLayout panel = new LinearLayout(context);
		panel.setId(60000 + i);
		panel.setVisibility(View.GONE);
		Button note = new Button(context);
		note.setText(R.string.app_item_note);
		// i is the 0-based verse row handed to the note editor.
		note.setOnClickListener(v -> ReaderActions.openNoteEditor(context, main.currentBible.bibleId, id, i, null));
		panel.addView(note);

		li.setOnClickListener(v -> {
			if (main.settings.isLocked)
				return;
			boolean selected = !li.isSelected();
			li.setSelected(selected);
			panel.setVisibility(selected ? View.VISIBLE : View.GONE);
			if (selected)
				panel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
			// Each toggle reports its new state to the action bar before the bar is redrawn.
			ActionBarController.updateSelectedCount(selected);
			ActionBarController.refreshActionBar(false);
		});
		row.addView(li);
		row.addView(panel);
		return row;
	}

	// Lock image, and the rows' clickability, background and text colour, for settings.isLocked
	private void applyLock(View page) {
		boolean locked = main.settings.isLocked, dark = main.isDarkBackground;
		((ImageView) page.findViewById(R.id.img_lock)).setImageResource(locked
				? (dark ? R.drawable.btn_lock_white : R.drawable.btn_lock)
				: (dark ? R.drawable.btn_unlock_white : R.drawable.btn_unlock));
		ViewGroup rows = page.findViewById(R.id.rows);
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Relies on the shape built by buildRow: each child of rows holds its tappable line at
			// index 0.
			ViewGroup li = (ViewGroup) ((ViewGroup) rows.getChildAt(i)).getChildAt(0);
			li.setClickable(!locked);
			li.setBackground(ViewUtils.createButtonBackground(5, 2, 0, 0, !locked, false));
			// Only TextView children change colour, so the spacer View is skipped.
			for (int j = 0; j < li.getChildCount(); j++)
				if (li.getChildAt(j) instanceof TextView)
					((TextView) li.getChildAt(j)).setTextColor(ViewUtils.getTextColor(0, !locked));
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// Removed by value, since the position alone does not give the map key.
		pages.values().remove(object);
	}

	// The shown chapter counts as read; its progress line is filled at once
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// ViewPager calls this on every populate; the primaryId check makes read marking and
		// progress text run once per newly shown chapter.
		if (object == null || pageIds[position] == primaryId)
			return;
		long id = primaryId = pageIds[position], bible = main.currentBible.bibleId, book = main.bibleDatabase.getBookId(id);
		BookmarkDatabase marks = main.bookmarkDatabase;
		// Marking read before counting makes the shown chapter part of its own progress.
		marks.markRead(bible, book, id);
		int all = main.bibleDatabase.getChapterCount(), inBook = main.bibleDatabase.getBookChapterCount(book);
		NumberFormat f = NumberFormat.getIntegerInstance();
		// For example, 3 of a book's 50 chapters read gives 6% and (3/50); the counts are capped
		// at the chapter total.
		View page = (View) object;
		((TextView) page.findViewById(R.id.progress_book_text)).setText(f.format(marks.getChapterPercent(bible, book, inBook)) + "%");
		((TextView) page.findViewById(R.id.progress_book_text_info)).setText("(" + marks.getChapterReadCount(bible, book, inBook) + "/" + inBook + ")");
		((TextView) page.findViewById(R.id.progress_all_text)).setText(f.format(marks.getReadPercent(bible, all)) + "%");
		((TextView) page.findViewById(R.id.progress_all_text_info)).setText("(" + marks.getReadCount(bible, all) + "/" + all + ")");
	}
}
