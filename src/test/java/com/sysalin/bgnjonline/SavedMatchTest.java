/*
 * Plays short games through the native engine and checks the record each match leaves. The
 * match-files dialog lists the match and emails it as a .mat file. A state saved and restored at
 * start gives a byte-identical record, and damaged images load nothing. The ring of saved matches
 * keeps twenty and compacts after a deletion. start() rebuilds the activity with the native state
 * loaded again, and every action is followed by idling the looper so that posted UI work runs.
 */
package com.sysalin.bgnjonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.sysalin.bgnjonline.swig.BgnjApi;
import com.sysalin.bgnjonline.swig.GameState;
import com.sysalin.bgnjonline.swig.SavedMatch;
import com.sysalin.bgnjonline.swig.State;
import com.sysalin.bgnjonline.swig.bgnjJNI;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class SavedMatchTest {

    private BgMain main;
    private State state;

    /** A fresh start: the native state is loaded again from the (empty) files of this test. */
    @Before
    public void start() throws Exception {
        Class.forName(BgMain.class.getName());  // loads the native library
        // With the flag cleared, the next activity start loads the native state again instead of
        // keeping the previous test's; restartResumesTheMatchRecord relies on this to read back
        // what saveState wrote.
        bgnjJNI.alreadyInitialized_set(0);
        // Drops the record held from an earlier run, so a record seen afterwards can only come
        // from loading.
        BgnjApi.getTheState().setSavedMatch(null);
        main = Robolectric.buildActivity(BgMain.class).setup().windowFocusChanged(true).get();
        idle();
        state = BgnjApi.getTheState();
        // playATurn depends on one-tap moves, where a single tap on a point plays a die.
        state.getSettings().setOneTapMoves(1);
    }

    private void idle() {
        // Half a second of main-looper time lets the handlers and delayed posts queued by an
        // action run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Rolls and plays the human's turn (or the computer's opening turn) with one-tap moves, as BgMain passes taps on. */
    private void playATurn() {
        act(100);
        // Up to four sweeps tap indices 26 down to 1, and both loops stop as soon as the state
        // leaves TURN_IN_PROGRESS.
        for (int pass = 0; pass < 4 && state.getGameState() == GameState.TURN_IN_PROGRESS; pass++) {
            for (int i = 26; i >= 1 && state.getGameState() == GameState.TURN_IN_PROGRESS; i--) {
                act(i);
            }
        }
        // Action 100 is sent again only once the state reports that all moves are made.
        if (state.getGameState() == GameState.ALL_MOVES_MADE) {
            act(100);
        }
    }

    private void act(int action) {
        BgnjApi.performAction(state, action);
        idle();
    }

    private ListView openMatchFiles() {
        SavedMatchDialog d = new SavedMatchDialog(main);  // as BgMain opens it from the advanced menu
        d.show();
        idle();
        return (ListView) d.findViewById(R.id.sm_lv);
    }

    @Test
    public void matchFilesEmailsThePlayedMatch() throws Exception {
        playATurn();
        ListView lv = openMatchFiles();
        // One played turn leaves one saved match, so the dialog lists a single row.
        assertEquals(1, lv.getCount());
        String row = (String) lv.getItemAtPosition(0);
        assertTrue(row, row.contains("Player 1 - Player 2"));

        ((Button) lv.getRootView().findViewById(R.id.sm_select_all)).performClick();
        assertTrue(lv.isItemChecked(0));
        ((Button) lv.getRootView().findViewById(R.id.sm_select_none)).performClick();
        assertTrue(!lv.isItemChecked(0));
        ((Button) lv.getRootView().findViewById(R.id.sm_select_all)).performClick();
        ((Button) lv.getRootView().findViewById(R.id.sm_email)).performClick();

        // The email button starts a chooser whose EXTRA_INTENT is the ACTION_SEND_MULTIPLE intent,
        // with the selected files as streams.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, uris.size());
        assertTrue(uris.get(0).getPath().endsWith(".mat"));
        // Reads the attached file back through its URI and checks for the match-length header,
        // "Game 1", and a numbered move line with dice and a slash-written move.
        String text = new String(main.getContentResolver().openInputStream(uris.get(0)).readAllBytes());
        assertTrue(text, text.contains(" point match") && text.contains("Game 1") && text.matches("(?s).*1\\) .*\\d\\d: .*/.*"));
    }

    @Test
    public void restartResumesTheMatchRecord() throws Exception {
        playATurn();
        SavedMatch before = state.getSavedMatch();
        // The bytes taken before saving are the reference; saveMatchToBuffer must report exactly
        // the size it was given.
        int size = BgnjApi.getSavedMatchSize(before);
        byte[] image = new byte[size];
        assertEquals(size, BgnjApi.saveMatchToBuffer(before, image));
        GameUtil.saveState(main);

        // Running start() again rebuilds the activity, and the native state is reloaded from the
        // files that saveState wrote.
        start();
        SavedMatch after = state.getSavedMatch();
        assertNotNull(after);
        byte[] again = new byte[BgnjApi.getSavedMatchSize(after)];
        BgnjApi.saveMatchToBuffer(after, again);
        assertTrue(java.util.Arrays.equals(image, again));
    }

    @Test
    public void damagedMatchFileLoadsNothing() {
        playATurn();
        byte[] image = new byte[BgnjApi.getSavedMatchSize(state.getSavedMatch())];
        BgnjApi.saveMatchToBuffer(state.getSavedMatch(), image);
        // Both a buffer one byte short and a flipped bit in the first byte give null rather than a
        // partial record.
        assertEquals(null, BgnjApi.loadSavedMatchFromBuffer(image, image.length - 1));
        image[0] ^= 1;
        assertEquals(null, BgnjApi.loadSavedMatchFromBuffer(image, image.length));
    }

    @Test
    public void ringKeepsTheLastTwentyAndCompacts() {
        // Twenty-one matches, each reset after one turn, overflow the ring of twenty by one.
        for (int i = 0; i < 21; i++) {
            playATurn();
            BgnjApi.resetMatch(state);
        }
        assertEquals(20, state.getNumSavedMatches());
        // After the wrap the first saved index is 1, and the listing's first and last positions
        // name files 0 and 1.
        assertEquals(1, state.getFirstSavedIndex());
        assertEquals(20, openMatchFiles().getCount());
        assertEquals(0, bgnjJNI.MatchList_GetFilenum(0));
        assertEquals(1, bgnjJNI.MatchList_GetFilenum(19));

        // Deleting file 5 leaves a gap. Compacting drops that entry, so 19 matches remain, the
        // ring starts at 0 again, file 18 exists and file 19 no longer does.
        main.deleteFile(bgnjJNI.savedMatchBasenameFromFileNumber(5));
        BgnjApi.compactRecentMatches(state);
        assertEquals(19, state.getNumSavedMatches());
        assertEquals(0, state.getFirstSavedIndex());
        assertTrue(new File(main.getFilesDir(), bgnjJNI.savedMatchBasenameFromFileNumber(18)).exists());
        assertTrue(!new File(main.getFilesDir(), bgnjJNI.savedMatchBasenameFromFileNumber(19)).exists());
    }
}
