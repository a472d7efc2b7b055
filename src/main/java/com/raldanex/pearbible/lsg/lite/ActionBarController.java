/*
 * Builds the custom action bar and swaps it between three layouts: home, reading and verse
 * selection. It also offers static helpers that scan the verse rows of the current page. Selection
 * is a static counter: updateSelectedCount raises or lowers it, and resetSelection and deselectAll
 * clear it. refreshActionBar reads that counter and viewMode to choose a state, and it inflates a
 * new bar only when the tag on the container's first child names a different state. The verse
 * helpers find rows by computed view ids on the page view that pagerAdapter returns for
 * settings.currentVerseId, and the copy and share handlers build their text from
 * getSelectedVerses.
 */
package com.raldanex.pearbible.lsg.lite;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ActionBarController extends main {

	/**
	 * Each inflated bar carries its state's name as its view tag, so refreshActionBar can read the
	 * current state back from the view tree.
	 */
	private enum BarState {
		INHOME, INBIBLE, INSELECT
	}

	/**
	 * Must be assigned before refreshActionBar runs; it holds at most one bar, as its first child.
	 */
	public static LinearLayout actionBarContainer = null;

	/**
	 * Number of selected verses; any value above zero puts the bar into select mode.
	 */
	private static int selectedCount = 0;

	public static void resetSelection() {
		selectedCount = 0;
		onSelectionChanged();
	}

	/**
	 * Rows are visited in id order until the first missing id; each selected row is unselected,
	 * and its detail panel slides up, is hidden, and is collapsed after a delay; the counter is
	 * then cleared.
	 */
	public static void deselectAll() {
		View pageView = pagerAdapter.getPageView((int) settings.currentVerseId);

		if (pageView != null) {
			int i = 0;

			// verse rows have ids from 50000 on, their detail panels sit 10000 above
			do {
				LinearLayout llverse = pageView.findViewById(5 * 10000 + i);
				if (llverse == null)
					break;

				LinearLayout li = (LinearLayout) llverse.getChildAt(0);
				if (li != null && li.isSelected()) {
					li.setSelected(false);

					// The detail panel of row i has id 60000 + i, so row 50003 pairs with panel
					// 60003.
					pageView.findViewById(llverse.getId() + 10000)
							.setAnimation(AnimationUtils.loadAnimation(activityContext,
									R.anim.move_up_50dp));
					pageView.findViewById(llverse.getId() + 10000)
							.setVisibility(View.INVISIBLE);

					// INVISIBLE keeps the panel's space while the slide-up plays; switching to
					// GONE only after the 300 ms delay lets the layout close the gap afterwards.
					pageView.findViewById(llverse.getId() + 10000)
							.postDelayed(
									new Runnable() {
										@Override
										public void run() {
											pageView.findViewById(llverse.getId()
													+ 10000)
													.setVisibility(View.GONE);
										}
									}, 300L);
				}
			} while (++i <= 50 * 5);
		}

		resetSelection();
	}

	/**
	 * Returns false when the bookmark database reports -1 (no quick bookmark for the current
	 * bible); otherwise it navigates and returns true. If the bookmark lies on the page already
	 * shown, it only scrolls to the verse; otherwise it switches pages.
	 */
	public static boolean gotoQuickBookmark() {
		long qbookmarkId = bookmarkDatabase.getQuickBookmarkId(currentBible.bibleId);
		if (qbookmarkId != -1) {

			Bookmarks.SelectedBookmark bookmarkQuick = bookmarkDatabase.getBookmark(qbookmarkId);

			if (settings.currentVerseId == bookmarkQuick.pageId) {
				View pageView = pagerAdapter.getPageView((int) settings.currentVerseId);

				if (pageView != null) {
					ScrollView scrollView = pageView.findViewById(R.id.sv);

					if (scrollView != null) {
						LinearLayout selectedVerse = scrollView
								.findViewById(5 * 10000 + (int) bookmarkQuick.verseNumber);
						if (selectedVerse != null)
							scrollView.setScrollY(selectedVerse.getTop());
					}
				}

			} else {
				// Reset first, so a target verse is set only in the viewMode 3 branch below.
				settings.randomVerseNumber = -1;
				viewMode = bibleDatabase.getPagePosition(bookmarkQuick.pageId);
				settings.currentVerseId = bookmarkQuick.pageId;

				if (viewMode == 3) {
					settings.randomVerseNumber = (int) bookmarkQuick.verseNumber;
					// Linear search for the pager index of the page; if the id is absent, the
					// pager stays where it is.
					for (int i = 0; i < pageIds.length; i++) {
						if (pageIds[i] == settings.currentVerseId) {
							pager.setCurrentItem(i, false);
							break;
						}
					}
				} else {
					headlineAdapter.setItems(bibleDatabase.getHeadlinesFor(settings.currentVerseId),
							true);
				}

				main.updateViewVisibility(false);
			}

			return true;
		} else
			return false;
	}

	public static int getSelectedCount() {
		return selectedCount;
	}

	/**
	 * Returns index i of the first row whose bottom, measured as y + height + header height,
	 * reaches the scroll offset. Example: with a header of 100 and scrollY 200, row 0 at y 0 with
	 * height 80 gives 180 and is skipped; row 1 at y 80 with height 60 gives 240 and is returned
	 * as 1. A first match at index 0, or no match at all, yields -1.
	 */
	public static int getFirstVisibleVerse() {
		int selectedVerse = -1;

		View pageView = pagerAdapter.getPageView((int) settings.currentVerseId);
		if (pageView != null) {
			ScrollView sv = pageView.findViewById(R.id.sv);
			LinearLayout headerLayout = pageView.findViewById(R.id.header_layout);

			if (sv != null && headerLayout != null) {
				int i = 0;
				int headerHeight = headerLayout.getHeight();

				do {
					LinearLayout llverse = pageView.findViewById(5 * 10000 + i);

					// A missing id does not end this scan, unlike the others; the loop simply
					// moves on to the next index.
					if (llverse != null && llverse.getY() + llverse.getHeight() + headerHeight >= sv.getScrollY()) {
						selectedVerse = i > 0 ? i : -1;
						break;
					}
				} while (++i <= 50 * 5);
			}
		}
		return selectedVerse;
	}

	static class SelectedVerse {
		String text;
		String verseNumber;
	}

	/**
	 * Returns the selected rows in ascending id order, with verseNumber set to the row index plus
	 * one (row 50000 gives "1"); the scan stops at the first missing id.
	 */
	public static ArrayList<SelectedVerse> getSelectedVerses() {
		ArrayList<SelectedVerse> siList = new ArrayList<SelectedVerse>();

		boolean isDefaultBible = (currentBible != null && settings.currentVerseId != -1 && currentBible.isDefault);
		View pageView = pagerAdapter.getPageView((int) settings.currentVerseId);
		int i = 0;
		do {
			LinearLayout llverse = pageView.findViewById(5 * 10000 + i);
			if (llverse == null)
				break;

			LinearLayout li = (LinearLayout) llverse.getChildAt(0);
			// In a do-while, continue jumps to the condition, so ++i still advances past
			// unselected rows.
			if (li == null || !li.isSelected())
				continue;

			VerseTextView verseT = null;
			// Which child holds the verse text depends on isDefault: child 0 when set, otherwise
			// child 2.
			if (isDefaultBible)
				verseT = (VerseTextView) li.getChildAt(0);
			else
				verseT = (VerseTextView) li.getChildAt(2);
			SelectedVerse si = new SelectedVerse();
			si.text = verseT.getText().toString();
			si.verseNumber = Integer.toString(i + 1);
			siList.add(si);
		} while (++i <= 50 * 5);

		return siList;
	}

	/**
	 * Adds or removes one, with no clamping, so callers must pair each add with a remove; the bar
	 * itself is not refreshed here.
	 */
	public static void updateSelectedCount(boolean add) {
		selectedCount += add ? 1 : -1;
		onSelectionChanged();
	}

	private static void onSelectionChanged() {
	}

	/**
	 * Selection takes priority over viewMode, and viewMode -1 means home. The bar is rebuilt only
	 * on a change of state, but colors, icons and titles are reapplied on every call.
	 */
	public static void refreshActionBar(boolean animated) {
		LayoutInflater inflater = (LayoutInflater) activityContext.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		BarState oldState = null;
		BarState state = BarState.INHOME;

		if (selectedCount > 0)
			state = BarState.INSELECT;
		else if (viewMode == -1)
			state = BarState.INHOME;
		else
			state = BarState.INBIBLE;

		// With an empty container, oldState stays null and differs from every state, so the first
		// call always inflates a bar.
		if (actionBarContainer.getChildCount() > 0) {
			String stateString = (String) actionBarContainer.getChildAt(0).getTag();
			// Any tag other than INBIBLE or INHOME is read as INSELECT.
			if (stateString.equals("INBIBLE"))
				oldState = BarState.INBIBLE;
			else if (stateString.equals("INHOME"))
				oldState = BarState.INHOME;
			else
				oldState = BarState.INSELECT;
		}

		if (state != oldState) {

			LinearLayout bar = null;

			actionBarContainer.removeAllViews();

			switch (state) {
			case INHOME:

				// The home bar is still inflated and added while the container stays hidden; the
				// INHOME branch at the end hides it again.
				actionBarContainer.setVisibility(View.GONE);

				bar = (LinearLayout) inflater.inflate(R.layout.action_bar_custom_home, null);
				bar.setTag("INHOME");

				View buyButton = bar.findViewById(R.id.ab_ll_buy);
				View helpButton = bar.findViewById(R.id.ab_ll_home);

				bar.findViewById(R.id.ab_ll_menu_left).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								drawerHelper.drawer.toggleDrawer(Gravity.LEFT, true);
							}
						});

				buyButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						StoreHelper.showRateDialog((Activity) activityContext);
					}
				});

				helpButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Dialogs.showHelp(activityContext, true);
					}
				});
				break;
			case INBIBLE:

				// INBIBLE
				bar = (LinearLayout) inflater.inflate(R.layout.action_bar_custom_default, null);

				bar.setTag("INBIBLE");

				View backButton = bar.findViewById(R.id.ab_ll_back);
				View quickBookmarkButton = bar.findViewById(R.id.ab_ll_bookmarks);

				bar.findViewById(R.id.ab_ll_menu).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						drawerHelper.drawer.toggleDrawer(Gravity.LEFT, true);
					}
				});

				backButton.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						Dialogs.showAboutDialog(activityContext);
						return true;
					}
				});

				backButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						navigateBack();
					}
				});

				quickBookmarkButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (gotoQuickBookmark() == false)
							Toast.makeText(
									activityContext,
									activityContext.getResources().getString(
											R.string.app_no_quick_bookmark), Toast.LENGTH_SHORT)
									.show();
					}
				});

				quickBookmarkButton.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {

						Dialogs.showQuickBookmarkHelp(activityContext);
						return true;
					}
				});

				break;
			case INSELECT:

				// INSELECT
				bar = (LinearLayout) inflater.inflate(R.layout.action_bar_custom_select_mode, null);

				bar.setTag("INSELECT");

				View cancelButton = bar.findViewById(R.id.ab_ll_back);
				View shareButton = bar.findViewById(R.id.ab_ll_share);
				View copyButton = bar.findViewById(R.id.ab_ll_copy);
				View bookmarkButton = bar.findViewById(R.id.ab_ll_fill);

				bar.findViewById(R.id.ab_ll_menu_left).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								drawerHelper.drawer.toggleDrawer(Gravity.LEFT, true);
							}
						});

				cancelButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The count is zero by the time refreshActionBar runs, so the bar leaves
						// select mode.
						resetSelection();
						deselectAll();
						ActionBarController.refreshActionBar(false);
					}
				});

				copyButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The current page's book and its parent supply the two parts of the
						// reference line.
						BibleDatabase.BookInfo selectedBook = bibleDatabase.getBookInfo(settings.currentVerseId);
						BibleDatabase.BookInfo selectedParentBook = null;
						if (selectedBook != null)
							selectedParentBook = bibleDatabase.getBookInfo(selectedBook.parentId);

						ArrayList<SelectedVerse> siList = ActionBarController.getSelectedVerses();
						String si = "";
						String sn = "";
						if (siList != null) {
							for (int i = 0; i < siList.size(); i++) {

								if (siList.get(i).text != null) {
									si += siList.get(i).text;
									si += "\n";
									sn += siList.get(i).verseNumber;
									sn += ",";
								}
							}
						}
						// Drops the trailing comma, so "1,2,3," becomes "1,2,3".
						sn = sn.substring(0, sn.length() - 1);

						// Nothing is copied unless the parent book is found, as with share.
						if (selectedParentBook == null)
							return;

						// Layout: each verse on its own line, a blank line, then "Parent -
						// Book:1,2", a blank line, and finally the share text with its first ", "
						// removed, followed by the app name and store address.
						String selectedText = "";
						selectedText += si + "\n";
						selectedText += selectedParentBook.name + " - " + selectedBook.name + ":";
						selectedText += sn + "\n\n";
						selectedText += activityContext
								.getResources()
								.getString(
										R.string.app_message_widget_share_part)
								.replaceFirst(", ", "") + " "
								+ activityContext.getResources().getString(R.string.app_name)
								+ ", https://play.google.com/store/apps/details?id=com.raldanex.pearbible.lsg.lite";

						ViewUtils.copyToClipboard(activityContext, selectedText);

						Toast.makeText(activityContext,
								R.string.app_message_widget_verse_copy, Toast.LENGTH_SHORT)
								.show();
					}
				});

				shareButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {

						BibleDatabase.BookInfo selectedBook = bibleDatabase.getBookInfo(settings.currentVerseId);
						BibleDatabase.BookInfo selectedParentBook = null;
						if (selectedBook != null)
							selectedParentBook = bibleDatabase.getBookInfo(selectedBook.parentId);

						ArrayList<SelectedVerse> siList = ActionBarController.getSelectedVerses();
						String si = "";
						String sn = "";
						if (siList != null) {
							for (int i = 0; i < siList.size(); i++) {

								if (siList.get(i).text != null) {
									si += siList.get(i).text;
									si += "\n";
									sn += siList.get(i).verseNumber;
									sn += ",";
								}
							}
						}

						// Shares only when both the book and its parent lookups succeed.
						if (selectedParentBook != null)
							ViewUtils.share(activityContext, selectedParentBook.name, selectedBook.name, sn, si);
					}
				});

				bookmarkButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Dialogs.showBookmarkDialog(activityContext, currentBible.bibleId,
								settings.currentVerseId, -1, null);
					}
				});
				break;

			}

			// A fade plays both when select mode is entered and when it is left.
			if (state == BarState.INSELECT)
				actionBarContainer.setAnimation(AnimationUtils.loadAnimation(activityContext,
						R.anim.fade_in));

			if (oldState == BarState.INSELECT)
				actionBarContainer.setAnimation(AnimationUtils.loadAnimation(activityContext,
						R.anim.fade_in));

			if (bar != null)
				actionBarContainer.addView(bar);
		}

		if (state == BarState.INBIBLE) {
			// In viewMode 3 the bar is hidden, but the titles below are still filled in; the early
			// return further down keeps it hidden.
			if (viewMode == 3) {
				actionBarContainer.setVisibility(View.GONE);
			} else {
				ViewUtils.setColors(
						actionBarContainer.getChildAt(0),
						activityContext.getResources().getColor(R.color.main_bk_start3),
						activityContext.getResources().getColor(R.color.white_color));

				// The black back icon is used only when a bible and a page are both set.
				if (currentBible != null && settings.currentVerseId != -1)
					((ImageView) actionBarContainer.getChildAt(0).findViewById(R.id.image_back))
							.setImageDrawable(activityContext.getResources().getDrawable(
									R.drawable.ab_back_img_black));

				((ImageView) actionBarContainer.getChildAt(0).findViewById(R.id.image_bookmarks))
						.setImageDrawable(activityContext.getResources().getDrawable(
								R.drawable.ab_bookmarks));
			}

			TextView textViewParent = actionBarContainer.getChildAt(0).findViewById(
					R.id.textParent);
			TextView textViewCurrent = actionBarContainer.getChildAt(0).findViewById(
					R.id.textCurrent);

			// The current book's name always fills textCurrent; textParent is shown only when the
			// parent lookup succeeds and is hidden otherwise.
			BibleDatabase.BookInfo bookInfo = bibleDatabase.getBookInfo(settings.currentVerseId);
			if (bookInfo != null) {
				textViewCurrent.setText(bookInfo.name);

				bookInfo = bibleDatabase.getBookInfo(bookInfo.parentId);
				if (bookInfo != null) {
					textViewParent.setVisibility(View.VISIBLE);
					textViewParent.setText(bookInfo.name);
				} else
					textViewParent.setVisibility(View.GONE);
			}

			if (viewMode == 3)
				return;

			if (actionBarContainer.getVisibility() == View.GONE)
				actionBarContainer.setVisibility(View.VISIBLE);
		} else if (state == BarState.INHOME) {

			actionBarContainer.setVisibility(View.GONE);

		} else {

			if (actionBarContainer.getVisibility() == View.GONE)
				actionBarContainer.setVisibility(View.VISIBLE);

		}

	}

}
