/*
 * Holds a native colors address, and getPointer turns a null Colors into 0 for native calls.
 */
package com.sysalin.bgnjonline.swig;

public final class Colors {
  private long pointer;

  protected Colors(long pointer) {
    this.pointer = pointer;
  }

  protected Colors() {
    pointer = 0;
  }

  protected static long getPointer(Colors colors) {
    return colors == null ? 0 : colors.pointer;
  }
}
