package com.sysalin.bgnjonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TabHost;
import com.sysalin.bgnjonline.swig.BgnjApi;
import com.sysalin.bgnjonline.swig.GameState;
import com.sysalin.bgnjonline.swig.State;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The statistics, store and chat pages and the menu subtitle, from the native side through the app's dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    private BgMain main;
    private State g;

    @Before
    public void start() {
        main = Robolectric.buildActivity(BgMain.class).create().get();
        g = BgnjApi.getTheState();
        BgnjApi.resetStats(g, 5);  // the native state outlives each test's activity
        BgnjApi.resetDiceStats(g);
    }

    private static String page(Dialog d, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((WebView) d.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void resign() {
        BgnjApi.performAction(g, 106);
        BgnjApi.doConfirmedResign(g);  // the confirmed resignation, which the computer takes
    }

    /** Resigns games until the computer wins the opening roll and plays it; returns the games resigned. */
    private int toOwnTurn() {
        int games = 0;
        BgnjApi.resetMatch(g);
        for (BgnjApi.performAction(g, 100); g.getOpeningRoll() != 0 && games < 40; BgnjApi.performAction(g, 100)) {
            resign();
            games++;
            BgnjApi.resetMatch(g);  // a new match each time, so that no Crawford game holds the cube
        }
        return games;
    }

    private Dialog stats() {
        Dialog d = new StatsDialog(main);  // as dispatchAction(118) opens it
        d.show();
        return d;
    }

    /** Resigned games and the rolls before them show on the tabs; each Reset clears its own page. */
    @Test
    public void statisticsCountPlayAndReset() {
        int games = toOwnTurn() + 1;
        BgnjApi.performAction(g, 100);
        resign();
        assertEquals(GameState.END_OF_GAME, g.getGameState());
        Dialog d = stats();
        String games1 = String.format("<td>Games played</td><td>%d</td><td>%d</td>", games, games);
        assertTrue(page(d, R.id.stats_webview).contains(games1));
        assertTrue(page(d, R.id.stats_webview).contains(String.format("<td>Games won</td><td>0</td><td>%d</td>", games)));
        TabHost tabs = d.findViewById(R.id.stats_tabhost);
        tabs.setCurrentTab(1);
        assertTrue(page(d, R.id.stats_webview).contains("<td>Dice</td><td>2</td><td>0</td>"));
        tabs.setCurrentTab(2);
        assertTrue(page(d, R.id.stats_webview).contains("<td>Rolls</td><td>1</td><td>0</td>"));
        tabs.setCurrentTab(3);
        confirm();
        assertTrue(page(d, R.id.stats_webview).contains("<td>Rolls</td><td>0</td><td>0</td>"));
        tabs.setCurrentTab(0);
        assertTrue(page(d, R.id.stats_webview).contains(games1));
        tabs.setCurrentTab(3);
        confirm();
        assertTrue(page(d, R.id.stats_webview).contains("<td>Games played</td><td>0</td><td>0</td>"));
    }

    /** A game's doubles, takes and passes, read from its cube at the end. */
    @Test
    public void cubeActionsCount() {
        toOwnTurn();
        BgnjApi.offerDouble(g);  // the confirmed double, which the computer answers at once
        boolean taken = g.getGameState() != GameState.END_OF_GAME;
        if (taken)
            resign();
        String html = page(stats(), R.id.stats_webview);
        assertTrue(html, html.contains("<td>Doubles offered</td><td>1</td><td>0</td>"));
        assertTrue(html.contains(String.format("<td>Doubles taken</td><td>0</td><td>%d</td>", taken ? 1 : 0)));
        assertTrue(html.contains(String.format("<td>Doubles passed</td><td>0</td><td>%d</td>", taken ? 0 : 1)));
    }

    /** Both subscriptions with the stand-in's price; a link starts the purchase of its product. */
    @Test
    public void storeListsProductsAndLinksBuy() {
        StoreDialog d = new StoreDialog(main);  // as dispatchAction(128) opens it
        d.show();
        page(d, R.id.help_webview);
        d.loadStore();  // as refreshQuitDialog does once the stand-in has answered
        String html = page(d, R.id.help_webview);
        Matcher m = Pattern.compile("href=\"([^\"]+)\">Subscribe 1.99<").matcher(html);
        assertTrue(m.find());
        assertEquals("BuyUnlimitedPlay3mo", m.group(1));
        assertTrue(m.find());
        assertEquals("BuyUnlimitedPlay6mo", m.group(1));
        WebView web = d.findViewById(R.id.help_webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/" + m.group(1));
        assertEquals("com.android.vending.billing.PURCHASE", shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    /** The lines in order, the opponent's apart from mine, escaped; a connection change clears them. */
    @Test
    public void chatShowsLinesInOrder() {
        ChatDialog.addMessage(main, 0, false, "hello");
        ChatDialog.addMessage(main, 1, false, "a<b & c");
        ChatDialog chat = new ChatDialog(main);
        String html = page(chat, R.id.chat_webview);
        int mine = html.indexOf("<p class=\"me\">"), theirs = html.indexOf("<p class=\"opp\">");
        assertTrue(mine >= 0 && theirs > mine);
        assertTrue(html.indexOf("a&lt;b &amp; c</p>") > theirs);
        ChatDialog.onConnectionChanged(main);
        assertFalse(page(new ChatDialog(main), R.id.chat_webview).contains("<p"));
    }

    /** The main menu's subtitle is the app version. */
    @Test
    public void menuSubtitleShowsVersion() {
        Object menu = ReflectionHelpers.getField(main, "mainMenu");
        assertEquals("v1.0", ((StyledTextView) ReflectionHelpers.getField(menu, "subtitleView")).getText().toString());
    }
}
