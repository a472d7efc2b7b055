/*
 * Shows a rate dialog whose positive button opens the market URI for this package. The negative
 * button has a null listener, so it only dismisses the dialog.
 */
package com.raldanex.pearbible.lsg.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

// Asks for a rating; the rate button opens the app's store page
public class StoreHelper {

	static void showRateDialog(Activity a) {
		new AlertDialog.Builder(a).setTitle(R.string.nav_rate).setMessage(R.string.reader_rate_text)
				.setPositiveButton(R.string.nav_rate, (d, w) -> {
					try {
						a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + a.getPackageName())));
					} catch (ActivityNotFoundException e) {
						Toast.makeText(a, R.string.reader_no_store, Toast.LENGTH_SHORT).show();
					}
				})
				.setNegativeButton(R.string.reader_later, null).show();
	}
}
