package com.sysalin.bgnjonline.swig;

public final class Dice2 {
  private long pointer;

  protected Dice2(long pointer) {
    this.pointer = pointer;
  }

  protected Dice2() {
    pointer = 0;
  }

  /**
   * A null Dice2 becomes address 0 for the native calls.
   */
  protected static long getPointer(Dice2 dice) {
    return dice == null ? 0 : dice.pointer;
  }
}
