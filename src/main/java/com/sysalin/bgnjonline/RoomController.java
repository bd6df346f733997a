/*
 * Static helpers that run one real-time match room for a MultiplayerManager, which holds all
 * shared state: the room references, the busy, roomOpen and leavingRoom flags, the leaveFlags bits
 * and a Handler with its delayed tasks. Auto-match, inviting and accepting each call
 * leaveCurrentRoom first. If a room is still open or being left, they set a leaveFlags bit (1
 * auto-match, 2 invite, 4 accept) and return instead of creating a room. After a join,
 * pickOpponent fixes the peer and packets pass through the native bgnjJNI layer both ways. Each
 * packet re-evaluates a 90 s connection check that toggles forfeitOnLoss.
 */
package com.sysalin.bgnjonline;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.sysalin.bgnjonline.swig.BgnjApi;
import com.sysalin.bgnjonline.swig.LocalOnlineStats;
import com.sysalin.bgnjonline.swig.OnlineSettings;
import com.sysalin.bgnjonline.swig.OnlineState;
import com.sysalin.bgnjonline.swig.State;
import com.sysalin.bgnjonline.swig.bgnjJNI;

import java.util.ArrayList;

/**
 * Room and match flow controller for online multiplayer.
 * <p>
 * Owns multiplayer room lifecycle, auto-match scheduling, matchmaking flow,
 * disconnect handling, turn packet delivery, reconnect/timeout timers,
 * invite flow, and post-game score/stat updates.
 */
public final class RoomController {

    /**
     * Drops the active match at once but defers the actual leave: the room id is kept in
     * lastRoomId for leaveRoomTask, posted 1 s later. leavingRoom makes startAutoMatch and the
     * invite paths defer until a new room is joined. With no active match, only the resend task is
     * removed.
     */
    public static void handleDisconnect(MultiplayerManager manager) {
        if (manager.activeMatchRoom != null) {
            BgMain main = manager.getActivity();
            manager.lastRoomId = manager.activeMatchRoom.getRoomId();
            manager.activeMatchRoom = null;
            manager.opponentParticipantId = null;
            manager.leavingRoom = true;

            manager.handler.postDelayed(manager.leaveRoomTask, 1000);

            // Removes any pending connection check and sets forfeitOnLoss back to false before the
            // screen stops being kept on.
            cancelReconnectTimer(manager);
            manager.setKeepScreenOn(false);
            ChatDialog.addMessage(main, 1, false, main.getString(R.string.chat_disconnected));
        }

        cancelResend(manager);
    }

    /**
     * Clears roomOpen, busy and waitingForRoom even when room is null or a match is already
     * running, so a failed or surplus join still stops blocking canStartAutoMatch.
     */
    public static void onRoomJoined(
            MultiplayerManager manager,
            Room room,
            boolean roomCreator
    ) {
        OnlineSettings op = manager.getPlayerProfile();

        manager.roomOpen = false;
        manager.busy = false;
        manager.waitingForRoom = false;

        // Ignore the room if a match is already active
        if (room != null && manager.activeMatchRoom == null) {
            // Pending auto-match refresh, match-check and start-timer tasks are removed so none of
            // them opens another room over this match.
            cancelPendingCallbacks(manager);
            cancelStartTimer(manager);
            manager.activeMatchRoom = room;
            manager.leavingRoom = false;
            manager.leaveFlags = 0;
            manager.setKeepScreenOn(true);

            pickOpponent(manager);

            // rtMatchType 0 marks the room creator and 1 the joiner; handleOpponentId runs its
            // block-list check only for 0.
            op.setRtMatchType(roomCreator ? 0 : 1);

            // The match starts with forfeitOnLoss false. The 30 s start timer is only posted if
            // canStartAutoMatch passes, which with an active room requires the online state to be
            // NOMATCH.
            setConnectedState(manager, false);
            scheduleStartTimer(manager, 30);
        }
    }

    /**
     * With no active match yet, the join is first routed through manager.onPeerJoined.
     * leaveCurrentRoom(false) then cancels auto-match scheduling and sends one leave only if
     * currentRoom is set, before the native layer sends its pre-setup packet.
     */
    public static void handlePeerJoined(
            MultiplayerManager manager,
            Room room
    ) {
        if (manager.activeMatchRoom == null) {
            manager.onPeerJoined(room, null);
        }
        leaveCurrentRoom(manager, false);

        if (manager.opponentParticipantId == null) {
            pickOpponent(manager);
        }
        bgnjJNI.Online_SendPreSetup();
    }

    /**
     * Handles the opponent id reported for the match, looking up the opponent's display name in
     * the active room and picking the opponent first if none is set. oppName stays null when there
     * is no room or no such participant.
     */
    public static void handleOpponentId(
            MultiplayerManager manager,
            String oppID
    ) {
        OnlineSettings op = manager.getPlayerProfile();
        String oppName = null;

        if (manager.activeMatchRoom != null) {
            if (manager.opponentParticipantId == null) {
                pickOpponent(manager);
            }
            if (manager.opponentParticipantId != null) {
                Participant opponent = manager.activeMatchRoom.getParticipant(manager.opponentParticipantId);
                if (opponent != null) {
                    oppName = opponent.getDisplayName();
                }
            }
        }

        // Drop the match if the opponent is blocked by id or display name
        if ((op.getRtMatchType() == 0) && (GameStateStore.containsOpponent(manager.getActivity(), oppID) || GameStateStore.containsOpponent(manager.getActivity(), oppName))) {
            handleDisconnect(manager);
            scheduleStartTimer(manager, 35);
            return;
        }

        // On acceptance, the last-opponent record is cleared before the id is stored in the native
        // layer and match setup is sent with a length of 0.
        GameStateStore.clearLastOpponent();

        final int length = 0;

        bgnjJNI.lastOpponentPlayerID_set(oppID);
        bgnjJNI.Online_SendSetupMatch(length);
    }

    /**
     * Takes the first participant id that differs from the local player's participant id. If myPid
     * is null, no id is skipped, so the first id in the list is taken.
     */
    private static void pickOpponent(MultiplayerManager manager) {
        Room room = manager.activeMatchRoom;
        if (room == null) {
            return;
        }
        String myPid = room.getParticipantId(manager.getLocalPlayerId());
        for (String pid : room.getParticipantIds()) {
            if (myPid != null && myPid.contentEquals(pid)) {
                continue;
            }
            // The first other participant wins. If there is none, opponentParticipantId keeps its previous
            // value.
            manager.opponentParticipantId = pid;
            break;
        }
    }

    /**
     * Inviting is refused with a message while a match is active or an invitation is pending.
     * Outside matchmaking mode 2 it falls back to auto-match. In mode 2 the platform's opponent
     * picker opens, limited to exactly one player, with request code 5.
     */
    public static void inviteOpponents(MultiplayerManager manager) {
        OnlineSettings op = manager.getPlayerProfile();
        if (manager.hasActiveMatch() || manager.pendingInvitationId != null) {
            manager.showMessageResource(R.string.cant_invite_msg);
            return;
        }
        if (op.getMatchMakingMode() != 2) {
            RoomController.startAutoMatch(manager, true);
            return;
        }
        // leaveCurrentRoom cancels auto-match scheduling first. Bit 2 is OR-ed in so other
        // deferred actions already recorded in leaveFlags are kept.
        leaveCurrentRoom(manager, false);
        if (manager.currentRoom != null || manager.leavingRoom) {
            // Invite once the previous room is left
            manager.leaveFlags |= 2;
            return;
        }
        BgMain main = manager.getActivity();
        final int getAtLeast = 1;
        final int getAtMost = 1; // Only select one friend
        Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(manager.getApiClient(), getAtLeast, getAtMost);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        main.startActivityForResult(intent, 5);
    }

    /**
     * Results other than RESULT_OK are ignored. If the picker's auto-match option was chosen
     * (minimum auto-match players above 0), the call switches to mode 1 and starts auto-match
     * instead of inviting.
     */
    public static void onInvitePlayersResult(
            MultiplayerManager manager,
            int resultCode,
            Intent data
    ) {
        if (resultCode != Activity.RESULT_OK) return;
        OnlineSettings op = manager.getPlayerProfile();

        // Precondition: a RESULT_OK intent carries EXTRA_PLAYER_IDS, because invitees is used
        // below whenever auto-match was not chosen.
        ArrayList<String> invitees = data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);
        int minAutomatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);

        if (minAutomatchPlayers > 0) {
            // This means that the current user selected "Auto-Match" on the pick screen,
            // switch to auto match mode
            op.setMatchMakingMode(1);
            startAutoMatch(manager, true);
            return;
        }
        if (invitees.size() != 1) return; // Only a single invitee is supported

        String recipient = invitees.get(0);

        // A blocked recipient is rejected before the credit check and before any room is created.
        if (GameStateStore.containsOpponent(manager.getActivity(), recipient)) {
            manager.getActivity().showMessageById(R.string.invite_blocked_player);
            return;
        }

        // A true result from loadAndCheckState is handled as out of credits: matchmaking mode is
        // reset to 0, the dialog is shown and no room is created.
        if (GameStateStore.loadAndCheckState(manager)) {
            op.setMatchMakingMode(0);
            manager.getActivity().showOutOfCreditsDialog();
            return;
        }

        RoomConfig.Builder roomBuilder = RoomConfig.builder(manager);
        roomBuilder.addPlayersToInvite(invitees);
        // The preferred match length becomes the room variant only when it is above 0; otherwise
        // no variant is set on the builder.
        final int variant = op.getPreferredMatchLength();
        if (variant > 0) {
            roomBuilder.setVariant(variant);
        }
        roomBuilder.setMessageReceivedListener(manager);
        roomBuilder.setRoomStatusUpdateListener(manager);
        RoomConfig roomConfig = roomBuilder.build();
        // busy blocks canStartAutoMatch while the invite room is created. waitingForRoom stays
        // false here, unlike acceptInvitation, which sets it true; onRoomJoined or
        // leaveCurrentRoom clears both.
        manager.busy = true;
        manager.waitingForRoom = false;
        Games.RealTimeMultiplayer.create(manager.getApiClient(), roomConfig);
        // Deferred leave actions are dropped because a new room is now being created.
        manager.leaveFlags = 0;
        manager.showToast(R.string.Sending_invite);
        manager.getActivity().refreshControls();
    }

    /**
     * The invitation is declined outright when a match is active or the credit check fails. Mode 2
     * is set before any room is left. When a room is still open or being left, the id is saved in
     * pendingInvitationId with bit 4, and that id also makes canStartAutoMatch and inviteOpponents
     * refuse meanwhile.
     */
    public static void acceptInvitation(
            MultiplayerManager manager,
            String inviteID
    ) { // Just accept the invitation and join
        OnlineSettings op = manager.getPlayerProfile();
        if (manager.hasActiveMatch()) {
            Games.RealTimeMultiplayer.declineInvitation(manager.getApiClient(), inviteID);
            return;
        }
        if (GameStateStore.loadAndCheckState(manager)) {
            Games.RealTimeMultiplayer.declineInvitation(manager.getApiClient(), inviteID);
            manager.getActivity().showOutOfCreditsDialog();
            return;
        }

        op.setMatchMakingMode(2);
        leaveCurrentRoom(manager, false);
        if (manager.currentRoom != null || manager.leavingRoom) {
            // we are in a room, leave it before joining invite room
            manager.pendingInvitationId = inviteID;
            manager.leaveFlags |= 4;
            return;
        }

        RoomConfig.Builder roomBuilder = RoomConfig.builder(manager);
        roomBuilder.setInvitationIdToAccept(inviteID);
        roomBuilder.setMessageReceivedListener(manager);
        roomBuilder.setRoomStatusUpdateListener(manager);
        RoomConfig config = roomBuilder.build();
        manager.busy = true;
        // Both flags stay set until onRoomJoined or leaveCurrentRoom clears them, so no auto-match
        // can start during the join.
        manager.waitingForRoom = true;
        Games.RealTimeMultiplayer.join(manager.getApiClient(), config);

        manager.leaveFlags = 0;

        manager.showToast(R.string.Accepting_invite);
        manager.getActivity().onAbortAcknowledged();
        manager.getActivity().refreshControls();
    }

    /**
     * Removes both the auto-match refresh task and the match-check task and clears
     * autoStartEnabled, which the posting code in startAutoMatch sets whenever it posts one of
     * them.
     */
    private static void cancelPendingCallbacks(MultiplayerManager manager) {
        manager.autoStartEnabled = false;
        manager.handler.removeCallbacks(manager.autoMatchTask);
        manager.handler.removeCallbacks(manager.matchCheckTask);
    }


    /**
     * Gate for every auto-match start. It requires the online setting on and matchmaking mode 1,
     * and either no active room or one in state NOMATCH. The native confirm-window value must be
     * 0, and no room creation, busy join or pending invitation may be in progress. Example: mode 1
     * with roomOpen true returns false, so no second create goes out while the first is
     * outstanding.
     */
    private static boolean canStartAutoMatch(MultiplayerManager manager) {
        OnlineSettings op = manager.getPlayerProfile();
        final int rtIsInConfirmWindow = bgnjJNI.rtIsInConfirmWindow_get();
        if (!GameStateStore.isOnlineSettingOn() || op.getMatchMakingMode() != 1) {
            return false;
        }
        if (manager.activeMatchRoom != null && MultiplayerManager.getOnlineState() != OnlineState.NOMATCH) {
            return false;
        }
        if (0 != rtIsInConfirmWindow) {
            return false;
        }
        // A room is already being created
        if (manager.roomOpen) {
            return false;
        }

        if (manager.busy) {
            return false;
        }

        if (manager.pendingInvitationId != null) {
            return false;
        }

        return true;
    }

    /**
     * abortPrevRoom true means a request arriving while a previous room is being left is kept in
     * leaveFlags bit 1, and it also enables the closing toast. With false, such a request is
     * dropped.
     */
    public static void startAutoMatch(
            MultiplayerManager manager,
            boolean abortPrevRoom
    ) {
        OnlineSettings op = manager.getPlayerProfile();
        if (!canStartAutoMatch(manager)) return;
        // A room left over from a finished match (state NOMATCH) is torn down first. That sets
        // leavingRoom, so this call then stops at the next check, recording bit 1 only when
        // abortPrevRoom is true.
        if (manager.activeMatchRoom != null && MultiplayerManager.getOnlineState() == OnlineState.NOMATCH) {
            handleDisconnect(manager);
        }
        if (manager.leavingRoom) {
            if (abortPrevRoom) {
                // Start auto-match once the previous room is left
                manager.leaveFlags |= 1;
            }
            return;
        }

        if (GameStateStore.loadAndCheckState(manager)) {
            op.setMatchMakingMode(0);
            manager.getActivity().showOutOfCreditsDialog();
            return;
        }

        RoomConfig.Builder roomBuilder = RoomConfig.builder(manager);
        // Auto-match criteria ask for between 1 and 1 opponents with an exclusive bit mask of 0.
        roomBuilder.setAutoMatchCriteria(
                RoomConfig.createAutoMatchCriteria(1, 1, 0));
        boolean scheduleRefresh = false;
        int variant = 1;

        // The native value is used as a count of seconds; above 0 it selects the
        // randomised-variant branch below.
        final int secondsToAutoStart = bgnjJNI.BG_GetNewRngSeed();

        // With a retry pending, or no seconds, the variant follows preference. A required retry
        // forces 1 and clears both retry flags; otherwise a preferred length above 1 gives 2.
        // Example: preferred length 3 with longMatchesOnly 0 gives variant 2 and a refresh posted
        // 30000 ms later.
        if (manager.roomRetryPending || secondsToAutoStart <= 0) {
            if (manager.retryRequired) {
                variant = 1;
                manager.retryRequired = false;
                manager.roomRetryPending = false;
            } else {
                if (op.getPreferredMatchLength() > 1) {
                    variant = 2;
                    scheduleRefresh = op.getLongMatchesOnly() == 0;
                } else {
                    variant = 1;
                }
            }
        } else {
            // Use a random variant and check the match again after the given number of seconds
            variant = 30000 + (manager.random.nextInt(10000));

            manager.retryRequired = false;
            manager.roomRetryPending = false;
            // Both task types are removed before posting, so at most one of autoMatchTask and
            // matchCheckTask is pending.
            if (manager.autoStartEnabled) {
                cancelPendingCallbacks(manager);
            }
            manager.autoStartEnabled = true;
            manager.handler.postDelayed(manager.matchCheckTask, (secondsToAutoStart * 1000));
        }

        roomBuilder.setVariant(variant);
        roomBuilder.setMessageReceivedListener(manager);
        roomBuilder.setRoomStatusUpdateListener(manager);
        RoomConfig config = roomBuilder.build();
        // roomOpen stays true until onRoomJoined or leaveCurrentRoom clears it, which stops
        // canStartAutoMatch from allowing a repeat create.
        manager.roomOpen = true;
        Games.RealTimeMultiplayer.create(manager.getApiClient(), config);

        // Deferred leave actions are dropped now that a new room is being created.
        manager.leaveFlags = 0;
        if (scheduleRefresh) {
            if (manager.autoStartEnabled) {
                cancelPendingCallbacks(manager);
            }
            manager.autoStartEnabled = true;
            manager.handler.postDelayed(manager.autoMatchTask, 30000);
        }

        manager.getActivity().refreshControls();

        if (!abortPrevRoom) {
            return;
        }
        manager.showToast(R.string.Enabling_Auto_Match);
    }

    /**
     * Maps a native retry code to the next step. Code 0 starts auto-match at once; 2 waits 35 s, 3
     * waits 2 s and any other code waits 15 s. The delay applies only in mode 1 and only if
     * scheduleStartTimer's checks pass.
     */
    public static void onRetryRequested(
            MultiplayerManager manager,
            int rc
    ) {
        OnlineSettings op = manager.getPlayerProfile();
        int matchCheckDelaySeconds;
        switch (rc) {
            case 0:
                startAutoMatch(manager, true);
                return;
            case 2:
                matchCheckDelaySeconds = 35;
                break;
            case 3:
                matchCheckDelaySeconds = 2;
                break;
            default:
                matchCheckDelaySeconds = 15;
                break;
        }
        if (op.getMatchMakingMode() == 1) {
            scheduleStartTimer(manager, matchCheckDelaySeconds);
        }
    }

    /**
     * Seconds are turned into milliseconds, so 30 posts after 30000 ms. Nothing is posted when
     * canStartAutoMatch fails, so no start can be queued while a match is running.
     */
    private static void scheduleStartTimer(MultiplayerManager manager, int seconds) {
        // matchPending keeps at most one posted startTimerTask. It is cleared by
        // cancelStartTimer.
        if (canStartAutoMatch(manager) && !manager.matchPending) {
            manager.matchPending = true;
            manager.handler.postDelayed(manager.startTimerTask, seconds * 1000);
        }
    }

    /**
     * Resetting matchPending along with the removal lets scheduleStartTimer post again.
     */
    private static void cancelStartTimer(MultiplayerManager manager) {
        manager.handler.removeCallbacks(manager.startTimerTask);
        manager.matchPending = false;
    }

    /**
     * Resets all auto-match scheduling and the room-creation flags before deciding what to leave.
     * With a currentRoom, one leave is sent, guarded by leaveRequested. With none and retry true,
     * a new start is scheduled 2 s later if canStartAutoMatch allows.
     */
    public static void leaveCurrentRoom(
            MultiplayerManager manager,
            boolean retry
    ) {
        cancelPendingCallbacks(manager);
        cancelStartTimer(manager);

        manager.retryRequired = false;
        manager.roomRetryPending = false;

        if (manager.roomOpen) {
            manager.roomOpen = false;
        }

        // waitingForRoom is cleared only together with busy.
        if (manager.busy) {
            manager.busy = false;
            manager.waitingForRoom = false;
        }

        if (manager.currentRoom != null) {
            // Leave only once
            if (!manager.leaveRequested) {
                Games.RealTimeMultiplayer.leave(manager.getApiClient(), manager, manager.currentRoom.getRoomId());
                manager.leaveRequested = true;
            }
        } else if (retry && canStartAutoMatch(manager)) {
            scheduleStartTimer(manager, 2);
        }
    }

    /**
     * Passes the raw bytes and their length to the native layer, refreshes the controls, then
     * re-evaluates the reconnect timer, so every incoming packet can arm or clear the 90 s check.
     */
    public static void onMessageReceived(
            MultiplayerManager manager,
            RealTimeMessage rtm
    ) {
        byte[] message = rtm.getMessageData();
        bgnjJNI.Online_ReceivePacket(message, message.length);
        manager.getActivity().refreshControls();
        updateReconnectTimer(manager);
    }

    /**
     * Copies the pending native packet into a buffer sized from rtSendPacketSize and sends it
     * reliably to the opponent in the active room. With no active room or a size of 0 or below,
     * the native send error is set to -1. When no opponent can be picked, the call returns without
     * sending and without setting that error.
     */
    public static void sendPacket(MultiplayerManager manager) {
        final int packetSize = bgnjJNI.rtSendPacketSize_get();
        String activeRoomId = manager.activeMatchRoom != null ? manager.activeMatchRoom.getRoomId() : null;

        if (activeRoomId != null && packetSize > 0) {
            byte[] msgBuf = new byte[packetSize];
            bgnjJNI.RT_CopyPacket(msgBuf, packetSize);

            if (manager.opponentParticipantId == null) {
                pickOpponent(manager);
            }
            if (manager.opponentParticipantId == null) {
                return;
            }
            Games.RealTimeMultiplayer.sendReliableMessage(manager.getApiClient(),
                    manager.messageSentCallback, msgBuf, activeRoomId, manager.opponentParticipantId);

            updateReconnectTimer(manager);
        } else {
            bgnjJNI.rtSendPacketError_set(-1);
        }
        return;
    }

    public static void cancelResend(MultiplayerManager manager) {
        manager.handler.removeCallbacks(manager.resendTask);
    }

    /**
     * Updates local online stats from the state captured before the game ended, and does nothing
     * until the stats are loaded. rtmt always gains 1 and rtmx keeps the highest rtEloXp. rtmc
     * gains 1 and is reported unless the end reason is 3. In that case rtma gains 1, but only when
     * the abort reason is 6.
     */
    public static void updateStatsAfterGame(
            MultiplayerManager manager,
            State before
    ) {
        LocalOnlineStats stat = BgnjApi.getLocalOnlineStats();
        OnlineSettings op = manager.getPlayerProfile();

        if (stat.getLoaded() == 0) return;

        // With the online setting on, the id comes from the signed-in games player; otherwise it
        // comes from the profile's getGcPlayerId.
        String localID;
        if (GameStateStore.isOnlineSettingOn()) {
            localID = manager.getLocalPlayerId();
        } else {
            localID = op.getGcPlayerId();
        }

        stat.setRtmt(stat.getRtmt() + 1);

        if (op.getRtEloXp() > stat.getRtmx()) {
            stat.setRtmx(op.getRtEloXp());
        }
        if (before.getGameEndReason() != 3) {
            stat.setRtmc(stat.getRtmc() + 1);
            ScoreNotifier.reportCompletedMatches(manager, stat.getRtmc());
        } else {
            if (op.getAbortReason() == 6) {
                stat.setRtma(stat.getRtma() + 1);
            }
        }

        // The native last result is subtracted from rtcr: rtcr 10 with a result of 2 gives 8, and
        // a negative result raises it.
        stat.setRtcr(stat.getRtcr() - bgnjJNI.Online_GetLastResult());

        // Stats are reconciled before being saved under localID.
        GameStateStore.reconcileStats(stat);
        GameStateStore.savePlayerState(manager.getActivity(), stat, localID);
    }

    /**
     * Arms or clears the 90 s connection check from the native waiting flag. While a check is
     * pending or forfeitOnLoss is already set, a cleared flag cancels the check and resets
     * forfeitOnLoss. Otherwise a set flag arms one new check.
     */
    private static void updateReconnectTimer(MultiplayerManager manager) {
        boolean fConnLost = (0 != (BgnjApi.isWaiting(BgnjApi.getTheState())));
        if (manager.connectionCheckPending || manager.forfeitOnLoss) {
            if (!fConnLost) {
                cancelReconnectTimer(manager);
            }
        } else {
            if (fConnLost) {
                // The previous check is removed and connectionCheckPending is set, so repeated
                // packets post at most one 90 s check.
                removeReconnectCallback(manager);
                manager.connectionCheckPending = true;
                manager.handler.postDelayed(manager.connectionCheckTask, 90000); // Re-check after 90 s
            }
        }
    }


    /**
     * Removes the posted check, clears connectionCheckPending and resets forfeitOnLoss to false;
     * the menu refreshes only if that value changed.
     */
    private static void cancelReconnectTimer(MultiplayerManager manager) {
        removeReconnectCallback(manager);

        manager.connectionCheckPending = false;
        setConnectedState(manager, false);
    }

    private static void removeReconnectCallback(MultiplayerManager manager) {
        manager.handler.removeCallbacks(manager.connectionCheckTask);
    }

    /**
     * Called by ConnectionCheckTask when the check fires. If the native layer is still waiting,
     * forfeitOnLoss becomes true. The pending flag is cleared either way, so updateReconnectTimer
     * can arm a new check.
     */
    public static void refreshConnectionState(MultiplayerManager manager) {
        boolean fConnLost = (0 != (BgnjApi.isWaiting(BgnjApi.getTheState())));
        manager.connectionCheckPending = false;
        setConnectedState(manager, fConnLost);
    }

    /**
     * forfeitOnLoss is written only when it changes, and only then is the advanced menu shown, so
     * repeated calls with the same value do nothing.
     */
    private static void setConnectedState(
            MultiplayerManager manager,
            boolean connectionLost
    ) {
        if (manager.forfeitOnLoss != connectionLost) {
            manager.forfeitOnLoss = connectionLost;
            manager.getActivity().showAdvancedMenu();
        }
    }
}
