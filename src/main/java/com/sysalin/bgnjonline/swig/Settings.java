/*
 * Wraps the native settings record and exposes its fields as int, long, String or nested Colors
 * values through bgnjJNI. State.getSettings hands out instances with ownership off, so they view
 * the settings inside a state record and free nothing. The public constructor allocates and owns a
 * separate record. Several getters are named differently from the field they read, and some fields
 * are only readable or only writable here, so pair accessors by the native field they call rather
 * than by their names.
 */
package com.sysalin.bgnjonline.swig;

public final class Settings {
	/**
	 * True only for instances from the public constructor; delete frees the native record only
	 * then, and at most once.
	 */
	protected boolean memOwn;
	private long ptr;
	protected Settings(long ptr, boolean memOwn) {
		this.memOwn = memOwn;
		this.ptr = ptr;
	}

	protected static long getCPtr(Settings obj) {
		return obj == null ? 0L : obj.ptr;
	}

	@Override
	protected final void finalize() {
		this.delete();
	}

	/**
	 * Clears memOwn before the native delete and zeroes ptr after it, so a second call frees
	 * nothing.
	 */
	private synchronized void delete() {
		if (this.ptr != 0L) {
			if (this.memOwn) {
				this.memOwn = false;
				bgnjJNI.delete_BgSettings(this.ptr);
			}
			this.ptr = 0L;
		}
	}

	/**
	 * Read-only here: this class has no setter for either player name.
	 */
	public final String getPlayer1Name() {
		return bgnjJNI.BgSettings_player1Name_get(this.ptr, this);
	}

	public final String getPlayer2Name() {
		return bgnjJNI.BgSettings_player2Name_get(this.ptr, this);
	}

	public final void setDisplayCheckerCounts(int value) {
		bgnjJNI.BgSettings_displayCheckerCounts_set(this.ptr, this, value);
	}

	public final int getDisplayCheckerCounts() {
		return bgnjJNI.BgSettings_displayCheckerCounts_get(this.ptr, this);
	}

	public final void setDisplayPointNumbers(int value) {
		bgnjJNI.BgSettings_displayPointNumbers_set(this.ptr, this, value);
	}

	/**
	 * Reads displayPointNumbers, the field setDisplayPointNumbers writes.
	 */
	public final int getShowPointNumbers() {
		return bgnjJNI.BgSettings_displayPointNumbers_get(this.ptr, this);
	}

	public final void setOneTapMoves(int value) {
		bgnjJNI.BgSettings_oneTapMoves_set(this.ptr, this, value);
	}

	public final int getOneTapMoves() {
		return bgnjJNI.BgSettings_oneTapMoves_get(this.ptr, this);
	}

	public final void setReverseDirection(int value) {
		bgnjJNI.BgSettings_reverseDirection_set(this.ptr, this, value);
	}

	public final int getReverseDirection() {
		return bgnjJNI.BgSettings_reverseDirection_get(this.ptr, this);
	}

	public final void setUseSounds(int value) {
		bgnjJNI.BgSettings_useSounds_set(this.ptr, this, value);
	}

	/**
	 * Reads useSounds, the field setUseSounds writes.
	 */
	public final int getSoundEnabled() {
		return bgnjJNI.BgSettings_useSounds_get(this.ptr, this);
	}

	public final void setDisplayPips(int value) {
		bgnjJNI.BgSettings_displayPips_set(this.ptr, this, value);
	}

	/**
	 * Reads displayPips, the field setDisplayPips writes, so the returned mode is whatever int was
	 * last stored there.
	 */
	public final int getPipCountMode() {
		return bgnjJNI.BgSettings_displayPips_get(this.ptr, this);
	}

	public final void setAutoRoll(int value) {
		bgnjJNI.BgSettings_autoRoll_set(this.ptr, this, value);
	}

	public final int getAutoRoll() {
		return bgnjJNI.BgSettings_autoRoll_get(this.ptr, this);
	}

	public final Colors getColors() {
		long cPtr = bgnjJNI.BgSettings_playerColor_get(this.ptr, this);
		// A zero pointer yields null; otherwise the Colors object wraps the player color field
		// inside this record.
		return cPtr == 0L ? null : new Colors(cPtr);
	}

	public final void setAutoBearoff(int value) {
		bgnjJNI.BgSettings_autoBearoff_set(this.ptr, this, value);
	}

	public final int getAutoBearoff() {
		return bgnjJNI.BgSettings_autoBearoff_get(this.ptr, this);
	}

	public final void setAutoplayForcedMoves(int value) {
		bgnjJNI.BgSettings_autoplayForcedMoves_set(this.ptr, this, value);
	}

	public final int getAutoplayForcedMoves() {
		return bgnjJNI.BgSettings_autoplayForcedMoves_get(this.ptr, this);
	}

	/**
	 * rngSeed is a long; getSaveRngSeed reads a separate int field, not this one.
	 */
	public final void setRngSeed(long value) {
		bgnjJNI.BgSettings_rngSeed_set(this.ptr, this, value);
	}

	public final long getRngSeed() {
		return bgnjJNI.BgSettings_rngSeed_get(this.ptr, this);
	}

	/**
	 * Writes 0 to nextRollNumber; getNextRollNumber then returns 0 until that field is written
	 * again.
	 */
	public final void resetNextRollNumber() {
		bgnjJNI.BgSettings_nextRollNumber_set(this.ptr, this, 0L);
	}

	public final long getNextRollNumber() {
		return bgnjJNI.BgSettings_nextRollNumber_get(this.ptr, this);
	}

	/**
	 * Reads autoFinishSpeed, which has no setter in this class.
	 */
	public final int getAutoPlaySpeed() {
		return bgnjJNI.BgSettings_autoFinishSpeed_get(this.ptr, this);
	}

	public final int getBoardDesign() {
		return bgnjJNI.BgSettings_boardDesign_get(this.ptr, this);
	}

	public final void setConfirmDoubles(int value) {
		bgnjJNI.BgSettings_confirmDoubles_set(this.ptr, this, value);
	}

	public final int getConfirmDoubles() {
		return bgnjJNI.BgSettings_confirmDoubles_get(this.ptr, this);
	}

	public final void setCheckerSpeed(int value) {
		bgnjJNI.BgSettings_checkerSpeed_set(this.ptr, this, value);
	}

	public final int getCheckerSpeed() {
		return bgnjJNI.BgSettings_checkerSpeed_get(this.ptr, this);
	}

	public final void setShowPossibleMoves(int value) {
		bgnjJNI.BgSettings_showPossibleMoves_set(this.ptr, this, value);
	}

	/**
	 * Reads showPossibleMoves, the field setShowPossibleMoves writes.
	 */
	public final int getShowHints() {
		return bgnjJNI.BgSettings_showPossibleMoves_get(this.ptr, this);
	}

	public final int getSaveRngSeed() {
		return bgnjJNI.BgSettings_saveRngSeed_get(this.ptr, this);
	}

	public final void setLockOrientation(int value) {
		bgnjJNI.BgSettings_lockOrientation_set(this.ptr, this, value);
	}

	public final int getLockOrientation() {
		return bgnjJNI.BgSettings_lockOrientation_get(this.ptr, this);
	}

	public final void setLockedOrientation(int value) {
		bgnjJNI.BgSettings_lockedOrientation_set(this.ptr, this, value);
	}

	public final int getLockedOrientation() {
		return bgnjJNI.BgSettings_lockedOrientation_get(this.ptr, this);
	}

	public final void setConfirmExit(int value) {
		bgnjJNI.BgSettings_confirmExit_set(this.ptr, this, value);
	}

	public final int getConfirmExit() {
		return bgnjJNI.BgSettings_confirmExit_get(this.ptr, this);
	}

	public final void setAutoEndTurn(int value) {
		bgnjJNI.BgSettings_autoEndTurn_set(this.ptr, this, value);
	}

	public final int getAutoEndTurn() {
		return bgnjJNI.BgSettings_autoEndTurn_get(this.ptr, this);
	}

	public final void setAutoMatchSound(int value) {
		bgnjJNI.BgSettings_autoMatchSound_set(this.ptr, this, value);
	}

	/**
	 * Reads autoMatchSound, the field setAutoMatchSound writes.
	 */
	public final int getMatchSound() {
		return bgnjJNI.BgSettings_autoMatchSound_get(this.ptr, this);
	}

	public final int getRecordMatchSpeedMode() {
		return bgnjJNI.BgSettings_recordMatchSpeedMode_get(this.ptr, this);
	}

	public final void setSavedMatchExportType(int value) {
		bgnjJNI.BgSettings_savedMatchExportType_set(this.ptr, this, value);
	}

	/**
	 * Reads savedMatchExportType, the field setSavedMatchExportType writes.
	 */
	public final int getExportFormat() {
		return bgnjJNI.BgSettings_savedMatchExportType_get(this.ptr, this);
	}

	/**
	 * Reads doubleTapOnStatusMeter; getFlingAction likewise reads swipeLeftOnStatusMeter, and
	 * neither field has a setter here.
	 */
	public final int getTapAction() {
		return bgnjJNI.BgSettings_doubleTapOnStatusMeter_get(this.ptr, this);
	}

	public final void setLeftSideDiceTap(int value) {
		bgnjJNI.BgSettings_leftSideDiceTap_set(this.ptr, this, value);
	}

	/**
	 * Write-only here, as is setDisplayEquity: no getter in this class reads manualDice or
	 * displayEquity.
	 */
	public final void setManualDice(int value) {
		bgnjJNI.BgSettings_manualDice_set(this.ptr, this, value);
	}

	public final void setDisplayEquity(int value) {
		bgnjJNI.BgSettings_displayEquity_set(this.ptr, this, value);
	}

	public final int getLeftSideDiceTap() {
		return bgnjJNI.BgSettings_leftSideDiceTap_get(this.ptr, this);
	}

	public final int getDisplayStatsButton() {
		return bgnjJNI.BgSettings_displayStatsButton_get(this.ptr, this);
	}

	public final int getFlingAction() {
		return bgnjJNI.BgSettings_swipeLeftOnStatusMeter_get(this.ptr, this);
	}

	public Settings() {
		this(bgnjJNI.new_BgSettings(), true);
	}
}
