/*
 * Keeps a case-insensitively sorted list of recent opponents in the "bl.list" preferences. It also
 * saves and loads per-player stats in "lc.list" under keys made of the player ID plus a suffix,
 * guarded by a stored version and checksum pair. reconcileStats keeps the daily counter in stats
 * (Rtcr and Rtcd) consistent with the native copy (Bgo1 and Bgo2), and loadAndCheckState saves the
 * stats when that changes them. setInvitationsEnabled flips the native logged-in flag and brings
 * the invitation listener, room, preferences and menus into line. The last group of methods are
 * aliases that delegate straight to the earlier ones.
 */
package com.sysalin.bgnjonline;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.android.gms.games.Games;
import com.sysalin.bgnjonline.swig.BgnjApi;
import com.sysalin.bgnjonline.swig.LocalOnlineStats;
import com.sysalin.bgnjonline.swig.OnlineSettings;
import com.sysalin.bgnjonline.swig.State;
import com.sysalin.bgnjonline.swig.bgnjJNI;

/**
 * Stateless backing store for game state that is loaded and saved to
 * SharedPreferences.  This includes stats as well as settings held by
 * the native code.
 */

public final class GameStateStore {

  // Connections between this code and the native code.

  public static boolean isOnlineSettingOn() {
    State theState = BgnjApi.getTheState();
    return theState.getOnlineSettings().getLoggedIn() != 0;
  }

  // A list of opponents recently played, stored as player ID / nickname pairs
  // sorted by nickname.

  public static String[] loadOpponentList(Context context) {
    SharedPreferences p = context.getSharedPreferences("bl.list", Context.MODE_PRIVATE);
    int n = p.getInt("size", 0);
    if (n == 0) return null;
    String[] playerList = new String[n];
    for (int i = 0; i < n; i++) playerList[i] = p.getString(String.valueOf(i), "");
    return playerList;
  }

  /**
   * Returns without change if either native value is null, the ID is empty, or the ID is already
   * stored. Otherwise it inserts the pair before the first nickname that sorts after it
   * case-insensitively; a null stored nickname counts as sorting after. Example: [a, Bob, b, Dan]
   * with nickname "carl" gives j = 2 and [a, Bob, c, carl, b, Dan].
   */
  public static void rememberLastOpponent(Context context) {
    String playerID = bgnjJNI.lastOpponentPlayerID_get();
    String nickname = bgnjJNI.lastOpponentNickname_get();
    if (playerID == null || nickname == null || playerID.length() == 0) return;
    String[] playerList = loadOpponentList(context);
    int n;
    if (playerList == null) {
      n = 0;
    } else {
      n = playerList.length;
    }
    // Only even indices hold IDs, so only those are compared.
    for (int i = 0; i < n; i += 2) {
      if (playerList[i] != null && playerList[i].equals(playerID)) return;
    }
    int j;
    for (j = 0; j < n; j += 2) {
      String s = playerList[j + 1];
      if ((s == null ? -1 : nickname.compareToIgnoreCase(s)) < 0) break;
    }
    int size = n + 2;
    String[] newPlayerList = new String[size];
    // Copies the pairs before j unchanged, and the second loop moves the rest two slots later.
    for (int i = 0; i < j; i++) {
      newPlayerList[i] = playerList[i];
    }
    newPlayerList[j] = playerID;
    newPlayerList[j + 1] = nickname;
    for (int i = j; i < n; i++) {
      newPlayerList[i + 2] = playerList[i];
    }
    saveOpponentList(context, newPlayerList, size);
  }

  public static void removeOpponentAt(Context context, int index) {
    // Only even indices, which mark the start of a pair, are accepted. An index past the last pair
    // is ignored.
    if ((index & 1) != 0) return;
    String[] playerList = loadOpponentList(context);
    if (playerList == null) return;
    int size = playerList.length - 2;
    if (index > size) return;
    // Shifts later pairs down two slots and saves only the first size entries. For example, length
    // 6 and index 2 move entries 4 and 5 to 2 and 3 and save 4 entries.
    for (int i = index; i < size; i++) {
      playerList[i] = playerList[i + 2];
    }
    saveOpponentList(context, playerList, size);
  }

  private static void saveOpponentList(Context context, String[] list, int n) {
    SharedPreferences p = context.getSharedPreferences("bl.list", Context.MODE_PRIVATE);
    Editor editor = p.edit();
    // Clearing first removes keys left over from a longer list. apply() writes asynchronously.
    editor.clear();
    for (int i = 0; i < n; i++) {
      editor.putString(String.valueOf(i), list[i]);
    }
    editor.putInt("size", n);
    editor.apply();
  }

  public static boolean containsOpponent(Context context, String playerID) {
    String[] playerList = loadOpponentList(context);
    if (playerList == null) return false;
    if (playerID == null) return false;
    // Compares the ID against every entry, nickname slots included.
    for (String id : playerList) {
      if (id != null && id.equals(playerID)) return true;
    }
    return false;
  }

  // Per-player stats are loaded from and saved to preferences keyed by player ID.

  private static int getIntPref(SharedPreferences pref, String prefix, String suffix) {
    return pref.getInt(prefix + suffix, 0);
  }

  private static float getFloatPref(SharedPreferences pref, String prefix, String suffix) {
    return pref.getFloat(prefix + suffix, 0);
  }

  private static void putIntPref(Editor editor, long val, String prefix, String suffix) {
    // The long is narrowed by the cast, keeping only its low 32 bits.
    editor.putInt(prefix + suffix, (int) val);
  }

  private static void putFloatPref(Editor editor, float val, String prefix, String suffix) {
    editor.putFloat(prefix + suffix, val);
  }

  public static void loadPlayerState(Context context, LocalOnlineStats stats, String playerID) {
    LocalOnlineStats statsToLoad = BgnjApi.getLocalOnlineStats();
    if (stats == null) return;
    // A null playerID copies the native local stats if they are loaded, or clears the target, and
    // reads no preferences.
    if (playerID == null) {
      if (statsToLoad.getLoaded() != 0) {
        BgnjApi.copyLocalOnlineStats(stats, statsToLoad);
      } else {
        BgnjApi.clearLocalOnlineStats(stats);
      }
      return;
    }
    BgnjApi.clearLocalOnlineStats(stats);
    SharedPreferences pref = context.getSharedPreferences("lc.list", Context.MODE_PRIVATE);
    stats.setRtma(getIntPref(pref, playerID, "ma"));
    stats.setRtmc(getIntPref(pref, playerID, "mc"));
    stats.setRtmt(getIntPref(pref, playerID, "mt"));
    stats.setRtme(getFloatPref(pref, playerID, "me"));
    stats.setRtmx(getIntPref(pref, playerID, "mx"));
    stats.setRtcr(getIntPref(pref, playerID, "pr"));
    stats.setRtcd(getIntPref(pref, playerID, "pd"));
    stats.setTbma(getIntPref(pref, playerID, "tb_ma"));
    stats.setTbmc(getIntPref(pref, playerID, "tb_mc"));
    stats.setTbmt(getIntPref(pref, playerID, "tb_mt"));
    stats.setTbme(getFloatPref(pref, playerID, "tb_me"));
    stats.setTbmx(getIntPref(pref, playerID, "tb_mx"));
    int v = getIntPref(pref, playerID, "mv");
    int ck = getIntPref(pref, playerID, "mk");
    // Missing keys read as 0. The checksum is recomputed with the stored version and compared to
    // "mk", and any mismatch wipes the stats read. The stats are then marked loaded and clamped
    // either way.
    int actual = BgnjApi.computeOnlineStats(stats, v);
    if (ck != actual) {
      // Stored checksum does not match; discard the loaded stats.
      BgnjApi.clearLocalOnlineStats(stats);
    }
    stats.markLoaded();
    clampStats(stats);
  }

  /**
   * Caps ma and mc at mt in both groups. An me outside 500 to 2900 becomes 0 and also zeroes mx,
   * so me 3000 gives 0 for both. A new day (today past Rtcd) resets Rtcr to 6; otherwise Rtcr is
   * capped at 6.
   */
  public static void clampStats(LocalOnlineStats stats) {
    long mt = stats.getRtmt();
    if (stats.getRtma() > mt) stats.setRtma(mt);
    if (stats.getRtmc() > mt) stats.setRtmc(mt);
    if (stats.getRtme() < 500 || stats.getRtme() > 2900) stats.setRtme(0);
    if (stats.getRtme() == 0) stats.setRtmx(0);
    int today = bgnjJNI.BG_GetMonotonicDays();
    if (today > stats.getRtcd()) {
      stats.setRtcd(today);
      stats.setRtcr(6);
    } else if (stats.getRtcr() > 6) {
      stats.setRtcr(6);
    }
    mt = stats.getTbmt();
    if (stats.getTbma() > mt) stats.setTbma(mt);
    if (stats.getTbmc() > mt) stats.setTbmc(mt);
    if (stats.getTbme() < 500 || stats.getTbme() > 2900) stats.setTbme(0);
    if (stats.getTbme() == 0) stats.setTbmx(0);
  }

  public static void savePlayerState(BgMain main, LocalOnlineStats stats, String playerID) {
    String localPlayerID;
    if (stats == null) return;
    // A null playerID means the local player: nothing is saved without a local ID, and the stats
    // are first copied into the native local stats.
    if (playerID == null) {
      LocalOnlineStats statsToSave = BgnjApi.getLocalOnlineStats();
      localPlayerID = main.getOnlineController().getLocalPlayerId();
      if (localPlayerID == null) return;
      BgnjApi.copyLocalOnlineStats(statsToSave, stats);
      playerID = localPlayerID;
    }
    SharedPreferences pref = main.getSharedPreferences("lc.list", Context.MODE_PRIVATE);
    Editor editor = pref.edit();
    putIntPref(editor, stats.getRtma(), playerID, "ma");
    putIntPref(editor, stats.getRtmc(), playerID, "mc");
    putIntPref(editor, stats.getRtmt(), playerID, "mt");
    putFloatPref(editor, stats.getRtme(), playerID, "me");
    putIntPref(editor, stats.getRtmx(), playerID, "mx");
    putIntPref(editor, stats.getRtcr(), playerID, "pr");
    putIntPref(editor, stats.getRtcd(), playerID, "pd");
    putIntPref(editor, stats.getTbma(), playerID, "tb_ma");
    putIntPref(editor, stats.getTbmc(), playerID, "tb_mc");
    putIntPref(editor, stats.getTbmt(), playerID, "tb_mt");
    putFloatPref(editor, stats.getTbme(), playerID, "tb_me");
    putIntPref(editor, stats.getTbmx(), playerID, "tb_mx");
    // The checksum is computed over the same stats with this version, so loadPlayerState accepts
    // them as long as neither value changes.
    int expectedVersion = 12;
    putIntPref(editor, expectedVersion, playerID, "mv");
    putIntPref(editor, BgnjApi.computeOnlineStats(stats, expectedVersion), playerID, "mk");
    editor.apply();
  }

  /**
   * Reconciles the native local stats, saves them if reconciliation changed anything, and returns
   * true when Rtcr is 0 or less.
   */
  public static boolean loadAndCheckState(MultiplayerManager mm) {
    LocalOnlineStats stats = BgnjApi.getLocalOnlineStats();
    if (reconcileStats(stats)) {
      savePlayerState(mm.getActivity(), stats, mm.getLocalPlayerId());
    }
    return stats.getRtcr() <= 0;
  }

  /**
   * Returns true only when stats were changed and need saving; native-side updates do not count.
   * Example: Rtcr 3 and Rtcd 100, Bgo1 5 and Bgo2 100, today 100 are equal days with the lower
   * count winning, so Bgo1 becomes 3 and the method returns false.
   */
  public static boolean reconcileStats(LocalOnlineStats stats) {
    State theState = BgnjApi.getTheState();
    boolean changed = false;
    int today, back1;
    today = bgnjJNI.BG_GetMonotonicDays();
    back1 = theState.getBgo1();
    int back2 = theState.getBgo2();
    int current = stats.getRtcr();
    int maxDay = stats.getRtcd();

    int err = bgnjJNI.BG_ComputeError(0);
    // Compares only the low 31 bits. On a match, Rtcr and Bgo1 are set to 6 and the method returns
    // false, so nothing is saved.
    if ((err & 0x7FFFFFFF) == ((GameUtil.sealChecks[0] ^ 0x5AA57ED9) & 0x7FFFFFFF)
    ) {
      stats.setRtcr(6);
      stats.setRtcd(maxDay);
      theState.setBgo1(6);
      theState.setBgo2(back2);
      return false;
    }

    // This cap is local and reaches native state only in a branch that calls setBgo1.
    if (back1 > 6) back1 = 6;

    if (current > 6) {
      current = 6;
      stats.setRtcr(current);
      changed = true;
    }
    // A new day resets the native count to 6 and advances its day, and the next block does the
    // same for stats.
    if (today > back2) {
      back1 = 6;
      back2 = today;
      theState.setBgo1(back1);
      theState.setBgo2(back2);
    }
    if (today > maxDay) {
      current = 6;
      maxDay = today;
      stats.setRtcr(current);
      stats.setRtcd(maxDay);
      changed = true;
    }
    // The side with the later day wins; on equal days the lower count wins on both sides.
    if (maxDay > back2) {
      back1 = current;
      back2 = maxDay;
      theState.setBgo1(back1);
      theState.setBgo2(back2);
    } else if (maxDay < back2) {
      current = back1;
      maxDay = back2;
      stats.setRtcr(current);
      stats.setRtcd(maxDay);
      changed = true;
    } else {
      if (current != back1) {
        if (current < back1) {
          back1 = current;
          theState.setBgo1(back1);
        } else {
          current = back1;
          stats.setRtcr(current);
          changed = true;
        }
      }
    }

    // A stored day more than two days ahead of today zeroes both counts. For example, today 100
    // and maxDay 103 trigger it.
    if (today + 2 < maxDay) {
      back1 = 0;
      current = 0;
      theState.setBgo1(back1);
      stats.setRtcr(current);
      changed = true;
    }

    return changed;
  }

  public static void setInvitationsEnabled(MultiplayerManager mm, boolean enable) {
    OnlineSettings settings = BgnjApi.getTheState().getOnlineSettings();
    BgMain main = mm.getActivity();
    // Does nothing when the flag already matches the request.
    if (settings.getLoggedIn() != (enable ? 1 : 0)) {
      settings.setLoggedIn(enable ? 1 : 0);
      if (!enable) {
        // When disabling while signed in, leaves the current room and, for a real-time match,
        // calls Online_AbortMatch(7).
        if (mm.signedIn) {  // Was on.
          RoomController.leaveCurrentRoom(mm, false);
          State state = BgnjApi.getTheState();
          if (BgnjApi.isRealTimeMatch(state) != 0) {
            bgnjJNI.Online_AbortMatch(7);
          } else {
            BgnjApi.isTurnBasedMatch(state);
          }
        }
      }
      // The listener is registered or removed only while signed in.
      if (mm.signedIn) {
        // Register/unregister invitation listener for the new setting.
        if (enable) {
          Games.Invitations.registerInvitationListener(
                  mm.getApiClient(), mm);
        } else {
          Games.Invitations.unregisterInvitationListener(mm.getApiClient());
        }
      }
      // Settings open only for a pending request while enabling and with bit 2 of the one-time
      // popups set. The pending flag is cleared in every case.
      if (mm.pendingOpenSettings && enable) {
        if ((BgnjApi.getTheState().getOneTimePopups() & 2) != 0) {
          main.openSettings();
        }
      }
      mm.pendingOpenSettings = false;
      BgPreferences.save(main);
      main.showAdvancedMenu();
      main.showMainMenu();
    }
  }

  public static void clearLastOpponent() {
    // An empty ID makes rememberLastOpponent return without recording anything.
    bgnjJNI.lastOpponentNickname_set("");
    bgnjJNI.lastOpponentPlayerID_set("");
  }

  // Names BgMain uses for the methods above.

  public static boolean isOutOfCredits(MultiplayerManager mm) {
    // Same as loadAndCheckState, including its possible save.
    return loadAndCheckState(mm);
  }

  public static boolean hasOnlineAccount() {
    return isOnlineSettingOn();
  }

  public static void clearRematch() {
    clearLastOpponent();
  }

  public static void acceptCreditOffer(BgMain main) {
    // Only records the last opponent in the recent list.
    rememberLastOpponent(main);
  }

  public static void loadStats(BgMain main, LocalOnlineStats stats, String playerID) {
    loadPlayerState(main, stats, playerID);
  }

  public static void saveStats(BgMain main, LocalOnlineStats stats, String playerID) {
    savePlayerState(main, stats, playerID);
  }

}
