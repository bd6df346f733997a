/*
 * Holds a native pointer without ever freeing it; getCPtr maps a null instance to 0.
 */
package com.sysalin.bgnjonline.swig;

public final class Chances {
	private long ptr;

	protected Chances(long ptr) {
		this.ptr = ptr;
	}

	protected Chances() {
		this.ptr = 0L;
	}

	protected static long getCPtr(Chances obj) {
		return obj == null ? 0L : obj.ptr;
	}
}
