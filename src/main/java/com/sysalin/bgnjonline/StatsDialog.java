/*
 * Shows statistics HTML generated by native code in one WebView that is shared by five tabs:
 * online stats, 1-die and 2-die dice stats, a Reset tab and a Done tab. onTabChanged maps the
 * chosen tab onto showingDice, statsType, diceTab and currentTab, then loadStats builds and shows
 * the HTML for that selection. The Reset tab never stays selected: it jumps back to currentTab and
 * asks for confirmation, and on OK the dialog callback resets whichever category is showing.
 * suppressTabChange guards tab switches made in code: onTabChanged still updates the fields, but
 * loadStats does nothing while the flag is set.
 */
package com.sysalin.bgnjonline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.sysalin.bgnjonline.swig.BgnjApi;
import com.sysalin.bgnjonline.swig.State;

public final class StatsDialog
    extends Dialog
    implements DialogInterface.OnClickListener, TabHost.OnTabChangeListener
{
    private BgMain activity;

    /**
     * Stats tab index; the stats category passed to native code is this plus 5.
     */
    private int statsType;

    /** If true, viewing dice stats. */
    private boolean showingDice;

    /**
     * Index of dice type: 0 for 1-die and 1 for 2-die.
     */
    private int diceTab;

    /** The tab to return to after the reset tab is chosen. */
    private int currentTab;
    
    /** True to temporarily suppress tab handling. */
    private boolean suppressTabChange;
    
    public StatsDialog(BgMain activity)
    {
        super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        this.activity = activity;
        setContentView(R.layout.dialog_stats);
        setOwnerActivity(this.activity);

        WebView webView = (WebView)findViewById(R.id.stats_webview);
        GameUtil.configureWebView(webView, -1267104);
        
        statsType = 0;
        showingDice = false;

        final TabHost tabHost = (TabHost)findViewById(R.id.stats_tabhost);
        tabHost.setup();

        final TabWidget tw = tabHost.getTabWidget();
        registerForContextMenu(tw);
        
        addTab(tabHost, 0, R.string.Online);
        addTab(tabHost, 1, R.string.Dice_1);
        addTab(tabHost, 2, R.string.Dice_2);
        addTab(tabHost, 3, R.string.Reset);
        addTab(tabHost, 4, R.string.Done);
        
        // Suppress tab handling while selecting the initial tab.
        suppressTabChange = true;
        tabHost.setOnTabChangedListener(this);
        // Tab 0 is already current once the tabs are added, so passing through tab 1 makes the
        // switch to tab 0 reach onTabChanged. Tab 1 first sets showingDice, then tab 0 clears it
        // and sets statsType to 0, and with the flag set neither switch loads anything.
        tabHost.setCurrentTab(1);
        tabHost.setCurrentTab(0);
        currentTab = statsType;
        suppressTabChange = false;
        GameUtil.styleTabs(tabHost.getTabWidget(), this.activity.layoutScale);
        
        loadStats();
    }

    @SuppressWarnings("deprecation")
    private void addTab(TabHost tabHost, int tabIndex, int titleRes)
    {
        final TabHost.TabSpec tab = tabHost.newTabSpec(Integer.toString(tabIndex));
        tab.setIndicator(activity.getString(titleRes));
        // Every tab shows the same WebView, so switching tabs only changes what loadStats writes
        // into it.
        tab.setContent(R.id.stats_webview);
        tabHost.addTab(tab);
    }

    /**
     * Loads stats into HTML.
     */
    private void loadStats()
    {
        final WebView webView = (WebView)findViewById(R.id.stats_webview);
        if (suppressTabChange) {
            return;
        }
        if (showingDice) {
            final State theState = BgnjApi.getTheState();
            // The native length includes a trailing terminator byte, which htmlLen - 1 drops: a
            // return of 120 decodes 119 bytes.
            byte[] stat_str = new byte[BgnjApi.getDiceStatsHtmlSize(theState, diceTab)];
            int htmlLen = BgnjApi.genDiceStatsHtml(theState, stat_str, diceTab);
            String statsString = new String(stat_str, 0, htmlLen - 1);
            webView.loadDataWithBaseURL("file:///android_asset/", statsString, "text/html", "utf-8", null);
        } else {
            final State theState = BgnjApi.getTheState();
            // On the online tab statsType is 0, so native category 5 is requested; the length
            // handling matches the dice branch above.
            byte[] stats_str = new byte[BgnjApi.getStatsHtmlSize(theState, statsType + 5)];
            int htmlLen = BgnjApi.genStatsHtml(theState, stats_str, statsType + 5);
            String statsString = new String(stats_str, 0, htmlLen - 1);
            webView.loadDataWithBaseURL("file:///android_asset/", statsString, "text/html", "utf-8", null);
        }
    }

    @Override
    public final void onTabChanged(String tabId)
    {
        TabHost tabHost;
        // Tab tags are the indices given to addTab, so a tab change yields an id from 0 to 4.
        final int id = GameUtil.parseIntSafe(tabId);
        if (id == 3) {
            // If this is reset, retreat to the previous tab and ask for confirmation
            tabHost = (TabHost)findViewById(R.id.stats_tabhost);
            suppressTabChange = true;
            // Moving back fires onTabChanged again for currentTab; that only sets the fields to
            // the same values, and the flag stops a reload.
            tabHost.setCurrentTab(currentTab);
            suppressTabChange = false;

            final AlertDialog.Builder b = new AlertDialog.Builder(activity);
            final String msg;
            // The fields are unchanged by the move back, so the message and the later reset both
            // refer to the category that was showing.
            if (showingDice) {
                msg = activity.getString(R.string.stats_Reset_Dice_Stats);
            } else {
                msg = String.format(activity.getString(R.string.stats_resetFmt),
                            activity.getString(R.string.Online));
            }
            b.setCancelable(true);
            b.setMessage(msg);
            b.setPositiveButton(R.string.OK, this);
            b.setNegativeButton(R.string.Cancel, this);
            b.show();
        } else if (id == 4) {
            // Dismiss
            dismiss();
        } else if (id <= 0) {
            // Tab 0 is online stats
            showingDice = false;
            statsType = id;
            currentTab = id;
            loadStats();
        } else {
            // Show stats for the chosen dice tab
            showingDice = true;
            // Tab 1 gives diceTab 0 (one die) and tab 2 gives diceTab 1 (two dice).
            diceTab = id - 1;
            currentTab = id;
            loadStats();
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int id)
    {
        // Cancel, or dismissing the confirmation, resets nothing; after a reset the HTML is
        // rebuilt so the view shows the new values.
        if (id == AlertDialog.BUTTON_POSITIVE) {
            State theState = BgnjApi.getTheState();
            if (showingDice) {
                BgnjApi.resetDiceStats(theState);
            } else {
                BgnjApi.resetStats(theState, statsType + 5);
            }
            loadStats();
        }
    }
}
