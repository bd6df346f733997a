/*
 * Static entry points over native bgnjJNI calls for a backgammon engine, so callers never handle
 * raw addresses themselves. Getters for native globals read an address and wrap it, and a zero
 * address becomes null instead of a wrapper. The other methods unwrap their wrapper arguments into
 * addresses with getCPtr or getPointer, then forward them with plain values and Java arrays.
 * Native results come back unchanged as int, long or float. Byte arrays move state, saved matches,
 * neural-net data and stats HTML across the boundary, and the last three methods only delegate to
 * earlier ones.
 */
package com.sysalin.bgnjonline.swig;

public final class BgnjApi {
  /**
   * Builds a new State wrapper from the current address on every call, so two calls give two
   * distinct Java objects; a zero address gives null.
   */
  public static State getTheState() {
    long cPtr = bgnjJNI.theState_get();
    return (cPtr == 0) ? null : new State(cPtr, false);
  }

  /**
   * Reads the native object behind newSettings_get, which is separate from the accessor used by
   * getTheState; a zero address gives null.
   */
  public static Settings getPendingSettings() {
    long cPtr = bgnjJNI.newSettings_get();
    return (cPtr == 0) ? null : new Settings(cPtr, false);
  }

  public static State getAnimationState() {
    long cPtr = bgnjJNI.animatingState_get();
    return (cPtr == 0) ? null : new State(cPtr, false);
  }

  /**
   * None of the animating or temp globals are cached in Java; each call reads the address again.
   */
  public static Move getAnimationMoves() {
    long cPtr = bgnjJNI.animatingMove_get();
    return (cPtr == 0) ? null : new Move(cPtr, false);
  }

  public static Move getScratchMoves() {
    long cPtr = bgnjJNI.tempMove_get();
    return (cPtr == 0) ? null : new Move(cPtr, false);
  }

  public static LocalOnlineStats getLocalOnlineStats() {
    long cPtr = bgnjJNI.localOnlineStats_get();
    return (cPtr == 0) ? null : new LocalOnlineStats(cPtr, false);
  }

  /**
   * Reads tempLocalOnlineStats, a different native global from the one getLocalOnlineStats reads,
   * even though the name is shorter.
   */
  public static LocalOnlineStats getStats() {
    long cPtr = bgnjJNI.tempLocalOnlineStats_get();
    return (cPtr == 0) ? null : new LocalOnlineStats(cPtr, false);
  }

  public static OnlineSettings getTempOnlineSettings() {
    long cPtr = bgnjJNI.tempOnlineSettings_get();
    return (cPtr == 0) ? null : new OnlineSettings(cPtr, false);
  }

  /**
   * The whole file content goes to native code as one array. A zero result returns null, and the
   * Database is built with the one-argument constructor, unlike the two-argument global getters
   * above.
   */
  public static Database loadDatabase(byte[] fileData) {
    long cPtr = bgnjJNI.DB_LoadFromData(fileData);
    return (cPtr == 0) ? null : new Database(cPtr);
  }

  /**
   * Only the address from Database.getCPtr is passed, without the wrapper object that the State
   * and Settings calls include.
   */
  public static void initDatabase(Database db) {
    bgnjJNI.DB_Init(Database.getCPtr(db));
  }

  public static CallbackInfo getCallbackInfo() {
    long cPtr = bgnjJNI.BG_GetCallbackInfo();
    return (cPtr == 0) ? null : new CallbackInfo(cPtr, false);
  }

  /**
   * State calls pass both the address and the wrapper itself, unlike the Board, DiceValues and
   * Colors calls, which pass only an address.
   */
  public static void clearState(State state) {
    bgnjJNI.BG_ClearState(State.getCPtr(state), state);
  }

  public static int getOfflineStateValid(State state) {
    return bgnjJNI.BG_GetOfflineStateValid(State.getCPtr(state), state);
  }

  /**
   * Arguments are forwarded in destination, source, state order, each as an address followed by
   * its wrapper.
   */
  public static void copySettings(Settings dstSettings, Settings srcSettings, State state) {
    bgnjJNI.BG_CopySettings(
        Settings.getCPtr(dstSettings),
        dstSettings,
        Settings.getCPtr(srcSettings),
        srcSettings,
        State.getCPtr(state),
        state);
  }

  public static void copyMoves(Move dstMove, Move srcMove) {
    bgnjJNI.BG_CopyMove(Move.getCPtr(dstMove), dstMove, Move.getCPtr(srcMove), srcMove);
  }

  public static void copySingleMove(SingleMove dstMove, SingleMove srcMove) {
    bgnjJNI.BG_CopySingleMove(SingleMove.getCPtr(dstMove), dstMove, SingleMove.getCPtr(srcMove), srcMove);
  }

  public static int getBoardValue(Board board, int idx) {
    // Board, DiceValues and Colors go through getPointer, which turns null into 0. Only the address is
    // passed, never the wrapper.
    return bgnjJNI.BoardValue(Board.getPointer(board), idx);
  }

  public static short getDiceValue(DiceValues dice, int idx) {
    return bgnjJNI.DiceValue(DiceValues.getPointer(dice), idx);
  }

  /**
   * idx is forwarded without any bounds check in Java; a zero address for that entry gives null.
   */
  public static SingleMove getMove(Move move, int idx) {
    long cPtr = bgnjJNI.SingleMove(Move.getCPtr(move), move, idx);
    return (cPtr == 0) ? null : new SingleMove(cPtr, false);
  }

  /**
   * Always reads entry 0 of chances; no other entry can be reached through this method.
   */
  public static float getWinChances(Chances chances) {
    return bgnjJNI.ChancesValue(Chances.getCPtr(chances), 0);
  }

  public static int getColor(Colors colors, int player) {
    return bgnjJNI.ColorValue(Colors.getPointer(colors), player);
  }

  public static void setColorValue(Colors colors, int idx, int color) {
    bgnjJNI.SetColorValue(Colors.getPointer(colors), idx, color);
  }

  /**
   * The player index is fixed at 0 here, while getPlayerStats lets the caller choose it.
   */
  public static DiceStats getDiceStatsPlayer(State state) {
    long cPtr = bgnjJNI.GetDiceStatsPlayer(State.getCPtr(state), state, 0);
    return (cPtr == 0) ? null : new DiceStats(cPtr, false);
  }

  public static GameStats getPlayerStats(State state, int playerIdx) {
    long cPtr = bgnjJNI.GetOnlineMatchStatsPlayer(State.getCPtr(state), state, playerIdx);
    return (cPtr == 0) ? null : new GameStats(cPtr, false);
  }

  /**
   * The count comes from PipO; getOpponentPipCount uses PipX, and both take only the board
   * address.
   */
  public static int getPipCount(Board board) {
    return bgnjJNI.PipO(Board.getPointer(board));
  }

  public static int getOpponentPipCount(Board board) {
    return bgnjJNI.PipX(Board.getPointer(board));
  }

  /**
   * numBytes travels separately from the array and is not checked against stateBytes.length in
   * Java, so callers must keep it within the array.
   */
  public static void copyBytesToState(State state, byte[] stateBytes, int numBytes) {
    bgnjJNI.BG_CopyBytesToState(State.getCPtr(state), state, stateBytes, numBytes);
  }

  /**
   * Takes the same arguments in the same order as copyBytesToState but calls
   * BG_CopyBytesFromState.
   */
  public static void copyBytesFromState(State state, byte[] stateBytes, int numBytes) {
    bgnjJNI.BG_CopyBytesFromState(State.getCPtr(state), state, stateBytes, numBytes);
  }

  public static void clearLocalOnlineStats(LocalOnlineStats localOnlineStats) {
    bgnjJNI.ClearLocalOnlineStats(LocalOnlineStats.getCPtr(localOnlineStats), localOnlineStats);
  }

  public static void copyLocalOnlineStats(
      LocalOnlineStats oldLocalOnlineStats, LocalOnlineStats localOnlineStats) {
    // Forwards oldLocalOnlineStats first and localOnlineStats second, each as an address followed
    // by its wrapper.
    bgnjJNI.CopyLocalOnlineStats(
        LocalOnlineStats.getCPtr(oldLocalOnlineStats),
        oldLocalOnlineStats,
        LocalOnlineStats.getCPtr(localOnlineStats),
        localOnlineStats);
  }

  /**
   * A zero address for networkId gives null; otherwise the NeuralNet is built with the
   * one-argument constructor, as Database is.
   */
  public static NeuralNet getNeuralNet(int networkId) {
    long cPtr = bgnjJNI.GetNN(networkId);
    return (cPtr == 0) ? null : new NeuralNet(cPtr);
  }

  public static int dimDice(State state, int pips) {
    return bgnjJNI.BG_DimDice(State.getCPtr(state), state, pips);
  }

  public static void offerDouble(State state) {
    // Calls the native confirmed-double entry point directly.
    bgnjJNI.BG_DoConfirmedDouble(State.getCPtr(state), state);
  }

  public static void doConfirmedResign(State state) {
    bgnjJNI.BG_DoConfirmedResign(State.getCPtr(state), state);
  }

  public static int opponentControlled(State state) {
    // Returns the int from BG_IsComputersTurn unchanged.
    return bgnjJNI.BG_IsComputersTurn(State.getCPtr(state), state);
  }

  public static int needsTutorConfirm(State state, int event) {
    // The last argument is Chances.getCPtr(null), so no Chances object is supplied with the query.
    return bgnjJNI.BG_IsEventCubeError(State.getCPtr(state), state, event, Chances.getCPtr(null));
  }

  public static void performAction(State state, int event) {
    bgnjJNI.BG_DoEvent(State.getCPtr(state), state, event);
  }

  public static int playNextStep(State state) {
    // Returns the int from BG_AutoPlayUntilSafe unchanged, so callers can act on it after each
    // step.
    return bgnjJNI.BG_AutoPlayUntilSafe(State.getCPtr(state), state);
  }

  public static void applyMoves(Board board, Move move) {
    // The board goes through getPointer as a bare address, and the move goes as an address plus
    // its wrapper.
    bgnjJNI.BG_ApplyMoveEitherSide(Board.getPointer(board), Move.getCPtr(move), move);
  }

  /**
   * Reset the match score in a match.
   *
   * @param state current state
   */
  public static void resetMatch(State state) {
    bgnjJNI.BG_ResetMatch(State.getCPtr(state), state);
  }

  public static void showAnalysisPosition(State state, String positionId) {
    // positionId is forwarded as a Java string with no parsing on this side.
    bgnjJNI.AnalyzedMatch_JumpToPosition(State.getCPtr(state), state, positionId);
  }

  public static int canStep(State state, int next) {
    // next is forwarded as a plain int.
    return bgnjJNI.AnalyzedMatch_NextOrPrevEnabled(State.getCPtr(state), state, next);
  }

  public static int reviewCanUndo(State state) {
    return bgnjJNI.AnalyzedMatch_PrevShouldUndo(State.getCPtr(state), state);
  }

  public static void selectOption(State state, int playChecker) {
    bgnjJNI.AnalyzedMatch_PlayPosition(State.getCPtr(state), state, playChecker);
  }

  public static void freeSavedMatch(SavedMatch match) {
    // Calls SavedMatch_Free on the address of match; the Java wrapper object itself is left
    // untouched.
    bgnjJNI.SavedMatch_Free(SavedMatch.getCPtr(match), match);
  }

  public static void updateSavedMatchPlayerNames(State state, SavedMatch match) {
    bgnjJNI.BG_UpdateSavedMatchPlayerNames(
        State.getCPtr(state), state, SavedMatch.getCPtr(match), match);
  }

  public static long saveMatchToBuffer(SavedMatch match, byte[] buffer) {
    // No length goes with buffer, and the native long result is returned as is. This differs from
    // getSavedMatchSize, which returns an int.
    return bgnjJNI.BG_SaveMatchToBuffer(SavedMatch.getCPtr(match), match, buffer);
  }

  public static int getSavedMatchSize(SavedMatch match) {
    return bgnjJNI.BG_GetSavedMatchSize(SavedMatch.getCPtr(match), match);
  }

  public static SavedMatch loadSavedMatchFromBuffer(byte[] buffer, long bufferSize) {
    // bufferSize is passed as its own long, followed by a fixed 0. A zero result gives null;
    // otherwise the wrapper is built with the false flag, like the global getters.
    long cPtr = bgnjJNI.BG_LoadSavedMatchFromBuffer(buffer, bufferSize, 0);
    return (cPtr == 0) ? null : new SavedMatch(cPtr, false);
  }

  public static void exportSavedMatchToFile(
      SavedMatch match, String pathName, int format) {
    // pathName and format are forwarded unchanged.
    bgnjJNI.BG_ExportSavedMatchToFile(
        SavedMatch.getCPtr(match), match, pathName, format);
  }

  public static int generateMatchList(State state) {
    // A fixed 0 follows the state as the third native argument.
    return bgnjJNI.MatchList_Generate(State.getCPtr(state), state, 0);
  }

  public static void compactRecentMatches(State state) {
    bgnjJNI.MatchList_CompactRecentMatches(State.getCPtr(state), state);
  }

  public static int loadNeuralNetFromBinaryData(NeuralNet nn, byte[] buffer) {
    // Only the net address and the buffer are passed, with no length, and the int result is
    // returned unchanged.
    return bgnjJNI.NeuralNet_LoadFromBinaryData(NeuralNet.getCPtr(nn), buffer);
  }

  public static void initOnlineBgState(State state) {
    bgnjJNI.Online_InitBgState(State.getCPtr(state), state);
  }

  public static int isWaiting(State state) {
    return bgnjJNI.Online_IsWaitingForOpponent(State.getCPtr(state), state);
  }

  public static int shouldHideStartButton(State state) {
    return bgnjJNI.OnlineMatch_ShouldHideStartButton(State.getCPtr(state), state);
  }

  public static int onlineChatEnabled(State state) {
    return bgnjJNI.Online_IsChatEnabled(State.getCPtr(state), state);
  }

  /**
   * Generate the HTML for the stats page into htmlBuffer.
   *
   * @param state current app state
   * @param htmlBuffer buffer to which the html is written
   * @param category stats category, the tab index plus 5
   * @return result reported by the native side
   */
  public static int genStatsHtml(State state, byte[] htmlBuffer, int category) {
    // No buffer size is passed, only the array. getStatsHtmlSize gives the size
    // to allocate before this call.
    return bgnjJNI.BG_GenStatsHtml(State.getCPtr(state), state, htmlBuffer, category);
  }

  /**
   * Determine the size of the buffer needed to generate the stats html.
   *
   * @param state current app state
   * @param category stats category, as for genStatsHtml
   * @return buffer size required
   */
  public static int getStatsHtmlSize(State state, int category) {
    // This call and genStatsHtml take the same state and category, so for the second tab, index 1,
    // both receive 6.
    return bgnjJNI.BG_GetStatsHtmlSize(State.getCPtr(state), state, category);
  }

  public static int genDiceStatsHtml(State state, byte[] htmlBuffer, int category) {
    // Has the same shape as genStatsHtml: only the array is passed, with no length, and
    // getDiceStatsHtmlSize takes the same state and category.
    return bgnjJNI.BG_GenDiceStatsHtml(State.getCPtr(state), state, htmlBuffer, category);
  }

  public static int getDiceStatsHtmlSize(State state, int category) {
    return bgnjJNI.BG_GetDiceStatsHtmlSize(State.getCPtr(state), state, category);
  }

  public static int isOnlineMatch(State state) {
    return bgnjJNI.IsOnlineMatch(State.getCPtr(state), state);
  }

  public static int isRealTimeMatch(State state) {
    return bgnjJNI.IsRealTimeMatch(State.getCPtr(state), state);
  }

  public static int isTurnBasedMatch(State state) {
    return bgnjJNI.IsTurnBasedMatch(State.getCPtr(state), state);
  }

  public static int reviewMode(State state) {
    // Reports through IsAnalyzingMatch.
    return bgnjJNI.IsAnalyzingMatch(State.getCPtr(state), state);
  }

  public static int isPracticeMatch(State state) {
    return bgnjJNI.IsPracticeMatch(State.getCPtr(state), state);
  }

  public static int isActivePlayFromPositionMatch(State state) {
    return bgnjJNI.IsActivePlayFromPositionMatch(State.getCPtr(state), state);
  }

  public static int getTutorMode(State state) {
    // Reads Setting_CubeTutor, whereas getMoveTutorSetting reads Setting_MoveTutor.
    return bgnjJNI.Setting_CubeTutor(State.getCPtr(state), state);
  }

  public static int getManualDiceSetting(State state) {
    return bgnjJNI.Setting_ManualDice(State.getCPtr(state), state);
  }

  public static int getTwoPlayerModeSetting(State state) {
    return bgnjJNI.Setting_TwoPlayerMode(State.getCPtr(state), state);
  }

  public static int getSkillLevel(State state) {
    // Reads Setting_SkillLevelToDisplay, not a raw skill setting.
    return bgnjJNI.Setting_SkillLevelToDisplay(State.getCPtr(state), state);
  }

  public static int getMatchRecordModeSetting(State state) {
    return bgnjJNI.Setting_MatchRecordMode(State.getCPtr(state), state);
  }

  public static int showEquity(State state) {
    return bgnjJNI.Setting_DisplayEquity(State.getCPtr(state), state);
  }

  public static int getDisplayHintButtonSetting(State state) {
    return bgnjJNI.Setting_DisplayHintButton(State.getCPtr(state), state);
  }

  public static int getMoveTutorSetting(State state) {
    return bgnjJNI.Setting_MoveTutor(State.getCPtr(state), state);
  }

  public static void sanitizeState(State state) {
    bgnjJNI.BG_SanitizeState(State.getCPtr(state), state);
  }

  public static void sanitizeSettings(Settings settings) {
    bgnjJNI.BG_SanitizeSettings(Settings.getCPtr(settings), settings);
  }

  /**
   * Compare newSettings against state and report which settings changed.
   *
   * @param state backgammon state
   * @param newSettings desired settings
   * @return bitwise settings change mask
   */
  public static int getSettingsChangeMask(State state, Settings newSettings) {
    // The mask is returned as the native int, and no bits are decoded in Java.
    return bgnjJNI.BG_GetSettingsChangeMask(
        State.getCPtr(state), state, Settings.getCPtr(newSettings), newSettings);
  }

  public static float getActionDelay(State state, int actionType) {
    // actionType is forwarded unchanged, and the delay comes back as a native float.
    return bgnjJNI.BG_GetAutoActionDelay(State.getCPtr(state), state, actionType);
  }

  public static int cancelsPending(State state, int event) {
    // Forwards to BG_DoNotBufferEvent and returns its int unchanged.
    return bgnjJNI.BG_DoNotBufferEvent(State.getCPtr(state), state, event);
  }

  public static void updateBoardDirection(State state) {
    bgnjJNI.BG_JustChangedBoardDirection(State.getCPtr(state), state);
  }

  /**
   * Compute an error rate and skill level from the match stats. The results are written into the
   * given arrays.
   *
   * @param ms match stats for which to generate an error rate and skill
   */
  public static void getStatistics(
      GameStats ms,
      float[] cr_er,
      float[] cr_cr,
      float[] cr_tr,
      float[] rn_er,
      float[] rn_cr,
      float[] rn_tr) {
    // The six arrays are passed as is, in the order cr_er, cr_cr, cr_tr, rn_er, rn_cr, rn_tr, and
    // Java checks neither null nor length.
    bgnjJNI.BG_GetERAndSkillFromStats(
        GameStats.getCPtr(ms), ms, cr_er, cr_cr, cr_tr, rn_er, rn_cr, rn_tr);
  }

  public static void resetStats(State state, int category) {
    // category is forwarded unchanged as a native int.
    bgnjJNI.BG_ResetStats(State.getCPtr(state), state, category);
  }

  public static void resetDiceStats(State state) {
    bgnjJNI.BG_ResetDiceStats(State.getCPtr(state), state);
  }

  public static int isResultShown(State state) {
    // Reports through TB_IsMatchEnded.
    return bgnjJNI.TB_IsMatchEnded(State.getCPtr(state), state);
  }

  public static int getTurnBasedEndReason(State state) {
    // Returns the int from TB_GetAbortReason without mapping it.
    return bgnjJNI.TB_GetAbortReason(State.getCPtr(state), state);
  }

  public static int canBlockOpponent(State state) {
    return bgnjJNI.TB_OpponentIsBlockable(State.getCPtr(state), state);
  }

  public static int getAutoMatchType(State state) {
    return bgnjJNI.TB_GetMatchType(State.getCPtr(state), state);
  }

  public static int isTrappedOnBar(State state, int playerInd) {
    return bgnjJNI.BG_IsTrappedOnBar(State.getCPtr(state), state, playerInd);
  }

  public static void setDice(Dice dice, int die1, int die2) {
    // die1 and die2 are forwarded without range checks in Java.
    bgnjJNI.BG_SetDice(Dice.getCPtr(dice), dice, die1, die2);
  }

  public static int getDoublingCubeValue(State state) {
    return bgnjJNI.BG_DoublingCubeValue(State.getCPtr(state), state);
  }

  public static int computeOnlineStats(LocalOnlineStats localOnlineStats, int opponentIdx) {
    // opponentIdx is forwarded unchanged, and the native int result is returned.
    return bgnjJNI.Online_ComputeStats(LocalOnlineStats.getCPtr(localOnlineStats), localOnlineStats, opponentIdx);
  }

  public static State getState() {
    // Alias of getTheState, so each call also builds a new wrapper.
    return getTheState();
  }

  public static int getPoint(Board board, int idx) {
    // Alias of getBoardValue with the same idx.
    return getBoardValue(board, idx);
  }

  public static int isOnline(State state) {
    // Alias of isOnlineMatch.
    return isOnlineMatch(state);
  }
}
