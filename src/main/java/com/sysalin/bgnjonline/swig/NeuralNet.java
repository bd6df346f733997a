/*
 * Holds a native pointer without ever freeing it; getCPtr maps a null instance to 0, and the
 * default constructor starts at 0.
 */
package com.sysalin.bgnjonline.swig;

public final class NeuralNet {
	private long ptr;

	protected NeuralNet(long ptr) {
		this.ptr = ptr;
	}

	protected NeuralNet() {
		this.ptr = 0L;
	}

	protected static long getCPtr(NeuralNet obj) {
		return obj == null ? 0L : obj.ptr;
	}
}
