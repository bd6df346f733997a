/*
 * Holds a native board address, and getPointer turns a null board into 0 for native calls.
 */
package com.sysalin.bgnjonline.swig;

public final class Board {
  private long pointer;

  protected Board(long pointer) {
    this.pointer = pointer;
  }

  protected Board() {
    pointer = 0;
  }

  protected static long getPointer(Board board) {
    return board == null ? 0 : board.pointer;
  }
}
