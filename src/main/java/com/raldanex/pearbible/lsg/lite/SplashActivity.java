/*
 * Order matters here: Paths must be initialised before the preference store takes its file, and
 * the preferences are loaded before AppSettings is built. isLoaded is raised only once every
 * static is set, and finishing removes the splash from the back stack.
 */
package com.raldanex.pearbible.lsg.lite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Loads settings, bibles and bookmarks, then starts main again with the launch extras. */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Paths.initialize(this);
		main.preferenceStore = new PreferenceStore(Paths.settingsFile);
		main.preferenceStore.load();
		main.settings = new AppSettings();
		main.bibleDatabase = new BibleDatabase(this);
		main.bookmarkDatabase = new BookmarkDatabase();
		main.isLoaded = true;
		startActivity(new Intent(this, main.class).putExtras(getIntent()));
		finish();
	}
}
