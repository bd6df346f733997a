/*
 * Wraps a native analyzed-match object by its address in cPtr, and each getter hands that address
 * to bgnjJNI. The public constructor creates and owns the native object. releaseNative runs on
 * finalization and frees the object at most once, only when memOwn is set.
 */
package com.sysalin.bgnjonline.swig;

public final class AnalyzedMatch {
  protected boolean memOwn;
  private long cPtr;
  
  protected AnalyzedMatch(long cPtr, boolean cMemoryOwn) {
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
        bgnjJNI.delete_BgAnalyzedMatch(cPtr);
      }
      cPtr = 0;
    }
  }
  
  /**
   * The State is built with ownership false and never frees its native object, so use it only
   * while this match lives.
   */
  public final State getState() {
    long cPtr = bgnjJNI.BgAnalyzedMatch_amState_get(this.cPtr, this);
    return (cPtr == 0) ? null : new State(cPtr, false);
  }
  
  public final String getMoveList() {
    return bgnjJNI.BgAnalyzedMatch_moveListHtml_get(cPtr, this);
  }
  
  public final float getErrorAmount() {
    return bgnjJNI.BgAnalyzedMatch_errorAmount_get(cPtr, this);
  }
  
  public final String getErrorStr() {
    return bgnjJNI.BgAnalyzedMatch_errorStr_get(cPtr, this);
  }
  
  public AnalyzedMatch() {
    this(bgnjJNI.new_BgAnalyzedMatch(), true);
  }
  
}
