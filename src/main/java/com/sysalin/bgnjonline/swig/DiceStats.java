/*
 * Wraps a native dice-statistics object whose roll count is read through bgnjJNI. An owned object
 * is freed at most once from finalize.
 */
package com.sysalin.bgnjonline.swig;

public final class DiceStats {
  protected boolean memOwn;
  private long cPtr;
  
  protected DiceStats(long cPtr, boolean cMemoryOwn) {
    memOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }
  
  @Override protected final void finalize() {
    releaseNative();
  }
  
  private synchronized void releaseNative() {
    if (cPtr != 0) {
      if (memOwn) {
        memOwn = false;
        bgnjJNI.delete_BgDiceStats(cPtr);
      }
      cPtr = 0;
    }
  }
  
  public final long getNumRolls() {
    return bgnjJNI.BgDiceStats_numRolls_get(cPtr, this);
  }
  
  public DiceStats() {
    this(bgnjJNI.new_BgDiceStats(), true);
  }
  
}
