/*
 * Shows main.headlines in the headline list: each row has the title followed by marks for a note,
 * a bookmark and a read page, with a second text line that is hidden when empty.
 */
package com.raldanex.pearbible.lsg.lite;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of the headline list: title with the note/bookmark/read marks, and the text below it.
 */
public class HeadlineAdapter extends BaseAdapter {
	/**
	 * Each mark starts with a space, and they are appended in the order note, bookmark, read.
	 */
	static final String NOTE_MARK = " \u270E", BOOKMARK_MARK = " \u2605", READ_MARK = " \u2713";

	private final Context context;
	private main.Headline[] items;

	public HeadlineAdapter(Context context, main.Headline[] items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * The list's items are main.headlines (main's context menu indexes that array), so they are
	 * set together; toTop scrolls the list back to its first row.
	 */
	public void setItems(main.Headline[] items, boolean toTop) {
		main.headlines = this.items = items;
		notifyDataSetChanged();
		// headlineList may still be null; then only the data changes and nothing scrolls.
		if (toTop && main.headlineList != null)
			main.headlineList.setSelection(0);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	// main uses the id as the array index
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are refilled completely, visibility included, so nothing carries over from
		// an earlier row.
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.row_headline, parent, false);
		main.Headline h = items[position];
		((TextView) row.findViewById(R.id.headline_title)).setText(h.title + (h.hasNote ? NOTE_MARK : "")
				+ (h.isBookmarked ? BOOKMARK_MARK : "") + (h.isRead ? READ_MARK : ""));
		TextView text = row.findViewById(R.id.headline_text);
		text.setText(h.text);
		// A null or empty text hides the second line.
		text.setVisibility(TextUtils.isEmpty(h.text) ? View.GONE : View.VISIBLE);
		return row;
	}
}
