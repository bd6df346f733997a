/*
 * Gives Java static calls into native structs and functions, with each native object reached
 * through an opaque 64-bit address. A caller gets an address from a new_ method, from a struct
 * getter that returns long, or from an argument-less global getter. It passes that address back
 * into field accessors and operations, and releases what it allocated with the matching delete_
 * method. Most accessors take the address together with a proxy object, and that proxy stays
 * reachable for the whole native call because it is a live argument. Bulk data crosses as byte
 * arrays, float arrays or strings, all shared state lives in native memory, and the class adds no
 * locking around it.
 */
package com.sysalin.bgnjonline.swig;

/**
 * Every method here is a static native binding with no Java body and no Java state. This class has
 * no static initializer, so the native library must be loaded with System.loadLibrary before the
 * first call; otherwise the JVM throws UnsatisfiedLinkError. With the default JNI lookup, each
 * method binds to a C symbol built from the package, class and method name, and each underscore in
 * a name is escaped as "_1". For example, BgSingleMove_from_get resolves to
 * Java_com_sysalin_bgnjonline_swig_bgnjJNI_BgSingleMove_1from_1get. Renaming the package, the
 * class or a method therefore breaks the binding, and the failure shows at that method's first
 * call, not at load time. No name is overloaded, so each method binds by its short symbol. If a
 * parameter list changes, the method still links to the same symbol, but the native side keeps
 * reading the arguments in the old layout.
 */
public class bgnjJNI {
  /**
   * Returns the address of a fresh native object, and Java records nothing about it. That address
   * must reach delete_BgSingleMove exactly once: never reaching it leaves the memory held, and
   * reaching it twice frees it twice. Every new_ method in this class has a delete_ method with
   * the same suffix, and each pair follows this same rule.
   */
  public final static native long new_BgSingleMove();
  /**
   * After this call the address dangles. Passing it to any accessor reads freed native memory, and
   * the JVM has no way to detect or trap that.
   */
  public final static native void delete_BgSingleMove(long jarg1);
  /**
   * The result arrives as a short, so a value such as 200 stays 200 instead of becoming the -56 a
   * Java byte would hold. The SingleMove proxy passed beside the address stays reachable until the
   * call returns, because it is an argument.
   */
  public final static native short BgSingleMove_from_get(long jarg1, SingleMove jarg1_);
  public final static native short BgSingleMove_to_get(long jarg1, SingleMove jarg1_);
  public final static native short BgSingleMove_hit_get(long jarg1, SingleMove jarg1_);
  public final static native long new_BgMove();
  public final static native void delete_BgMove(long jarg1);
  public final static native int BgMove_numMoves_get(long jarg1, Move jarg1_);
  /**
   * Java applies no range check to jarg2. A negative count, or one larger than the native storage
   * can hold, is handed over as given, and any check happens natively, if at all.
   */
  public final static native void BgMove_numMoves_set(long jarg1, Move jarg1_, int jarg2);
  /**
   * Takes an int index along with the Move and returns another bare address. Java does not compare
   * the index against numMoves, so any bound on it rests with native code.
   */
  public final static native long SingleMove(long jarg1, Move jarg1_, int jarg2);
  /**
   * Both arguments are address and proxy pairs, and both proxies stay reachable during the call.
   * The signature does not show which side is the source and which the destination. Swapping the
   * two pairs still compiles and binds to the same symbol.
   */
  public final static native void BG_CopySingleMove(long jarg1, SingleMove jarg1_, long jarg2, SingleMove jarg2_);
  public final static native void BG_CopyMove(long jarg1, Move jarg1_, long jarg2, Move jarg2_);
  /**
   * Only the second address has a proxy beside it. The first is a bare long, so nothing in this
   * signature keeps its owner reachable during the call. If that owner releases native memory when
   * it is collected, the caller must hold a reference to it until the call returns.
   */
  public final static native void BG_ApplyMoveEitherSide(long jarg1, long jarg2, Move jarg2_);
  public final static native long new_BgMatchState();
  public final static native void delete_BgMatchState(long jarg1);
  public final static native int BgMatchState_matchLength_get(long jarg1, MatchState jarg1_);
  public final static native int BgMatchState_xPoints_get(long jarg1, MatchState jarg1_);
  public final static native int BgMatchState_oPoints_get(long jarg1, MatchState jarg1_);
  public final static native long new_BgDiceStats();
  public final static native void delete_BgDiceStats(long jarg1);
  public final static native long BgDiceStats_numRolls_get(long jarg1, DiceStats jarg1_);
  public final static native long new_BgGameStats();
  public final static native void delete_BgGameStats(long jarg1);
  /**
   * Java passes primitives by value, so these six float arrays are the only route by which results
   * come back. Read them after the call returns. Java checks none of their lengths, and an empty
   * array gives native code no element to write into.
   */
  public final static native void BG_GetERAndSkillFromStats(long jarg1, GameStats jarg1_, float[] jarg2, float[] jarg3, float[] jarg4, float[] jarg5, float[] jarg6, float[] jarg7);
  public final static native long new_BgDice();
  public final static native void delete_BgDice(long jarg1);
  /**
   * Returns a long address rather than the dice values themselves, so reading entries needs a
   * further native call that accepts a bare long and an index.
   */
  public final static native long BgDice_dice_get(long jarg1, Dice jarg1_);
  public final static native short BgDice_numDice_get(long jarg1, Dice jarg1_);
  public final static native void BG_SetDice(long jarg1, Dice jarg1_, int jarg2, int jarg3);
  /**
   * Takes no arguments, so it can act only on native state held between calls, never on anything
   * passed from Java.
   */
  public final static native void BG_UpdateSeedAndRollnum();
  /**
   * Two byte arrays and an int cross together. Java ties neither array's length to the int, so any
   * mismatch is caught, if at all, on the native side.
   */
  public final static native void BG_GetNextRollNumber(byte[] jarg1, int jarg2, byte[] jarg3);
  public final static native int BG_GetMonotonicDays();
  public final static native long BG_GetDateSince1970();
  public final static native long new_BgAnalyzedMatch();
  public final static native void delete_BgAnalyzedMatch(long jarg1);
  public final static native long BgAnalyzedMatch_amState_get(long jarg1, AnalyzedMatch jarg1_);
  /**
   * Each read crosses into native code to produce the String, and nothing is cached on the Java
   * side. Store the result if it is read repeatedly, for example when rendering a long list.
   */
  public final static native String BgAnalyzedMatch_errorStr_get(long jarg1, AnalyzedMatch jarg1_);
  public final static native float BgAnalyzedMatch_errorAmount_get(long jarg1, AnalyzedMatch jarg1_);
  public final static native String BgAnalyzedMatch_moveListHtml_get(long jarg1, AnalyzedMatch jarg1_);
  public final static native long new_BgSettings();
  public final static native void delete_BgSettings(long jarg1);
  public final static native long BgSettings_rngSeed_get(long jarg1, Settings jarg1_);
  public final static native int BgSettings_autoRoll_get(long jarg1, Settings jarg1_);
  public final static native void BgSettings_autoRoll_set(long jarg1, Settings jarg1_, int jarg2);
  public final static native int BgSettings_autoMatchSound_get(long jarg1, Settings jarg1_);
  public final static native void BgSettings_autoMatchSound_set(long jarg1, Settings jarg1_, int jarg2);
  public final static native int BgSettings_autoBearoff_get(long jarg1, Settings jarg1_);
  public final static native void BgSettings_autoBearoff_set(long jarg1, Settings jarg1_, int jarg2);
  public final static native long BgSettings_playerColor_get(long jarg1, Settings jarg1_);
  /**
   * No setter is bound for either player name, so Java can read these strings through this class
   * but cannot change them.
   */
  public final static native String BgSettings_player1Name_get(long jarg1, Settings jarg1_);
  public final static native String BgSettings_player2Name_get(long jarg1, Settings jarg1_);
  /**
   * The seed travels as a Java long in both directions. Its getter and setter sit apart in this
   * list but name the same field.
   */
  public final static native void BgSettings_rngSeed_set(long jarg1, Settings jarg1_, long jarg2);
  public final static native int BgSettings_oneTapMoves_get(long jarg1, Settings jarg1_);
  public final static native void BgSettings_oneTapMoves_set(long jarg1, Settings jarg1_, int jarg2);
  public final static native long BgSettings_nextRollNumber_get(long jarg1, Settings jarg1_);
  public final static native void BgSettings_nextRollNumber_set(long jarg1, Settings jarg1_, long jarg2);
  /**
   * Getter only: nothing in this class writes autoFinishSpeed, saveRngSeed or recordMatchSpeedMode
   * from Java.
   */
  public final static native int BgSettings_autoFinishSpeed_get(long jarg1, Settings jarg1_);
  public final static native int BgSettings_showPossibleMoves_get(long jarg1, Settings jarg1_);
  public final static native void BgSettings_showPossibleMoves_set(long jarg1, Settings jarg1_, int jarg2);
  public final static native int BgSettings_checkerSpeed_get(long jarg1, Settings jarg1_);
  public final static native void BgSettings_checkerSpeed_set(long jarg1, Settings jarg1_, int jarg2);
  public final static native int BgSettings_saveRngSeed_get(long jarg1, Settings jarg1_);
  public final static native int BgSettings_recordMatchSpeedMode_get(long jarg1, Settings jarg1_);
  public final static native int BgSettings_confirmDoubles_get(long jarg1, Settings jarg1_);
  public final static native void BgSettings_confirmDoubles_set(long jarg1, Settings jarg1_, int jarg2);
  public final static native int BgSettings_reverseDirection_get(long jarg1, Settings jarg1_);
  public final static native void BgSettings_reverseDirection_set(long jarg1, Settings jarg1_, int jarg2);
  public final static native int BgSettings_displayPointNumbers_get(long jarg1, Settings jarg1_);
  public final static native void BgSettings_displayPointNumbers_set(long jarg1, Settings jarg1_, int jarg2);
  public final static native int BgSettings_displayCheckerCounts_get(long jarg1, Settings jarg1_);
  public final static native void BgSettings_displayCheckerCounts_set(long jarg1, Settings jarg1_, int jarg2);
  public final static native int BgSettings_useSounds_get(long jarg1, Settings jarg1_);
  public final static native void BgSettings_useSounds_set(long jarg1, Settings jarg1_, int jarg2);
  public final static native int BgSettings_displayPips_get(long jarg1, Settings jarg1_);
  public final static native void BgSettings_displayPips_set(long jarg1, Settings jarg1_, int jarg2);
  public final static native int BgSettings_autoEndTurn_get(long jarg1, Settings jarg1_);
  public final static native void BgSettings_autoEndTurn_set(long jarg1, Settings jarg1_, int jarg2);
  public final static native int BgSettings_autoplayForcedMoves_get(long jarg1, Settings jarg1_);
  public final static native void BgSettings_autoplayForcedMoves_set(long jarg1, Settings jarg1_, int jarg2);
  public final static native int BgSettings_confirmExit_get(long jarg1, Settings jarg1_);
  public final static native void BgSettings_confirmExit_set(long jarg1, Settings jarg1_, int jarg2);
  public final static native int BgSettings_leftSideDiceTap_get(long jarg1, Settings jarg1_);
  public final static native void BgSettings_leftSideDiceTap_set(long jarg1, Settings jarg1_, int jarg2);
  /**
   * Only setters are bound for manualDice and displayEquity, so Java can write these fields but
   * cannot read them back through a Settings accessor. The Setting_ methods further down take a
   * State, not a Settings, so they are a different path.
   */
  public final static native void BgSettings_manualDice_set(long jarg1, Settings jarg1_, int jarg2);
  public final static native void BgSettings_displayEquity_set(long jarg1, Settings jarg1_, int jarg2);
  public final static native int BgSettings_lockOrientation_get(long jarg1, Settings jarg1_);
  public final static native void BgSettings_lockOrientation_set(long jarg1, Settings jarg1_, int jarg2);
  public final static native int BgSettings_lockedOrientation_get(long jarg1, Settings jarg1_);
  public final static native void BgSettings_lockedOrientation_set(long jarg1, Settings jarg1_, int jarg2);
  public final static native int BgSettings_boardDesign_get(long jarg1, Settings jarg1_);
  public final static native int BgSettings_savedMatchExportType_get(long jarg1, Settings jarg1_);
  public final static native void BgSettings_savedMatchExportType_set(long jarg1, Settings jarg1_, int jarg2);
  public final static native int BgSettings_displayStatsButton_get(long jarg1, Settings jarg1_);
  public final static native int BgSettings_swipeLeftOnStatusMeter_get(long jarg1, Settings jarg1_);
  public final static native int BgSettings_doubleTapOnStatusMeter_get(long jarg1, Settings jarg1_);
  public final static native long new_BgSavedMatchHeader();
  public final static native void delete_BgSavedMatchHeader(long jarg1);
  public final static native long BgSavedMatchHeader_date_get(long jarg1, SavedMatchHeader jarg1_);
  public final static native long new_BgSavedMatch();
  public final static native void delete_BgSavedMatch(long jarg1);
  public final static native long BgSavedMatch_header_get(long jarg1, SavedMatch jarg1_);
  /**
   * A SavedMatch has two native release paths: this one and delete_BgSavedMatch. Java tracks no
   * ownership, so nothing here prevents both from being called on the same address.
   */
  public final static native void SavedMatch_Free(long jarg1, SavedMatch jarg1_);
  public final static native long new_Evaluation();
  public final static native void delete_Evaluation(long jarg1);
  /**
   * The chances come back as one bare address. ChancesValue accepts a bare long with an int and
   * returns a float, and Java performs no index check on that path.
   */
  public final static native long Evaluation_chances_get(long jarg1, Evaluation jarg1_);
  public final static native float Evaluation_normEquity_get(long jarg1, Evaluation jarg1_);
  public final static native long new_BgOnlineSettings();
  public final static native void delete_BgOnlineSettings(long jarg1);
  public final static native int BgOnlineSettings_chatMode_get(long jarg1, OnlineSettings jarg1_);
  public final static native void BgOnlineSettings_chatMode_set(long jarg1, OnlineSettings jarg1_, int jarg2);
  public final static native int BgOnlineSettings_enableOnlinePlay_get(long jarg1, OnlineSettings jarg1_);
  public final static native void BgOnlineSettings_enableOnlinePlay_set(long jarg1, OnlineSettings jarg1_, int jarg2);
  public final static native int BgOnlineSettings_loggedIn_get(long jarg1, OnlineSettings jarg1_);
  public final static native void BgOnlineSettings_loggedIn_set(long jarg1, OnlineSettings jarg1_, int jarg2);
  public final static native int BgOnlineSettings_rtMatchType_get(long jarg1, OnlineSettings jarg1_);
  public final static native void BgOnlineSettings_rtMatchType_set(long jarg1, OnlineSettings jarg1_, int jarg2);
  public final static native float BgOnlineSettings_rtElo_get(long jarg1, OnlineSettings jarg1_);
  public final static native void BgOnlineSettings_rtElo_set(long jarg1, OnlineSettings jarg1_, float jarg2);
  public final static native int BgOnlineSettings_rtEloXp_get(long jarg1, OnlineSettings jarg1_);
  public final static native void BgOnlineSettings_rtEloXp_set(long jarg1, OnlineSettings jarg1_, int jarg2);
  public final static native float BgOnlineSettings_tbElo_get(long jarg1, OnlineSettings jarg1_);
  public final static native void BgOnlineSettings_tbElo_set(long jarg1, OnlineSettings jarg1_, float jarg2);
  public final static native int BgOnlineSettings_tbEloXp_get(long jarg1, OnlineSettings jarg1_);
  public final static native void BgOnlineSettings_tbEloXp_set(long jarg1, OnlineSettings jarg1_, int jarg2);
  public final static native float BgOnlineSettings_onlineEloChange_get(long jarg1, OnlineSettings jarg1_);
  public final static native void BgOnlineSettings_onlineEloChange_set(long jarg1, OnlineSettings jarg1_, float jarg2);
  public final static native int BgOnlineSettings_onlineEloXpChange_get(long jarg1, OnlineSettings jarg1_);
  public final static native void BgOnlineSettings_onlineEloXpChange_set(long jarg1, OnlineSettings jarg1_, int jarg2);
  public final static native int BgOnlineSettings_longMatchesOnly_get(long jarg1, OnlineSettings jarg1_);
  public final static native void BgOnlineSettings_longMatchesOnly_set(long jarg1, OnlineSettings jarg1_, int jarg2);
  public final static native int BgOnlineSettings_matchMakingMode_get(long jarg1, OnlineSettings jarg1_);
  public final static native void BgOnlineSettings_matchMakingMode_set(long jarg1, OnlineSettings jarg1_, int jarg2);
  public final static native int BgOnlineSettings_preferredMatchLength_get(long jarg1, OnlineSettings jarg1_);
  public final static native void BgOnlineSettings_preferredMatchLength_set(long jarg1, OnlineSettings jarg1_, int jarg2);
  /**
   * Getter only, like every string field of OnlineSettings bound here. Each read is a fresh native
   * crossing.
   */
  public final static native String BgOnlineSettings_gcPlayerID_get(long jarg1, OnlineSettings jarg1_);
  public final static native String BgOnlineSettings_gcNickname_get(long jarg1, OnlineSettings jarg1_);
  /**
   * Unlike the int fields beside it, this one reads as a Java long and has no setter.
   */
  public final static native long BgOnlineSettings_curMatchLength_get(long jarg1, OnlineSettings jarg1_);
  public final static native String BgOnlineSettings_opponentName_get(long jarg1, OnlineSettings jarg1_);
  public final static native float BgOnlineSettings_opponentElo_get(long jarg1, OnlineSettings jarg1_);
  public final static native float BgOnlineSettings_lastEloChange_get(long jarg1, OnlineSettings jarg1_);
  public final static native float BgOnlineSettings_lastOppEloChange_get(long jarg1, OnlineSettings jarg1_);
  public final static native int BgOnlineSettings_oppTotalMatches_get(long jarg1, OnlineSettings jarg1_);
  public final static native int BgOnlineSettings_oppMatchesCompleted_get(long jarg1, OnlineSettings jarg1_);
  public final static native int BgOnlineSettings_oppMatchesAborted_get(long jarg1, OnlineSettings jarg1_);
  public final static native int BgOnlineSettings_abortReason_get(long jarg1, OnlineSettings jarg1_);
  public final static native long new_BgState();
  public final static native void delete_BgState(long jarg1);
  /**
   * The version date is stored as a long, and the version itself as an int, each with its own
   * getter and setter. The two are read and written independently, so Java does nothing to keep
   * them consistent.
   */
  public final static native long BgState_currentVersionDate_get(long jarg1, State jarg1_);
  public final static native void BgState_currentVersionDate_set(long jarg1, State jarg1_, long jarg2);
  public final static native int BgState_version_get(long jarg1, State jarg1_);
  public final static native void BgState_version_set(long jarg1, State jarg1_, int jarg2);
  public final static native int BgState_onlineState_get(long jarg1, State jarg1_);
  public final static native int BgState_gameState_get(long jarg1, State jarg1_);
  public final static native int BgState_gameEndReason_get(long jarg1, State jarg1_);
  public final static native int BgState_gameResult_get(long jarg1, State jarg1_);
  public final static native int BgState_whoseTurn_get(long jarg1, State jarg1_);
  public final static native int BgState_cubeAction_get(long jarg1, State jarg1_);
  public final static native int BgState_resignRejected_get(long jarg1, State jarg1_);
  public final static native int BgState_resignAction_get(long jarg1, State jarg1_);
  public final static native int BgState_cubeState_get(long jarg1, State jarg1_);
  public final static native int BgState_doublingCube_get(long jarg1, State jarg1_);
  public final static native int BgState_hintEnabled_get(long jarg1, State jarg1_);
  public final static native int BgState_hintUsedThisTurn_get(long jarg1, State jarg1_);
  public final static native int BgState_undoEnabled_get(long jarg1, State jarg1_);
  public final static native int BgState_dimmedDice_get(long jarg1, State jarg1_);
  public final static native int BgState_firstMoveStatus_get(long jarg1, State jarg1_);
  public final static native int BgState_highlightedPoints_get(long jarg1, State jarg1_);
  public final static native void BgState_highlightedPoints_set(long jarg1, State jarg1_, int jarg2);
  public final static native int BgState_highlightedStart_get(long jarg1, State jarg1_);
  public final static native void BgState_highlightedStart_set(long jarg1, State jarg1_, int jarg2);
  public final static native int BgState_numPossibleMoves_get(long jarg1, State jarg1_);
  public final static native int BgState_numSavedMatches_get(long jarg1, State jarg1_);
  public final static native int BgState_autoFinishOn_get(long jarg1, State jarg1_);
  public final static native void BgState_autoFinishOn_set(long jarg1, State jarg1_, int jarg2);
  public final static native int BgState_firstSavedIndex_get(long jarg1, State jarg1_);
  public final static native float BgState_eloRating_get(long jarg1, State jarg1_);
  public final static native int BgState_autoMoveUsed_get(long jarg1, State jarg1_);
  public final static native void BgState_autoMoveUsed_set(long jarg1, State jarg1_, int jarg2);
  public final static native void BgState_rngChanged_set(long jarg1, State jarg1_, int jarg2);
  public final static native int BgState_oneTimePopups_get(long jarg1, State jarg1_);
  public final static native void BgState_oneTimePopups_set(long jarg1, State jarg1_, int jarg2);
  public final static native int BgState_declinedReviewVersion_get(long jarg1, State jarg1_);
  public final static native void BgState_declinedReviewVersion_set(long jarg1, State jarg1_, int jarg2);
  public final static native int BgState_glowChat_get(long jarg1, State jarg1_);
  public final static native void BgState_glowChat_set(long jarg1, State jarg1_, int jarg2);
  public final static native void BgState_CLS_set(long jarg1, State jarg1_, long jarg2);
  public final static native int BgState_bgo1_get(long jarg1, State jarg1_);
  public final static native void BgState_bgo1_set(long jarg1, State jarg1_, int jarg2);
  public final static native int BgState_bgo2_get(long jarg1, State jarg1_);
  public final static native void BgState_bgo2_set(long jarg1, State jarg1_, int jarg2);
  public final static native int BgState_curBoardDirection_get(long jarg1, State jarg1_);
  /**
   * Each of these getters returns a bare long for a part of the State instead of a proxy. The
   * returned address carries no Java link to the State it came from, so nothing keeps that State's
   * proxy reachable while the address is in use.
   */
  public final static native long BgState_displayedBoardEval_get(long jarg1, State jarg1_);
  public final static native long BgState_displayedBoard_get(long jarg1, State jarg1_);
  public final static native long BgState_settings_get(long jarg1, State jarg1_);
  public final static native long BgState_onlineSettings_get(long jarg1, State jarg1_);
  public final static native long BgState_roll_get(long jarg1, State jarg1_);
  public final static native long BgState_match_get(long jarg1, State jarg1_);
  public final static native long BgState_analyzedMatch_get(long jarg1, State jarg1_);
  public final static native long BgState_savedMatch_get(long jarg1, State jarg1_);
  /**
   * Both the State and the SavedMatch come as address and proxy pairs, so both stay reachable for
   * the duration of the assignment.
   */
  public final static native void BgState_savedMatch_set(long jarg1, State jarg1_, long jarg2, SavedMatch jarg2_);
  /**
   * Java does not compare jarg3 with the array's length. A count larger than the array cannot be
   * caught on the Java side, and any bound check happens natively, if at all.
   */
  public final static native void BG_CopyBytesToState(long jarg1, State jarg1_, byte[] jarg2, int jarg3);
  /**
   * Same shape as BG_CopyBytesToState. The direction of the copy is not visible in either
   * signature, so swapping the two calls still compiles and links.
   */
  public final static native void BG_CopyBytesFromState(long jarg1, State jarg1_, byte[] jarg2, int jarg3);
  public final static native String BG_StringForColor(long jarg1);
  public final static native void BG_SetVersionString(String jarg1);
  public final static native void BG_SetDateString(String jarg1);
  public final static native void BG_ClearState(long jarg1, State jarg1_);
  public final static native void BG_SetPValue(int jarg1, String jarg2);
  public final static native void BG_SetPStatus(int jarg1, int jarg2);
  public final static native void BG_NNInit();
  /**
   * Both arguments are plain longs with no proxy, so Java types cannot tell them apart. Swapping
   * them compiles and binds the same way.
   */
  public final static native void BG_ResetRNG(long jarg1, long jarg2);
  /**
   * Three address and proxy pairs: two Settings and one State. Their order is fixed only by the
   * native routine.
   */
  public final static native void BG_CopySettings(long jarg1, Settings jarg1_, long jarg2, Settings jarg2_, long jarg3, State jarg3_);
  public final static native void BG_DoConfirmedDouble(long jarg1, State jarg1_);
  public final static native void BG_DoConfirmedResign(long jarg1, State jarg1_);
  /**
   * Returns an int, while BgSettings_rngSeed_set takes a long. Passing this result there widens it
   * with sign extension, so -1 becomes the long -1, not 4294967295.
   */
  public final static native int BG_GetNewRngSeed();
  public final static native void BG_ExportSavedMatchToFile(long jarg1, SavedMatch jarg1_, String jarg2, int jarg3);
  public final static native void BG_SetSavedGameDirs(String jarg1, String jarg2);
  /**
   * The array arrives with no length argument, and the result is a long while BG_GetSavedMatchSize
   * reports an int. Java leaves sizing the array entirely to the caller and to native code.
   */
  public final static native long BG_SaveMatchToBuffer(long jarg1, SavedMatch jarg1_, byte[] jarg2);
  public final static native int BG_GetSavedMatchSize(long jarg1, SavedMatch jarg1_);
  public final static native int BG_GetSettingsChangeMask(long jarg1, State jarg1_, long jarg2, Settings jarg2_);
  public final static native void BG_ClearError(int jarg1, int jarg2, int jarg3);
  public final static native int BG_ComputeError(int jarg1);
  public final static native void BG_ClearAllErrors();
  public final static native int BG_IsTrappedOnBar(long jarg1, State jarg1_, int jarg2);
  public final static native int BG_DoublingCubeValue(long jarg1, State jarg1_);
  /**
   * The trailing long has no proxy beside it, unlike the State, so whatever it refers to is not
   * kept reachable by this call.
   */
  public final static native int BG_IsEventCubeError(long jarg1, State jarg1_, int jarg2, long jarg3);
  public final static native void BG_DoEvent(long jarg1, State jarg1_, int jarg2);
  /**
   * Returns an int, where BG_DoEvent with the same argument list returns nothing. Java code must
   * compare the result explicitly to use it in a condition.
   */
  public final static native int BG_DoNotBufferEvent(long jarg1, State jarg1_, int jarg2);
  public final static native void BG_JustChangedBoardDirection(long jarg1, State jarg1_);
  public final static native float BG_GetAutoActionDelay(long jarg1, State jarg1_, int jarg2);
  public final static native int BG_AutoPlayUntilSafe(long jarg1, State jarg1_);
  public final static native int BG_IsComputersTurn(long jarg1, State jarg1_);
  public final static native int BG_DimDice(long jarg1, State jarg1_, int jarg2);
  public final static native void BG_SanitizeState(long jarg1, State jarg1_);
  public final static native void BG_SanitizeSettings(long jarg1, Settings jarg1_);
  public final static native int BG_GetStoreSize();
  /**
   * Takes only an array, with no handle and no length. Any agreement between the array and
   * BG_GetStoreSize exists only on the native side.
   */
  public final static native void BG_GetStore(byte[] jarg1);
  public final static native String BG_GetSkillLevelAbbreviation(int jarg1);
  public final static native void BG_ResetDiceStats(long jarg1, State jarg1_);
  public final static native void BG_ResetStats(long jarg1, State jarg1_, int jarg2);
  public final static native void BG_ResetMatch(long jarg1, State jarg1_);
  public final static native String BG_GetRngSeedState();
  public final static native void BG_UpdateSavedMatchPlayerNames(long jarg1, State jarg1_, long jarg2, SavedMatch jarg2_);
  public final static native int BG_GetOfflineStateValid(long jarg1, State jarg1_);
  /**
   * Returns a bare long with no proxy. If native code signals failure with 0, nothing on the Java
   * side turns that into an exception, so test the result before wrapping it or passing it on.
   */
  public final static native long BG_LoadSavedMatchFromBuffer(byte[] jarg1, long jarg2, int jarg3);
  /**
   * Writes into a caller-supplied array with a separate int, and returns an int. Java relates
   * neither the int nor the result to the array's length. The dice-stats pair below has the same
   * shape.
   */
  public final static native int BG_GenStatsHtml(long jarg1, State jarg1_, byte[] jarg2, int jarg3);
  public final static native int BG_GetStatsHtmlSize(long jarg1, State jarg1_, int jarg2);
  public final static native int BG_GenDiceStatsHtml(long jarg1, State jarg1_, byte[] jarg2, int jarg3);
  public final static native int BG_GetDiceStatsHtmlSize(long jarg1, State jarg1_, int jarg2);
  /**
   * Argument-less getters like this read native globals. The returned address refers to
   * process-wide memory shared by every caller, and because this class synchronizes nothing, calls
   * from several threads reach it without Java-side locking.
   */
  public final static native long theState_get();
  public final static native int sizeofState_get();
  /**
   * GetNN, BoardValue, ChancesValue and DiceValue take a bare address or an int with no proxy.
   * Java checks none of their indexes, so an index past the end of the native data is passed
   * through unchanged.
   */
  public final static native long GetNN(int jarg1);
  public final static native int BoardValue(long jarg1, int jarg2);
  public final static native float ChancesValue(long jarg1, int jarg2);
  public final static native short DiceValue(long jarg1, int jarg2);
  public final static native long animatingState_get();
  public final static native long newSettings_get();
  public final static native long animatingMove_get();
  public final static native long tempMove_get();
  public final static native String lastOpponentNickname_get();
  /**
   * The native side decides how the text is stored. Java keeps no copy, so a later get returns
   * whatever native code holds at that moment.
   */
  public final static native void lastOpponentNickname_set(String jarg1);
  public final static native String lastOpponentPlayerID_get();
  public final static native void lastOpponentPlayerID_set(String jarg1);
  public final static native long tempOnlineSettings_get();
  /**
   * Takes a State, while the MatchList calls after it take only an int or nothing. Those later
   * calls therefore read data kept in native memory between calls, not the State passed here.
   */
  public final static native int MatchList_Generate(long jarg1, State jarg1_, int jarg2);
  public final static native int MatchList_GetNumMatches();
  public final static native void MatchList_CompactRecentMatches(long jarg1, State jarg1_);
  /**
   * The index is not checked in Java against MatchList_GetNumMatches. Any out-of-range handling
   * belongs to native code.
   */
  public final static native int MatchList_GetFilenum(int jarg1);
  public final static native String MatchList_GetDisplayString(int jarg1);
  /**
   * Each returns a bare long selected by an int, with no proxy. The address stays tied in Java
   * neither to the State nor to any later lifetime.
   */
  public final static native long GetDiceStatsPlayer(long jarg1, State jarg1_, int jarg2);
  public final static native long GetOnlineMatchStatsPlayer(long jarg1, State jarg1_, int jarg2);
  /**
   * These predicates and the Is, TB_ and Online_ queries below return int rather than boolean.
   * Java cannot use them directly in an if statement and must compare the result, for example with
   * != 0.
   */
  public final static native int Setting_TwoPlayerMode(long jarg1, State jarg1_);
  public final static native int Setting_MatchRecordMode(long jarg1, State jarg1_);
  public final static native int Setting_CubeTutor(long jarg1, State jarg1_);
  public final static native int Setting_MoveTutor(long jarg1, State jarg1_);
  public final static native int Setting_SkillLevelToDisplay(long jarg1, State jarg1_);
  public final static native int Setting_DisplayEquity(long jarg1, State jarg1_);
  public final static native int Setting_DisplayHintButton(long jarg1, State jarg1_);
  public final static native int Setting_ManualDice(long jarg1, State jarg1_);
  public final static native void Chat_InitSize(int jarg1);
  public final static native void Chat_Clear();
  /**
   * Takes one int and three Strings. Because all three strings share one type, swapping any two of
   * them still compiles and binds.
   */
  public final static native void Chat_AddMessage(int jarg1, String jarg2, String jarg3, String jarg4);
  public final static native String Chat_GetContents();
  /**
   * The int is passed separately from the array, and Java does not check it against the array's
   * length.
   */
  public final static native void RT_CopyPacket(byte[] jarg1, int jarg2);
  public final static native int RT_GetRtStringLength();
  /**
   * Fills a caller-supplied array with a separate int count. Java gives no guarantee that the
   * count matches RT_GetRtStringLength or the array's size.
   */
  public final static native void RT_GetRtString(byte[] jarg1, int jarg2);
  public final static native int rtSendPacketSize_get();
  public final static native int rtIsInConfirmWindow_get();
  /**
   * This flag is a native global with both a getter and a setter. Java code on any thread can flip
   * it, and no Java lock orders those writes.
   */
  public final static native void rtIsInConfirmWindow_set(int jarg1);
  public final static native void rtSendPacketError_set(int jarg1);
  public final static native int IsActivePlayFromPositionMatch(long jarg1, State jarg1_);
  public final static native int IsPracticeMatch(long jarg1, State jarg1_);
  public final static native int IsAnalyzingMatch(long jarg1, State jarg1_);
  public final static native int IsOnlineMatch(long jarg1, State jarg1_);
  public final static native int IsTurnBasedMatch(long jarg1, State jarg1_);
  public final static native int IsRealTimeMatch(long jarg1, State jarg1_);
  public final static native int OnlineMatch_ShouldHideStartButton(long jarg1, State jarg1_);
  public final static native int TB_GetMatchType(long jarg1, State jarg1_);
  public final static native int TB_OpponentIsBlockable(long jarg1, State jarg1_);
  public final static native int TB_GetAbortReason(long jarg1, State jarg1_);
  public final static native int TB_IsMatchEnded(long jarg1, State jarg1_);
  public final static native void Online_CopyPlayerIdAndName(String jarg1, String jarg2);
  public final static native void Online_SendPreSetup();
  public final static native void Online_ResendUnackedMessages();
  public final static native void Online_SendChatMessage(String jarg1);
  public final static native void Online_SendSetupMatch(int jarg1);
  public final static native void Online_Rematch();
  /**
   * Takes a LocalOnlineStats pair and an int, and returns an int that Java code must test
   * explicitly.
   */
  public final static native int Online_ComputeStats(long jarg1, LocalOnlineStats jarg1_, int jarg2);
  public final static native void Online_AbortMatch(int jarg1);
  public final static native void Online_AcceptOnlineMatch();
  public final static native void Online_DeclineOnlineMatch(int jarg1);
  public final static native void Online_ResolveIncompleteMatch();
  /**
   * The packet arrives as an array with a separate int length, and Java checks neither the length
   * against the array nor the array for null.
   */
  public final static native void Online_ReceivePacket(byte[] jarg1, int jarg2);
  public final static native void Online_EndOfMatch();
  public final static native int Online_GetLastResult();
  public final static native int Online_IsChatEnabled(long jarg1, State jarg1_);
  public final static native int Online_IsWaitingForOpponent(long jarg1, State jarg1_);
  public final static native void Online_InitBgState(long jarg1, State jarg1_);
  public final static native long new_LocalOnlineStats();
  public final static native void delete_LocalOnlineStats(long jarg1);
  /**
   * Every field of LocalOnlineStats bound here has both a setter and a getter. rtme and tbme carry
   * floats, and the others carry longs or ints.
   */
  public final static native void LocalOnlineStats_loaded_set(long jarg1, LocalOnlineStats jarg1_, int jarg2);
  public final static native int LocalOnlineStats_loaded_get(long jarg1, LocalOnlineStats jarg1_);
  public final static native void LocalOnlineStats_rtma_set(long jarg1, LocalOnlineStats jarg1_, long jarg2);
  public final static native long LocalOnlineStats_rtma_get(long jarg1, LocalOnlineStats jarg1_);
  public final static native void LocalOnlineStats_rtmx_set(long jarg1, LocalOnlineStats jarg1_, long jarg2);
  public final static native long LocalOnlineStats_rtmx_get(long jarg1, LocalOnlineStats jarg1_);
  public final static native void LocalOnlineStats_rtmc_set(long jarg1, LocalOnlineStats jarg1_, long jarg2);
  public final static native long LocalOnlineStats_rtmc_get(long jarg1, LocalOnlineStats jarg1_);
  public final static native void LocalOnlineStats_rtme_set(long jarg1, LocalOnlineStats jarg1_, float jarg2);
  public final static native float LocalOnlineStats_rtme_get(long jarg1, LocalOnlineStats jarg1_);
  public final static native void LocalOnlineStats_rtmt_set(long jarg1, LocalOnlineStats jarg1_, long jarg2);
  public final static native long LocalOnlineStats_rtmt_get(long jarg1, LocalOnlineStats jarg1_);
  public final static native void LocalOnlineStats_tbma_set(long jarg1, LocalOnlineStats jarg1_, long jarg2);
  public final static native long LocalOnlineStats_tbma_get(long jarg1, LocalOnlineStats jarg1_);
  public final static native void LocalOnlineStats_tbmx_set(long jarg1, LocalOnlineStats jarg1_, long jarg2);
  public final static native long LocalOnlineStats_tbmx_get(long jarg1, LocalOnlineStats jarg1_);
  public final static native void LocalOnlineStats_tbmc_set(long jarg1, LocalOnlineStats jarg1_, long jarg2);
  public final static native long LocalOnlineStats_tbmc_get(long jarg1, LocalOnlineStats jarg1_);
  public final static native void LocalOnlineStats_tbme_set(long jarg1, LocalOnlineStats jarg1_, float jarg2);
  public final static native float LocalOnlineStats_tbme_get(long jarg1, LocalOnlineStats jarg1_);
  public final static native void LocalOnlineStats_tbmt_set(long jarg1, LocalOnlineStats jarg1_, long jarg2);
  public final static native long LocalOnlineStats_tbmt_get(long jarg1, LocalOnlineStats jarg1_);
  public final static native void LocalOnlineStats_rtcd_set(long jarg1, LocalOnlineStats jarg1_, int jarg2);
  public final static native int LocalOnlineStats_rtcd_get(long jarg1, LocalOnlineStats jarg1_);
  public final static native void LocalOnlineStats_rtcr_set(long jarg1, LocalOnlineStats jarg1_, int jarg2);
  public final static native int LocalOnlineStats_rtcr_get(long jarg1, LocalOnlineStats jarg1_);
  /**
   * Both calls act in place on native memory. CopyLocalOnlineStats takes two address and proxy
   * pairs whose direction the signature does not show.
   */
  public final static native void ClearLocalOnlineStats(long jarg1, LocalOnlineStats jarg1_);
  public final static native void CopyLocalOnlineStats(long jarg1, LocalOnlineStats jarg1_, long jarg2, LocalOnlineStats jarg2_);
  /**
   * Global stats addresses with no proxy. The memory they point to is shared by every caller and
   * owned by native code, not by any Java object.
   */
  public final static native long localOnlineStats_get();
  public final static native long tempLocalOnlineStats_get();
  /**
   * Takes a bare address and two ints, whose order is fixed by native code. ColorValue reads back
   * with the same address and an index, and Java checks neither value.
   */
  public final static native void SetColorValue(long jarg1, int jarg2, int jarg3);
  public final static native int ColorValue(long jarg1, int jarg2);
  public final static native void DB_Init(long jarg1);
  /**
   * Returns a bare long built from the array. Java cannot tell a zero result from a valid address.
   */
  public final static native long DB_LoadFromData(byte[] jarg1);
  public final static native int alreadyInitialized_get();
  /**
   * A native global flag that Java can both read and write. Nothing in this class touches it
   * automatically when the class loads.
   */
  public final static native void alreadyInitialized_set(int jarg1);
  public final static native int PipX(long jarg1);
  public final static native int PipO(long jarg1);
  /**
   * The address comes first and the array second, the reverse of DB_LoadFromData. The int result
   * must be tested explicitly.
   */
  public final static native int NeuralNet_LoadFromBinaryData(long jarg1, byte[] jarg2);
  public final static native void AnalyzedMatch_PlayPosition(long jarg1, State jarg1_, int jarg2);
  /**
   * The position is passed as a String, so Java does no validation of its format before it reaches
   * native code.
   */
  public final static native void AnalyzedMatch_JumpToPosition(long jarg1, State jarg1_, String jarg2);
  public final static native int AnalyzedMatch_NextOrPrevEnabled(long jarg1, State jarg1_, int jarg2);
  public final static native int AnalyzedMatch_PrevShouldUndo(long jarg1, State jarg1_);
  public final static native long new_CallbackInfo();
  public final static native void delete_CallbackInfo(long jarg1);
  public final static native int CallbackInfo_callbackType_get(long jarg1, CallbackInfo jarg1_);
  public final static native void CallbackInfo_callbackType_set(long jarg1, CallbackInfo jarg1_, int jarg2);
  public final static native long CallbackInfo_dateArg_get(long jarg1, CallbackInfo jarg1_);
  public final static native int CallbackInfo_rtArg_get(long jarg1, CallbackInfo jarg1_);
  /**
   * Returns a bare long with no proxy. Reading its fields needs a CallbackInfo proxy around the
   * address, and Java cannot tell a zero result from a valid one.
   */
  public final static native long BG_GetCallbackInfo();
  public final static native int CallbackInfo_rtCauseGlow_get(long jarg1, CallbackInfo jarg1_);
  public final static native int CallbackInfo_saveMatchFileNum_get(long jarg1, CallbackInfo jarg1_);
  /**
   * Passes a SavedMatch pair into the callback record. Java records no ownership transfer, so both
   * objects continue to refer to the same native data as far as Java knows.
   */
  public final static native void CallbackInfo_matchToSave_set(long jarg1, CallbackInfo jarg1_, long jarg2, SavedMatch jarg2_);
  public final static native long CallbackInfo_matchToSave_get(long jarg1, CallbackInfo jarg1_);
  public final static native int CallbackInfo_soundIndex_get(long jarg1, CallbackInfo jarg1_);
  public final static native int CallbackInfo_autoActionType_get(long jarg1, CallbackInfo jarg1_);
  public final static native int CallbackInfo_animatedMoveDelayType_get(long jarg1, CallbackInfo jarg1_);
  public final static native long CallbackInfo_animatedMove_get(long jarg1, CallbackInfo jarg1_);
  public final static native int CallbackInfo_animatedDblCubeValue_get(long jarg1, CallbackInfo jarg1_);
  public final static native int CallbackInfo_animatedDblCubeState_get(long jarg1, CallbackInfo jarg1_);
  public final static native int CallbackInfo_animatedDblCubeResponse_get(long jarg1, CallbackInfo jarg1_);
  /**
   * Converts a file number into a String through native code. Nothing in Java checks the number
   * against MatchList_GetFilenum results.
   */
  public final static native String savedMatchBasenameFromFileNumber(int jarg1);
}
