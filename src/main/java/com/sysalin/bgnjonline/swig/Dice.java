/*
 * Wraps a native dice object by its address. The public constructor creates and owns it, and
 * releaseNative frees it at most once because it clears memOwn and zeroes cPtr.
 */
package com.sysalin.bgnjonline.swig;

public final class Dice {
  protected boolean memOwn;
  private long cPtr;
  
  protected Dice(long cPtr, boolean cMemoryOwn) {
    memOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }
  
  /**
   * Gives 0 for null and the native address otherwise.
   */
  protected static long getCPtr(Dice obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }
  
  @Override protected final void finalize() {
    releaseNative();
  }
  
  private synchronized void releaseNative() {
    if (cPtr != 0) {
      if (memOwn) {
        memOwn = false;
        bgnjJNI.delete_BgDice(cPtr);
      }
      cPtr = 0;
    }
  }
  
  public final short getNumDice() {
    return bgnjJNI.BgDice_numDice_get(cPtr, this);
  }
  
  /**
   * Returns null when the native side yields address 0.
   */
  public final DiceValues getValues() {
    long cPtr = bgnjJNI.BgDice_dice_get(this.cPtr, this);
    return (cPtr == 0) ? null : new DiceValues(cPtr);
  }
  
  public Dice() {
    this(bgnjJNI.new_BgDice(), true);
  }
  
}
