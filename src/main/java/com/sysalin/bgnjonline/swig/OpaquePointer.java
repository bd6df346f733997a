package com.sysalin.bgnjonline.swig;

/**
 * Holds a raw address only. It has no ownership flag or finalizer and never frees anything.
 */
public final class OpaquePointer {
	private long ptr;

	protected OpaquePointer(long ptr) {
		this.ptr = ptr;
	}

	protected OpaquePointer() {
		this.ptr = 0L;
	}

	protected static long getCPtr(OpaquePointer obj) {
		return obj == null ? 0L : obj.ptr;
	}
}
