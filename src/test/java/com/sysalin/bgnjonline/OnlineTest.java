/*
 * Runs the real BgMain activity under Robolectric, with a Peer that joins as a second player
 * through the same Games classes. startSignedIn records a free port for the relay, starts the
 * activity as player "me" and waits until it is signed in with the online setting on. stop()
 * destroys the activity and clears both system properties. until() and settle() sleep while
 * stepping the main looper so that posted callbacks run, and dialog(), answer() and message() read
 * or press the latest alert dialog. Tests act through the app's menu and activity-result entry
 * points and check the peer's recorded events and the app's MultiplayerManager fields.
 */
package com.sysalin.bgnjonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.a.a.a.a.b;
import com.a.a.a.a.l;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.sysalin.bgnjonline.swig.BgnjApi;
import com.sysalin.bgnjonline.swig.LocalOnlineStats;
import com.sysalin.bgnjonline.swig.State;
import com.sysalin.bgnjonline.swig.bgnjJNI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Online jobs between the app and a second player, a bare client of the same loopback relay. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

    /** The other player. */
    static final class Peer implements RoomUpdateListener, RoomStatusUpdateListener,
            RealTimeMessageReceivedListener, OnInvitationReceivedListener, GoogleApiClient.ConnectionCallbacks {
        final GoogleApiClient client;
        /**
         * Callback names in order of arrival; tests poll it with until().
         */
        final List<String> events = new ArrayList<>();
        /**
         * Set only when the room is connected, not when it is merely created or joined.
         */
        Room room;
        /**
         * Id of the last invitation received, used to decline it.
         */
        String invitation;
        final List<byte[]> messages = new ArrayList<>();

        Peer(String id) {
            // bgnj.player is set to this id before the client is built and connected, and it stays
            // set until stop() clears it.
            System.setProperty("bgnj.player", id);
            client = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).addConnectionCallbacks(this).build();
            client.connect();
            // Listening starts at construction, so a later invitation is recorded both in
            // invitation and in events.
            Games.Invitations.registerInvitationListener(client, this);
        }

        RoomConfig.Builder config() {
            // Every room built from this config reports messages and status changes back to this
            // peer.
            return RoomConfig.builder(this).setMessageReceivedListener(this).setRoomStatusUpdateListener(this);
        }

        @Override public void onConnected(Bundle hint) { }
        @Override public void onConnectionSuspended(int cause) { }
        @Override public void onRoomCreated(int status, Room r) { events.add("created"); }
        @Override public void onJoinedRoom(int status, Room r) { events.add("joined"); }
        @Override public void onLeftRoom(int status, String id) { events.add("left"); }
        @Override public void onRoomConnected(int status, Room r) { room = r; events.add("connected"); }
        @Override public void onPeerJoined(Room r, List<String> ids) { }
        @Override public void onPeerDeclined(Room r, List<String> ids) { events.add("declined"); }
        @Override public void onPeerLeft(Room r, List<String> ids) { events.add("peer left"); }
        @Override public void onRealTimeMessageReceived(RealTimeMessage m) { events.add("message"); messages.add(m.getMessageData()); }
        @Override public void onInvitationReceived(Invitation i) { invitation = i.getInvitationId(); events.add("invited by " + i.getInviter().getDisplayName()); }
        @Override public void onInvitationRemoved(String id) { events.add("invitation removed"); }
    }

    private ActivityController<BgMain> controller;
    private BgMain app;
    private MultiplayerManager mm;

    @Before
    public void startSignedIn() throws Exception {
        // Binding port 0 yields a free port; the socket closes at once so the relay can use that
        // port.
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("bgnj.relay.port", String.valueOf(free.getLocalPort()));
        }
        // The app signs in as "me", the id the peers below invite.
        System.setProperty("bgnj.player", "me");
        controller = Robolectric.buildActivity(BgMain.class).setup().windowFocusChanged(true);
        app = controller.get();
        mm = app.getOnlineController();
        // The first start asks to play online, and OK signs in; later starts sign in by themselves.
        if (!mm.signedIn) {
            answer(DialogInterface.BUTTON_POSITIVE);
        }
        // Up to 500 rounds of 20 ms, about ten seconds.
        until(() -> mm.signedIn && GameStateStore.isOnlineSettingOn());
        // The engine's state outlives a test: today's credits start full again.
        BgnjApi.getTheState().setBgo2(0);
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
        System.clearProperty("bgnj.player");
        System.clearProperty("bgnj.relay.port");
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        // At most 500 polls 20 ms apart, each idling the main looper; the final assert fails the
        // test if the condition still does not hold after about ten seconds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void settle() throws InterruptedException {
        // A fixed half-second of looper rounds, for checks that something did not happen and so
        // have no condition to wait on.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static AlertDialog dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Fails the test if no alert dialog has been shown.
        assertNotNull(d);
        return d;
    }

    private static void answer(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Gives an empty string while there is no dialog, so until() can poll it before one
        // appears.
        return d == null ? "" : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** The peer starts an auto-match search of the kind the app makes. */
    private void search(Peer peer) throws InterruptedException {
        // One-to-one auto-match criteria, with variant 2 when the app's preferred length is above
        // 1 and variant 1 otherwise, e.g. a preferred length of 3 gives 2.
        Games.RealTimeMultiplayer.create(peer.client, peer.config()
                .setAutoMatchCriteria(RoomConfig.createAutoMatchCriteria(1, 1, 0))
                .setVariant(mm.getPlayerProfile().getPreferredMatchLength() > 1 ? 2 : 1).build());
        // Returns once the room is created, before any pairing.
        until(() -> peer.events.contains("created"));
    }

    private Intent pickerResult(String... players) {
        // The picker the app started is answered with the given ids as its result.
        Intent picker = shadowOf(app).getNextStartedActivityForResult().intent;
        return picker.putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, new ArrayList<>(Arrays.asList(players)));
    }

    // Auto Match on both pairs them into one room, and the app hands its first packet over.
    @Test
    public void autoMatchPairsBothPlayersAndSendsTheFirstPacket() throws Exception {
        Peer peer = new Peer("peer");
        search(peer);

        app.onMenuItemAction(R.string.Auto_Match);
        // Both sides must see a connected room, and it must be the same room.
        until(() -> peer.room != null && mm.activeMatchRoom != null);
        assertEquals(peer.room.getRoomId(), mm.activeMatchRoom.getRoomId());
        // The app records the peer's participant id as "p_" followed by the player id.
        assertEquals("p_peer", mm.opponentParticipantId);
        until(() -> peer.events.contains("message"));
    }

    // Cancel Match before the relay has answered still leaves the search room, so nobody pairs.
    @Test
    public void searchCancelledBeforeTheRoomCameDoesNotPair() throws Exception {
        app.onMenuItemAction(R.string.Auto_Match);
        // Cancel follows Auto Match before the looper has run any answer.
        app.onMenuItemAction(R.string.Cancel_Match);
        settle();
        // The peer searches only after settle(), so a search left open by the app would have
        // paired with it.
        Peer peer = new Peer("peer");
        search(peer);
        settle();
        assertTrue(peer.room == null && mm.activeMatchRoom == null && !mm.isSearching());
    }

    // The friend named in the picker gets the invitation; a decline is told to the inviter.
    @Test
    public void inviteReachesTheFriendAndADeclineIsTold() throws Exception {
        Peer friend = new Peer("friend");
        app.onMenuItemAction(R.string.Invite_Friend);
        // The picker result names friend and goes to the app as if the picker had answered.
        app.onActivityResult(5, Activity.RESULT_OK, pickerResult("friend"));
        until(() -> friend.invitation != null);
        assertTrue(mm.inviting);
        // The newest event is the invitation, shown with the inviter's display name "me".
        assertEquals("invited by me", friend.events.get(friend.events.size() - 1));

        Games.RealTimeMultiplayer.declineInvitation(friend.client, friend.invitation);
        // inviting clears only when the decline arrives, which also shows the declined message.
        until(() -> !mm.inviting);
        assertEquals(app.getString(R.string.abort_opp_declined_match), message());
    }

    // The other side of an invitation: an invitation shows the dialog, and Accept joins the inviter's room.
    @Test
    public void acceptedInvitationConnectsTheRoom() throws Exception {
        Peer friend = new Peer("friend");
        Games.RealTimeMultiplayer.create(friend.client,
                friend.config().addPlayersToInvite(new ArrayList<>(Arrays.asList("me"))).build());
        // The invitation dialog names the inviter, so polling message() waits for it.
        until(() -> message().contains("friend"));
        answer(DialogInterface.BUTTON_POSITIVE);
        until(() -> friend.room != null && mm.activeMatchRoom != null);
        // Accepting an invitation records match type 1 in the player profile.
        assertEquals(1, mm.getPlayerProfile().getRtMatchType());
    }

    // A blocked player's invitation is declined without asking, and he cannot be invited.
    @Test
    public void blockedPlayerIsNeitherAskedNorInvited() throws Exception {
        // Stores a list of size 2 under keys "0" and "1", holding both spellings of the id.
        app.getSharedPreferences("bl.list", 0).edit().putInt("size", 2).putString("0", "pest").putString("1", "Pest").commit();
        Peer pest = new Peer("pest");
        Games.RealTimeMultiplayer.create(pest.client,
                pest.config().addPlayersToInvite(new ArrayList<>(Arrays.asList("me"))).build());
        // The app declines with no dialog answered, and the peer sees the decline.
        until(() -> pest.events.contains("declined"));

        app.onMenuItemAction(R.string.Invite_Friend);
        app.onActivityResult(5, Activity.RESULT_OK, pickerResult("pest"));
        assertEquals(app.getString(R.string.invite_blocked_player), message());
        // The blocked invite stops at the message: the app is not busy and has no room.
        assertTrue(!mm.busy && mm.currentRoom == null);
    }

    // Block List opens the list of blocked players.
    @Test
    public void blockListOpens() {
        app.onMenuItemAction(R.string.Block_List);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BlockListDialog);
    }

    // Leaderboards and Achievements start the services' screens; a finished match is posted.
    @Test
    public void leaderboardsAndAchievements() {
        app.onMenuItemAction(R.string.Leaderboards);
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", shadowOf(app).getNextStartedActivity().getAction());
        app.onMenuItemAction(R.string.Achievements);
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shadowOf(app).getNextStartedActivity().getAction());

        // One completed match is counted; the reporter then posts the new count and unlocks the
        // first completed-matches achievement.
        long before = BgnjApi.getLocalOnlineStats().getRtmc();
        RoomController.updateStatsAfterGame(mm, BgnjApi.getTheState());
        AchievementReporter.report(mm);
        // What was posted is read back from the static scores map and unlocked collection of
        // Games.
        assertEquals(Long.valueOf(before + 1), Games.Leaderboards.scores.get(ScoreNotifier.LEADERBOARD_COMPLETED_MATCHES));
        assertTrue(Games.Achievements.unlocked.contains("completed_matches_1"));
    }

    // A new install gets the player's online record back from the saved game of the services.
    @Test
    public void onlineRecordComesBackFromTheSavedGame() throws Exception {
        android.content.SharedPreferences record = app.getSharedPreferences("lc.list", 0);
        RoomController.updateStatsAfterGame(mm, BgnjApi.getTheState());
        // memt must already be above zero for the restore below to be told apart from a cleared
        // file.
        int played = record.getInt("memt", 0);
        assertTrue(played > 0);
        // The next sign-in saves the record; the one after a new install brings it back.
        mm.disconnect();
        mm.signIn();
        settle();
        // With lc.list cleared, the count can only come back from the saved game.
        record.edit().clear().commit();
        mm.disconnect();
        mm.signIn();
        until(() -> record.getInt("memt", 0) == played);
    }

    private static String storePage() {
        // Decoded with the default charset; an unchanged store yields an equal string.
        byte[] page = new byte[bgnjJNI.BG_GetStoreSize()];
        bgnjJNI.BG_GetStore(page);
        return new String(page);
    }

    /** Taps a buy link of the store page and answers the purchase screen. */
    private void buy(int product, int answer) {
        // Setting the layer values for the product index taps its buy link, which must start a
        // purchase screen for result with request code 6.
        app.setLayerValues(product, new int[] {0, 1});
        ShadowActivity.IntentForResult purchase = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(6, purchase.requestCode);
        // The purchase screen's answer is fed back together with its own intent.
        app.onActivityResult(6, answer, purchase.intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The store lists both products; a buy ends unpaid, and with no credits left today online
    // play still asks for the store.
    @Test
    public void storeBuyEndsUnpaidAndCreditsStayLimited() {
        // What the menu's Store does once the splash is gone.
        new StoreDialog(app).show();
        shadowOf(Looper.getMainLooper()).idle();
        String page = storePage();
        assertTrue(page.contains("BuyUnlimitedPlay3mo") && page.contains("BuyUnlimitedPlay6mo"));

        buy(0, Activity.RESULT_OK);
        // The page is unchanged after the OK answer, so nothing was bought.
        assertEquals(page, storePage());
        LocalOnlineStats stats = BgnjApi.getLocalOnlineStats();
        State state = BgnjApi.getTheState();
        // Stamps the current monotonic day on the stats and on the state, with rtcr and bgo1 set
        // to zero; with these values Auto Match shows the out-of-credits message.
        stats.setRtcd(bgnjJNI.BG_GetMonotonicDays());
        stats.setRtcr(0);
        state.setBgo2(bgnjJNI.BG_GetMonotonicDays());
        state.setBgo1(0);
        app.onMenuItemAction(R.string.Auto_Match);
        assertEquals(app.getString(R.string.out_of_credits_msg), message());
    }

    // A purchase that the test itself gives the billing stand-in reaches the native check.
    @Test
    public void purchaseGivenByTheTestChangesTheProduct() {
        LocalOnlineStats stats = BgnjApi.getLocalOnlineStats();
        // The same day stamp as above, with zero in rtcr, before the buy.
        stats.setRtcd(bgnjJNI.BG_GetMonotonicDays());
        stats.setRtcr(0);
        String page = storePage();
        // The purchase id is the first seal key XORed with a constant. The finally block removes
        // the purchase even if the buy fails, so no later test sees it.
        b.addTestPurchase(new l(String.valueOf(GameUtil.sealKeys[0] ^ 0x5aa57ed9), -1, true));
        try {
            buy(0, Activity.RESULT_OK);
        } finally {
            b.clearTestPurchases();
        }
        // The buy must turn the first key flag off and change the store page.
        assertTrue(GameUtil.keyFlagsOff[0]);
        assertNotEquals(page, storePage());
    }
}
