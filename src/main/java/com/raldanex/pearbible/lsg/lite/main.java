/*
 * Runs the reader's main screen, which switches between three views chosen by viewMode: the bible
 * list (-1), the verse pager (3) and the headline list (any other value). Its views, adapters,
 * databases and reading state are public static fields, so they outlive any one instance. onCreate
 * sends the launch to SplashActivity until isLoaded is set; otherwise it binds the views, builds
 * the pager and lists, and starts either a database update task or a startup task. onResume
 * rebuilds the background, colors and pager only when needsRedraw is set, and onPause and onStop
 * save state. Back navigation, context menus and page changes update settings.currentVerseId and
 * viewMode, then call updateViewVisibility to show the matching view.
 */
package com.raldanex.pearbible.lsg.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.raldanex.pearbible.lsg.lite.transitions.PageTransitionStyle0;
import com.raldanex.pearbible.lsg.lite.transitions.PageTransitionStyle1;
import com.raldanex.pearbible.lsg.lite.transitions.PageTransitionStyle2;
import com.raldanex.pearbible.lsg.lite.transitions.PageTransitionStyle3;
import com.raldanex.pearbible.lsg.lite.transitions.PageTransitionStyle4;
import com.raldanex.pearbible.lsg.lite.transitions.PageTransitionStyle5;
import com.raldanex.pearbible.lsg.lite.transitions.PageTransitionStyle6;
import com.raldanex.pearbible.lsg.lite.transitions.PageTransitionStyle7;
import com.raldanex.pearbible.lsg.lite.transitions.PageTransitionStyle8;

import java.text.NumberFormat;

/**
 * Every field is static, so a new instance created after isLoaded is set reuses the databases,
 * settings and arrays already filled in. Each onCreate rebinds the view fields and activityContext
 * to its own views.
 */
public class main extends androidx.appcompat.app.AppCompatActivity
{

    // ==================== Static UI Components ====================

    public static ListView bibleList;
    public static ListView headlineList;
    public static ViewPager pager;
    public static LinearLayout mainLayout;
    public static LinearLayout naviLayout;

    public static Dialog dialog;

    // ==================== Static Adapters ====================

    public static HeadlineAdapter headlineAdapter;
    public static BibleListAdapter bibleAdapter;
    public static BiblePagerAdapter pagerAdapter;

    // ==================== Static State ====================

    public static DrawerHelper drawerHelper = new DrawerHelper();
    /**
     * Set to the activity in onCreate. updateKeepScreenOn reaches the window through it, and the
     * pager thread reads resources through it, so it always refers to the most recently created
     * instance.
     */
    public static Context activityContext;

    // Database references (null = not yet initialized)
    public static BibleDatabase bibleDatabase = null;
    public static BookmarkDatabase bookmarkDatabase = null;
    public static PreferenceStore preferenceStore = null;

    /**
     * Holds the persisted reader state used throughout: currentVerseId, pageTransition,
     * keepScreenOn, isLocked, the background options and the counters. It is saved in both onPause
     * and onStop.
     */
    public static AppSettings settings;

    // App data arrays
    public static Headline[] headlines;                        // Items of the headline list
    public static BibleItem[] visibleBibleItems;               // Items shown in the bible list
    public static BibleItem[] allBibleItems;                   // All bible items the shown list is copied from

    /**
     * Its bibleId is the key for every bookmark, note and reading-progress call in this class.
     */
    public static BibleItem currentBible;                      // The currently selected bible
    public static SearchResult[] searchResults = null;

    public static ChapterRange[] chapters;
    public static ConfigData configData = new ConfigData();
    public static BibleInfo bibleInfo = new BibleInfo();
    public static BitmapDrawable backgroundDrawable = null;     // Tiled background built in onResume

    // ==================== Static State Flags ====================

    public static boolean pendingFlag = false;
    public static boolean keepScreenOn = false;
    public static boolean suppressScroll = false;     // Skips the bible list refresh on the next page change
    /**
     * True from onResume until the next onPause; onStop also clears it.
     */
    public static boolean isResumed = false;
    static boolean needsRedraw = false;               // Rebuilds background and pager on next resume
    public static boolean isDarkBackground = false;   // Current background is dark
    public static boolean isLoaded = false;           // Data has been loaded by the splash screen

    public static int textSize;                       // Computed text size based on current setting
    public static int backgroundColor;                // Average color of the background bitmap
    public static int mainBackgroundColor;            // Blended color of the main layout
    /**
     * navigateBack and a random-verse launch set it from bibleDatabase.getPagePosition, and
     * updateViewVisibility, updateKeepScreenOn, onKeyDown and onResume all branch on it.
     */
    public static int viewMode = -1;                  // -1 = bible list, 3 = pager, other = headline list

    /**
     * Pager position i shows the page for verse id pageIds[i]. setupPager, onResume and
     * onPageSelected use this array to convert between positions and ids.
     */
    public static long[] pageIds;                     // Ids of the pager's pages
    public static long pendingId = -1;

    // ==================== Inner Classes ====================

    public static class ChapterRange
    {
        long startId;
        long endId;
        long count;
    }

    static class SearchResult
    {
        String text;
        long startId;
        long endId;
    }

    /**
     * Entry shown in the headline list view.
     */
    public static class Headline
    {
        /**
         * navigateBack compares it with the verse just left to choose the row to scroll to. The
         * context menu uses it as the key for descriptions, notes and bookmarks.
         */
        long verseId;
        String title;
        String text;
        boolean hasNote;
        boolean isBookmarked;
        boolean isRead;
    }

    private static long lastBackPress = 0;   // Timestamp of last back button press
    /**
     * Only 0 or 1 is ever stored. The first back press sets it to 1 and nothing in this class
     * resets it, so after that only the 15-second window decides.
     */
    private static long backPressArmed = 0;  // Whether double-back exit is armed

    // ==================== Lifecycle Methods ====================

    /**
     * Handles a random verse launch, initializes all components and starts background tasks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The superclass call comes before the isLoaded check, so the activity is set up properly
        // even when it finishes at once below.
        super.onCreate(savedInstanceState);

        // If not yet loaded by splash screen, redirect to splash and exit
        if (!isLoaded)
        {
            // If the splash screen hasn't loaded the data, this instance starts SplashActivity and
            // finishes before any view is set, handing on the launch extras so a random verse opens
            // after loading. A failure to start it is swallowed, and finish still runs.
            try
            {
                Intent i = new Intent(this, SplashActivity.class);
                i.putExtras(getIntent());
                startActivity(i);
            }
            catch(Exception e) {}
            finish();
            // The return skips every step below, since all of them read settings, bibleDatabase or
            // the data arrays.
            return;
        }

        // Random verse launch: if intent carries random verse data, jump directly to that verse
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // All three extras must be present as strings. If any one is missing, the activity opens
        // at whatever position settings already hold.
        if (extras != null
            && extras.getString("RANDOM_VERSE_BIBLE") != null
            && extras.getString("RANDOM_VERSE_ID") != null
            && extras.getString("RANDOM_VERSE_VERSE_NUM") != null)
        {
            settings.randomVerseBible = extras.getString("RANDOM_VERSE_BIBLE");
            // new Long parses the text and throws NumberFormatException for non-numeric input;
            // nothing here catches it.
            settings.currentVerseId = new Long(extras.getString("RANDOM_VERSE_ID"));
            // The extra is 1-based and is stored 0-based, so an extra of "5" is stored as 4.
            settings.randomVerseNumber = new Integer(extras.getString("RANDOM_VERSE_VERSE_NUM")) - 1;

            // The view is chosen for that verse. A result of 3 makes setupPager scroll the pager
            // to it a few steps later.
            viewMode = bibleDatabase.getPagePosition(settings.currentVerseId);
        }

        // The platform action bar is hidden. ActionBarController works on the bar container that
        // bindViews looks up.
        this.getSupportActionBar().hide();

        // Initialize analytics, layout, and UI components
        FirebaseAnalytics.getInstance(this);
        AppUtils.initialize(this);
        setContentView(R.layout.activities_main);
        // setContentView must come before bindViews. activityContext must be set before
        // setupPager, because the pager adapter is built with it.
        activityContext = this;

        // Order matters: bindViews fills the static view fields that setupPager, setupLists and
        // updateViewVisibility depend on.
        bindViews();
        setupPager();
        AppUtils.applyTheme();
        DrawerHelper.initialize(this);
        ActionBarController.refreshActionBar(false);

        // Initialize database and settings components
        new AppInitializer(this);
        // Each adapter is built from the headlines and visibleBibleItems arrays as they stand at
        // this point.
        setupLists();

        // Reset scroll positions and apply initial visibility
        ViewUtils.resetScroll(bibleList);
        ViewUtils.resetScroll(headlineList);
        // Besides showing the view for the starting viewMode, this call sets or clears the
        // keep-screen-on flag for it.
        updateViewVisibility(false);

        // Apply initial background color and compute text size
        mainLayout.setBackgroundColor(main.mainBackgroundColor);
        main.textSize = ViewUtils.computeTextSize(true, settings.textSizeSetting);

        // Increment launch/session counters
        settings.launchCount++;
        // Both counters grow on every creation that gets past the splash check. A sessionCount of
        // exactly 1 marks the first one, and only then is the session logged.
        settings.sessionCount++;

        // Log first session after install
        if (settings.sessionCount == 1)
        {
            ReaderActions.logSession(ViewUtils.getInstallId());
        }

        // Check if database update is needed, otherwise start background startup task
        long daysSinceUpdate = (System.currentTimeMillis() - settings.lastUpdateCheck) / DateUtils.DAY_IN_MILLIS;
        // Integer division truncates, so 47 hours gives 1. Only one of the two tasks is started.
        if (daysSinceUpdate > settings.updateIntervalDays)
        {
            // The update task runs only when more whole days than updateIntervalDays have passed.
            // With an interval of 7, a gap of 8 days starts it, while a gap of 7 starts
            // StartupTask instead. Both tasks run on the shared thread pool, not the serial
            // executor.
            new DatabaseUpdateTask(this, activityContext)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
            // The current time is captured when the task is created, after all setup above has
            // finished.
            new StartupTask(this, activityContext, System.currentTimeMillis())
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Returns the context as an activity, or null if it is none.
     */
    public static Activity asActivity(Context context)
    {
        if (context == null)
        {
            return null;
        }
        // Only instanceof is checked, so a ContextWrapper around an activity, which is not itself
        // an Activity, also gives null.
        if (context instanceof Activity)
        {
            return (Activity) context;
        }
        return null;
    }

    /**
     * Initializes the headline and bible list views with their adapters.
     * Sets dividers and registers context menus.
     */
    private void setupLists()
    {
        // Set up headline list with adapter and context menu
        headlineAdapter = new HeadlineAdapter(this.getApplicationContext(), headlines);
        headlineList.setAdapter(headlineAdapter);
        headlineAdapter.notifyDataSetChanged();
        headlineList.setOnItemClickListener(ItemClickHandlers.headlineItemClick);
        // registerForContextMenu makes a long press call onCreateContextMenu with the list as its
        // view. The same method serves both lists and tells them apart by view id.
        registerForContextMenu(headlineList);

        // Set up bible list with adapter and context menu
        bibleAdapter = new BibleListAdapter(this.getApplicationContext(), visibleBibleItems);
        bibleList.setAdapter(bibleAdapter);
        bibleAdapter.notifyDataSetChanged();
        bibleList.setOnItemClickListener(ItemClickHandlers.bibleItemClick);
        registerForContextMenu(bibleList);

        // Set white dividers on both lists
        bibleList.setDivider(getResources().getDrawable(R.drawable.divider_style_white));
        bibleList.setDividerHeight(ViewUtils.dpToPx(1));
        headlineList.setDivider(getResources().getDrawable(R.drawable.divider_style_white));
        headlineList.setDividerHeight(ViewUtils.dpToPx(1));
    }

    /**
     * Moves up one level from the current verse, or resets to the bible list.
     */
    public static void navigateBack()
    {
        // The id is saved before it changes, so the row for the verse just left can be found in
        // the new headline list.
        long previousVerseId = settings.currentVerseId;
        // A null location sends the reader to the top-level bible list in the else branch.
        // Otherwise the location's verseId becomes the current verse.
        BibleDatabase.VerseLocation chapterAndBook = bibleDatabase.findVerseLocation(settings.currentVerseId);

        if (chapterAndBook != null)
        {
            settings.currentVerseId = chapterAndBook.verseId;
            // viewMode is recomputed for the new verse, so going up can land in either the
            // headline view or the bible list.
            viewMode = bibleDatabase.getPagePosition(settings.currentVerseId);
            headlines = bibleDatabase.getHeadlinesFor(settings.currentVerseId);
            // The adapter gets the new array. Every call to setItems in this class passes true as
            // the second argument.
            headlineAdapter.setItems(headlines, true);

            // Find and scroll to the previous verse in the headline list
            int headlineIndex = 0;
            if (headlines != null)
            {
                for (int idx = 0; idx < headlines.length; idx++)
                {
                    if (headlines[idx].verseId == previousVerseId)
                    {
                        headlineIndex = idx;
                        break;
                    }
                }
            }
            final int finalIndex = headlineIndex;
            // setSelection is posted to the list's queue, so it runs after this method returns and
            // after the new items and visibility are in place.
            headlineList.post(new Runnable()
            {
                @Override
                public void run()
                {
                    headlineList.setSelection(finalIndex);
                }
            });

            // Back at the bible list: rebuild it
            if (viewMode == -1)
            {
                // A fresh copy of allBibleItems replaces the shown array before the adapter
                // refreshes.
                visibleBibleItems = ViewUtils.copyBibleItems(allBibleItems);
                bibleAdapter.refresh();
            }
        }
        else
        {
            // No parent — return to the top-level bible list
            viewMode = -1;
            // -1 means there is no current verse; onPageSelected checks for it when deciding
            // isDefaultBible.
            settings.currentVerseId = -1;
            visibleBibleItems = ViewUtils.copyBibleItems(allBibleItems);
            bibleAdapter.refresh();
        }

        // Selection is cleared and views are switched only after both branches have settled
        // viewMode.
        ActionBarController.resetSelection();
        updateViewVisibility(false);
        AppUtils.refreshLayout();
    }

    /**
     * Toggles visibility of UI views (bible list, headline list, pager) based on current view mode.
     *
     * @param isButton passed on to the action bar refresh
     */
    public static void updateViewVisibility(boolean isButton)
    {
        // Refresh the action bar
        ActionBarController.refreshActionBar(isButton);

        // Update the drawer helper with the current context
        drawerHelper.attachContext(activityContext);

        // Keep screen on if setting enabled and in pager mode
        updateKeepScreenOn();

        // Each setVisibility call is guarded by a check of the current state, so a view already in
        // the wanted state is left alone. After the call, exactly one of the pager, the bible list
        // and the headline list is visible, and the navi layout is hidden only in pager mode.
        if (viewMode != -1)
        {
            // Pager mode — hide navigation and lists, show pager
            if (viewMode == 3)
            {
                if (naviLayout.getVisibility() == View.VISIBLE)
                {
                    naviLayout.setVisibility(View.GONE);
                }

                if (bibleList.getVisibility() == View.VISIBLE)
                {
                    bibleList.setVisibility(View.GONE);
                }

                if (headlineList.getVisibility() == View.VISIBLE)
                {
                    headlineList.setVisibility(View.GONE);
                }

                if (pager.getVisibility() != View.VISIBLE)
                {
                    pager.setVisibility(View.VISIBLE);
                }
            }
            // Headline mode — show navigation and headlines, hide bible list and pager
            else
            {
                if (naviLayout.getVisibility() != View.VISIBLE)
                {
                    naviLayout.setVisibility(View.VISIBLE);
                }

                if (bibleList.getVisibility() == View.VISIBLE)
                {
                    bibleList.setVisibility(View.GONE);
                }

                if (headlineList.getVisibility() != View.VISIBLE)
                {
                    headlineList.setVisibility(View.VISIBLE);
                }

                if (pager.getVisibility() == View.VISIBLE)
                {
                    pager.setVisibility(View.GONE);
                }
            }
        }
        // Bible list mode — show navigation and bible list
        else
        {
            if (naviLayout.getVisibility() != View.VISIBLE)
            {
                naviLayout.setVisibility(View.VISIBLE);
            }

            if (bibleList.getVisibility() != View.VISIBLE)
            {
                bibleList.setVisibility(View.VISIBLE);
            }

            if (headlineList.getVisibility() == View.VISIBLE)
            {
                headlineList.setVisibility(View.GONE);
            }

            if (pager.getVisibility() == View.VISIBLE)
            {
                pager.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON based on user setting and view mode.
     */
    public static void updateKeepScreenOn()
    {
        // Each step has its own try block. If the context is null, asActivity returns null and
        // getWindow throws; the exception is swallowed, window stays null and the flags are left
        // unchanged.
        Window window = null;
        try
        {
            window = asActivity(activityContext).getWindow();
        }
        catch (Exception e)
        {
        }

        if (window != null)
        {
            try
            {
                // The flag is always cleared first and added back only in pager mode with the
                // setting on. Leaving the pager or turning the setting off therefore removes it.
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            catch (Exception e)
            {
            }

            try
            {
                if (settings.keepScreenOn && viewMode == 3)
                {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Looks up the views of the main layout.
     */
    public void bindViews()
    {
        // Besides this class's fields, it fills DrawerHelper.drawerLayout and
        // ActionBarController.actionBarContainer, so those static fields point at this instance's
        // views.
        mainLayout = findViewById(R.id.layout_main);
        DrawerHelper.drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarController.actionBarContainer = findViewById(R.id.ll_ab);
        naviLayout = findViewById(R.id.navi_layout);
        bibleList = findViewById(R.id.bibleView);
        headlineList = findViewById(R.id.headlineView);
        pager = findViewById(R.id.pager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request 1000 together with result 1001 finishes this activity. Every result,
        // including that one, is still passed to the superclass.
        if (requestCode == 1000 && resultCode == 1001)
        {
            try
            {
                this.finish();
            }
            catch (NullPointerException e)
            {
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // This callback runs only for configuration changes the activity handles itself. The
        // activity is not recreated, so the static views stay bound and are restyled in place.
        super.onConfigurationChanged(newConfig);

        AppUtils.releaseResources();
        AppUtils.applyTheme();
        AppUtils.refreshLayout();
    }

    /**
     * Handles the context menus of the bible and headline lists.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The group id holds the row position that onCreateContextMenu stored, so it indexes
        // headlines or visibleBibleItems directly.
        switch (item.getItemId())
        {
            // Show the description of the headline
            case 30001:
                ReaderActions.showDescription(this, headlines[item.getGroupId()].verseId);
                break;

            // Open the note editor for the headline
            case 30002:
                ReaderActions.openNoteEditor(this, currentBible.bibleId, headlines[item.getGroupId()].verseId, -1, null);
                break;

            // Toggle the bookmark of the headline
            case 30003:
                // Every headline bookmark call here (hasBookmark, addBookmark and removeBookmark)
                // passes -1 as the third argument, so the toggle checks and changes the same
                // entry.
                if (!bookmarkDatabase.hasBookmark(currentBible.bibleId, headlines[item.getGroupId()].verseId, -1))
                {
                    bookmarkDatabase.addBookmark(currentBible.bibleId, headlines[item.getGroupId()].verseId, -1, null);
                }
                else
                {
                    bookmarkDatabase.removeBookmark(currentBible.bibleId, headlines[item.getGroupId()].verseId, -1);
                }

                // Refresh the lists for changes.
                headlineAdapter.setItems(bibleDatabase.getHeadlinesFor(settings.currentVerseId), true);
                break;

            // Ask before deleting a bible
            case 30000:
                // item is used inside the Yes listener, which is allowed because the parameter is
                // never reassigned.
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater inflater = LayoutInflater.from(this);
                View dialogView = inflater.inflate(R.layout.alerts_delete_message, null);
                builder.setView(dialogView);

                TextView message = dialogView.findViewById(R.id.text);
                final CheckBox deleteFilesCheck = dialogView.findViewById(R.id.checkbox);
                message.setText(this.getString(R.string.app_message_deletebook));
                deleteFilesCheck.setText(this.getString(R.string.app_message_checkbox_delete_full));
                deleteFilesCheck.setVisibility(View.VISIBLE);

                builder.setCancelable(true);
                builder.setTitle(this.getString(R.string.app_item_download_delete_title));
                builder.setInverseBackgroundForced(true);
                builder.setPositiveButton(R.string.app_item_yes, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // The row is looked up when Yes is clicked, using the position saved
                            // in the menu item. It is whatever visibleBibleItems holds at that
                            // position at click time, and a null entry does nothing.
                            final BibleItem obj = visibleBibleItems[item.getGroupId()];

                            if (obj != null)
                            {
                                // The bible's file is deleted by name first. Its bookmark data is
                                // then deleted by id only if the checkbox is ticked.
                                bibleDatabase.deleteBible(obj.fileName);

                                // If user has selected to delete all data as well.
                                if (deleteFilesCheck.isChecked())
                                {
                                    bookmarkDatabase.deleteBibleData(obj.bibleId);
                                }

                                // Refresh the Bible list after deletion.
                                visibleBibleItems = ViewUtils.copyBibleItems(allBibleItems);
                                main.bibleAdapter.refresh();
                            }
                        }
                    })
                .setNegativeButton(R.string.app_item_no, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // User clicked cancel.
                        }
                    });
                // Show the alert dialog.
                builder.create();
                builder.show();
                break;
        }

        // true is returned for every item, including unknown ids, so the selection is consumed
        // here.
        return true;
    }

    /**
     * Builds the context menus of the bible and headline lists.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);

        if (view.getId() == R.id.bibleView)
        {
            // info.id, cast to int, is the index into the shown array and is stored as each
            // entry's group id for onContextItemSelected to read back.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            BibleItem[] items = main.visibleBibleItems;

            // Only bibles that are not built in and exist can be deleted
            if (!items[(int) info.id].isBuiltin && bibleDatabase.bibleExists(items[(int) info.id].fileName))
            {
                // A delete entry is offered only for bibles that are not built in and whose file
                // still exists. The two leading spaces indent the title.
                menu.add((int) info.id, 30000, 0, "  " + getString(R.string.app_item_delete));
            }
        }

        if (view.getId() == R.id.headlineView)
        {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

            // The description entry appears only when the headline has a description. The note and
            // bookmark entries are always added.
            if (bibleDatabase.getHeadlineDetails(headlines[(int) info.id].verseId).description != null)
            {
                menu.add((int) info.id, 30001, 0, "  " + getString(R.string.app_item_description));
            }

            menu.add((int) info.id, 30002, 0, "  " + getString(R.string.app_item_note));

            int titleResId;
            // The bookmark label shows the current state, so choosing id 30003 removes an existing
            // bookmark or adds a missing one.
            if (!bookmarkDatabase.hasBookmark(currentBible.bibleId, headlines[(int) info.id].verseId, -1))
            {
                titleResId = R.string.app_item_do_bookmark;
            }
            else
            {
                titleResId = R.string.app_item_delete_bookmark;
            }
            menu.add((int) info.id, 30003, 0, "  " + getString(titleResId));
        }
    }

    /**
     * Destroys resources and recycles the cached background drawable bitmap.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        AppUtils.releaseResources();
        AppInitializer.release();

        try
        {
            // The bitmap is recycled only if onResume has built a drawable, and any exception
            // while recycling is swallowed.
            if (backgroundDrawable != null && backgroundDrawable.getBitmap() != null)
            {
                backgroundDrawable.getBitmap().recycle();
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * The back key exits from the bible list or goes up one level; the menu key toggles the drawer.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // If the back button was hit.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // In the bible list a second press within 15 seconds exits.
            if (viewMode == -1)
            {
                // Example: a first press at time t arms the exit and shows the toast. A second
                // press before t+15000 ms finishes the activity, while a press at t+20000 ms just
                // restarts the window and shows the toast again.
                if (backPressArmed != 0 && System.currentTimeMillis() - lastBackPress < 15000)
                {
                    finish();
                }
                else
                {
                    lastBackPress = System.currentTimeMillis();
                    backPressArmed = 1;
                    Toast.makeText(this, R.string.app_message_exit, Toast.LENGTH_SHORT).show();
                }
            }
            else if (viewMode == 3 && ActionBarController.getSelectedCount() > 0)
            {
                ActionBarController.resetSelection();
                ActionBarController.deselectAll();
                ActionBarController.refreshActionBar(false);
            }
            else
            {
                navigateBack();
            }

            // Every branch reports the back press as consumed.
            return true;
        }
        // If the menu key was hit.
        else if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            // Open or close the drawer as appropriate
            if (DrawerHelper.drawerLayout.isDrawerOpen(Gravity.START))
            {
                DrawerHelper.drawerLayout.closeDrawers();
            }
            else
            {
                DrawerHelper.drawerLayout.openDrawer(Gravity.LEFT);
            }
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause()
    {
        Log.e("102500", "OnPause");

        // State is saved before the superclass call, and isResumed is cleared straight away.
        AppUtils.saveState();
        isResumed = false;

        super.onPause();

        // Reset the main state.
        ActionBarController.deselectAll();
        // Selections are dropped first. The first visible verse is then stored in
        // randomVerseNumber, the field a random-verse launch fills with a 0-based verse number,
        // and the settings are saved.
        ActionBarController.refreshActionBar(false);

        // Remember the current verse position.
        settings.randomVerseNumber = ActionBarController.getFirstVisibleVerse();
        // Save the settings.
        settings.save();
    }

    @Override
    public void onResume()
    {
        // restoreState and the isResumed flag undo what onPause did.
        AppUtils.restoreState();
        isResumed = true;

        super.onResume();

        // onStop closes the bible database, so it is refreshed on each resume before anything
        // below reads it, and the bookmarks and preferences are reloaded with it.
        bibleDatabase.refresh();
        bookmarkDatabase.reload();
        preferenceStore.load();
        // Process a full refresh.
        if (needsRedraw)
        {
            // Load the background according to the theme.
            int resLoc = getResources().getIdentifier("drawable/" + settings.backgroundName + "_x", null, getPackageName());
            // The name looked up is drawable/<backgroundName>_x. For an unknown name getIdentifier
            // returns 0, decodeResource gives null, and the next step falls back to canvas_01_x.
            Bitmap bg = BitmapFactory.decodeResource(getResources(), resLoc);

            // Fall back to the default background, then scale, offset and tint it.
            bg = ViewUtils.scaleBitmap((bg != null ? bg : BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("drawable/canvas_01_x", null, getPackageName()))), settings.bgWidth, settings.bgHeight);
            // The offset is 100 plus the padding setting, so a padding of 20 passes 120.
            bg = ViewUtils.applyOffset(bg, 100 + settings.bgPadding);
            bg = ViewUtils.applyTint(bg, settings.bgLevel);

            // Set the background according to selected background.
            backgroundDrawable = new BitmapDrawable(bg);
            // Tiling on both axes lets the bitmap fill any view it backs. The samples below take
            // columns 0 to 5 of rows 0, 3, 5 and 7, 24 pixels in all, so the final bitmap must be
            // at least 6 pixels wide and 8 tall or getPixel throws.
            backgroundDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            
            // Sample pixels of the background image.
            int[] colors =
            {
                bg.getPixel(0, 0), bg.getPixel(1, 0), bg.getPixel(2, 0),
                bg.getPixel(3, 0), bg.getPixel(4, 0), bg.getPixel(5, 0),

                bg.getPixel(0, 3), bg.getPixel(1, 3), bg.getPixel(2, 3),
                bg.getPixel(3, 3), bg.getPixel(4, 3), bg.getPixel(5, 3),

                bg.getPixel(0, 5), bg.getPixel(1, 5), bg.getPixel(2, 5),
                bg.getPixel(3, 5), bg.getPixel(4, 5), bg.getPixel(5, 5),

                bg.getPixel(0, 7), bg.getPixel(1, 7), bg.getPixel(2, 7),
                bg.getPixel(3, 7), bg.getPixel(4, 7), bg.getPixel(5, 7)
            };

            // Find the average color of the background.
            backgroundColor = ViewUtils.averageColor(colors);

            // Detect if the background image is light or dark.
            if (ViewUtils.isLightBackground(this, backgroundColor))
            {
                // isDarkBackground later picks the white lock icons in the pager's page-change
                // thread.
                isDarkBackground = false;
            }
            else
            {
                isDarkBackground = true;
            }

            // The blended color is applied to the main layout here, and onCreate reapplies it to
            // new instances.
            mainBackgroundColor = ViewUtils.blendColor(backgroundColor, 45);

            mainLayout.setBackgroundColor(mainBackgroundColor);

            // Apply the page transition again and recreate the pager adapter.
            switch (settings.pageTransition)
            {
                // true requests reverse drawing order. A value outside 0 to 8 leaves the
                // transformer already on the pager unchanged.
                case 0:
                    pager.setPageTransformer(true, new PageTransitionStyle0());
                    break;
                case 1:
                    pager.setPageTransformer(true, new PageTransitionStyle1());
                    break;
                case 2:
                    pager.setPageTransformer(true, new PageTransitionStyle2());
                    break;
                case 3:
                    pager.setPageTransformer(true, new PageTransitionStyle3());
                    break;
                case 4:
                    pager.setPageTransformer(true, new PageTransitionStyle4());
                    break;
                case 5:
                    pager.setPageTransformer(true, new PageTransitionStyle5());
                    break;
                case 6:
                    pager.setPageTransformer(true, new PageTransitionStyle6());
                    break;
                case 7:
                    pager.setPageTransformer(true, new PageTransitionStyle7());
                    break;
                case 8:
                    pager.setPageTransformer(true, new PageTransitionStyle8());
                    break;
                default:
                    break;
            }

            // A new adapter over the current pageIds replaces the old one, so every page is
            // created again.
            pagerAdapter = new BiblePagerAdapter(activityContext, pageIds);
            pager.setAdapter(pagerAdapter);

            // Re-show the recent view for the selected Bible.
            if (viewMode == 3)
            {
                // If jumping to the current verse's page fires onPageSelected, suppressScroll
                // makes that callback skip one bible list refresh and then clears it. If no
                // callback fires, the flag stays set until the next page change.
                for (int idx = 0; idx < pageIds.length; idx++)
                {
                    if (pageIds[idx] == settings.currentVerseId)
                    {
                        suppressScroll = true;
                        pager.setCurrentItem(idx, false);
                        break;
                    }
                }
            }
            else
            {
                // Outside the pager, the headline list is reloaded for the current verse instead.
                headlineAdapter.setItems(bibleDatabase.getHeadlinesFor(settings.currentVerseId), true);
            }

            // Do one final view overhaul at the end.
            updateViewVisibility(false);
        }

        // The flag is cleared on every resume, so a redraw happens only on the first resume after
        // it was set.
        needsRedraw = false;
    }

    @Override
    public void onStop()
    {
        // The bookmark backup is taken before bookmarkDatabase.save, and the bible database is
        // closed before the settings are saved.
        isResumed = false;

        super.onStop();

        // Back up database before exit.
        BookmarkDatabase.backupFile(Paths.backupDirectory, "before_exit_backup.bk");

        preferenceStore.save();
        bookmarkDatabase.save();
        // Close the bible database.
        bibleDatabase.close();
        // Save the settings.
        settings.save();
    }

    /**
     * Configures the ViewPager with animated transitions and verse-ID-based pagination.
     */
    private void setupPager()
    {
        // Set up the page transition animation based on persisted setting
        switch (settings.pageTransition)
        {
            // Same mapping as in onResume. A value outside 0 to 8 sets no transformer here.
            case 0:
                pager.setPageTransformer(true, new PageTransitionStyle0());
                break;
            case 1:
                pager.setPageTransformer(true, new PageTransitionStyle1());
                break;
            case 2:
                pager.setPageTransformer(true, new PageTransitionStyle2());
                break;
            case 3:
                pager.setPageTransformer(true, new PageTransitionStyle3());
                break;
            case 4:
                pager.setPageTransformer(true, new PageTransitionStyle4());
                break;
            case 5:
                pager.setPageTransformer(true, new PageTransitionStyle5());
                break;
            case 6:
                pager.setPageTransformer(true, new PageTransitionStyle6());
                break;
            case 7:
                pager.setPageTransformer(true, new PageTransitionStyle7());
                break;
            case 8:
                pager.setPageTransformer(true, new PageTransitionStyle8());
                break;
            default:
                break;
        }

        // Create and attach the pager adapter
        pagerAdapter = new BiblePagerAdapter(activityContext, pageIds);
        pager.setAdapter(pagerAdapter);
        // A limit of 1 keeps one page on each side of the current one attached to the pager.
        pager.setOffscreenPageLimit(1);

        // Scroll to the current verse if in pager view mode
        if (pageIds != null && viewMode == 3)
        {
            // Unlike onResume, suppressScroll is not set here, so a page change this causes also
            // refreshes the bible list.
            for (int idx = 0; idx < pageIds.length; idx++)
            {
                if (pageIds[idx] == settings.currentVerseId)
                {
                    pager.setCurrentItem(idx, false);
                    break;
                }
            }
        }

        // Listen for page changes in the ViewPager
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                // Set to the current item when a drag starts, so it names the page being left. It
                // starts at 0 and is not updated when setCurrentItem changes the page.
                int previousPage;

                @Override
                public void onPageScrolled(int position, float offset, int offsetPixels)
                {
                }

                // When dragging starts, record the previous page for deselection
                @Override
                public void onPageScrollStateChanged(int state)
                {
                    if (state == ViewPager.SCROLL_STATE_DRAGGING)
                    {
                        previousPage = pager.getCurrentItem();
                    }
                }

                // On page selected: update current verse, highlight the new page content, and refresh UI
                @Override
                public void onPageSelected(int position)
                {
                    boolean isDefaultBible = false;

                    // Update the current verse ID to the verse ID of the newly selected page
                    settings.currentVerseId = pageIds[position];

                    // isDefaultBible is true only when there is a current bible marked default and
                    // the current id is not -1. It decides which row children the restyling treats
                    // as text views.
                    if (currentBible != null)
                    {
                        isDefaultBible = settings.currentVerseId != -1 && currentBible.isDefault;
                    }

                    if (ActionBarController.getSelectedCount() != 0)
                    {
                        ActionBarController.resetSelection();
                    }

                    ActionBarController.refreshActionBar(false);

                    // Pages are looked up by verse id cast to int, both for the new page and,
                    // through previousPage, for the page just left.
                    View currentPage = pagerAdapter.getPageView((int) settings.currentVerseId);
                    View oldPage = null;
                    // The bounds check stops previousPage from indexing past the end of pageIds.
                    if (pageIds != null
                        && previousPage < pageIds.length)
                    {
                        oldPage = pagerAdapter.getPageView((int) pageIds[previousPage]);
                    }
                    // Copied into a final local so the thread below can use it.
                    final View clearPage = oldPage;

                    // Background thread: restyle rows, deselect old page, and update progress display
                    if (currentPage != null)
                    {
                        final boolean isDefault = isDefaultBible;
                        // View lookups, the drawable load and the database queries run on this
                        // thread. Every change to a view is posted back with runOnUiThread.
                        Thread thread = new Thread()
                        {
                            @Override
                            public void run()
                            {
                                int idx = 0;

                                // Restyle all rows on the currently selected page
                                do
                                {
                                    // Row containers have ids from 50000 upward. The loop stops at
                                    // the first missing id, or after ids 50000 to 50250, which is
                                    // 251 rows.
                                    LinearLayout linearLayout = currentPage.findViewById(idx + 50000);
                                    if (linearLayout == null)
                                    {
                                        break;
                                    }
                                    // The first child of each container is the row whose
                                    // clickability, background and text colors are reset.
                                    final LinearLayout rowLayout = (LinearLayout) linearLayout.getChildAt(0);
                                    if (rowLayout != null)
                                    {
                                        runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                // Rows are clickable only while the page is
                                                // unlocked.
                                                rowLayout.setClickable(!settings.isLocked);

                                                // The accent color starts as transparent and is
                                                // replaced by the color of the third child of the
                                                // row's state-list background. If the background
                                                // does not have that shape, the cast fails, the
                                                // error is logged and transparent is kept.
                                                int accentColor = activityContext.getResources().getColor(R.color.transparent);
                                                try
                                                {
                                                    StateListDrawable sld = (StateListDrawable) rowLayout.getBackground();
                                                    DrawableContainer.DrawableContainerState cs = (DrawableContainer.DrawableContainerState) sld.getConstantState();
                                                    ColorDrawable css = (ColorDrawable) cs.getChildren()[2];
                                                    accentColor = css.getColor();
                                                }
                                                catch(Exception e)
                                                {
                                                    Log.e("101500", e.toString());
                                                }
                                                // The new background, built from the accent color
                                                // and the lock state, replaces the one the color was
                                                // read from.
                                                rowLayout.setBackground(ViewUtils.createButtonBackground(5, 2, accentColor, accentColor, !settings.isLocked, false));

                                                TextView textView;
                                                VerseTextView verseTextView;
                                                // In a default bible the verse view is child 0 of
                                                // the row; otherwise it is child 2. The plain text
                                                // view is child 1 either way.
                                                if (!isDefault)
                                                {
                                                    textView = (TextView) rowLayout.getChildAt(1);
                                                    verseTextView = (VerseTextView) rowLayout.getChildAt(2);
                                                }
                                                else
                                                {
                                                    textView = (TextView) rowLayout.getChildAt(1);
                                                    verseTextView = (VerseTextView) rowLayout.getChildAt(0);
                                                }

                                                // Both text colors come from the accent color and
                                                // the lock state, so they match the new background.
                                                textView.setTextColor(ViewUtils.getTextColor(accentColor, !settings.isLocked));
                                                verseTextView.setTextColor(ViewUtils.getTextColor(accentColor, !settings.isLocked));
                                            }
                                        });
                                    }
                                    idx++;
                                } while (idx <= 250);

                                // findViewById searches only the page's own subtree, so these
                                // views belong to the current page and not to a neighbour.
                                LinearLayout bottomRow = currentPage.findViewById(R.id.bottom_container);
                                TextView progressAllText = bottomRow.findViewById(R.id.progress_all_text);
                                TextView progressAllTextInfo = bottomRow.findViewById(R.id.progress_all_text_info);
                                final TextView progressBookText = bottomRow.findViewById(R.id.progress_book_text);
                                final TextView progressBookTextInfo = bottomRow.findViewById(R.id.progress_book_text_info);
                                final ImageView lockImageView = currentPage.findViewById(R.id.img_lock);
                                final Drawable lockImage;

                                int lockResId;
                                // One of four icons is chosen from the lock state and the
                                // background: the white version on a dark background.
                                if (!settings.isLocked)
                                {
                                    if (isDarkBackground)
                                        lockResId = R.drawable.btn_unlock_white;
                                    else
                                        lockResId = R.drawable.btn_unlock;
                                }
                                else
                                {
                                    if (isDarkBackground)
                                        lockResId = R.drawable.btn_lock_white;
                                    else
                                        lockResId = R.drawable.btn_lock;
                                }
                                // The drawable is loaded on this thread and set on the image view
                                // in the runnable at the end.
                                lockImage = activityContext.getResources().getDrawable(lockResId);

                                // Clear selection on the previously selected page
                                if (clearPage != null)
                                {
                                    // Only rows still selected are reset. Each one's companion
                                    // view, whose id is the container id plus 10000 (so 50000
                                    // pairs with 60000), is hidden along with it.
                                    int clearIdx = 0;
                                    do
                                    {
                                        LinearLayout linearLayout2 = clearPage.findViewById(clearIdx + 50000);
                                        if (linearLayout2 == null)
                                        {
                                            break;
                                        }
                                        final LinearLayout rowLayout2 = (LinearLayout) linearLayout2.getChildAt(0);
                                        if (rowLayout2 != null && rowLayout2.isSelected())
                                        {
                                            runOnUiThread(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    rowLayout2.setSelected(false);
                                                    clearPage.findViewById(linearLayout2.getId() + 10000).setVisibility(View.GONE);
                                                }
                                            });
                                        }
                                        clearIdx++;
                                    } while (clearIdx <= 250);
                                }

                                long bookIdCurrent = bibleDatabase.getBookId(settings.currentVerseId);

                                // Reading progress of the whole bible and of the current book
                                int chapterCount = bibleDatabase.getChapterCount();
                                // Counts and percentages for the whole bible and for the current
                                // book are all read here, off the UI thread, before one runnable
                                // writes them to the page.
                                final int readCount = bookmarkDatabase.getReadCount(currentBible.bibleId, chapterCount);
                                int bookChapterCount = bibleDatabase.getBookChapterCount(bookIdCurrent);
                                final int bookReadCount = bookmarkDatabase.getChapterReadCount(currentBible.bibleId, bookIdCurrent, bookChapterCount);
                                final float readPercent = bookmarkDatabase.getReadPercent(currentBible.bibleId, chapterCount);
                                final float bookReadPercent = bookmarkDatabase.getChapterPercent(currentBible.bibleId, bookIdCurrent, bookChapterCount);
                                // With zero fraction digits a value of 42.6 prints as 43, using
                                // the default locale's digits and grouping.
                                final NumberFormat percentFormat = NumberFormat.getNumberInstance();
                                percentFormat.setMinimumFractionDigits(0);
                                percentFormat.setMaximumFractionDigits(0);
                                
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        lockImageView.setImageDrawable(lockImage);
                                        progressBookText.setText(percentFormat.format(bookReadPercent) + "%");
                                        // Shown as (read/total), for example (12/50) when 12 of 50
                                        // chapters are read.
                                        progressBookTextInfo.setText("(" + bookReadCount + "/" + bookChapterCount + ")");
                                        progressAllText.setText(percentFormat.format(readPercent) + "%");
                                        progressAllTextInfo.setText("(" + readCount + "/" + chapterCount + ")");
                                    }
                                });
                            }
                        };
                        thread.start();
                    }
                    // The layout is refreshed on every page change, right after the thread starts,
                    // without waiting for it to finish.
                    AppUtils.refreshLayout();

                    // The flag skips at most one refresh and is reset whether or not it was set.
                    if (suppressScroll == false)
                    {
                        AppUtils.refreshBibleList();
                    }

                    suppressScroll = false;
                }
            });
    }

    static class ConfigData
    {
        int colorMode;
        String theme;
        String prefix;
        String suffix;
        String separator;
        String header;
        String footer;
        String labelOne;
        String labelTwo;
        String dateFormat;
        String titleFormat;
        String backgroundFile;
        String fontName;
        String fontFile;
        String emptyText;
        String errorText;
    }

    static class BibleInfo
    {
        boolean enabled;
        int position;
        String bibleKey;
        String name;
        String language;
        String description;
        String abbreviation;
        String website;
        String copyright;
        String license;
        String publisher;
        String author;
        String revision;
        String year;
        long createdAt;
        long updatedAt;
    }

    /**
     * Entry of the bible list.
     */
    public static class BibleItem
    {
        /**
         * Bookmark and note calls key on this id. Deleting a bible with the checkbox ticked
         * removes that bible's data by this id.
         */
        long bibleId;
        String name;
        String abbreviation;
        String version;
        /**
         * Used to check that a bible's file exists before offering deletion, and then to delete
         * it.
         */
        String fileName;
        String language;
        String directory;
        boolean hasDescription;
        boolean isUpdating;
        /**
         * Built-in bibles get no delete entry in the context menu.
         */
        boolean isBuiltin;
        int sortOrder;
        int verseCount;
        boolean selected;
        String downloadUrl;
        /**
         * In the pager restyle it decides whether a row's verse view is child 0 or child 2.
         */
        boolean isDefault;
        int fileSize;
        int downloadProgress;
    }
}
