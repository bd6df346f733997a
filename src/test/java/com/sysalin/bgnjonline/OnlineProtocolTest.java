/*
 * Drives the native engine's online protocol for two players in one JVM, who share the single
 * native State. Each Side keeps its own byte image of that state. as() loads an image, runs an
 * engine call, moves every outgoing packet to the peer's inbox and saves the image back, so each
 * engine call for a side must go through as() or read(). pump() delivers queued packets until both
 * inboxes are empty. offer(), startMatch() and step() build on it to bring both sides through
 * setup and turns, and assertSameBoard() checks after each turn that both boards agree.
 */
package com.sysalin.bgnjonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysalin.bgnjonline.swig.BgnjApi;
import com.sysalin.bgnjonline.swig.GameState;
import com.sysalin.bgnjonline.swig.LocalOnlineStats;
import com.sysalin.bgnjonline.swig.OnlineState;
import com.sysalin.bgnjonline.swig.State;
import com.sysalin.bgnjonline.swig.bgnjJNI;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;

/**
 * Two players in one process: each side's state image is put into the native state in turn, and
 * the packets it sends (taken as RoomController.sendPacket takes them) are handed to the other.
 */
public class OnlineProtocolTest {
    // A copy of its own: the app's tests load the library in Robolectric's class loader, and this
    // test's states must not reach their activity through the callbacks.
    static {
        try {
            // The copy is marked for deletion on exit, so each run leaves no temp library behind.
            Path copy = Files.createTempFile("bgnj-jni", ".so");
            copy.toFile().deleteOnExit();
            // Every path directory holding the library overwrites the copy, so the last one found
            // wins; if none holds it, the still empty temp file is what System.load gets.
            for (String dir : System.getProperty("java.library.path").split(java.io.File.pathSeparator)) {
                Path lib = Paths.get(dir, System.mapLibraryName("bgnj-jni"));
                if (Files.exists(lib)) {
                    Files.copy(lib, copy, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            System.load(copy.toString());
        } catch (IOException e) {
            // An IOException fails class initialisation, so every test of the class errors instead
            // of running without the library.
            throw new ExceptionInInitializerError(e);
        }
    }

    private static final class Side {
        final String id;
        /**
         * Sized by the native state's size, so copying the whole array moves exactly one state; it
         * stays all zero until signIn fills it.
         */
        final byte[] image = new byte[bgnjJNI.sizeofState_get()];
        /**
         * Packets sent by the peer and not yet received by this side, oldest first.
         */
        final List<byte[]> inbox = new ArrayList<>();
        /**
         * Set only by offer(); as() reads it once a packet is waiting, so sides must be linked
         * before anything is sent.
         */
        Side peer;

        Side(String id) {
            this.id = id;
        }
    }

    private final Side a = new Side("alice");
    private final Side b = new Side("bob");

    private static State st() {
        return BgnjApi.getTheState();
    }

    /**
     * Loads x's image, runs r as x, then asks for the size of the next outgoing packet and copies
     * it to the peer until the size reads zero. The loop relies on RT_CopyPacket taking the packet
     * off. Saving the state back comes last, so both the packets and r's changes to x's state are
     * kept; without it the next switch of sides would lose x's move.
     */
    private void as(Side x, Runnable r) {
        BgnjApi.copyBytesToState(st(), x.image, x.image.length);
        r.run();
        int n;
        while ((n = bgnjJNI.rtSendPacketSize_get()) > 0) {
            byte[] p = new byte[n];
            bgnjJNI.RT_CopyPacket(p, n);
            x.peer.inbox.add(p);
        }
        BgnjApi.copyBytesFromState(st(), x.image, x.image.length);
    }

    /**
     * Loads x's image and applies f without saving back, so a change f makes is lost the next time
     * as() loads x; the image also stays loaded for calls that read the current state.
     */
    private <T> T read(Side x, Function<State, T> f) {
        BgnjApi.copyBytesToState(st(), x.image, x.image.length);
        return f.apply(st());
    }

    /**
     * Empties a's inbox, then b's, and starts over while either has mail, because receiving a
     * packet in as() can queue answers for the other side.
     */
    private void pump() {
        while (!a.inbox.isEmpty() || !b.inbox.isEmpty()) {
            for (Side x : new Side[] {a, b}) {
                while (!x.inbox.isEmpty()) {
                    byte[] p = x.inbox.remove(0);
                    as(x, () -> bgnjJNI.Online_ReceivePacket(p, p.length));
                }
            }
        }
    }

    private void signIn(Side x, int preferredLength) {
        // Starts from a cleared native state; whatever side was loaded before has already been
        // saved to its image by as().
        BgnjApi.clearState(st());
        // The id serves as player id and its upper-case form as the name, e.g. "bob" is named
        // "BOB".
        bgnjJNI.Online_CopyPlayerIdAndName(x.id, x.id.toUpperCase());
        st().getOnlineSettings().setPreferredMatchLength(preferredLength);
        BgnjApi.copyBytesFromState(st(), x.image, x.image.length);
    }

    /** Both greet and set up, as RoomController does on a connected room and callback 20. */
    private void offer(int lengthA, int lengthB) {
        // Links both ways before any packet exists, since as() delivers to peer.
        a.peer = b;
        b.peer = a;
        signIn(a, lengthA);
        signIn(b, lengthB);
        as(a, bgnjJNI::Online_SendPreSetup);
        as(b, bgnjJNI::Online_SendPreSetup);
        pump();
        // Setup is sent only after both pre-setup packets have been delivered.
        as(a, () -> bgnjJNI.Online_SendSetupMatch(0));
        as(b, () -> bgnjJNI.Online_SendSetupMatch(0));
        pump();
    }

    private void startMatch(int lengthA, int lengthB) {
        offer(lengthA, lengthB);
        as(a, bgnjJNI::Online_AcceptOnlineMatch);
        as(b, bgnjJNI::Online_AcceptOnlineMatch);
        pump();
    }

    /**
     * In its own image each side is player 0, so the side to act is the one whose turn is 0 in a
     * game that has not ended; a is checked first.
     */
    private Side toAct() {
        for (Side x : new Side[] {a, b}) {
            if (read(x, s -> s.getWhoseTurn() == 0 && s.getGameState() != GameState.END_OF_GAME)) {
                return x;
            }
        }
        throw new AssertionError("nobody to act");
    }

    /** The side to act rolls if it must, plays the first legal checker moves by taps and ends its turn. */
    private Side step() {
        Side x = toAct();
        as(x, () -> {
            State s = st();
            if (s.getGameState() == GameState.START_OF_TURN) {
                BgnjApi.performAction(s, 100);
            }
            // One checker move per round, until all moves are made or the turn leaves this side.
            while (s.getWhoseTurn() == 0 && s.getGameState() == GameState.TURN_IN_PROGRESS) {
                // Taps points 1 to 26 in order until one highlights targets, i.e. the first point
                // with a legal move.
                for (int from = 1; from <= 26 && s.getHighlightedPoints() == 0; from++) {
                    BgnjApi.performAction(s, from);
                }
                // Highlight bit i means target point i+1. Bit 26 (0x04000000) is taken as 27 ahead
                // of any lower bit; otherwise the lowest set bit wins, e.g. bits 0b1000 give point
                // 4.
                int bits = s.getHighlightedPoints();
                BgnjApi.performAction(s, (bits & 0x04000000) != 0 ? 27 : Integer.numberOfTrailingZeros(bits) + 1);
            }
            if (s.getWhoseTurn() == 0 && s.getGameState() == GameState.ALL_MOVES_MADE) {
                BgnjApi.performAction(s, 100);
            }
        });
        // The turn is delivered to the peer before the boards are compared.
        pump();
        assertSameBoard();
        return x;
    }

    private int[] board(Side x) {
        return read(x, s -> {
            int[] v = new int[28];
            for (int i = 0; i < 28; i++) {
                v[i] = BgnjApi.getBoardValue(s.getBoard(), i);
            }
            return v;
        });
    }

    /** Each side is player 0 of its own board: the peer's board is the mirror image. */
    private void assertSameBoard() {
        int[] pa = board(a), pb = board(b);
        for (int i = 0; i < 28; i++) {
            // Index i on one side matches index 27-i on the other with the opposite sign, e.g. a's
            // value at 1 must equal minus b's value at 26.
            assertEquals("index " + i, pa[i], -pb[27 - i]);
        }
    }

    private float[] errorRates(Side x) {
        return read(x, s -> {
            // er and skill are one-element out-parameters; the other four outputs all write into
            // the one ignored array.
            float[] r = new float[2], er = new float[1], skill = new float[1], ignored = new float[1];
            for (int i = 0; i < 2; i++) {
                // Player index 0 is the side itself and 1 its opponent; only the error rate is
                // kept.
                BgnjApi.getStatistics(BgnjApi.getPlayerStats(s, i), ignored, ignored, ignored, ignored, er, skill);
                r[i] = er[0];
            }
            return r;
        });
    }

    private Side other(Side x) {
        return x == a ? b : a;
    }

    @Test
    public void matchSetUpAndGamePlayedToItsEndOnBothSides() {
        // a prefers length 3 and b 5; the asserts below show both sides settle on 3.
        offer(3, 5);
        for (Side x : new Side[] {a, b}) {
            assertEquals(OnlineState.SETUP, read(x, State::getOnlineState));
            assertEquals(3L, (long) read(x, s -> s.getOnlineSettings().getMatchLength()));
        }
        assertEquals("BOB", read(a, s -> s.getOnlineSettings().getOpponentName()));
        as(a, bgnjJNI::Online_AcceptOnlineMatch);
        pump();
        // Once only a has accepted, a waits for b.
        assertEquals(1, (int) read(a, BgnjApi::isWaiting));
        as(b, bgnjJNI::Online_AcceptOnlineMatch);
        pump();
        assertEquals(OnlineState.PLAYING, read(b, State::getOnlineState));
        // alice (the lower id) rolls the opening roll; bob waits for it
        assertEquals(0, (int) read(a, State::getWhoseTurn));
        assertEquals(1, (int) read(b, BgnjApi::isWaiting));
        // Six turns are played before the double, and the boards are compared after each.
        for (int i = 0; i < 6; i++) {
            step();
        }
        Side doubler = toAct();
        Side taker = other(doubler);
        as(doubler, () -> BgnjApi.offerDouble(st()));
        pump();
        assertEquals(GameState.DOUBLED, read(taker, State::getGameState));
        as(taker, () -> BgnjApi.performAction(st(), 105));
        pump();
        // The cube value is signed per side: after the take, the doubler sees -2 and the taker 2.
        assertEquals(-2, (int) read(doubler, State::getCubeValue));
        assertEquals(2, (int) read(taker, State::getCubeValue));
        // After the take, the doubler is the one who plays on.
        assertEquals(doubler, step());
        // The taker redoubles and the doubler answers with 106, which ends the game with 2 points
        // to the taker on both sides.
        as(taker, () -> BgnjApi.offerDouble(st()));
        pump();
        as(doubler, () -> BgnjApi.performAction(st(), 106));
        pump();
        assertSameBoard();
        for (Side x : new Side[] {a, b}) {
            assertEquals(GameState.END_OF_GAME, read(x, State::getGameState));
        }
        assertEquals(2, (int) read(taker, s -> s.getMatch().getPlayerScore()));
        assertEquals(2, (int) read(doubler, s -> s.getMatch().getOpponentScore()));
        // both sides judged both players' plays alike (the result view's skill)
        float[] mine = errorRates(a), theirs = errorRates(b);
        assertTrue(mine[0] >= 0 && mine[1] >= 0);
        // Each side's own rate must equal the other side's opponent rate, within 0.001.
        assertEquals(mine[0], theirs[1], 0.001f);
        assertEquals(mine[1], theirs[0], 0.001f);
        // the next game: Start on the host, whose opening roll starts it on the other side too
        as(a, () -> BgnjApi.performAction(st(), 107));
        step();
        assertSameBoard();
    }

    @Test
    public void resignationEndsTheMatchWhichIsRatedCountedOnceAndRematched() {
        // A one-point match, so ending its single game decides the match.
        startMatch(1, 1);
        step();
        Side loser = toAct();
        Side winner = other(loser);
        as(loser, () -> {
            BgnjApi.performAction(st(), 106);
            BgnjApi.doConfirmedResign(st());
        });
        pump();
        // The confirmed resignation reaches the winner as a RESIGNING game state.
        assertEquals(GameState.RESIGNING, read(winner, State::getGameState));
        as(winner, () -> BgnjApi.performAction(st(), 105));
        pump();
        // rated as the match ends: the result view shows the change before Online_EndOfMatch
        float won = read(winner, s -> s.getOnlineSettings().getEloChange());
        float lost = read(loser, s -> s.getOnlineSettings().getEloChange());
        for (Side x : new Side[] {a, b}) {
            as(x, bgnjJNI::Online_EndOfMatch);
            assertEquals(OnlineState.END_OF_MATCH, read(x, State::getOnlineState));
        }
        // Online_EndOfMatch must not rate again: the change read before it is still the same after
        // it.
        assertEquals(won, read(winner, s -> s.getOnlineSettings().getEloChange()), 0.001f);
        assertTrue(won > 0);
        // The rating change is zero-sum, and the winner sees the loser's change as its opponent
        // change.
        assertEquals(won, -lost, 0.001f);
        assertEquals(lost, read(winner, s -> s.getOnlineSettings().getOpponentEloChange()), 0.001f);
        // Loads the loser's image without saving. The first read of the last result then gives 1
        // and the second gives 0, so the result is handed out once.
        read(loser, s -> null);
        assertEquals(1, bgnjJNI.Online_GetLastResult());
        assertEquals(0, bgnjJNI.Online_GetLastResult());
        as(a, bgnjJNI::Online_Rematch);
        pump();
        // a waits after asking for a rematch until b asks too; the new match starts at a score of
        // 0 to 0.
        assertEquals(1, (int) read(a, BgnjApi::isWaiting));
        as(b, bgnjJNI::Online_Rematch);
        pump();
        assertEquals(OnlineState.PLAYING, read(a, State::getOnlineState));
        assertEquals(0, (int) read(b, s -> s.getMatch().getPlayerScore() + s.getMatch().getOpponentScore()));
    }

    @Test
    public void abortReachesBothSidesWithItsReason() {
        startMatch(3, 3);
        step();
        // b acts with 115 during play; b records abort reason 6, and a, on receiving it, reason 3.
        as(b, () -> BgnjApi.performAction(st(), 115));
        pump();
        assertEquals(6, (int) read(b, s -> s.getOnlineSettings().getAbortReason()));
        assertEquals(3, (int) read(a, s -> s.getOnlineSettings().getAbortReason()));
        for (Side x : new Side[] {a, b}) {
            assertEquals(3, (int) read(x, State::getGameEndReason));
            assertEquals(OnlineState.NOMATCH, read(x, State::getOnlineState));
            // The result is read from whichever image read() last loaded, which here is x's.
            assertEquals(1, bgnjJNI.Online_GetLastResult());
        }
        assertTrue(read(a, s -> s.getOnlineSettings().getEloChange()) > 0);
    }

    @Test
    public void declinedOfferTellsTheOtherSide() {
        offer(1, 1);
        as(b, () -> bgnjJNI.Online_DeclineOnlineMatch(0));
        pump();
        // The decline reaches a as abort reason 1 and ends a's offer.
        assertEquals(1, (int) read(a, s -> s.getOnlineSettings().getAbortReason()));
        assertEquals(OnlineState.NOMATCH, read(a, State::getOnlineState));
        assertEquals(0, (int) read(b, s -> s.getOnlineSettings().getMatchMakingMode()));
        // Read with b's image still loaded from the read above.
        assertEquals(0, bgnjJNI.Online_GetLastResult());
    }

    @Test
    public void chatLineReachesThePeer() {
        offer(1, 1);
        as(a, () -> bgnjJNI.Online_SendChatMessage("good luck"));
        pump();
        // The last copied byte is left out before decoding, so the reported length is one more
        // than the text's byte count.
        byte[] text = new byte[bgnjJNI.RT_GetRtStringLength()];
        bgnjJNI.RT_GetRtString(text, text.length);
        assertEquals("good luck", new String(text, 0, text.length - 1, StandardCharsets.UTF_8));
    }

    @Test
    public void packetOutOfTurnEndsTheMatchOnBothSides() {
        startMatch(3, 3);
        // a roll from bob while alice is to roll the opening roll
        byte[] roll = {5, 0, 0, 0, 9, 0, 0, 0, 3, 0, 0, 0, 4};
        // The packet is fed straight into a as received; a's reply reaches b through pump(), and
        // both record abort reason 11.
        as(a, () -> bgnjJNI.Online_ReceivePacket(roll, roll.length));
        pump();
        assertEquals(11, (int) read(a, s -> s.getOnlineSettings().getAbortReason()));
        assertEquals(11, (int) read(b, s -> s.getOnlineSettings().getAbortReason()));
    }

    @Test
    public void recordChecksumStaysTheSame() {
        LocalOnlineStats stats = BgnjApi.getLocalOnlineStats();
        BgnjApi.clearLocalOnlineStats(stats);
        stats.setRtmt(7);
        stats.setRtmc(5);
        stats.setRtcr(4);
        stats.setRtme(1520.5f);
        // Fixed field values with 12 as the second argument must keep giving this checksum, so any
        // change to how it is derived from these fields fails here.
        assertEquals(1562320725, BgnjApi.computeOnlineStats(stats, 12));
    }
}
