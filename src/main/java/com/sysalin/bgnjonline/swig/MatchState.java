/*
 * Wraps a native match-state object and exposes the match length and both scores as read-only
 * getters. An owned object is freed at most once from finalize.
 */
package com.sysalin.bgnjonline.swig;

public final class MatchState {
  protected boolean memOwn;
  private long cPtr;
  
  protected MatchState(long cPtr, boolean cMemoryOwn) {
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
        bgnjJNI.delete_BgMatchState(cPtr);
      }
      cPtr = 0;
    }
  }
  
  public final int getMatchLength() {
    return bgnjJNI.BgMatchState_matchLength_get(cPtr, this);
  }
  
  /**
   * Reads oPoints, while the opponent getter reads xPoints.
   */
  public final int getPlayerScore() {
    return bgnjJNI.BgMatchState_oPoints_get(cPtr, this);
  }
  
  public final int getOpponentScore() {
    return bgnjJNI.BgMatchState_xPoints_get(cPtr, this);
  }
  
  public MatchState() {
    this(bgnjJNI.new_BgMatchState(), true);
  }
  
}
