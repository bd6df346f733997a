/*
 * Wraps a native callback record behind a long pointer and exposes its fields through calls into
 * bgnjJNI, each passing the pointer together with this object. Most accessors only read; clear
 * resets the callback type and setMatchToSave writes a saved-match pointer. Objects from the
 * public constructor allocate and own their record. Nested values returned by getMoves and
 * getMatchToSave are wrapped with ownership off, so finalizing them frees nothing.
 */
package com.sysalin.bgnjonline.swig;

public final class CallbackInfo {
	/**
	 * True only when this object allocated the native record; delete frees the record only while
	 * this is set.
	 */
	protected boolean memOwn;
	private long ptr;
	protected CallbackInfo(long ptr, boolean memOwn) {
		this.memOwn = memOwn;
		this.ptr = ptr;
	}

	@Override
	protected final void finalize() {
		this.delete();
	}

	/**
	 * Runs from finalize and frees the record at most once: memOwn is cleared before the native
	 * delete, then ptr is zeroed so a later call sees 0 and does nothing. It is synchronized so
	 * two callers cannot both see a nonzero ptr.
	 */
	private synchronized void delete() {
		if (this.ptr != 0L) {
			if (this.memOwn) {
				this.memOwn = false;
				bgnjJNI.delete_CallbackInfo(this.ptr);
			}

			this.ptr = 0L;
		}
	}

	public final void clear() {
		// Writes 0 into the callback type field, the same field getType reads, so getType returns
		// 0 afterwards.
		bgnjJNI.CallbackInfo_callbackType_set(this.ptr, this, 0);
	}

	public final int getType() {
		return bgnjJNI.CallbackInfo_callbackType_get(this.ptr, this);
	}

	public final int getDelayType() {
		return bgnjJNI.CallbackInfo_animatedMoveDelayType_get(this.ptr, this);
	}

	public final Move getMoves() {
		long cPtr = bgnjJNI.CallbackInfo_animatedMove_get(this.ptr, this);
		// A zero native pointer yields null; otherwise the Move wraps memory inside this record
		// without owning it.
		return cPtr == 0L ? null : new Move(cPtr, false);
	}

	public final int getCubeAction() {
		return bgnjJNI.CallbackInfo_animatedDblCubeResponse_get(this.ptr, this);
	}

	public final int getCubeOwner() {
		return bgnjJNI.CallbackInfo_animatedDblCubeState_get(this.ptr, this);
	}

	public final int getCubeValue() {
		return bgnjJNI.CallbackInfo_animatedDblCubeValue_get(this.ptr, this);
	}

	public final int getDelayAction() {
		return bgnjJNI.CallbackInfo_autoActionType_get(this.ptr, this);
	}

	public final int getSound() {
		return bgnjJNI.CallbackInfo_soundIndex_get(this.ptr, this);
	}

	public final int getSaveMatchFileNum() {
		return bgnjJNI.CallbackInfo_saveMatchFileNum_get(this.ptr, this);
	}

	public final int getCode() {
		return bgnjJNI.CallbackInfo_rtArg_get(this.ptr, this);
	}

	public final int getRtCauseGlow() {
		return bgnjJNI.CallbackInfo_rtCauseGlow_get(this.ptr, this);
	}

	public final void setMatchToSave(SavedMatch value) {
		// SavedMatch.getCPtr maps a null argument to pointer 0, and the Java object is passed
		// alongside the raw pointer.
		bgnjJNI.CallbackInfo_matchToSave_set(this.ptr, this, SavedMatch.getCPtr(value), value);
	}

	public final SavedMatch getMatchToSave() {
		long cPtr = bgnjJNI.CallbackInfo_matchToSave_get(this.ptr, this);
		return cPtr == 0L ? null : new SavedMatch(cPtr, false);
	}

	public final long getDate() {
		return bgnjJNI.CallbackInfo_dateArg_get(this.ptr, this);
	}

	public CallbackInfo() {
		this(bgnjJNI.new_CallbackInfo(), true);
	}
}
