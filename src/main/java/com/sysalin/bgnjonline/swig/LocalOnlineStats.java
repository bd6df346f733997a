/*
 * Wraps a native statistics record and reads or writes each of its fields through bgnjJNI, passing
 * the pointer with this object on each call. The rt and tb groups share the same shape: long
 * counters plus one float each. Two int fields follow them. Instances from the public constructor
 * allocate and own the record and free it on finalization; instances built with ownership off
 * leave the record to its owner.
 */
package com.sysalin.bgnjonline.swig;

public final class LocalOnlineStats {
	/**
	 * Set only when this wrapper allocated the record; delete clears it before freeing, so the
	 * native delete runs at most once.
	 */
	protected boolean memOwn;
	private long ptr;
	protected LocalOnlineStats(long ptr, boolean memOwn) {
		this.memOwn = memOwn;
		this.ptr = ptr;
	}

	protected static long getCPtr(LocalOnlineStats obj) {
		// Returns 0 for null, so callers can pass a missing stats object as a null native pointer.
		return obj == null ? 0L : obj.ptr;
	}

	@Override
	protected final void finalize() {
		this.delete();
	}

	/**
	 * Zeroing ptr afterwards makes repeated calls do nothing, whether or not the record was owned.
	 */
	private synchronized void delete() {
		if (this.ptr != 0L) {
			if (this.memOwn) {
				this.memOwn = false;
				bgnjJNI.delete_LocalOnlineStats(this.ptr);
			}

			this.ptr = 0L;
		}
	}

	public final void markLoaded() {
		// Stores 1 in the loaded field, which getLoaded reads back; no method here sets it to
		// anything else.
		bgnjJNI.LocalOnlineStats_loaded_set(this.ptr, this, 1);
	}

	public final int getLoaded() {
		return bgnjJNI.LocalOnlineStats_loaded_get(this.ptr, this);
	}

	public final void setRtma(long value) {
		bgnjJNI.LocalOnlineStats_rtma_set(this.ptr, this, value);
	}

	public final long getRtma() {
		return bgnjJNI.LocalOnlineStats_rtma_get(this.ptr, this);
	}

	public final void setRtmc(long value) {
		bgnjJNI.LocalOnlineStats_rtmc_set(this.ptr, this, value);
	}

	public final long getRtmc() {
		return bgnjJNI.LocalOnlineStats_rtmc_get(this.ptr, this);
	}

	public final void setRtmt(long value) {
		bgnjJNI.LocalOnlineStats_rtmt_set(this.ptr, this, value);
	}

	public final long getRtmt() {
		return bgnjJNI.LocalOnlineStats_rtmt_get(this.ptr, this);
	}

	public final void setRtme(float value) {
		// Unlike its long neighbours this field is a float, matching setTbme in the tb group.
		bgnjJNI.LocalOnlineStats_rtme_set(this.ptr, this, value);
	}

	public final float getRtme() {
		return bgnjJNI.LocalOnlineStats_rtme_get(this.ptr, this);
	}

	public final void setRtmx(long value) {
		bgnjJNI.LocalOnlineStats_rtmx_set(this.ptr, this, value);
	}

	public final long getRtmx() {
		return bgnjJNI.LocalOnlineStats_rtmx_get(this.ptr, this);
	}

	public final void setTbma(long value) {
		bgnjJNI.LocalOnlineStats_tbma_set(this.ptr, this, value);
	}

	public final long getTbma() {
		return bgnjJNI.LocalOnlineStats_tbma_get(this.ptr, this);
	}

	public final void setTbmc(long value) {
		bgnjJNI.LocalOnlineStats_tbmc_set(this.ptr, this, value);
	}

	public final long getTbmc() {
		return bgnjJNI.LocalOnlineStats_tbmc_get(this.ptr, this);
	}

	public final void setTbmt(long value) {
		bgnjJNI.LocalOnlineStats_tbmt_set(this.ptr, this, value);
	}

	public final long getTbmt() {
		return bgnjJNI.LocalOnlineStats_tbmt_get(this.ptr, this);
	}

	public final void setTbme(float value) {
		bgnjJNI.LocalOnlineStats_tbme_set(this.ptr, this, value);
	}

	public final float getTbme() {
		return bgnjJNI.LocalOnlineStats_tbme_get(this.ptr, this);
	}

	public final void setTbmx(long value) {
		bgnjJNI.LocalOnlineStats_tbmx_set(this.ptr, this, value);
	}

	public final long getTbmx() {
		return bgnjJNI.LocalOnlineStats_tbmx_get(this.ptr, this);
	}

	public final void setRtcr(int value) {
		bgnjJNI.LocalOnlineStats_rtcr_set(this.ptr, this, value);
	}

	public final int getRtcr() {
		return bgnjJNI.LocalOnlineStats_rtcr_get(this.ptr, this);
	}

	public final void setRtcd(int value) {
		bgnjJNI.LocalOnlineStats_rtcd_set(this.ptr, this, value);
	}

	public final int getRtcd() {
		return bgnjJNI.LocalOnlineStats_rtcd_get(this.ptr, this);
	}

	public LocalOnlineStats() {
		this(bgnjJNI.new_LocalOnlineStats(), true);
	}
}
