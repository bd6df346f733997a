/*
 * Wraps the native online-play settings and passes each getter and setter straight to the matching
 * bgnjJNI field accessor, with no checks or caching on the Java side. Several Java names differ
 * from the native field they touch, so go by the accessor each one calls. Fields with only a
 * getter, such as opponent data and abort reason, can be read but not written from here. An owned
 * native object is freed at most once from finalize.
 */
package com.sysalin.bgnjonline.swig;

public final class OnlineSettings {
  protected boolean memOwn;
  private long cPtr;
  
  protected OnlineSettings(long cPtr, boolean cMemoryOwn) {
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
        bgnjJNI.delete_BgOnlineSettings(cPtr);
      }
      cPtr = 0;
    }
  }
  
  /**
   * Flags such as this one are passed as int, not boolean.
   */
  public final void setOnlineEnabled(int value) {
    bgnjJNI.BgOnlineSettings_enableOnlinePlay_set(cPtr, this, value);
  }
  
  public final int getOnlineEnabled() {
    return bgnjJNI.BgOnlineSettings_enableOnlinePlay_get(cPtr, this);
  }
  
  public final void setLoggedIn(int value) {
    bgnjJNI.BgOnlineSettings_loggedIn_set(cPtr, this, value);
  }
  
  public final int getLoggedIn() {
    return bgnjJNI.BgOnlineSettings_loggedIn_get(cPtr, this);
  }
  
  public final String getGcPlayerId() {
    return bgnjJNI.BgOnlineSettings_gcPlayerID_get(cPtr, this);
  }
  
  public final String getGcNickname() {
    return bgnjJNI.BgOnlineSettings_gcNickname_get(cPtr, this);
  }
  
  /**
   * The rt and tb ratings are separate fields, each with its own xp count.
   */
  public final void setRtElo(float value) {
    bgnjJNI.BgOnlineSettings_rtElo_set(cPtr, this, value);
  }
  
  /**
   * Reads rtElo, and the tb rating comes from getTbElo.
   */
  public final float getElo() {
    return bgnjJNI.BgOnlineSettings_rtElo_get(cPtr, this);
  }
  
  public final void setRtEloXp(int value) {
    bgnjJNI.BgOnlineSettings_rtEloXp_set(cPtr, this, value);
  }
  
  public final int getRtEloXp() {
    return bgnjJNI.BgOnlineSettings_rtEloXp_get(cPtr, this);
  }
  
  public final void setMatchMakingMode(int value) {
    bgnjJNI.BgOnlineSettings_matchMakingMode_set(cPtr, this, value);
  }
  
  public final int getMatchMakingMode() {
    return bgnjJNI.BgOnlineSettings_matchMakingMode_get(cPtr, this);
  }
  
  public final void setPreferredMatchLength(int value) {
    bgnjJNI.BgOnlineSettings_preferredMatchLength_set(cPtr, this, value);
  }
  
  public final int getPreferredMatchLength() {
    return bgnjJNI.BgOnlineSettings_preferredMatchLength_get(cPtr, this);
  }
  
  public final void setChatMode(int value) {
    bgnjJNI.BgOnlineSettings_chatMode_set(cPtr, this, value);
  }
  
  public final int getChatMode() {
    return bgnjJNI.BgOnlineSettings_chatMode_get(cPtr, this);
  }
  
  public final void setOnlineEloChange(float value) {
    bgnjJNI.BgOnlineSettings_onlineEloChange_set(cPtr, this, value);
  }
  
  /**
   * Reads onlineEloChange, which is a different field from the lastEloChange read by getEloChange.
   */
  public final float getEloDelta() {
    return bgnjJNI.BgOnlineSettings_onlineEloChange_get(cPtr, this);
  }
  
  public final void setOnlineEloXpChange(int value) {
    bgnjJNI.BgOnlineSettings_onlineEloXpChange_set(cPtr, this, value);
  }
  
  public final int getOnlineEloXpChange() {
    return bgnjJNI.BgOnlineSettings_onlineEloXpChange_get(cPtr, this);
  }
  
  public final String getOpponentName() {
    return bgnjJNI.BgOnlineSettings_opponentName_get(cPtr, this);
  }
  
  public final float getOpponentElo() {
    return bgnjJNI.BgOnlineSettings_opponentElo_get(cPtr, this);
  }
  
  /**
   * Reads curMatchLength as a long, which is a different field from the preferredMatchLength set
   * above.
   */
  public final long getMatchLength() {
    return bgnjJNI.BgOnlineSettings_curMatchLength_get(cPtr, this);
  }
  
  public final void setRtMatchType(int value) {
    bgnjJNI.BgOnlineSettings_rtMatchType_set(cPtr, this, value);
  }
  
  public final int getRtMatchType() {
    return bgnjJNI.BgOnlineSettings_rtMatchType_get(cPtr, this);
  }
  
  public final int getAbortReason() {
    return bgnjJNI.BgOnlineSettings_abortReason_get(cPtr, this);
  }
  
  public final void setLongMatchesOnly(int value) {
    bgnjJNI.BgOnlineSettings_longMatchesOnly_set(cPtr, this, value);
  }
  
  public final int getLongMatchesOnly() {
    return bgnjJNI.BgOnlineSettings_longMatchesOnly_get(cPtr, this);
  }
  
  public final float getEloChange() {
    return bgnjJNI.BgOnlineSettings_lastEloChange_get(cPtr, this);
  }
  
  public final float getOpponentEloChange() {
    return bgnjJNI.BgOnlineSettings_lastOppEloChange_get(cPtr, this);
  }
  
  /**
   * The opponent's aborted, completed and total match counts are read-only here.
   */
  public final int getOppMatchesAborted() {
    return bgnjJNI.BgOnlineSettings_oppMatchesAborted_get(cPtr, this);
  }
  
  public final int getOppMatchesCompleted() {
    return bgnjJNI.BgOnlineSettings_oppMatchesCompleted_get(cPtr, this);
  }
  
  public final int getOppTotalMatches() {
    return bgnjJNI.BgOnlineSettings_oppTotalMatches_get(cPtr, this);
  }
  
  public final void setTbElo(float value) {
    bgnjJNI.BgOnlineSettings_tbElo_set(cPtr, this, value);
  }
  
  public final float getTbElo() {
    return bgnjJNI.BgOnlineSettings_tbElo_get(cPtr, this);
  }
  
  public final void setTbEloXp(int value) {
    bgnjJNI.BgOnlineSettings_tbEloXp_set(cPtr, this, value);
  }
  
  public final int getTbEloXp() {
    return bgnjJNI.BgOnlineSettings_tbEloXp_get(cPtr, this);
  }
  
  public OnlineSettings() {
    this(bgnjJNI.new_BgOnlineSettings(), true);
  }
  

  /**
   * Alias that writes matchMakingMode through setMatchMakingMode.
   */
  public final void setMatchRequest(int value) {
    setMatchMakingMode(value);
  }
}
