/*
 * Drives a cold app start under Robolectric: launch resets main's static state and the selection,
 * then loops from the launcher intent, creating each named activity, taking it to visible unless
 * it finishes in onCreate, and following whatever activity it started next until one starts none.
 */
package com.raldanex.pearbible.lsg.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: launches main by its launcher intent under Robolectric, follows each activity it
 * starts as Android would, and prints the texts the resulting screen shows. The tests start the
 * app through launch too.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/** Cold start (nothing loaded, no page or selection), with the given extras on the launcher intent. */
	@SuppressWarnings("unchecked")
	public static ActivityController<main> launch(Intent extras) {
		// Resetting these statics keeps a launch from seeing state left by an earlier launch in
		// the same process.
		main.isLoaded = false;
		main.viewMode = -1;
		ActionBarController.resetSelection();
		Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.raldanex.pearbible.lsg.lite", main.class.getName());
		if (extras != null)
			next.putExtras(extras);
		ActivityController<? extends Activity> controller = null;
		while (next != null) {
			try {
				controller = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			// An activity that finishes in onCreate is never started or shown.
			if (controller.create().get().isFinishing())
				controller.destroy();
			else
				controller.start().postCreate(null).resume().visible();
			// Idling runs posted work first, so activities started from posted callbacks are
			// recorded before the next started one is read.
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(controller.get()).getNextStartedActivity();
		}
		// The unchecked cast assumes the last activity, the one that started nothing, is main.
		return (ActivityController<main>) controller;
	}

	@Test
	public void start() {
		print(launch(null).get().getWindow().getDecorView());
	}

	/**
	 * A hidden view is skipped with its whole subtree; texts print depth first in child order.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
