/*
 * Type-safe enumeration of online match states. The nine constants take ordinals 0 to 8 in
 * declaration order, and fromValue turns a native int back into the matching instance.
 */
package com.sysalin.bgnjonline.swig;

public final class OnlineState {
	public static final OnlineState NOMATCH = new OnlineState("ONLINE_STATE_NOMATCH");
	public static final OnlineState SETUP = new OnlineState("ONLINE_STATE_SETUP");
	public static final OnlineState CONFIRMED = new OnlineState("ONLINE_STATE_CONFIRMED");
	public static final OnlineState PLAYING = new OnlineState("ONLINE_STATE_PLAYING");
	public static final OnlineState END_OF_MATCH = new OnlineState("ONLINE_STATE_END_OF_MATCH");
	public static final OnlineState TB_SETUP = new OnlineState("ONLINE_STATE_TB_SETUP");
	public static final OnlineState TB_CONFIRMING = new OnlineState("ONLINE_STATE_TB_CONFIRMING");
	public static final OnlineState TB_PLAYING = new OnlineState("ONLINE_STATE_TB_PLAYING");
	public static final OnlineState TB_ENDED = new OnlineState("ONLINE_STATE_TB_ENDED");
	private static OnlineState[] VALUES;
	private static int nextOrdinal;
	private final String label;
	private final int ordinal;

	@Override
	public final String toString() {
		return this.label;
	}

	public static OnlineState fromValue(int value) {
		// The fast path indexes VALUES directly when that slot's ordinal matches; for example,
		// fromValue(5) returns TB_SETUP. Anything outside 0 to 8 fails the scan and throws
		// IllegalArgumentException.
		if (value < VALUES.length && value >= 0 && VALUES[value].ordinal == value) {
			return VALUES[value];
		} else {
			for(int i = 0; i < VALUES.length; ++i) {
				if (VALUES[i].ordinal == value) {
					return VALUES[i];
				}
			}

			throw new IllegalArgumentException("No enum " + OnlineState.class + " with value " + value);
		}
	}

	private OnlineState(String label) {
		this.label = label;
		// Constructors run in field order, so NOMATCH gets 0 and TB_ENDED gets 8.
		this.ordinal = nextOrdinal++;
	}

	static {
		VALUES = new OnlineState[]{NOMATCH, SETUP, CONFIRMED, PLAYING, END_OF_MATCH, TB_SETUP, TB_CONFIRMING, TB_PLAYING, TB_ENDED};
	}
}
