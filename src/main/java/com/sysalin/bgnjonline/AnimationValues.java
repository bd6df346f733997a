package com.sysalin.bgnjonline;

/**
 * Values of a view's current animation: animationCode is 1 for a checker, 2 for a hit and
 * 4 for the cube, endLeft and endTop the left and top of the end position. enabled is false for the
 * splash fade.
 */
public final class AnimationValues {
    public boolean enabled;
    public int animationCode;
    public int endTop;
    public int endLeft;
}
