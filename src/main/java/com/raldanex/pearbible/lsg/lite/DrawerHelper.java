/*
 * Wires the drawer's search: the button or the keyboard's action runs BibleDatabase.search on the
 * trimmed text, keeps the results in main.searchResults and shows them through a new adapter;
 * tapping a result stores the chapter and verse row in settings and moves the pager there.
 * drawerLayout is static and must be set before Drawer.toggleDrawer runs.
 */
package com.raldanex.pearbible.lsg.lite;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The side drawer of activities_main: a search over the open bible's verses and its results.
 */
public class DrawerHelper {
	public static DrawerLayout drawerLayout;

	public Drawer drawer = new Drawer();

	// The activity shown last; search rows are inflated with it.
	private Context context;

	public static void initialize(Activity activity) {
		EditText field = activity.findViewById(R.id.search_field);
		ListView results = activity.findViewById(R.id.search_results);

		activity.findViewById(R.id.search_button).setOnClickListener(v -> search(field, results));
		field.setOnEditorActionListener((v, actionId, event) -> {
			search(field, results);
			// Returning true consumes every editor action, so the keyboard's default handling does
			// not run.
			return true;
		});

		// A result opens its chapter scrolled to the verse row.
		results.setOnItemClickListener((parent, view, position, id) -> {
			main.SearchResult result = (main.SearchResult) parent.getItemAtPosition(position);
			main.settings.currentVerseId = result.startId;
			// endId is the verse's 0-based row, which BiblePagerAdapter scrolls to when it builds
			// that chapter's page.
			main.settings.randomVerseNumber = (int) result.endId;
			main.viewMode = 3;
			ItemClickHandlers.showPage(result.startId);
			main.updateViewVisibility(false);
			drawerLayout.closeDrawers();
		});
	}

	// A new adapter each search, as an adapter keeps the query it was made with.
	static void search(EditText field, ListView results) {
		String query = field.getText().toString().trim();
		main.searchResults = main.bibleDatabase.search(query);
		// Falls back to the field's own context until attachContext has been called.
		Context c = main.drawerHelper.context != null ? main.drawerHelper.context : field.getContext();
		results.setAdapter(new SearchResultAdapter(c, main.searchResults, query));
	}

	public void attachContext(Context context) {
		this.context = context;
	}

	public class Drawer {
		public void toggleDrawer(int gravity, boolean animate) {
			if (drawerLayout.isDrawerOpen(gravity))
				drawerLayout.closeDrawer(gravity, animate);
			else
				drawerLayout.openDrawer(gravity, animate);
		}
	}
}
