/*
 * Plays games against the computer on BgMain through touches and clicks, with the helpers of
 * BgMainTest, and checks the native state through BgnjApi after each step. Each test starts from a
 * freshly loaded native state and a reseeded dice generator, so its dice come out the same on
 * every run. tap turns a board index into a touch on its point or tray, moveOne uses the
 * highlighted-points mask to make one legal move, and rollForUs and playTurnAndEnd build whole
 * turns from these, while computerLeads and passTheComputersDouble set up the doubling cases. The
 * last test destroys the activity and checks what a new one brings back.
 */
package com.sysalin.bgnjonline;

import static com.sysalin.bgnjonline.BgMainTest.click;
import static com.sysalin.bgnjonline.BgMainTest.find;
import static com.sysalin.bgnjonline.BgMainTest.frames;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;

import com.sysalin.bgnjonline.swig.BgnjApi;
import com.sysalin.bgnjonline.swig.GameState;
import com.sysalin.bgnjonline.swig.State;
import com.sysalin.bgnjonline.swig.bgnjJNI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

/** A game against the computer as the user plays it on BgMain, and its state kept over a restart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class GameJobsTest {
    static {
        // The native library must be loaded before the first bgnjJNI call, which comes in start.
        System.loadLibrary("bgnj-jni");
    }

    private ActivityController<BgMain> controller;
    private BgMain main;

    /** A fresh start (the native state is loaded anew from this test's empty data folder), with a fixed dice sequence. */
    @Before
    public void start() throws IOException {
        // Clearing the flag makes the next create load the native state anew instead of keeping
        // what an earlier test left in memory.
        bgnjJNI.alreadyInitialized_set(0);
        controller = BgMainTest.launch();
        main = controller.get();
        // With online play on the menu shows after the start; Back closes it so the board is
        // uncovered.
        if (find(root(), main.getString(R.string.Settings)) != null) main.onBackPressed();
        // Reseeded after launch, so whatever the start-up did with the generator, the dice from
        // here on are the same in each test.
        bgnjJNI.BG_ResetRNG(7, 0);
        frames(main, 300);
    }

    @After
    public void robolectricAnimations() {
        // Same reset as in BgMainTest, for the switch launch turned on.
        ShadowView.setUseRealViewAnimations(false);
    }

    private static State st() {
        return BgnjApi.getTheState();
    }

    private View root() {
        return main.getWindow().getDecorView();
    }

    private int[] board() {
        // Reads indices 0 through 27, index 27 being player 0's tray; positive values are our
        // checkers, as selects relies on.
        int[] b = new int[28];
        for (int i = 0; i < 28; i++) b[i] = BgnjApi.getBoardValue(st().getBoard(), i);
        return b;
    }

    private void touch(int x, int y, int millis) {
        long t = SystemClock.uptimeMillis();
        // Down and up at one spot 50 ms apart make a tap; both go to the activity's touch handler
        // with the decor view as source.
        main.onTouch(root(), MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        main.onTouch(root(), MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        frames(main, millis);
    }

    private void touch(Rect r, int millis) {
        touch(r.centerX(), r.centerY(), millis);
    }

    /** A tap on board index idx (27: player 0's tray). */
    private void tap(int idx) {
        // Board index idx sits on point rect idx - 1: tap(5) touches the centre of
        // getPointRect(4).
        touch(idx == 27 ? main.getBarRect(0) : main.getPointRect(idx - 1), 300);
    }

    /** Taps idx when it holds a checker of ours: whether that lit a destination. */
    private boolean selects(int idx) {
        // An index with a zero or negative value holds none of our checkers and is not tapped.
        if (BgnjApi.getBoardValue(st().getBoard(), idx) <= 0) return false;
        tap(idx);
        // A nonzero mask means the checker was selected and has somewhere to go.
        return st().getHighlightedPoints() != 0;
    }

    /** Selects our first checker that can move and taps its first lit destination. */
    private void moveOne() {
        // Scans upward from index 1 and stops at the first checker that lights a destination.
        int from = 1;
        while (!selects(from)) from++;
        // The lowest set bit is the first destination: bit 26 stands for our tray and is tapped as
        // index 27, any other bit b as board index b + 1, so a mask of 0b10000 taps index 5.
        int bit = Integer.numberOfTrailingZeros(st().getHighlightedPoints());
        tap(bit == 26 ? 27 : bit + 1);
    }

    /** Rolls with the Roll button until it is our turn to move (the computer may win the opening roll). */
    private void rollForUs() {
        // At most three rolls with four seconds of frames each, stopping once a turn is in
        // progress; when the computer wins the opening roll it plays first and our next roll
        // follows.
        for (int i = 0; i < 3 && st().getGameState() != GameState.TURN_IN_PROGRESS; i++) {
            click(main, main.getString(R.string.Roll));
            frames(main, 4000);
        }
        assertEquals(0, st().getWhoseTurn());
    }

    private void playTurnAndEnd() {
        while (st().getGameState() == GameState.TURN_IN_PROGRESS) moveOne();
        // Touching the dice ends the turn; five seconds let the computer play its reply.
        touch(main.getDiceRect(), 5000);
    }

    private AlertDialog dialog(int message) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The message only has to begin with the given string, so text added after it still
        // matches; on failure the whole message is reported.
        assertTrue(shadowOf(d).getMessage().toString(), shadowOf(d).getMessage().toString().startsWith(main.getString(message)));
        return d;
    }

    private void answer(AlertDialog d, int button) {
        d.getButton(button).performClick();
        // Three seconds of frames let the answer's effects play out.
        frames(main, 3000);
    }

    @Test
    public void aTurnAgainstTheComputer() {
        assertNull("no 'no moves' before the first roll", find(root(), main.getString(R.string.No_Moves)));
        rollForUs();
        int[] before = board();
        moveOne();
        assertFalse(java.util.Arrays.equals(before, board()));
        click(main, main.getString(R.string.Undo));
        // Undo puts every board entry back as it was before the move.
        assertArrayEquals(before, board());

        while (st().getGameState() == GameState.TURN_IN_PROGRESS) moveOne();
        // After the last checker the state stays MOVE until the dice are touched.
        assertEquals(GameState.MOVE, st().getGameState());
        int[] ours = board();
        // Only 100 ms of frames, so the computer's move is still animating when animationFlags is
        // read.
        touch(main.getDiceRect(), 100);
        assertNotEquals("the computer's move animates", 0, (int) ReflectionHelpers.getField(main, "animationFlags"));
        frames(main, 5000);
        assertEquals("and lands", 0, (int) ReflectionHelpers.getField(main, "animationFlags"));
        assertEquals(GameState.ROLL, st().getGameState());
        assertEquals(0, st().getWhoseTurn());
        assertFalse(java.util.Arrays.equals(ours, board()));
        // The opponent's pip count is looked up by its text.
        android.widget.TextView pips = find(root(), String.valueOf(BgnjApi.getOpponentPipCount(st().getBoard())));
        android.widget.TextView label = find(root(), main.getString(R.string.Pip) + ":");
        assertTrue("the pip counts stand right of their label", pips.getLeft() > label.getLeft());
        // The label's text, measured with its own paint, must fit the view's width.
        assertTrue("which fits its place", label.getPaint().measureText(label.getText().toString()) <= label.getWidth());
        assertNotNull(find(root(), main.getString(R.string.Roll)));
    }

    /** Puts a race the computer leads by about 30 pips on roll, the cube as given, and lets the user roll for it. */
    private void computerLeads(int cube) {
        RulesTest.position(RulesTest.board(20, 15, 5, -15), 1, cube, null);
        frames(main, 300);
        click(main, main.getString(R.string.Roll));
        frames(main, 2000);
        // The Roll click must be answered by the computer's double.
        assertEquals("the computer doubles", GameState.DOUBLE_OFFERED, st().getGameState());
    }

    @Test
    public void doubleTakeAndRedouble() {
        rollForUs();
        playTurnAndEnd();
        // With us on roll again, touching the status area asks whether to double; OK offers it.
        touch(main.getStatusRect(), 500);
        answer(dialog(R.string.double_confirm), AlertDialog.BUTTON_POSITIVE);
        // The sign tells the owner: -2 is the cube at 2 on the computer's side.
        assertEquals("the computer took and holds the cube", -2, st().getCubeValue());

        computerLeads(-2);
        click(main, main.getString(R.string.Accept));
        frames(main, 3000);
        // The computer redoubled from -2, and after Accept the cube is 4 and positive, on our
        // side.
        assertEquals(4, st().getCubeValue());
    }

    /** The computer doubles and the user passes with Resign and OK: the game-over dialog. */
    private AlertDialog passTheComputersDouble() {
        computerLeads(1);
        click(main, main.getString(R.string.Resign));
        // Resign answers the double; OK on the pass question gives up the game at the cube's
        // value.
        answer(dialog(R.string.pass_confirm), AlertDialog.BUTTON_POSITIVE);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void passEndsTheGameThenTheNextStarts() {
        AlertDialog over = passTheComputersDouble();
        assertEquals(GameState.GAME_OVER, st().getGameState());
        // A pass at cube 1 gives the computer one point, so the score is 0 to 1.
        assertEquals(1, st().getMatch().getOpponentScore());
        String text = shadowOf(over).getMessage().toString();
        assertTrue(text, text.contains(String.format(main.getString(R.string.gameOverScoreFmt), 0, 1)));

        // OK on the game-over dialog starts the next game: back on roll with 167 pips.
        answer(over, AlertDialog.BUTTON_POSITIVE);
        assertEquals(GameState.ROLL, st().getGameState());
        assertEquals(167, BgnjApi.getPipCount(st().getBoard()));
        assertNotNull(find(root(), main.getString(R.string.Roll)));
    }

    @Test
    public void manualDiceChosenOnThePanelArePlayed() {
        // start closed the menu, so here it is opened with a click.
        click(main, main.getString(R.string.Menu));
        click(main, main.getString(R.string.Settings));
        Intent intent = shadowOf(main).getNextStartedActivity();
        controller.pause().stop();
        ActivityController<BgPreferences> prefs = Robolectric.buildActivity(BgPreferences.class, intent).setup();
        Preference manual = prefs.get().findPreference("manualDice");
        // Turns manual dice on through the preference's listener, as the settings screen would.
        assertTrue(manual.getOnPreferenceChangeListener().onPreferenceChange(manual, true));
        prefs.get().onBackPressed();
        prefs.pause().stop().destroy();
        controller.restart().resume().windowFocusChanged(true);
        frames(main, 500);
        // The restarted activity may show the menu again; Back closes it.
        if (find(root(), main.getString(R.string.Settings)) != null) main.onBackPressed();

        click(main, main.getString(R.string.Roll));
        // With manual dice on, Roll opens the dice panel instead of rolling.
        assertEquals(GameState.MANUAL_DICE, st().getGameState());
        View panel = ReflectionHelpers.getField(main, "manualDicePanel");
        assertEquals(View.VISIBLE, panel.getVisibility());
        Rect r = ReflectionHelpers.callInstanceMethod(panel, "getBoardRect");
        LayoutMetrics l = main.layoutScale;
        // Touches are placed relative to the panel's rect: columns at listOffset plus a multiple
        // of buttonWidth, the first row at listGroupY and the second at listEndY; the assertions
        // below read column 4 as a 5 and column 2 as a 3.
        touch(r.left + l.listOffset + 4 * l.buttonWidth, r.top + l.listGroupY, 100);
        touch(r.left + l.listOffset + 2 * l.buttonWidth, r.top + l.listEndY, 100);
        click(main, main.getString(R.string.SUBMIT));
        assertEquals("5 against 3: we start with 5-3", GameState.TURN_IN_PROGRESS, st().getGameState());
        assertEquals(5, BgnjApi.getDiceValue(st().getDice().getValues(), 0));
        assertEquals(3, BgnjApi.getDiceValue(st().getDice().getValues(), 1));
        while (st().getGameState() == GameState.TURN_IN_PROGRESS) moveOne();
        // Playing 5 and 3 moves 8 pips: 167 - 8 = 159.
        assertEquals(167 - 8, BgnjApi.getPipCount(st().getBoard()));
    }

    @Test
    public void aRestartRestoresPositionDiceAndScore() throws IOException {
        // OK on the game-over dialog leaves the score at 0 to 1 and a new game, in which one move
        // is then made.
        answer(passTheComputersDouble(), AlertDialog.BUTTON_POSITIVE);
        rollForUs();
        moveOne();
        int[] position = board();
        short d1 = BgnjApi.getDiceValue(st().getDice().getValues(), 0);
        controller.pause().stop().destroy();

        // Both the state in memory and the initialised flag are cleared, so the new activity must
        // get the position from what the old one saved.
        BgnjApi.clearState(st());
        bgnjJNI.alreadyInitialized_set(0);
        // Built directly instead of through launch, so no online-play question is looked for; the
        // real-animation switch is still on from the launch in start.
        controller = Robolectric.buildActivity(BgMain.class).setup().windowFocusChanged(true);
        main = controller.get();
        frames(main, 3000);
        assertArrayEquals(position, board());
        assertEquals(d1, BgnjApi.getDiceValue(st().getDice().getValues(), 0));
        assertEquals(GameState.TURN_IN_PROGRESS, st().getGameState());
        // The score of the passed game is kept over the restart as well.
        assertEquals(1, st().getMatch().getOpponentScore());
    }
}
