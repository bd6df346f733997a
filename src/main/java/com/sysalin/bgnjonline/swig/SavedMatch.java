/*
 * Wraps a native saved-match object and exposes its header. The public constructor owns the native
 * object, and releaseNative frees it at most once.
 */
package com.sysalin.bgnjonline.swig;

public final class SavedMatch {
  protected boolean memOwn;
  private long cPtr;
  
  protected SavedMatch(long cPtr, boolean cMemoryOwn) {
    memOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }
  
  protected static long getCPtr(SavedMatch obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }
  
  @Override protected final void finalize() {
    releaseNative();
  }
  
  private synchronized void releaseNative() {
    if (cPtr != 0) {
      if (memOwn) {
        memOwn = false;
        bgnjJNI.delete_BgSavedMatch(cPtr);
      }
      cPtr = 0;
    }
  }
  
  /**
   * The header is non-owning and never frees its native object, and it is null for address 0.
   */
  public final SavedMatchHeader getHeader() {
    long cPtr = bgnjJNI.BgSavedMatch_header_get(this.cPtr, this);
    return (cPtr == 0) ? null : new SavedMatchHeader(cPtr, false);
  }
  
  public SavedMatch() {
    this(bgnjJNI.new_BgSavedMatch(), true);
  }
  
}
