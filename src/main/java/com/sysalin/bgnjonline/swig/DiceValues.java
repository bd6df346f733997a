package com.sysalin.bgnjonline.swig;

public final class DiceValues {
  private long pointer;

  protected DiceValues(long pointer) {
    this.pointer = pointer;
  }

  protected DiceValues() {
    pointer = 0;
  }

  /**
   * A null DiceValues becomes address 0 for the native calls.
   */
  protected static long getPointer(DiceValues dice) {
    return dice == null ? 0 : dice.pointer;
  }
}
