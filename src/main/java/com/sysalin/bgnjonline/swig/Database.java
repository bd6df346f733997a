/*
 * Holds a native pointer without ever freeing it; getCPtr maps a null instance to 0.
 */
package com.sysalin.bgnjonline.swig;

public final class Database {
	private long ptr;

	protected Database(long ptr) {
		this.ptr = ptr;
	}

	protected Database() {
		this.ptr = 0L;
	}

	protected static long getCPtr(Database obj) {
		return obj == null ? 0L : obj.ptr;
	}
}
