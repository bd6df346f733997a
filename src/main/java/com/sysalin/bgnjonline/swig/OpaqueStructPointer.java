package com.sysalin.bgnjonline.swig;

/**
 * Holds a raw address only. It has no ownership flag or finalizer and never frees anything.
 */
public final class OpaqueStructPointer {
	private long ptr;

	protected OpaqueStructPointer(long ptr) {
		this.ptr = ptr;
	}

	protected OpaqueStructPointer() {
		this.ptr = 0L;
	}

	protected static long getCPtr(OpaqueStructPointer obj) {
		return obj == null ? 0L : obj.ptr;
	}
}
