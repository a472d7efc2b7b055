/*
 * Shows search results as popup rows, each displaying the verse text with the first
 * case-insensitive match of the query wrapped in bold-italic HTML. The query is fixed at
 * construction, while setItems replaces the array and notifies the list.
 */
package com.raldanex.pearbible.lsg.lite;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class SearchResultAdapter extends ArrayAdapter<main.SearchResult> {
	  private final Context context;
	  private main.SearchResult[] items;
	  private String query;

	  public SearchResultAdapter(Context context, main.SearchResult[] items, String query) {
	    super(context, R.layout.row_search_popup, items);
	    this.context = context;
	    this.items = items;
	    this.query = query;
	  }
	  
	  public void setItems(main.SearchResult[] items) { 
		  this.items = items;
		  notifyDataSetChanged();
	  }

	  // The rows come from items, so that setItems changes them; the base adapter keeps the first array.
	  @Override
	  public int getCount() {
		  return items.length;
	  }

	  @Override
	  public main.SearchResult getItem(int position) {
		  return items[position];
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    LayoutInflater inflater = (LayoutInflater) context
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // A fresh row is inflated on every call, and convertView is not reused.
	    View rowView = inflater.inflate(R.layout.row_search_popup, parent, false);

	    // The match is found on lowercased copies, but the slices come from the original text, so
	    // its case is kept. Example: "In the beginning" with query "The" finds index 3, giving "In
	    // <b><i>the</i></b> beginning".
	    int indexOfQuery =  items[position].text.toLowerCase().indexOf(query.toLowerCase());
	    String verseText = items[position].text.substring(0, indexOfQuery) + "<b><i>" +
	    				   items[position].text.substring(indexOfQuery, indexOfQuery+query.length()) + 
	    				   "</i></b>" + items[position].text.substring(indexOfQuery+query.length(),  items[position].text.length());

	    TextView verseTextView = rowView.findViewById(R.id.name);
	    verseTextView.setText(Html.fromHtml(verseText));
	    return rowView;
	  }
}
