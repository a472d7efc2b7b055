/*
 * Rebuilds main's static reading state from main.settings: the bible whose file name equals
 * randomVerseBible becomes current, its chapter ids feed the pager, and the saved page's mode
 * decides which headlines to list.
 */
package com.raldanex.pearbible.lsg.lite;

/** Restores the current bible, page and lists for a new main from the loaded settings. */
public class AppInitializer {

	public AppInitializer(main activity) {
		BibleDatabase db = main.bibleDatabase;
		long id = main.settings.currentVerseId;
		main.currentBible = null;
		for (main.BibleItem b : main.allBibleItems)
			if (b.fileName.equals(main.settings.randomVerseBible))
				main.currentBible = b;
		// Empty defaults are set first, so with no matching bible or an unknown page the arrays
		// are still usable and viewMode stays -1.
		main.pageIds = new long[0];
		main.viewMode = -1;
		main.headlines = new main.Headline[0];
		if (main.currentBible != null) {
			db.open(main.currentBible.fileName);
			main.pageIds = db.getPageIds();
			main.viewMode = db.getPagePosition(id);
			// in the pager the headlines are the chapter's siblings, so back finds them
			if (main.viewMode != -1)
				main.headlines = db.getHeadlinesFor(main.viewMode == 3 ? db.getBookId(id) : id);
		}
		main.visibleBibleItems = ViewUtils.copyBibleItems(main.allBibleItems);
	}

	/** Called by every main.onDestroy, also of an instance that never loaded: drops search results. */
	public static void release() {
		main.searchResults = null;
	}
}
