package com.sysalin.bgnjonline;

/**
 * Values of a view's current animation: lastValue is the animation code (1 checker, 2 hit,
 * 4 cube), maxValue and minValue the left and top of the end position. enabled is false for the
 * splash fade.
 */
public final class RoundScore {
    public boolean enabled;
    public int lastValue;
    public int minValue;
    public int maxValue;
}
