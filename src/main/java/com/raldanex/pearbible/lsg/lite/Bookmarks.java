/*
 * A bookmark's page id and verse number, as getBookmark parses them.
 */
package com.raldanex.pearbible.lsg.lite;

public class Bookmarks {

	public static class SelectedBookmark {
		public long pageId;
		public long verseNumber;
	}
}
