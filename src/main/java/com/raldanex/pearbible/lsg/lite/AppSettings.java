/*
 * Persists the settings by reflection: the constructor reads each public field from
 * main.preferenceStore under the field's name and parses the text by the field's type, and save
 * writes every field back as text and saves the store. main.preferenceStore must be loaded before
 * an instance is made.
 */
package com.raldanex.pearbible.lsg.lite;

import java.lang.reflect.Field;

/** The settings; every public field is kept in main.preferenceStore under its own name. */
public class AppSettings {

	public long currentVerseId = -1, lastUpdateCheck;
	public String randomVerseBible; // file name of the current bible
	public int randomVerseNumber = -1; // row the page scrolls to when built
	public String backgroundName = "canvas_01";
	public int bgWidth = 64, bgHeight = 64, bgPadding, bgLevel, pageTransition, textSizeSetting = 2,
			updateIntervalDays = 7, launchCount, sessionCount;
	public boolean isLocked, keepScreenOn;

	public AppSettings() {
		for (Field f : getClass().getFields()) {
			String v = main.preferenceStore.getProperty(f.getName());
			Class<?> t = f.getType();
			try {
				// A missing key keeps the field's initial value; for booleans any text other than
				// "true", case ignored, gives false.
				if (v != null)
					f.set(this, t == long.class ? (Object) Long.valueOf(v) : t == int.class ? (Object) Integer.valueOf(v)
							: t == boolean.class ? (Object) Boolean.valueOf(v) : v);
			} catch (IllegalAccessException | NumberFormatException e) {
				// a damaged value keeps its default
			}
		}
	}

	public void save() {
		for (Field f : getClass().getFields()) {
			try {
				Object v = f.get(this);
				// A null field, such as randomVerseBible before any bible is chosen, removes its
				// key, so it reads back as null.
				if (v == null)
					main.preferenceStore.remove(f.getName());
				else
					main.preferenceStore.setProperty(f.getName(), v.toString());
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		main.preferenceStore.save();
	}
}
