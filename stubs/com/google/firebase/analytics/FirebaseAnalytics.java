package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the analytics service, which no registry here serves: it keeps one instance and
 * writes each logged event to the log instead of sending it anywhere.
 */
public final class FirebaseAnalytics {
	private static FirebaseAnalytics instance;

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new FirebaseAnalytics();
		return instance;
	}

	/**
	 * Only writes the event to the log, whereas the real class sends events to Analytics.
	 */
	public void logEvent(String name, Bundle params) {
		Log.i("FirebaseAnalytics", name + " " + params);
	}
}
