package com.sysalin.bgnjonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.sysalin.bgnjonline.swig.BgnjApi;
import com.sysalin.bgnjonline.swig.GameState;
import com.sysalin.bgnjonline.swig.LocalOnlineStats;
import com.sysalin.bgnjonline.swig.OnlineState;
import com.sysalin.bgnjonline.swig.State;
import com.sysalin.bgnjonline.swig.bgnjJNI;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app against a second player that speaks the native side's packets by hand through the
 * loopback relay: auto match to a match in play, chat, and an abort with its credit.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineMatchTest {
    private ActivityController<BgMain> controller;
    private BgMain app;
    private OnlineTest.Peer peer;
    private int seq;

    @Before
    public void autoMatch() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("bgnj.relay.port", String.valueOf(free.getLocalPort()));
        }
        System.setProperty("bgnj.player", "me");
        controller = Robolectric.buildActivity(BgMain.class).setup();
        app = controller.get();
        MultiplayerManager mm = app.getOnlineController();
        if (!mm.signedIn) {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        until(() -> mm.signedIn);
        peer = new OnlineTest.Peer("peer");
        Games.RealTimeMultiplayer.create(peer.client, peer.config()
                .setAutoMatchCriteria(RoomConfig.createAutoMatchCriteria(1, 1, 0))
                .setVariant(mm.getPlayerProfile().getPreferredMatchLength() > 1 ? 2 : 1).build());
        until(() -> peer.events.contains("created"));
        app.onMenuItemAction(R.string.Auto_Match);
        until(() -> peer.room != null && !peer.messages.isEmpty());
        assertEquals(1, peer.messages.get(0)[0]);   // the app's greeting
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static State state() {
        return BgnjApi.getTheState();
    }

    /** A packet of the peer: type, sequence number, then ints and strings. */
    private void send(int type, Object... fields) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(type);
        writeInt(out, ++seq);
        for (Object f : fields) {
            if (f instanceof String) {
                byte[] b = ((String) f).getBytes(StandardCharsets.UTF_8);
                out.write(b.length >> 8);
                out.write(b.length);
                out.write(b, 0, b.length);
            } else {
                writeInt(out, (Integer) f);
            }
        }
        Games.RealTimeMultiplayer.sendReliableMessage(peer.client, null, out.toByteArray(), peer.room.getRoomId(), "p_me");
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        for (int i = 24; i >= 0; i -= 8) {
            out.write(v >> i);
        }
    }

    /** The peer's greeting and setup; the app asks (auto match: both sides). Returns the offer's Yes. */
    private View offer() throws InterruptedException {
        send(1, 1, "peer", "Peer", 150000, 0, 0, 4, 3, 1);   // greeting: rating 1500.00, record 3 of 4
        send(2, 3, 0);                                         // set up, 3 points offered
        // the app checks the block list (callback 20), sets up and asks
        java.util.ArrayList<View> yes = new java.util.ArrayList<>();
        until(() -> {
            app.getWindow().getDecorView().findViewsWithText(yes, "Yes", View.FIND_VIEWS_WITH_TEXT);
            return !yes.isEmpty();
        });
        return yes.get(0);
    }

    private void startMatch() throws InterruptedException {
        View yes = offer();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));   // the offer's buttons unlock
        yes.performClick();
        until(() -> peer.messages.size() >= 3);
        assertEquals(2, peer.messages.get(1)[0]);
        assertEquals(3, peer.messages.get(2)[0]);
        assertEquals("Peer", state().getOnlineSettings().getOpponentName());
        assertEquals("peer", bgnjJNI.lastOpponentPlayerID_get());
        send(3, 0, 0);
        until(() -> state().getOnlineState() == OnlineState.PLAYING);
    }

    // Auto match, the setup both ways, then the match in play: "me" sorts first, so it rolls.
    @Test
    public void autoMatchStartsTheMatchAndTheRollReachesThePeer() throws Exception {
        startMatch();
        assertEquals(1, state().getMatch().getMatchLength());   // the shorter of 3 and the app's 1
        assertEquals(GameState.START_OF_TURN, state().getGameState());
        assertEquals(0, BgnjApi.isWaiting(state()));
        BgnjApi.performAction(state(), 100);
        until(() -> peer.messages.size() >= 4);
        assertEquals(5, peer.messages.get(3)[0]);
    }

    // The peer's app closes while the offer shows: the offer closes as a declined one does.
    @Test
    public void peerGoneBeforeTheAnswerEndsTheOffer() throws Exception {
        View yes = offer();
        Games.RealTimeMultiplayer.leave(peer.client, peer, peer.room.getRoomId());
        until(() -> !yes.isAttachedToWindow());
        assertEquals(OnlineState.NOMATCH, state().getOnlineState());
        AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.abort_opp_declined_match), shadowOf(told).getMessage().toString());
    }

    // After the app's first turn (its roll, and its moves when it starts) the peer stays silent;
    // 90 s later the advanced menu offers End Match (forfeitOnLoss) in place of Abort Match.
    @Test
    public void silentPeerAfterTheTurnBringsEndMatchAfter90Seconds() throws Exception {
        startMatch();
        state().getSettings().setOneTapMoves(1);
        BgnjApi.performAction(state(), 100);
        for (int i = 0; i < 200 && BgnjApi.isWaiting(state()) == 0; i++) {
            BgnjApi.performAction(state(), 2 + i % 24);   // a tap on each point moves a checker
            BgnjApi.performAction(state(), 100);          // ends the turn once all moves are made
        }
        assertEquals(1, BgnjApi.isWaiting(state()));
        MultiplayerManager mm = app.getOnlineController();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(89));
        assertFalse(mm.forfeitOnLoss);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(mm.forfeitOnLoss);
    }

    // A chat line of the peer is logged and the Chat button glows.
    @Test
    public void chatLineOfThePeerShowsAndGlows() throws Exception {
        startMatch();
        send(17, "hello there");
        until(() -> state().getUnreadChat() != 0);
        assertTrue(bgnjJNI.Chat_GetContents().contains("hello there"));
        java.util.ArrayList<View> chat = new java.util.ArrayList<>();
        app.getWindow().getDecorView().findViewsWithText(chat, "Chat", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(chat.get(0).isShown());
    }

    // The peer aborts; the match ends here with its reason, counted and paid with one credit.
    @Test
    public void abortOfThePeerEndsTheMatchAndSpendsACredit() throws Exception {
        startMatch();
        LocalOnlineStats stats = BgnjApi.getLocalOnlineStats();
        long played = stats.getRtmt();
        int credits = stats.getRtcr();
        send(13, 0, 0);
        until(() -> state().getOnlineState() == OnlineState.NOMATCH);
        assertEquals(3, state().getOnlineSettings().getAbortReason());
        assertEquals(3, state().getGameEndReason());
        assertEquals(played + 1, stats.getRtmt());
        assertEquals(credits - 1, stats.getRtcr());
        assertTrue(state().getOnlineSettings().getEloChange() > 0);
        // the result view fits the screen
        java.util.ArrayList<View> done = new java.util.ArrayList<>();
        app.getWindow().getDecorView().findViewsWithText(done, "Play Offline", View.FIND_VIEWS_WITH_TEXT);
        View result = (View) done.get(0).getParent();
        java.util.ArrayList<View> why = new java.util.ArrayList<>();
        result.findViewsWithText(why, "Peer aborted", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, why.size());   // the opponent's name, not the computer's
        // Auto-Match there leaves the match's room, then searches again
        java.util.ArrayList<View> again = new java.util.ArrayList<>();
        result.findViewsWithText(again, "Auto-Match", View.FIND_VIEWS_WITH_TEXT);
        again.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        until(() -> app.getOnlineController().roomOpen);
        android.graphics.Rect r = ((MatchButtonsLayout) result).getBounds();
        assertTrue(r.top >= 0 && r.bottom <= app.layoutScale.designHeight);
    }
}
