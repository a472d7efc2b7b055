/*
 * Handles taps that move through a bible: choosing a bible opens it, rebuilds the pager for its
 * chapters and lists its root page's children, while choosing a headline either goes down one
 * level or jumps the pager to a chapter. Both set settings.currentVerseId and main.viewMode, then
 * call updateViewVisibility.
 */
package com.raldanex.pearbible.lsg.lite;

import android.widget.AdapterView;

/**
 * Taps on the bible list (open that bible at its root page) and on the headline list (open the
 * child list, or the pager at a chapter).
 */
public class ItemClickHandlers {

	public static AdapterView.OnItemClickListener bibleItemClick = (parent, view, position, id) -> {
		main.BibleItem item = (main.BibleItem) parent.getItemAtPosition(position);
		main.currentBible = item;
		main.settings.randomVerseBible = item.fileName;
		main.bibleDatabase.open(item.fileName);
		// pageIds must be filled before the pager adapter is made from it.
		main.pageIds = main.bibleDatabase.getPageIds();
		main.pagerAdapter = new BiblePagerAdapter(main.activityContext, main.pageIds);
		main.pager.setAdapter(main.pagerAdapter);

		// The root page (parent 0) is found by walking up from the first chapter.
		long root = main.pageIds.length > 0 ? main.pageIds[0] : -1;
		// For example, chapter 12 under book 2 under root 1: the walk goes 12, 2, 1 and stops,
		// since 1 has parent 0. With no chapters, root stays -1.
		for (BibleDatabase.VerseLocation up; (up = main.bibleDatabase.findVerseLocation(root)) != null;)
			root = up.verseId;

		main.settings.currentVerseId = root;
		main.viewMode = main.bibleDatabase.getPagePosition(root);
		main.headlineAdapter.setItems(main.bibleDatabase.getHeadlinesFor(root), true);
		main.updateViewVisibility(false);
	};

	public static AdapterView.OnItemClickListener headlineItemClick = (parent, view, position, id) -> {
		long pageId = ((main.Headline) parent.getItemAtPosition(position)).verseId;
		main.settings.currentVerseId = pageId;
		main.viewMode = main.bibleDatabase.getPagePosition(pageId);
		if (main.viewMode == 3) {
			// Cleared so a chapter chosen from the list opens at its top rather than at a verse
			// row saved earlier.
			main.settings.randomVerseNumber = -1;
			showPage(pageId);
		} else
			main.headlineAdapter.setItems(main.bibleDatabase.getHeadlinesFor(pageId), true);
		main.updateViewVisibility(false);
	};

	// Moves the pager to the chapter; nothing moves when the id is not a page of the pager.
	static void showPage(long pageId) {
		for (int i = 0; i < main.pageIds.length; i++)
			if (main.pageIds[i] == pageId) {
				main.pager.setCurrentItem(i, false);
				break;
			}
	}
}
