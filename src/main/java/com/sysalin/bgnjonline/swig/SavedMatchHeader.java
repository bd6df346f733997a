/*
 * Wraps a native saved-match header and exposes its date. An owned object is freed at most once
 * from finalize.
 */
package com.sysalin.bgnjonline.swig;

public final class SavedMatchHeader {
  protected boolean memOwn;
  private long cPtr;
  
  protected SavedMatchHeader(long cPtr, boolean cMemoryOwn) {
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
        bgnjJNI.delete_BgSavedMatchHeader(cPtr);
      }
      cPtr = 0;
    }
  }
  
  /**
   * Reads the native date field as a long.
   */
  public final long getTimestamp() {
    return bgnjJNI.BgSavedMatchHeader_date_get(cPtr, this);
  }
  
  public SavedMatchHeader() {
    this(bgnjJNI.new_BgSavedMatchHeader(), true);
  }
  
}
