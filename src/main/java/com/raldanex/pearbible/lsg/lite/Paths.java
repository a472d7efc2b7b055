/*
 * Resolves the app's storage locations under the context's private files directory and creates the
 * bible and backup folders when they are missing. Everything else reads these static fields, so
 * initialize must run before any of them is used.
 */
package com.raldanex.pearbible.lsg.lite;

import android.content.Context;

import java.io.File;

/** The app's files and folders, under the app's files directory. */
public class Paths {

	public static File filesDirectory, biblesDirectory, backupDirectory, settingsFile, bookmarkFile;

	public static void initialize(Context context) {
		filesDirectory = context.getFilesDir();
		biblesDirectory = new File(filesDirectory, "bibles");
		backupDirectory = new File(filesDirectory, "backup");
		settingsFile = new File(filesDirectory, "settings.properties");
		bookmarkFile = new File(filesDirectory, "bookmarks.properties");
		biblesDirectory.mkdirs();
		backupDirectory.mkdirs();
	}
}
