/*
 * Supplies one TextView row per bible to the bible list; refresh takes main.visibleBibleItems and
 * notifies the list, so callers update that array first.
 */
package com.raldanex.pearbible.lsg.lite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of the bible list, one TextView a bible; refresh() takes main.visibleBibleItems again.
 */
public class BibleListAdapter extends BaseAdapter {
	private final Context context;
	private main.BibleItem[] items;

	public BibleListAdapter(Context context, main.BibleItem[] items) {
		this.context = context;
		this.items = items;
	}

	public void refresh() {
		items = main.visibleBibleItems;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public Object getItem(int position) {
		// No bounds check is made: position must be below getCount.
		return items[position];
	}

	// main uses the id as the array index
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are, and the cast needs the root of row_bible to be a
		// TextView.
		TextView row = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.row_bible, parent, false));
		row.setText(items[position].name);
		return row;
	}
}
