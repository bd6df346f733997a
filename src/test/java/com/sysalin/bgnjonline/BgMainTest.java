/*
 * Drives BgMain under Robolectric as a user would: launch builds the activity, lets time pass with
 * frames and answers the first-start question, and the tests then find views by their shown text,
 * click them and check both the views and the native state read through BgnjApi. The static
 * helpers launch, find, click and frames are shared with GameJobsTest. The native state outlives
 * each activity, so a test that changes settings sets them back before it ends, and the static
 * real-animation switch that launch turns on is turned off after each test.
 */
package com.sysalin.bgnjonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sysalin.bgnjonline.swig.BgnjApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class BgMainTest {

    /**
     * Kept so a test can take the same activity through pause, stop and restart after start has
     * returned.
     */
    private ActivityController<BgMain> controller;

    /**
     * Lets time pass as the display does: a frame every 100 ms draws the window, which runs the
     * views' animations to their ends.
     */
    static void frames(BgMain main, int millis) {
        View root = main.getWindow().getDecorView();
        // The bitmap is as large as the decor view, so the window must already be laid out; a zero
        // width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);

        // One frame per started 100 ms: 500 draws 5 frames, 3000 draws 30, and 250 rounds up to 3.
        for (int t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // The drawing time is set to the clock the idle just advanced, so each draw steps the
            // view animations on by the same 100 ms.
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            root.draw(new Canvas(bitmap));
        }
    }

    @After
    public void robolectricAnimations() {
        // The switch is static and launch sets it to true; clearing it after each test gives later
        // tests Robolectric's default handling of view animations.
        ShadowView.setUseRealViewAnimations(false);
    }

    private BgMain start() throws IOException {
        controller = launch();
        return controller.get();
    }

    /** Starts BgMain as the user does and answers the first start's online-play question. */
    static ActivityController<BgMain> launch() throws IOException {
        // Signing in reaches the loopback relay: each run takes a free port of its own.
        try (ServerSocket free = new ServerSocket(0)) {
            // The socket is closed when the try block ends, so only its port number is passed on,
            // through a system property.
            System.setProperty("bgnj.relay.port", String.valueOf(free.getLocalPort()));
        }
        ShadowView.setUseRealViewAnimations(true);
        // setup runs create, start and resume and makes the activity visible; focus is then given
        // as a shown window would have it, and three seconds of frames let the start-up animations
        // finish.
        ActivityController<BgMain> controller = Robolectric.buildActivity(BgMain.class).setup().windowFocusChanged(true);
        BgMain main = controller.get();
        frames(main, 3000);
        // The first start asks about online play; the user answers OK.
        Dialog d = ShadowDialog.getLatestDialog();
        // The question is recognised only by its exact message, so a start that skips it or shows
        // another dialog goes on without any click.
        if (d instanceof AlertDialog && d.isShowing() && shadowOf((AlertDialog) d).getMessage().toString().equals(main.getString(R.string.one_time_online_play))) {
            ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            frames(main, 500);
        }
        return controller;
    }

    /** The shown view of the activity whose text is the given one, or null. */
    static TextView find(View v, String text) {
        // Invisible and gone views are skipped with all their children, so text under a hidden
        // panel is never matched.
        if (v.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares the characters of any CharSequence, so styled text matches as
        // well; buttons are TextViews and are found the same way.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        // Depth-first in child order, and the first match in that order is returned.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Opens the main menu unless it is up already (with online play on, it shows after the start). */
    private static void openMainMenu(BgMain main) {
        // Settings is only visible while the menu is open, so finding it means the menu is up.
        if (find(main.getWindow().getDecorView(), main.getString(R.string.Settings)) == null) {
            click(main, main.getString(R.string.Menu));
        }
    }

    static void click(BgMain main, String text) {
        TextView v = find(main.getWindow().getDecorView(), text);
        // Fails with the sought text as its message when no shown view carries it.
        assertNotNull(text, v);
        v.performClick();
        // Half a second of frames lets the click's animations and posted work finish before the
        // caller's next step.
        frames(main, 500);
    }

    @Test
    public void startShowsTheBoardWithTheRollButton() throws IOException {
        BgMain main = start();
        View root = main.getWindow().getDecorView();

        assertNotNull(find(root, main.getString(R.string.Roll)));
        assertNotNull(find(root, main.getString(R.string.Pip) + ":"));
        // 167 is the pip count expected for the starting position.
        assertNotNull(find(root, "167"));
    }

    @Test
    public void settingsChangeShowsOnTheBoardAfterBack() throws IOException {
        BgMain main = start();
        String pips = main.getString(R.string.Pip) + ":";
        assertNotNull(find(main.getWindow().getDecorView(), pips));

        openMainMenu(main);
        click(main, main.getString(R.string.Settings));
        // Settings starts BgPreferences through an intent; pausing and stopping BgMain mirrors it
        // going to the background behind that screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BgPreferences.class.getName(), intent.getComponent().getClassName());
        controller.pause().stop();

        ActivityController<BgPreferences> prefs = Robolectric.buildActivity(BgPreferences.class, intent).setup();
        ListPreference pipPref = (ListPreference) prefs.get().findPreference("displayPips");
        assertEquals("the screen shows the current value", "1", pipPref.getValue());
        // Each change listener is called directly with the new value, as the user's choice would
        // call it, and must return true to accept it: pip mode 0, point numbers on, checker speed
        // 4.
        assertTrue(pipPref.getOnPreferenceChangeListener().onPreferenceChange(pipPref, "0"));
        android.preference.Preference numbers = prefs.get().findPreference("displayPointNumbers");
        assertTrue(numbers.getOnPreferenceChangeListener().onPreferenceChange(numbers, true));
        ListPreference speed = (ListPreference) prefs.get().findPreference("checkerSpeed");
        assertTrue(speed.getOnPreferenceChangeListener().onPreferenceChange(speed, "4"));
        prefs.get().onBackPressed();
        prefs.pause().stop().destroy();

        // The same activity is brought back and must show the changed settings.
        controller.restart().resume().windowFocusChanged(true);
        frames(main, 500);
        assertEquals(0, BgnjApi.getTheState().getSettings().getPipCountMode());
        assertEquals("Slowest stays", 4, BgnjApi.getTheState().getSettings().getCheckerSpeed());
        // With pip mode 0 the Pip: label is no longer shown.
        assertNull(find(main.getWindow().getDecorView(), pips));
        StyledTextView n = (StyledTextView) find(main.getWindow().getDecorView(), "24");
        // The label reading 24 is expected centred, within one pixel, over the rect
        // getPointRect(1) returns.
        assertEquals("a point number stands on its point", main.getPointRect(1).centerX(), n.getBounds().centerX(), 1);
        // The native state outlives the activity: later tests start from the usual display.
        BgnjApi.getTheState().getSettings().setDisplayPips(1);
        BgnjApi.getTheState().getSettings().setDisplayPointNumbers(0);
        BgnjApi.getTheState().getSettings().setCheckerSpeed(1);
    }

    @Test
    public void howToPlayShowsTheHelpPage() throws IOException {
        BgMain main = start();

        openMainMenu(main);
        click(main, main.getString(R.string.How_to_Play));
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof HelpDialog);
        assertTrue(help.isShowing());
        WebView page = help.findViewById(R.id.help_webview);
        // The help dialog loads its page from the app's assets.
        assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void backWithConfirmExitAsksBeforeClosing() throws IOException {
        BgMain main = start();
        // Set straight on the native settings, so no preferences screen is needed.
        BgnjApi.getTheState().getSettings().setConfirmExit(1);
        openMainMenu(main);

        // The first Back closes the menu, the second asks.
        main.onBackPressed();
        frames(main, 500);
        assertNull(find(main.getWindow().getDecorView(), main.getString(R.string.Settings)));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(main.getString(R.string.confirm_exit_app), shadowOf(ask).getMessage().toString());
        // The activity keeps running while the question is open.
        assertFalse(main.isFinishing());

        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // OK on the question finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void ratingPromptSureOpensTheStorePage() throws IOException {
        BgMain main = start();

        // The menu items are made with the string resource ids of the choices; Remind me later
        // starts no activity.
        main.onContextItemSelected(new RoboMenuItem(R.string.Remind_me_later));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        main.onContextItemSelected(new RoboMenuItem(R.string.Sure));
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Sure starts a view intent and stores 50 as the declined review version.
        assertEquals(50, BgnjApi.getTheState().getDeclinedReviewVersion());
    }
}
