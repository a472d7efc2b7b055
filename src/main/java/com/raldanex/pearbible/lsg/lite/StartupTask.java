/*
 * refresh runs off the UI thread. onPostExecute then runs on the UI thread and rebuilds the list
 * only while viewMode is -1 and the activity is still alive; otherwise it leaves the views alone.
 */
package com.raldanex.pearbible.lsg.lite;

import android.content.Context;
import android.os.AsyncTask;

/** Rescans the bibles folder in the background, then refreshes the bible list if it is shown. */
public class StartupTask extends AsyncTask<Void, Void, Void> {

	private final main activity;

	public StartupTask(main activity, Context ctx, long startTime) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		main.bibleDatabase.refresh();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (main.viewMode == -1 && !activity.isDestroyed()) {
			// A clone, so the visible array never shares storage with allBibleItems.
			main.visibleBibleItems = ViewUtils.copyBibleItems(main.allBibleItems);
			main.bibleAdapter.refresh();
		}
	}
}
