package com.sysalin.bgnjonline.swig;

/**
 * Instances from State.getEvaluation do not own their record. Ones built with the public
 * constructor own it and free it on finalization.
 */
public final class Evaluation {
	protected boolean memOwn;
	private long ptr;
	protected Evaluation(long ptr, boolean memOwn) {
		this.memOwn = memOwn;
		this.ptr = ptr;
	}

	@Override
	protected final void finalize() {
		this.delete();
	}

	private synchronized void delete() {
		if (this.ptr != 0L) {
			if (this.memOwn) {
				this.memOwn = false;
				bgnjJNI.delete_Evaluation(this.ptr);
			}

			this.ptr = 0L;
		}
	}

	public final float getEquity() {
		return bgnjJNI.Evaluation_normEquity_get(this.ptr, this);
	}

	public final Chances getChances() {
		long cPtr = bgnjJNI.Evaluation_chances_get(this.ptr, this);
		// Chances holds only the address and never frees it.
		return cPtr == 0L ? null : new Chances(cPtr);
	}

	public Evaluation() {
		this(bgnjJNI.new_Evaluation(), true);
	}
}
