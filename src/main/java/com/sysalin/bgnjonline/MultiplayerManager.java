/*
 * Connects to Play Games services, receives the room, peer, message and invitation callbacks, and
 * turns them into calls on RoomController and the native online state. Along the way it keeps the
 * package-visible fields that RoomController reads and sets. Sign-in builds the client once and
 * connects. onConnected then loads the player's stored record and opens the online_stats snapshot,
 * and onOpenSnapshotResult merges that record with the local preferences and writes it back. A
 * room arrives through onRoomCreated or onJoinedRoom, is held as currentRoom, and is handed to
 * RoomController when a peer joins. Leaving is asynchronous: leaveFlags records what to do next,
 * and onLeftRoom runs it once the room is gone.
 */
package com.sysalin.bgnjonline;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.sysalin.bgnjonline.swig.BgnjApi;
import com.sysalin.bgnjonline.swig.MatchRole;
import com.sysalin.bgnjonline.swig.OnlineSettings;
import com.sysalin.bgnjonline.swig.OnlineState;
import com.sysalin.bgnjonline.swig.bgnjJNI;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The online side held by BgMain: the Play Games connection, the listeners of its rooms,
 * messages and invitations, and the state that RoomController's room and match flow works on.
 */
public final class MultiplayerManager implements GoogleApiClient.ConnectionCallbacks, RoomUpdateListener,
        RoomStatusUpdateListener, RealTimeMessageReceivedListener, OnInvitationReceivedListener {

    /**
     * Name of the saved game that is opened, or created, on each sign-in to carry the player's
     * record.
     */
    private static final String SNAPSHOT_NAME = "online_stats";

    private final BgMain activity;
    /**
     * Built on the first signIn and reused after that; null until then.
     */
    private GoogleApiClient apiClient;
    private String localPlayerId;
    // The invitation the invitation dialog answers.
    private String invitationId;
    private ToastRepeater toast;

    /**
     * The room of the match in play. While it is set, hasActiveMatch is true and onPeerJoined
     * ignores new peers.
     */
    Room activeMatchRoom;
    /**
     * The room entered while searching or inviting, before a peer joins. It is cleared when that
     * peer joins, when the room is left, or on disconnect.
     */
    Room currentRoom;
    String lastRoomId;
    String opponentParticipantId;
    String pendingInvitationId;
    String chatDraft;
    boolean leavingRoom;
    /**
     * Bit set of work for onLeftRoom: 4 accepts pendingInvitationId, 2 invites opponents and 1
     * restarts automatch. They are checked in that order and at most one runs.
     */
    int leaveFlags;
    /**
     * roomOpen and busy mark a search or invitation that is still wanted; a room that arrives with
     * both false is left at once.
     */
    boolean roomOpen;
    boolean busy;
    boolean waitingForRoom;
    boolean autoStartEnabled;
    boolean roomRetryPending;
    boolean retryRequired;
    boolean matchPending;
    boolean leaveRequested;
    boolean connectionCheckPending;
    boolean forfeitOnLoss;
    boolean signedIn;
    boolean pendingOpenSettings;
    boolean servicesAvailable;
    boolean servicesUpdatable;
    boolean inviting;
    boolean inviteAnswered;
    boolean statsRecorded;
    boolean createdRoom;

    /**
     * Delayed work posted here runs on the main thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    final Random random = new Random();
    final Runnable leaveRoomTask = new LeaveRoomTask(this, this);
    final Runnable startTimerTask = new ResetPendingTask(this, this);
    final Runnable connectionCheckTask = new ConnectionCheckTask(this, this);
    final Runnable reconnectRunnable = new RetryStartTask(this, this);
    // A variant-2 room unmatched after 30 s searches again with variant 1.
    final Runnable autoMatchTask = () -> searchAgain(true);
    // A random-variant room unmatched after its time searches again with the usual variant.
    final Runnable matchCheckTask = () -> searchAgain(false);
    /**
     * Asks the native layer to resend the messages that have not yet been acknowledged.
     */
    final Runnable resendTask = bgnjJNI::Online_ResendUnackedMessages;
    /**
     * On a failed reliable send, the status code is recorded natively and a resend is scheduled
     * for 5 s later. Removing any earlier post first means a burst of failures leaves one pending
     * resend, whose delay restarts with each failure.
     */
    final RealTimeMultiplayer.ReliableMessageSentCallback messageSentCallback = (statusCode, tokenId, recipient) -> {
        if (statusCode != GamesStatusCodes.STATUS_OK) {
            bgnjJNI.rtSendPacketError_set(statusCode);
            handler.removeCallbacks(resendTask);
            handler.postDelayed(resendTask, 5000);
        }
    };

    public MultiplayerManager(BgMain main) {
        activity = main;
    }

    public BgMain getActivity() {
        return activity;
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public String getLocalPlayerId() {
        return localPlayerId;
    }

    public OnlineSettings getPlayerProfile() {
        return BgnjApi.getTheState().getOnlineSettings();
    }

    /**
     * Returns the same object as getPlayerProfile.
     */
    public OnlineSettings getOnlineSettings() {
        return getPlayerProfile();
    }

    public static OnlineState getOnlineState() {
        return BgnjApi.getTheState().getOnlineState();
    }

    /** The room creator (rtMatchType 0) is the inviter. */
    public static MatchRole getMatchRole() {
        return BgnjApi.getTheState().getOnlineSettings().getRtMatchType() == 0 ? MatchRole.INVITER : MatchRole.INVITEE;
    }

    // ---- connection ----

    public void checkConnection() {
        // The stand-in services are always there; a player who turned online play on is signed
        // in again.
        servicesAvailable = true;
        servicesUpdatable = false;
        // Without the online setting, no connection is attempted.
        if (getOnlineSettings().getOnlineEnabled() != 0) {
            signIn();
        }
    }

    public void signIn() {
        // The client is built once, with this object as its connection callback, and later calls
        // only reconnect it.
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(activity).addConnectionCallbacks(this).build();
        }
        apiClient.connect();
    }

    public void resume() {
        if (getOnlineSettings().getOnlineEnabled() != 0) {
            signIn();
        }
    }

    public void updatePlayServices() {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")));
    }

    public void disconnect() {
        // signedIn is set only in onConnected, so the client exists once this check passes.
        if (!signedIn) {
            return;
        }
        // Any room is left first, while the client is still connected.
        RoomController.leaveCurrentRoom(this, false);
        apiClient.disconnect();
        // Runs the suspension handler directly, so the same room and flag reset happens as on a
        // lost connection.
        onConnectionSuspended(0);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // The player id fetched here becomes the prefix of every key in the stored record.
        Player player = Games.Players.getCurrentPlayer(apiClient);
        signedIn = true;
        localPlayerId = player.getPlayerId();
        bgnjJNI.Online_CopyPlayerIdAndName(localPlayerId, player.getDisplayName());
        // The record is loaded before the incomplete match is resolved.
        GameStateStore.loadPlayerState(activity, BgnjApi.getLocalOnlineStats(), localPlayerId);
        bgnjJNI.Online_ResolveIncompleteMatch();
        // With the online setting on, invitations are listened for and the main menu is shown;
        // otherwise GameStateStore is asked to enable invitations.
        if (GameStateStore.isOnlineSettingOn()) {
            Games.Invitations.registerInvitationListener(apiClient, this);
            activity.showMainMenu();
        } else {
            GameStateStore.setInvitationsEnabled(this, true);
        }
        // The third argument creates the snapshot if it is missing.
        Games.Snapshots.open(apiClient, SNAPSHOT_NAME, true).setResultCallback(new OpenSnapshotCallback(this, this));
        activity.refreshControls();
    }

    // Signed out, or the link to the services was lost: the rooms are gone with it.
    @Override
    public void onConnectionSuspended(int cause) {
        // Cleared first, so that room callbacks arriving afterwards return early in onRoomEntered
        // and skip the deferred work in onLeftRoom.
        signedIn = false;
        RoomController.handleDisconnect(this);
        // A delayed leave is dropped, since the rooms are gone.
        handler.removeCallbacks(leaveRoomTask);
        currentRoom = null;
        leaveRequested = false;
        leavingRoom = false;
        lastRoomId = null;
        inviting = false;
        activity.refreshControls();
    }

    // ---- state the UI reads ----

    public boolean hasActiveMatch() {
        // True while either a match room is held or the native state reports a real-time match, so
        // it can stay true after the room is cleared.
        return activeMatchRoom != null || isMatchInProgress();
    }

    public boolean isMatchInProgress() {
        return BgnjApi.isRealTimeMatch(BgnjApi.getTheState()) != 0;
    }

    public boolean isSearching() {
        // Searching means automatch mode 1 with no match room, together with any of: a search room
        // open or held, a match pending, or auto-start on.
        return getPlayerProfile().getMatchMakingMode() == 1 && activeMatchRoom == null
                && (roomOpen || currentRoom != null || matchPending || autoStartEnabled);
    }

    public boolean isMatchReady() {
        return isSearching();
    }

    public void setKeepScreenOn(boolean on) {
        if (on) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void showMessageResource(int resId) {
        activity.showMessageById(resId);
    }

    public void showAbortMessage(int resId) {
        // The match is off: an offer still on screen closes (choice 4 only closes the confirm view).
        activity.handleConfirmChoice(4);
        activity.showMessageById(resId);
    }

    public void showToast(int resId) {
        // The previous toast is cancelled before the new one is made, so at most one is held.
        if (toast != null) {
            toast.cancel();
        }
        toast = new ToastRepeater(Toast.makeText(activity, resId, Toast.LENGTH_LONG));
        toast.show();
    }

    public void onMatchEnd() {
        setKeepScreenOn(false);
        // Reset so that the next match's stats can be recorded.
        statsRecorded = false;
    }

    public void onGameEnd() {
        activity.refreshControls();
    }

    // ---- menu actions ----

    public void showAchievements() {
        if (signedIn) {
            activity.startActivity(Games.Achievements.getAchievementsIntent(apiClient));
        }
    }

    public void showLeaderboards() {
        if (signedIn) {
            activity.startActivity(Games.Leaderboards.getAllLeaderboardsIntent(apiClient));
        }
    }

    public void showBlockList() {
        new BlockListDialog(activity).show();
    }

    public void acceptInvitation() {
        // The id is cleared before acting, so the same invitation can't be accepted twice.
        String id = invitationId;
        invitationId = null;
        if (id != null && signedIn) {
            RoomController.acceptInvitation(this, id);
        }
    }

    public void declineInvitation() {
        if (invitationId != null && signedIn) {
            Games.RealTimeMultiplayer.declineInvitation(apiClient, invitationId);
        }
        invitationId = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // inviting afterwards follows busy, as RoomController's handling of the result left it.
        if (requestCode == 5) {
            RoomController.onInvitePlayersResult(this, resultCode, data);
            inviting = busy;
            inviteAnswered = false;
            activity.refreshControls();
        }
    }

    // ---- Play Games listeners ----

    @Override
    public void onRoomCreated(int statusCode, Room room) {
        // createdRoom tells which side made the room; RoomController.onRoomJoined receives it when
        // a peer joins.
        createdRoom = true;
        onRoomEntered(statusCode, room);
    }

    @Override
    public void onJoinedRoom(int statusCode, Room room) {
        createdRoom = false;
        onRoomEntered(statusCode, room);
    }

    private void onRoomEntered(int statusCode, Room room) {
        // Rooms that arrive after sign-out are ignored.
        if (!signedIn) {
            return;
        }
        // A failure reports no room to RoomController and asks it for a retry.
        if (statusCode != GamesStatusCodes.STATUS_OK || room == null) {
            RoomController.onRoomJoined(this, null, false);
            inviting = false;
            RoomController.onRetryRequested(this, 1);
        } else if (!roomOpen && !busy) {
            // The search or invitation was cancelled before the room came: leave it too.
            Games.RealTimeMultiplayer.leave(apiClient, this, room.getRoomId());
        } else {
            // Held until a peer joins, at which point onPeerJoined clears it.
            currentRoom = room;
        }
        activity.refreshControls();
    }

    @Override
    public void onRoomConnected(int statusCode, Room room) {
        RoomController.handlePeerJoined(this, room);
        activity.refreshControls();
    }

    @Override
    public void onPeerJoined(Room room, List<String> participantIds) {
        // Once a match room exists, further peers are ignored.
        if (room == null || activeMatchRoom != null) {
            return;
        }
        // The room stops being the search room; from here RoomController.onRoomJoined takes it
        // over.
        if (currentRoom != null && currentRoom.getRoomId().equals(room.getRoomId())) {
            currentRoom = null;
        }
        inviting = false;
        inviteAnswered = true;
        RoomController.onRoomJoined(this, room, createdRoom);
    }

    @Override
    public void onPeerDeclined(Room room, List<String> participantIds) {
        inviteAnswered = true;
        // A decline ends the invitation: the room is left and the player is told.
        RoomController.leaveCurrentRoom(this, false);
        showMessageResource(R.string.abort_opp_declined_match);
        activity.refreshControls();
    }

    @Override
    public void onPeerLeft(Room room, List<String> participantIds) {
        // Only a departure from the match room matters; peers leaving other rooms are ignored.
        if (activeMatchRoom != null && room != null && activeMatchRoom.getRoomId().equals(room.getRoomId())) {
            RoomController.handleDisconnect(this);
            // A match in play can't go on without its room: it ends here with the lost connection
            // (reason 2, as the result view names it).
            if (getOnlineState() == OnlineState.PLAYING) {
                bgnjJNI.Online_AbortMatch(2);
            } else if (getOnlineState() == OnlineState.SETUP || getOnlineState() == OnlineState.CONFIRMED) {
                // Not yet in play: the offer ends as a declined one does.
                bgnjJNI.Online_AbortMatch(1);
                showAbortMessage(R.string.abort_opp_declined_match);
            }
            activity.refreshControls();
        }
    }

    @Override
    public void onLeftRoom(int statusCode, String roomId) {
        // currentRoom is cleared only when it is the room just left, so a newer room survives a
        // late callback.
        if (currentRoom != null && currentRoom.getRoomId().equals(roomId)) {
            currentRoom = null;
        }
        if (roomId.equals(lastRoomId)) {
            lastRoomId = null;
        }
        leaveRequested = false;
        leavingRoom = false;
        inviting = false;
        // The flags are read and cleared before acting, so flags that the deferred call sets again
        // are kept for the next leave.
        int flags = leaveFlags;
        leaveFlags = 0;
        if (signedIn) {
            // Work deferred until the previous room was left.
            if ((flags & 4) != 0 && pendingInvitationId != null) {
                String id = pendingInvitationId;
                pendingInvitationId = null;
                RoomController.acceptInvitation(this, id);
            } else if ((flags & 2) != 0) {
                RoomController.inviteOpponents(this);
            } else if ((flags & 1) != 0) {
                RoomController.startAutoMatch(this, false);
            }
        }
        activity.refreshControls();
    }

    @Override
    public void onRealTimeMessageReceived(RealTimeMessage message) {
        RoomController.onMessageReceived(this, message);
    }

    @Override
    public void onInvitationReceived(Invitation invitation) {
        // Invitations from players on the stored list are declined without a prompt.
        if (GameStateStore.containsOpponent(activity, invitation.getInviter().getPlayerId())) {
            Games.RealTimeMultiplayer.declineInvitation(apiClient, invitation.getInvitationId());
            return;
        }
        // Only one invitation id is kept, so a new one overwrites the id that an open dialog would
        // answer.
        invitationId = invitation.getInvitationId();
        activity.showDialog(19, true, String.format(activity.getString(R.string.invitation_msg_format),
                invitation.getInviter().getDisplayName()), R.string.Accept, R.string.Decline);
    }

    @Override
    public void onInvitationRemoved(String id) {
        // Removing some other invitation leaves the kept one in place.
        if (id.equals(invitationId)) {
            invitationId = null;
        }
    }

    // Leaves the unmatched search room and searches again once it is left.
    private void searchAgain(boolean anyLength) {
        // The leave is started first. If the room is still held, bit 1 defers the new search to
        // onLeftRoom; otherwise the search starts at once.
        RoomController.leaveCurrentRoom(this, false);
        roomRetryPending = true;
        retryRequired = anyLength;
        if (currentRoom != null) {
            leaveFlags |= 1;
        } else {
            RoomController.startAutoMatch(this, false);
        }
    }

    // ---- saved game: the player's online record ("lc.list") kept in a snapshot ----

    static void onOpenSnapshotResult(MultiplayerManager mm, Snapshots.OpenSnapshotResult result) {
        Snapshot snapshot = result.getSnapshot();
        String id = mm.localPlayerId;
        // Without an open snapshot or a signed-in player id, nothing is read or written.
        if (snapshot == null || id == null) {
            return;
        }
        // Keys are the player id followed by the field name, so one preferences file holds the
        // records of several players.
        SharedPreferences pref = mm.activity.getSharedPreferences("lc.list", Context.MODE_PRIVATE);
        try {
            byte[] saved = snapshot.getSnapshotContents().readFully();
            // A record missing here (a new install) is restored from the saved game.
            if (!pref.contains(id + "mv") && saved.length > 0) {
                SharedPreferences.Editor editor = pref.edit();
                // The saved text has one key=value line per field, and the value's first character
                // gives its type: f for float, anything else int. For example, mv=i12 becomes int
                // 12 under id+"mv".
                for (String line : new String(saved, StandardCharsets.UTF_8).split("\n")) {
                    String[] kv = line.split("=", 2);
                    // Lines without "=" or with an empty value are skipped.
                    if (kv.length < 2 || kv[1].isEmpty()) {
                        continue;
                    }
                    if (kv[1].charAt(0) == 'f') {
                        editor.putFloat(id + kv[0], Float.parseFloat(kv[1].substring(1)));
                    } else {
                        editor.putInt(id + kv[0], Integer.parseInt(kv[1].substring(1)));
                    }
                }
                // commit writes synchronously, before the record is loaded again.
                editor.commit();
                GameStateStore.loadPlayerState(mm.activity, BgnjApi.getLocalOnlineStats(), id);
            }
        } catch (IOException e) {
            // A failed read ends here, before anything is written.
            return;
        }
        // The local record is then written back in the same format, whether or not it was just
        // restored: the key without the id prefix, "=", a type letter, and the value. For example,
        // Integer 12 under id+"mv" becomes mv=i12.
        StringBuilder record = new StringBuilder();
        for (Map.Entry<String, ?> e : pref.getAll().entrySet()) {
            // Keys without this player's id prefix are left out.
            if (e.getKey().startsWith(id)) {
                record.append(e.getKey().substring(id.length())).append('=')
                        .append(e.getValue() instanceof Float ? 'f' : 'i').append(e.getValue()).append('\n');
            }
        }
        // The snapshot contents are replaced, then committed with no metadata change.
        snapshot.getSnapshotContents().writeBytes(record.toString().getBytes(StandardCharsets.UTF_8));
        Games.Snapshots.commitAndClose(mm.apiClient, snapshot, SnapshotMetadataChange.EMPTY_CHANGE)
                .setResultCallback(new CommitSnapshotCallback(mm, mm));
    }

    static void onCommitSnapshotResult(Snapshots.CommitSnapshotResult result) {
        // The record is saved; nothing waits for it.
    }
}
