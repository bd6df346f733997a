/*
 * Wraps a native move object with a single move count. An owned object is freed at most once when
 * the wrapper is finalized.
 */
package com.sysalin.bgnjonline.swig;

public final class Move {
  protected boolean memOwn;
  private long cPtr;
  
  protected Move(long cPtr, boolean cMemoryOwn) {
    memOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }
  
  protected static long getCPtr(Move obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }
  
  @Override protected final void finalize() {
    releaseNative();
  }
  
  private synchronized void releaseNative() {
    if (cPtr != 0) {
      if (memOwn) {
        memOwn = false;
        bgnjJNI.delete_BgMove(cPtr);
      }
      cPtr = 0;
    }
  }
  
  /**
   * setNumMoves and getCount share the native numMoves field.
   */
  public final void setNumMoves(int value) {
    bgnjJNI.BgMove_numMoves_set(cPtr, this, value);
  }
  
  public final int getCount() {
    return bgnjJNI.BgMove_numMoves_get(cPtr, this);
  }
  
  public Move() {
    this(bgnjJNI.new_BgMove(), true);
  }
  
}
