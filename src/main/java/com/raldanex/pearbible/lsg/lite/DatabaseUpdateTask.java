/*
 * Runs the inherited start-up work, then records when it finished.
 */
package com.raldanex.pearbible.lsg.lite;

import android.content.Context;

/** The start-up rescan when updateIntervalDays have passed; stamps lastUpdateCheck. */
public class DatabaseUpdateTask extends StartupTask {

	public DatabaseUpdateTask(main activity, Context ctx) {
		super(activity, ctx, System.currentTimeMillis());
	}

	@Override
	protected void onPostExecute(Void result) {
		// Stamped and saved after the base work, so a check is recorded only once that work
		// completes.
		super.onPostExecute(result);
		main.settings.lastUpdateCheck = System.currentTimeMillis();
		main.settings.save();
	}
}
