/*
 * Wraps a native game-statistics object that the public constructor creates and owns, and
 * releaseNative frees it at most once.
 */
package com.sysalin.bgnjonline.swig;

public final class GameStats {
  protected boolean memOwn;
  private long cPtr;
  
  protected GameStats(long cPtr, boolean cMemoryOwn) {
    memOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }
  
  /**
   * Returns 0 for null.
   */
  protected static long getCPtr(GameStats obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }
  
  @Override protected final void finalize() {
    releaseNative();
  }
  
  private synchronized void releaseNative() {
    if (cPtr != 0) {
      if (memOwn) {
        memOwn = false;
        bgnjJNI.delete_BgGameStats(cPtr);
      }
      cPtr = 0;
    }
  }
  
  public GameStats() {
    this(bgnjJNI.new_BgGameStats(), true);
  }
  
}
