/*
 * Wraps one native checker move and reads its from, to and hit fields as shorts. The public
 * constructor allocates an owned record, which finalization frees once.
 */
package com.sysalin.bgnjonline.swig;

public final class SingleMove {
	protected boolean memOwn;
	private long ptr;
	protected SingleMove(long ptr, boolean memOwn) {
		this.memOwn = memOwn;
		this.ptr = ptr;
	}

	protected static long getCPtr(SingleMove obj) {
		return obj == null ? 0L : obj.ptr;
	}

	@Override
	protected final void finalize() {
		this.delete();
	}

	/**
	 * Frees only owned records and zeroes ptr, so a repeated call does nothing.
	 */
	private synchronized void delete() {
		if (this.ptr != 0L) {
			if (this.memOwn) {
				this.memOwn = false;
				bgnjJNI.delete_BgSingleMove(this.ptr);
			}

			this.ptr = 0L;
		}
	}

	public final short getFrom() {
		return bgnjJNI.BgSingleMove_from_get(this.ptr, this);
	}

	public final short getTo() {
		return bgnjJNI.BgSingleMove_to_get(this.ptr, this);
	}

	public final short getHit() {
		return bgnjJNI.BgSingleMove_hit_get(this.ptr, this);
	}

	public SingleMove() {
		this(bgnjJNI.new_BgSingleMove(), true);
	}
}
