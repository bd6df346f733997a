/*
 * Type-safe enumeration of game states backed by int ordinals, which fromValue maps back from
 * native values. The constants take ordinals 0 to 6 in declaration order. The alias names reuse
 * those same instances rather than creating new ones, so several names can share one ordinal and
 * one label.
 */
package com.sysalin.bgnjonline.swig;

public final class GameState {
	public static final GameState START_OF_TURN = new GameState("GSTATE_START_OF_TURN");
	public static final GameState DOUBLED = new GameState("GSTATE_DOUBLED");
	public static final GameState TURN_IN_PROGRESS = new GameState("GSTATE_TURN_IN_PROGRESS");
	public static final GameState ALL_MOVES_MADE = new GameState("GSTATE_ALL_MOVES_MADE");
	public static final GameState END_OF_GAME = new GameState("GSTATE_END_OF_GAME");
	public static final GameState ROLLING_DICE = new GameState("GSTATE_ROLLING_DICE");
	public static final GameState RESIGNING = new GameState("GSTATE_RESIGNING");
	public static final GameState ROLL = START_OF_TURN;
	public static final GameState DOUBLE_OFFERED = DOUBLED;
	public static final GameState MOVE = ALL_MOVES_MADE;
	public static final GameState START = END_OF_GAME;
	public static final GameState GAME_OVER = END_OF_GAME;
	public static final GameState MANUAL_DICE = ROLLING_DICE;
	public static final GameState OPPONENT_TURN = TURN_IN_PROGRESS;
	/**
	 * Filled in by the static block after the constants exist, in ordinal order, which lets
	 * fromValue index it directly.
	 */
	private static GameState[] VALUES;
	private static int nextOrdinal;
	private final String label;
	private final int ordinal;

	@Override
	public final String toString() {
		return this.label;
	}

	public static GameState fromValue(int value) {
		// Example: fromValue(4) passes the index check and returns END_OF_GAME, which is also
		// reachable as START and GAME_OVER. A value such as 7 or -1 falls through the scan and
		// throws.
		if (value < VALUES.length && value >= 0 && VALUES[value].ordinal == value) {
			return VALUES[value];
		} else {
			for(int i = 0; i < VALUES.length; ++i) {
				if (VALUES[i].ordinal == value) {
					return VALUES[i];
				}
			}

			throw new IllegalArgumentException("No enum " + GameState.class + " with value " + value);
		}
	}

	private GameState(String label) {
		this.label = label;
		// nextOrdinal starts at 0 and is bumped once per constructor call, so declaration order
		// fixes each ordinal.
		this.ordinal = nextOrdinal++;
	}

	static {
		VALUES = new GameState[]{START_OF_TURN, DOUBLED, TURN_IN_PROGRESS, ALL_MOVES_MADE, END_OF_GAME, ROLLING_DICE, RESIGNING};
	}
}
