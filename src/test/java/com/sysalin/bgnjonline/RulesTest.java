package com.sysalin.bgnjonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sysalin.bgnjonline.swig.BgnjApi;
import com.sysalin.bgnjonline.swig.GameState;
import com.sysalin.bgnjonline.swig.State;
import com.sysalin.bgnjonline.swig.bgnjJNI;

import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The rules and the evaluation of the native engine, driven by the events BgMain sends (board index taps, 100
 * roll, 101 undo, 104 double, 107 next game), with dice chosen through the manual dice setting.
 */
public class RulesTest {
    static {
        System.loadLibrary("bgnj-jni");
    }

    private static final int OFF0 = 27, OFF1 = 0, BAR0 = 1, BAR1 = 26;
    private final State g = BgnjApi.getTheState();

    static byte[] raw(String name) throws IOException {
        return Files.readAllBytes(Paths.get("src/main/res/raw", name));
    }

    /** Loads the shipped nets and table as GameUtil does. */
    static void loadNets() throws IOException {
        bgnjJNI.BG_NNInit();
        for (int i = 0; i < 3; i++) {
            assertEquals(1, BgnjApi.loadNeuralNetFromBinaryData(BgnjApi.getNeuralNet(i), raw("db" + (i + 1))));
        }
        BgnjApi.initDatabase(BgnjApi.loadDatabase(raw("db4")));
    }

    @Before
    public void newMatch() throws IOException {
        loadNets();
        fresh();
    }

    /** A new match with the dice chosen by hand and doubles offered without a question. */
    private void fresh() {
        BgnjApi.clearState(g);
        BgnjApi.resetMatch(g);
        g.getSettings().setManualDice(1);
        g.getSettings().setConfirmDoubles(0);
    }

    /** A board from (index, count) pairs; the checkers not placed are borne off. */
    static int[] board(int... pairs) {
        int[] b = new int[28];
        for (int i = 0; i < pairs.length; i += 2) b[pairs[i]] += pairs[i + 1];
        int on0 = 0, on1 = 0;
        for (int v : b) if (v > 0) on0 += v; else on1 -= v;
        b[OFF0] += 15 - on0;
        b[OFF1] -= 15 - on1;
        return b;
    }

    /**
     * Puts a position, the side to roll and the cube into the state through its saved image, at the offsets of
     * BgState in bgnj.h (gameState 20, whoseTurn 32, doublingCube 52, firstMoveStatus 72, displayedBoard 144,
     * match 856); match is {length, player 0's points, player 1's points, Crawford}, or null to keep it.
     */
    static void position(int[] board, int side, int cube, int[] match) {
        State g = BgnjApi.getTheState();
        byte[] image = new byte[bgnjJNI.sizeofState_get()];
        BgnjApi.copyBytesFromState(g, image, image.length);
        ByteBuffer b = ByteBuffer.wrap(image).order(ByteOrder.nativeOrder());
        b.putInt(20, 0).putInt(32, side).putInt(52, cube).putInt(72, 0);
        for (int i = 0; i < 28; i++) b.putInt(144 + 4 * i, board[i]);
        for (int i = 0; match != null && i < 4; i++) b.putInt(856 + 4 * i, match[i]);
        BgnjApi.copyBytesToState(g, image, image.length);
    }

    static void roll(int d1, int d2) {
        State g = BgnjApi.getTheState();
        BgnjApi.performAction(g, 100);
        assertEquals(GameState.ROLLING_DICE, g.getGameState());
        BgnjApi.setDice(g.getDice(), d1, d2);
        BgnjApi.performAction(g, 100);
    }

    /** The destinations lit by a tap on from (bit i - 1 for index i, 1 << 26 for player 0's tray). */
    private int lit(int from) {
        BgnjApi.performAction(g, from);
        int bits = g.getHighlightedPoints();
        BgnjApi.performAction(g, from);
        return bits;
    }

    private static int bit(int idx) {
        return idx == OFF0 ? 1 << 26 : 1 << (idx - 1);
    }

    private void move(int from, int to) {
        BgnjApi.performAction(g, from);
        BgnjApi.performAction(g, to);
    }

    private int at(int idx) {
        return BgnjApi.getBoardValue(g.getBoard(), idx);
    }

    @Test
    public void checkersOnTheBarEnterFirst() {
        position(board(BAR0, 1, 20, 14, 5, -2, 12, -13), 0, 1, null);
        roll(3, 4);
        assertEquals("a checker off the bar is stuck while one is on it", 0, lit(20));
        assertEquals("3 enters on index 4 (index 5 is held)", bit(4), lit(BAR0));
        move(BAR0, 4);
        assertEquals(bit(24), lit(20));
    }

    @Test
    public void bothDiceMustBePlayedElseTheLarger() {
        // 2 then 5 from index 2 ends on the held index 9, and index 19 cannot play the 5: the 2 from index 2
        // would lose the 5, so only the 5 lights.
        position(board(2, 1, 19, 1, 9, -2, 24, -2, 12, -11), 0, 1, null);
        roll(5, 2);
        assertEquals(bit(7), lit(2));
        assertEquals(bit(21), lit(19));

        // Only one die can be played: the larger.
        fresh();
        position(board(2, 1, 13, -2, 25, -13), 0, 1, null);
        roll(5, 6);
        assertEquals(bit(8), lit(2));
        move(2, 8);
        assertEquals(GameState.ALL_MOVES_MADE, g.getGameState());
    }

    @Test
    public void doublesPlayFourTimes() {
        position(START, 0, 1, null);
        roll(2, 2);
        for (int i = 0; i < 3; i++) move(13, 15);
        assertEquals(GameState.TURN_IN_PROGRESS, g.getGameState());
        move(13, 15);
        assertEquals(GameState.ALL_MOVES_MADE, g.getGameState());
        assertEquals(4, at(15));
    }

    @Test
    public void bearingOffNeedsAllHomeThenExactOrFromTheHighest() {
        position(board(25, 1, 22, 1, 19, 1, 5, -15), 0, 1, null);
        roll(6, 5);
        assertEquals("one checker is not home", 0, lit(25) & bit(OFF0));
        move(19, 24);
        assertEquals("a larger die only from the highest point", 0, lit(25) & bit(OFF0));
        assertEquals(bit(OFF0), lit(22));
    }

    @Test
    public void aHitSendsTheBlotToTheBar() {
        position(board(2, 2, 13, 13, 16, -1, 5, -14), 0, 1, null);
        roll(3, 1);
        move(13, 16);
        assertEquals(1, at(16));
        assertEquals(-1, at(BAR1));
        // Undo takes the hit back too.
        BgnjApi.performAction(g, 101);
        assertEquals(-1, at(16));
        assertEquals(0, at(BAR1));
        assertEquals(13, at(13));
        assertEquals(0, g.getUsedDice());
    }

    @Test
    public void gammonAndBackgammonScoreTwiceAndThriceTheCube() {
        position(board(25, 1, 5, -15), 0, 2, new int[] {0, 0, 0, 0});
        roll(2, 1);
        move(25, OFF0);
        assertEquals(GameState.GAME_OVER, g.getGameState());
        assertEquals("gammon, cube 2", 4, g.getGameResult());

        BgnjApi.performAction(g, 107);
        position(board(25, 1, 22, -1, 5, -14), 0, 1, new int[] {0, 0, 0, 0});
        roll(2, 1);
        move(25, OFF0);
        assertEquals("backgammon: a checker in the winner's home", 3, g.getGameResult());

        BgnjApi.performAction(g, 107);
        position(board(25, 1, 5, -14), 0, 1, new int[] {0, 0, 0, 0});
        roll(2, 1);
        move(25, OFF0);
        assertEquals("single: the loser has borne off", 1, g.getGameResult());
    }

    private static final int[] START = board(2, 2, 13, 5, 18, 3, 20, 5, 25, -2, 14, -5, 9, -3, 7, -5);

    @Test
    public void noDoublingInTheCrawfordGameOnlyAfter() {
        // The computer, sure to win, doubles; a pass gives it the cube's point and the Crawford game.
        position(board(2, -1, 25, 14), 1, 1, new int[] {3, 0, 1, 0});
        BgnjApi.performAction(g, 100);
        assertEquals(GameState.DOUBLE_OFFERED, g.getGameState());
        BgnjApi.performAction(g, 106);
        assertEquals(2, g.getMatch().getOpponentScore());
        BgnjApi.performAction(g, 107);
        assertEquals("the lost game's result outlasts the next game's start", -1, g.getGameResult());
        position(START, 0, 1, null);
        BgnjApi.performAction(g, 104);
        assertEquals("Crawford game", 1, g.getCubeValue());
        assertEquals(GameState.ROLL, g.getGameState());
        position(board(25, 1, 5, -14), 0, 1, null);
        roll(2, 1);
        move(25, OFF0);
        assertEquals(1, g.getMatch().getPlayerScore());

        BgnjApi.performAction(g, 107);
        position(START, 0, 1, null);
        BgnjApi.performAction(g, 104);
        assertEquals("after the Crawford game the cube is live: the computer took", -2, g.getCubeValue());
    }

    @Test
    public void evaluationFromTheLoadedNets() throws IOException {
        float even = BgnjApi.getWinChances(g.getEvaluation().getChances());
        assertTrue(even + "", even > 0.4f && even < 0.6f);

        position(board(25, 15, 7, -15), 1, 1, null);
        roll(1, 2);
        // The meter (MeterView) gives player 0's colour 1 - value; the equity label shows player 0's equity.
        assertTrue("player 0 far ahead in the race", BgnjApi.getWinChances(g.getEvaluation().getChances()) < 0.05f);
        assertTrue(g.getEvaluation().getEquity() > 0.9f);

        assertEquals(0, BgnjApi.loadNeuralNetFromBinaryData(BgnjApi.getNeuralNet(0), null));
        byte[] net = raw("db1");
        net[0] = 'X';
        assertEquals(0, BgnjApi.loadNeuralNetFromBinaryData(BgnjApi.getNeuralNet(0), net));
        assertEquals(0, BgnjApi.loadNeuralNetFromBinaryData(BgnjApi.getNeuralNet(0), java.util.Arrays.copyOf(raw("db1"), 400)));
        assertNull(BgnjApi.loadDatabase(java.util.Arrays.copyOf(raw("db4"), 1000)));
    }

    /** The computer's move with 6-4 when it can hit the blot on index 8, under the given contact net. */
    private int computerHitsWith(byte[] contactNet) {
        assertEquals(1, BgnjApi.loadNeuralNetFromBinaryData(BgnjApi.getNeuralNet(0), contactNet));
        position(board(2, 1, 8, 1, 13, 5, 18, 3, 20, 5, 25, -2, 14, -5, 9, -3, 7, -5), 1, 2, null);
        roll(6, 4);
        return at(BAR0);
    }

    @Test
    public void theComputerPlaysByTheLoadedWeights() throws IOException {
        byte[] net = raw("db1");
        assertEquals("the shipped net hits", 1, computerHitsWith(net));
        // Weight of "player on roll has checkers on the bar" in the win output (after the bias): raised, being
        // hit looks good for the one hit, and the computer stops hitting.
        ByteBuffer.wrap(net).order(ByteOrder.LITTLE_ENDIAN).putFloat(12 + 4 * 2, 5f);
        fresh();
        assertEquals(0, computerHitsWith(net));
    }
}
