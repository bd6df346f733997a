/*
 * Wraps the native game state record, from which settings, match, dice, evaluation and other
 * nested records are reached. Their getters wrap pointers into this record with ownership off, so
 * those objects free nothing themselves. The int fields for the game state and online state are
 * converted to the GameState and OnlineState enumerations through fromValue. Several reset and
 * mark methods store fixed values instead of taking arguments, and some getters read fields under
 * other names, so trace each accessor by the native field it calls.
 */
package com.sysalin.bgnjonline.swig;

public final class State {
	/**
	 * Set only on the public constructor path; delete frees the record once, and only while this
	 * is true.
	 */
	protected boolean memOwn;
	private long ptr;
	protected State(long ptr, boolean memOwn) {
		this.memOwn = memOwn;
		this.ptr = ptr;
	}

	protected static long getCPtr(State obj) {
		return obj == null ? 0L : obj.ptr;
	}

	@Override
	protected final void finalize() {
		this.delete();
	}

	private synchronized void delete() {
		if (this.ptr != 0L) {
			if (this.memOwn) {
				this.memOwn = false;
				bgnjJNI.delete_BgState(this.ptr);
			}

			this.ptr = 0L;
		}
	}

	public final void resetVersion() {
		// Stores -1 in the version field, which getVersion then returns.
		bgnjJNI.BgState_version_set(this.ptr, this, -1);
	}

	public final int getVersion() {
		return bgnjJNI.BgState_version_get(this.ptr, this);
	}

	public final Settings getSettings() {
		long cPtr = bgnjJNI.BgState_settings_get(this.ptr, this);
		return cPtr == 0L ? null : new Settings(cPtr, false);
	}

	public final MatchState getMatch() {
		long cPtr = bgnjJNI.BgState_match_get(this.ptr, this);
		return cPtr == 0L ? null : new MatchState(cPtr, false);
	}

	public final GameState getGameState() {
		// GameState.fromValue throws IllegalArgumentException if the native value is not one of
		// the ordinals 0 to 6.
		return GameState.fromValue(bgnjJNI.BgState_gameState_get(this.ptr, this));
	}

	public final int getWhoseTurn() {
		return bgnjJNI.BgState_whoseTurn_get(this.ptr, this);
	}

	public final Board getBoard() {
		long cPtr = bgnjJNI.BgState_displayedBoard_get(this.ptr, this);
		return cPtr == 0L ? null : new Board(cPtr);
	}

	public final Evaluation getEvaluation() {
		long cPtr = bgnjJNI.BgState_displayedBoardEval_get(this.ptr, this);
		// A zero pointer gives null; otherwise the Evaluation views this record's displayed-board
		// evaluation without owning it.
		return cPtr == 0L ? null : new Evaluation(cPtr, false);
	}

	public final int getCubeAction() {
		return bgnjJNI.BgState_cubeAction_get(this.ptr, this);
	}

	public final int getGameResult() {
		return bgnjJNI.BgState_gameResult_get(this.ptr, this);
	}

	public final int getGameEndReason() {
		return bgnjJNI.BgState_gameEndReason_get(this.ptr, this);
	}

	public final Dice getDice() {
		long cPtr = bgnjJNI.BgState_roll_get(this.ptr, this);
		return cPtr == 0L ? null : new Dice(cPtr, false);
	}

	public final int getCubeOwner() {
		return bgnjJNI.BgState_cubeState_get(this.ptr, this);
	}

	public final int getCubeValue() {
		return bgnjJNI.BgState_doublingCube_get(this.ptr, this);
	}

	public final int getUsedDice() {
		// Reads the dimmedDice field.
		return bgnjJNI.BgState_dimmedDice_get(this.ptr, this);
	}

	public final int getNumPossibleMoves() {
		return bgnjJNI.BgState_numPossibleMoves_get(this.ptr, this);
	}

	public final int getOpeningRoll() {
		return bgnjJNI.BgState_firstMoveStatus_get(this.ptr, this);
	}

	public final int getHintUsedThisTurn() {
		return bgnjJNI.BgState_hintUsedThisTurn_get(this.ptr, this);
	}

	public final int getHintEnabled() {
		return bgnjJNI.BgState_hintEnabled_get(this.ptr, this);
	}

	public final int getCanUndo() {
		return bgnjJNI.BgState_undoEnabled_get(this.ptr, this);
	}

	public final void resetHighlightedStart() {
		// The start is reset to -1, while resetHighlightedPoints stores 0; getSelectedPoint reads
		// this field back.
		bgnjJNI.BgState_highlightedStart_set(this.ptr, this, -1);
	}

	public final int getSelectedPoint() {
		return bgnjJNI.BgState_highlightedStart_get(this.ptr, this);
	}

	public final void resetHighlightedPoints() {
		bgnjJNI.BgState_highlightedPoints_set(this.ptr, this, 0);
	}

	public final int getHighlightedPoints() {
		return bgnjJNI.BgState_highlightedPoints_get(this.ptr, this);
	}

	public final int getResignAction() {
		return bgnjJNI.BgState_resignAction_get(this.ptr, this);
	}

	public final int getResignRejected() {
		return bgnjJNI.BgState_resignRejected_get(this.ptr, this);
	}

	public final void resetCLS() {
		bgnjJNI.BgState_CLS_set(this.ptr, this, 0L);
	}

	public final void stopAutoPlay() {
		// Clears autoMoveUsed, which getAutoMoveUsed reads. The separate autoFinishOn field behind
		// setAutoPlay and getAutoPlay is left as it is.
		bgnjJNI.BgState_autoMoveUsed_set(this.ptr, this, 0);
	}

	public final int getAutoMoveUsed() {
		return bgnjJNI.BgState_autoMoveUsed_get(this.ptr, this);
	}

	public final void setAutoPlay(int value) {
		bgnjJNI.BgState_autoFinishOn_set(this.ptr, this, value);
	}

	public final int getAutoPlay() {
		return bgnjJNI.BgState_autoFinishOn_get(this.ptr, this);
	}

	public final float getEloRating() {
		return bgnjJNI.BgState_eloRating_get(this.ptr, this);
	}

	public final int getFirstSavedIndex() {
		return bgnjJNI.BgState_firstSavedIndex_get(this.ptr, this);
	}

	public final int getNumSavedMatches() {
		return bgnjJNI.BgState_numSavedMatches_get(this.ptr, this);
	}

	public final void markRngChanged() {
		bgnjJNI.BgState_rngChanged_set(this.ptr, this, 1);
	}

	public final void markRated() {
		// Stores the fixed value 50 into declinedReviewVersion, which getDeclinedReviewVersion
		// reads back.
		bgnjJNI.BgState_declinedReviewVersion_set(this.ptr, this, 50);
	}

	public final int getDeclinedReviewVersion() {
		return bgnjJNI.BgState_declinedReviewVersion_get(this.ptr, this);
	}

	public final void setRatingPromptDate(long value) {
		// Writes currentVersionDate, the field getCurrentVersionDate returns.
		bgnjJNI.BgState_currentVersionDate_set(this.ptr, this, value);
	}

	public final long getCurrentVersionDate() {
		return bgnjJNI.BgState_currentVersionDate_get(this.ptr, this);
	}

	public final OnlineSettings getOnlineSettings() {
		long cPtr = bgnjJNI.BgState_onlineSettings_get(this.ptr, this);
		return cPtr == 0L ? null : new OnlineSettings(cPtr, false);
	}

	public final OnlineState getOnlineState() {
		// Throws IllegalArgumentException when the native value is outside ordinals 0 to 8.
		return OnlineState.fromValue(bgnjJNI.BgState_onlineState_get(this.ptr, this));
	}

	public final void setUnreadChat(int value) {
		bgnjJNI.BgState_glowChat_set(this.ptr, this, value);
	}

	public final int getUnreadChat() {
		return bgnjJNI.BgState_glowChat_get(this.ptr, this);
	}

	public final void setOneTimeFlags(int value) {
		// Writes oneTimePopups, the field that getOneTimePopups and getOneTimeFlags both read.
		bgnjJNI.BgState_oneTimePopups_set(this.ptr, this, value);
	}

	public final int getOneTimePopups() {
		return bgnjJNI.BgState_oneTimePopups_get(this.ptr, this);
	}

	public final void setBgo1(int value) {
		bgnjJNI.BgState_bgo1_set(this.ptr, this, value);
	}

	public final int getBgo1() {
		return bgnjJNI.BgState_bgo1_get(this.ptr, this);
	}

	public final void setBgo2(int value) {
		bgnjJNI.BgState_bgo2_set(this.ptr, this, value);
	}

	public final int getBgo2() {
		return bgnjJNI.BgState_bgo2_get(this.ptr, this);
	}

	public final void setSavedMatch(SavedMatch value) {
		// SavedMatch.getCPtr turns a null argument into native pointer 0; the object itself is
		// passed as well.
		bgnjJNI.BgState_savedMatch_set(this.ptr, this, SavedMatch.getCPtr(value), value);
	}

	public final SavedMatch getSavedMatch() {
		long cPtr = bgnjJNI.BgState_savedMatch_get(this.ptr, this);
		return cPtr == 0L ? null : new SavedMatch(cPtr, false);
	}

	public final AnalyzedMatch getAnalysis() {
		long cPtr = bgnjJNI.BgState_analyzedMatch_get(this.ptr, this);
		return cPtr == 0L ? null : new AnalyzedMatch(cPtr, false);
	}

	public final int getBoardFlipped() {
		// Reads the curBoardDirection field.
		return bgnjJNI.BgState_curBoardDirection_get(this.ptr, this);
	}

	public State() {
		this(bgnjJNI.new_BgState(), true);
	}

	public final int getOneTimeFlags() {
		// Delegates, so both names return the same oneTimePopups value.
		return getOneTimePopups();
	}

	public final int getTutorFlags() {
		// The cube tutor setting: bit 2 marks tutor mode 2, which shows its marks at cube decisions.
		return bgnjJNI.Setting_CubeTutor(this.ptr, this);
	}
}
