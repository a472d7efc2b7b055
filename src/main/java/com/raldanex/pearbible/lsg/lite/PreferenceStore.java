/*
 * Keeps settings as a properties file on disk. Callers read and change it like any Properties
 * table; save writes the whole table over the file, and load swaps the table for the file's
 * content.
 */
package com.raldanex.pearbible.lsg.lite;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/** A key/value file: load() replaces the content with the file's (empty when missing). */
public class PreferenceStore extends Properties {

	private final File file;

	public PreferenceStore(File file) {
		this.file = file;
	}

	public synchronized void load() {
		// Clearing first means keys that are no longer in the file do not survive a reload.
		clear();
		if (file.exists())
			try (FileInputStream in = new FileInputStream(file)) {
				load(in);
			} catch (IOException e) {
				// unreadable file: start empty
			}
	}

	public synchronized void save() {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Even with a null comment, store still writes its timestamp comment line before the
			// entries.
			store(out, null);
		} catch (IOException e) {
			Log.e("PreferenceStore", "cannot write " + file, e);
		}
	}
}
