/* state.c: globals, field accessors, the saved state image and the settings. */
#include <string.h>
#include <stdlib.h>
#include <time.h>
#include "bgnj.h"

BgState theState, animatingState;
BgSettings newSettings;
BgMove animatingMove, tempMove;
BgOnlineSettings tempOnlineSettings;
LocalOnlineStats localOnlineStats, tempLocalOnlineStats;
CallbackInfo callbackInfo;
int alreadyInitialized, rtSendPacketSize, rtIsInConfirmWindow, rtSendPacketError;
char lastOpponentNickname[NAME_LEN], lastOpponentPlayerID[NAME_LEN];
char versionString[NAME_LEN], dateString[NAME_LEN];
char savedGameDir[512], savedGameArchiveDir[512];

jstring jstr(JNIEnv *env, const char *s)
{
  return (*env)->NewStringUTF(env, s ? s : "");
}

void str_from_java(JNIEnv *env, jstring js, char *dst, size_t size)
{
  const char *s;
  dst[0] = 0;
  if (!js || !(s = (*env)->GetStringUTFChars(env, js, NULL)))
    return;
  strncpy(dst, s, size - 1);
  dst[size - 1] = 0;
  (*env)->ReleaseStringUTFChars(env, js, s);
}

/* ---- field accessors ---- */
#define SIG_GET(S, f, jt) JNIEXPORT jt JNICALL JN(S##_1##f##_1get)(JNIEnv *e, jclass c, jlong p, jobject o)
#define SIG_SET(S, f, jt) JNIEXPORT void JNICALL JN(S##_1##f##_1set)(JNIEnv *e, jclass c, jlong p, jobject o, jt v)
#define GET(S, f, jt) SIG_GET(S, f, jt) { return (jt)P(S, p)->f; }
#define SET(S, f, jt, ct) SIG_SET(S, f, jt) { P(S, p)->f = (ct)v; }
#define GETSET(S, f, jt, ct) GET(S, f, jt) SET(S, f, jt, ct)
#define GETI(S, f) GET(S, f, jint)
#define GSI(S, f) GETSET(S, f, jint, int)
#define GSF(S, f) GETSET(S, f, jfloat, float)
#define GSU(S, f) GETSET(S, f, jlong, uint32_t)
#define ADDR(S, f) SIG_GET(S, f, jlong) { return J(&P(S, p)->f); }
#define PTR(S, f) SIG_GET(S, f, jlong) { return J(P(S, p)->f); }
#define STR(S, f) SIG_GET(S, f, jstring) { return jstr(e, P(S, p)->f); }

GET(BgSingleMove, from, jshort) GET(BgSingleMove, to, jshort) GET(BgSingleMove, hit, jshort)
GSI(BgMove, numMoves)
GETI(BgMatchState, matchLength) GETI(BgMatchState, xPoints) GETI(BgMatchState, oPoints)
GET(BgDiceStats, numRolls, jlong)
ADDR(BgDice, dice) GET(BgDice, numDice, jshort)
ADDR(BgAnalyzedMatch, amState) STR(BgAnalyzedMatch, errorStr) GET(BgAnalyzedMatch, errorAmount, jfloat)
STR(BgAnalyzedMatch, moveListHtml)

GSU(BgSettings, rngSeed) GSU(BgSettings, nextRollNumber)
GSI(BgSettings, autoRoll) GSI(BgSettings, autoMatchSound) GSI(BgSettings, autoBearoff) GSI(BgSettings, oneTapMoves)
GSI(BgSettings, showPossibleMoves) GSI(BgSettings, checkerSpeed) GSI(BgSettings, confirmDoubles)
GSI(BgSettings, reverseDirection) GSI(BgSettings, displayPointNumbers) GSI(BgSettings, displayCheckerCounts)
GSI(BgSettings, useSounds) GSI(BgSettings, displayPips) GSI(BgSettings, autoEndTurn)
GSI(BgSettings, autoplayForcedMoves) GSI(BgSettings, confirmExit) GSI(BgSettings, leftSideDiceTap)
GSI(BgSettings, lockOrientation) GSI(BgSettings, lockedOrientation) GSI(BgSettings, savedMatchExportType)
GETI(BgSettings, autoFinishSpeed) GETI(BgSettings, saveRngSeed) GETI(BgSettings, recordMatchSpeedMode)
GETI(BgSettings, boardDesign) GETI(BgSettings, displayStatsButton) GETI(BgSettings, swipeLeftOnStatusMeter)
GETI(BgSettings, doubleTapOnStatusMeter)
ADDR(BgSettings, playerColor) STR(BgSettings, player1Name) STR(BgSettings, player2Name)
/* settings bgnjJNI has no binding for yet (for the settings screen) */
GSI(BgSettings, matchLength) GSI(BgSettings, skillLevel) GSI(BgSettings, twoPlayerMode) GSI(BgSettings, useCube)
GSI(BgSettings, manualDice) GSI(BgSettings, cubeTutor) GSI(BgSettings, moveTutor) GSI(BgSettings, displayEquity)
GSI(BgSettings, displayHintButton) GSI(BgSettings, matchRecordMode)
SIG_SET(BgSettings, player1Name, jstring) { str_from_java(e, v, P(BgSettings, p)->player1Name, NAME_LEN); }
SIG_SET(BgSettings, player2Name, jstring) { str_from_java(e, v, P(BgSettings, p)->player2Name, NAME_LEN); }

GET(BgSavedMatchHeader, date, jlong)
ADDR(BgSavedMatch, header)
ADDR(Evaluation, chances) GET(Evaluation, normEquity, jfloat)

GSI(BgOnlineSettings, chatMode) GSI(BgOnlineSettings, enableOnlinePlay) GSI(BgOnlineSettings, loggedIn)
GSI(BgOnlineSettings, rtMatchType) GSF(BgOnlineSettings, rtElo) GSI(BgOnlineSettings, rtEloXp)
GSF(BgOnlineSettings, tbElo) GSI(BgOnlineSettings, tbEloXp) GSF(BgOnlineSettings, onlineEloChange)
GSI(BgOnlineSettings, onlineEloXpChange) GSI(BgOnlineSettings, longMatchesOnly)
GSI(BgOnlineSettings, matchMakingMode) GSI(BgOnlineSettings, preferredMatchLength)
STR(BgOnlineSettings, gcPlayerID) STR(BgOnlineSettings, gcNickname) STR(BgOnlineSettings, opponentName)
GET(BgOnlineSettings, curMatchLength, jlong) GET(BgOnlineSettings, opponentElo, jfloat)
GET(BgOnlineSettings, lastEloChange, jfloat) GET(BgOnlineSettings, lastOppEloChange, jfloat)
GETI(BgOnlineSettings, oppTotalMatches) GETI(BgOnlineSettings, oppMatchesCompleted)
GETI(BgOnlineSettings, oppMatchesAborted) GETI(BgOnlineSettings, abortReason)

GSU(BgState, currentVersionDate) GSI(BgState, version)
GETI(BgState, onlineState) GETI(BgState, gameState) GETI(BgState, gameEndReason) GETI(BgState, gameResult)
GETI(BgState, whoseTurn) GETI(BgState, cubeAction) GETI(BgState, resignRejected) GETI(BgState, resignAction)
GETI(BgState, cubeState) GETI(BgState, doublingCube) GETI(BgState, hintEnabled) GETI(BgState, hintUsedThisTurn)
GETI(BgState, undoEnabled) GETI(BgState, dimmedDice) GETI(BgState, firstMoveStatus)
GETI(BgState, numPossibleMoves) GETI(BgState, numSavedMatches) GETI(BgState, firstSavedIndex)
GETI(BgState, curBoardDirection) GET(BgState, eloRating, jfloat)
GSI(BgState, highlightedPoints) GSI(BgState, highlightedStart) GSI(BgState, autoFinishOn)
GSI(BgState, autoMoveUsed) GSI(BgState, oneTimePopups) GSI(BgState, declinedReviewVersion) GSI(BgState, glowChat)
GSI(BgState, bgo1) GSI(BgState, bgo2)
SET(BgState, rngChanged, jint, int) SET(BgState, CLS, jlong, int64_t)
ADDR(BgState, displayedBoardEval) ADDR(BgState, displayedBoard) ADDR(BgState, settings)
ADDR(BgState, onlineSettings) ADDR(BgState, roll) ADDR(BgState, match)
PTR(BgState, analyzedMatch) PTR(BgState, savedMatch)

JNIEXPORT void JNICALL JN(BgState_1savedMatch_1set)(JNIEnv *e, jclass c, jlong p, jobject o, jlong v, jobject vo)
{
  P(BgState, p)->savedMatch = P(BgSavedMatch, v);
}

GSI(LocalOnlineStats, loaded) GSU(LocalOnlineStats, rtma) GSU(LocalOnlineStats, rtmx) GSU(LocalOnlineStats, rtmc)
GSF(LocalOnlineStats, rtme) GSU(LocalOnlineStats, rtmt) GSU(LocalOnlineStats, tbma) GSU(LocalOnlineStats, tbmx)
GSU(LocalOnlineStats, tbmc) GSF(LocalOnlineStats, tbme) GSU(LocalOnlineStats, tbmt) GSI(LocalOnlineStats, rtcd)
GSI(LocalOnlineStats, rtcr)

GSI(CallbackInfo, callbackType) GET(CallbackInfo, dateArg, jlong) GETI(CallbackInfo, rtArg)
GETI(CallbackInfo, rtCauseGlow) GETI(CallbackInfo, soundIndex) GETI(CallbackInfo, autoActionType)
GETI(CallbackInfo, animatedMoveDelayType) ADDR(CallbackInfo, animatedMove) GETI(CallbackInfo, animatedDblCubeValue)
GETI(CallbackInfo, animatedDblCubeState) GETI(CallbackInfo, animatedDblCubeResponse)

/* ---- globals ---- */
#define GLOBAL_ADDR(g) JNIEXPORT jlong JNICALL JN(g##_1get)(JNIEnv *e, jclass c) { return J(&g); }
#define GLOBAL_INT(g) JNIEXPORT jint JNICALL JN(g##_1get)(JNIEnv *e, jclass c) { return g; }
#define GLOBAL_SETINT(g) JNIEXPORT void JNICALL JN(g##_1set)(JNIEnv *e, jclass c, jint v) { g = v; }
#define GLOBAL_STR(g) JNIEXPORT jstring JNICALL JN(g##_1get)(JNIEnv *e, jclass c) { return jstr(e, g); } \
  JNIEXPORT void JNICALL JN(g##_1set)(JNIEnv *e, jclass c, jstring v) { str_from_java(e, v, g, sizeof g); }

GLOBAL_ADDR(theState) GLOBAL_ADDR(animatingState) GLOBAL_ADDR(newSettings) GLOBAL_ADDR(animatingMove)
GLOBAL_ADDR(tempMove) GLOBAL_ADDR(localOnlineStats) GLOBAL_ADDR(tempLocalOnlineStats)
GLOBAL_INT(alreadyInitialized) GLOBAL_SETINT(alreadyInitialized)
GLOBAL_INT(rtSendPacketSize) GLOBAL_INT(rtIsInConfirmWindow) GLOBAL_SETINT(rtIsInConfirmWindow)
GLOBAL_SETINT(rtSendPacketError)
GLOBAL_STR(lastOpponentNickname) GLOBAL_STR(lastOpponentPlayerID)

JNIEXPORT jlong JNICALL JN(BG_1GetCallbackInfo)(JNIEnv *e, jclass c) { return J(&callbackInfo); }
JNIEXPORT jint JNICALL JN(sizeofState_1get)(JNIEnv *e, jclass c) { return STATE_IMAGE_SIZE; }

/* ---- value helpers ---- */
JNIEXPORT jint JNICALL JN(BoardValue)(JNIEnv *e, jclass c, jlong p, jint i)
{
  return i >= 0 && i < 28 ? P(int, p)[i] : 0;
}

JNIEXPORT jshort JNICALL JN(DiceValue)(JNIEnv *e, jclass c, jlong p, jint i)
{
  return i >= 0 && i < 4 ? P(short, p)[i] : 0;
}

JNIEXPORT jfloat JNICALL JN(ChancesValue)(JNIEnv *e, jclass c, jlong p, jint i)
{
  return i >= 0 && i < 5 ? P(float, p)[i] : 0;
}

JNIEXPORT jint JNICALL JN(ColorValue)(JNIEnv *e, jclass c, jlong p, jint i)
{
  return i >= 0 && i < 2 ? P(int, p)[i] : 0;
}

JNIEXPORT void JNICALL JN(SetColorValue)(JNIEnv *e, jclass c, jlong p, jint i, jint v)
{
  if (i >= 0 && i < 2)
    P(int, p)[i] = v;
}

JNIEXPORT jlong JNICALL JN(SingleMove)(JNIEnv *e, jclass c, jlong p, jobject o, jint i)
{
  return i >= 0 && i < MAX_SINGLE_MOVES ? J(&P(BgMove, p)->moves[i]) : 0;
}

JNIEXPORT void JNICALL JN(BG_1CopySingleMove)(JNIEnv *e, jclass c, jlong d, jobject od, jlong s, jobject os)
{
  *P(BgSingleMove, d) = *P(BgSingleMove, s);
}

JNIEXPORT void JNICALL JN(BG_1CopyMove)(JNIEnv *e, jclass c, jlong d, jobject od, jlong s, jobject os)
{
  *P(BgMove, d) = *P(BgMove, s);
}

JNIEXPORT jint JNICALL JN(PipO)(JNIEnv *e, jclass c, jlong p) { return pip_count(P(int, p), 0); }
JNIEXPORT jint JNICALL JN(PipX)(JNIEnv *e, jclass c, jlong p) { return pip_count(P(int, p), 1); }

/* ---- Setting_* and Is*Match: offline play only so far ---- */
#define STATE_QUERY(n) JNIEXPORT jint JNICALL JN(n)(JNIEnv *e, jclass c, jlong p, jobject o)
STATE_QUERY(Setting_1TwoPlayerMode) { return P(BgState, p)->settings.twoPlayerMode; }
STATE_QUERY(Setting_1MatchRecordMode) { return P(BgState, p)->settings.matchRecordMode; }
STATE_QUERY(Setting_1CubeTutor) { return P(BgState, p)->settings.cubeTutor; }
STATE_QUERY(Setting_1MoveTutor) { return P(BgState, p)->settings.moveTutor; }
STATE_QUERY(Setting_1SkillLevelToDisplay) { return P(BgState, p)->settings.skillLevel; }
STATE_QUERY(Setting_1DisplayEquity) { return P(BgState, p)->settings.displayEquity; }
STATE_QUERY(Setting_1DisplayHintButton) { return P(BgState, p)->settings.displayHintButton; }
STATE_QUERY(Setting_1ManualDice) { return P(BgState, p)->settings.manualDice; }
STATE_QUERY(IsOnlineMatch) { return P(BgState, p)->onlineState != OS_NOMATCH; }
STATE_QUERY(IsRealTimeMatch) { int v = P(BgState, p)->onlineState; return v >= OS_SETUP && v <= OS_END_OF_MATCH; }
STATE_QUERY(IsTurnBasedMatch) { return P(BgState, p)->onlineState >= OS_TB_SETUP; }
STATE_QUERY(IsAnalyzingMatch) { return P(BgState, p)->analyzedMatch != NULL; }
STATE_QUERY(IsPracticeMatch) { return 0; }

/* ---- state, settings, image ---- */
void settings_defaults(BgSettings *st)
{
  memset(st, 0, sizeof *st);
  st->saveRngSeed = 1;
  st->showPossibleMoves = 1;
  st->checkerSpeed = 1;
  st->autoFinishSpeed = 1;
  st->confirmDoubles = 1;
  st->confirmExit = 1;
  st->useSounds = 1;
  st->displayPips = 1;
  st->displayStatsButton = 1;
  st->displayHintButton = 1;
  st->playerColor[1] = 1;
  st->matchLength = 5;
  st->useCube = 1;
  st->skillLevel = 3;
  strcpy(st->player1Name, "Player 1");
  strcpy(st->player2Name, "Player 2");
}

void settings_sanitize(BgSettings *st)
{
  int i;
  for (i = 0; i < 2; i++)
    if (st->playerColor[i] < 0 || st->playerColor[i] > 6)
      st->playerColor[i] = i;
  if (st->playerColor[0] == st->playerColor[1])
    st->playerColor[1] = st->playerColor[0] ? 0 : 1;
  if (st->matchLength < 0 || st->matchLength > 25)
    st->matchLength = 5;
  if (st->checkerSpeed < 0 || st->checkerSpeed > 4)
    st->checkerSpeed = 1;
  if (st->cubeTutor < 0 || st->cubeTutor > 2)
    st->cubeTutor = 0;
  st->player1Name[NAME_LEN - 1] = st->player2Name[NAME_LEN - 1] = 0;
}

void state_clear(BgState *s)
{
  BgSavedMatch *sm = s->savedMatch;
  BgAnalyzedMatch *am = s->analyzedMatch;
  memset(s, 0, sizeof *s);
  s->savedMatch = sm;
  s->analyzedMatch = am;
  s->magic = STATE_MAGIC;
  s->layout = STATE_LAYOUT;
  s->version = 1;
  s->highlightedStart = -1;
  s->doublingCube = 1;
  s->cubeState = 1;
  settings_defaults(&s->settings);
  s->settings.rngSeed = (uint32_t)time(NULL);
  s->onlineSettings.rtElo = s->onlineSettings.tbElo = 1500;
  s->eloRating = 1500;
}

static int clamp(int v, int lo, int hi, int dflt)
{
  return v < lo || v > hi ? dflt : v;
}

void state_sanitize(BgState *s)
{
  int i, sum[2] = { 0, 0 };
  s->gameState = clamp(s->gameState, 0, GS_COUNT - 1, GS_END_OF_GAME);
  s->onlineState = clamp(s->onlineState, 0, OS_COUNT - 1, OS_NOMATCH);
  s->whoseTurn = clamp(s->whoseTurn, 0, 1, 0);
  s->highlightedStart = clamp(s->highlightedStart, -1, 25, -1);
  s->firstMoveStatus = clamp(s->firstMoveStatus, 0, 3, 0);
  s->cubeState = clamp(s->cubeState, 0, 3, 1);
  s->resignPending = clamp(s->resignPending, 0, 1, 0);
  s->roll.numDice = (short)clamp(s->roll.numDice, 0, 4, 0);
  for (i = 0; i < 4; i++)
    s->roll.dice[i] = (short)clamp(s->roll.dice[i], 0, 6, 0);
  s->turnMoves.numMoves = clamp(s->turnMoves.numMoves, 0, MAX_SINGLE_MOVES, 0);
  s->firstSavedIndex = clamp(s->firstSavedIndex, 0, 19, 0);
  s->numSavedMatches = clamp(s->numSavedMatches, 0, 20, 0);
  for (i = 0; i < 28; i++)
    sum[s->displayedBoard[i] < 0] += abs(s->displayedBoard[i]);
  if (sum[0] != NCHECKERS || sum[1] != NCHECKERS)
    s->gameState = GS_END_OF_GAME;  /* no playable position: the next game starts on event 107 */
  if (s->doublingCube == 0)
    s->doublingCube = 1;
  settings_sanitize(&s->settings);
}

void match_reset(BgState *s)
{
  s->match.matchLength = s->settings.matchLength;
  s->match.oPoints = s->match.xPoints = s->match.crawford = 0;
  SM_ToRecent(s);
  SM_Free(s->savedMatch);
  s->savedMatch = NULL;
  game_start(s);
}

JNIEXPORT void JNICALL JN(BG_1ClearState)(JNIEnv *e, jclass c, jlong p, jobject o) { state_clear(P(BgState, p)); }
JNIEXPORT void JNICALL JN(BG_1SanitizeState)(JNIEnv *e, jclass c, jlong p, jobject o) { state_sanitize(P(BgState, p)); }
JNIEXPORT void JNICALL JN(BG_1ResetMatch)(JNIEnv *e, jclass c, jlong p, jobject o) { match_reset(P(BgState, p)); }
JNIEXPORT void JNICALL JN(BG_1SanitizeSettings)(JNIEnv *e, jclass c, jlong p, jobject o) { settings_sanitize(P(BgSettings, p)); }

JNIEXPORT void JNICALL JN(BG_1CopyBytesFromState)(JNIEnv *e, jclass c, jlong p, jobject o, jbyteArray buf, jint n)
{
  BgState *s = P(BgState, p);
  if (!buf || (*e)->GetArrayLength(e, buf) < STATE_IMAGE_SIZE)
    return;
  s->magic = STATE_MAGIC;
  s->layout = STATE_LAYOUT;
  (*e)->SetByteArrayRegion(e, buf, 0, STATE_IMAGE_SIZE, (const jbyte *)s);
}

/* Takes the image only when its size, magic and layout match; otherwise the state stays as it was. */
JNIEXPORT void JNICALL JN(BG_1CopyBytesToState)(JNIEnv *e, jclass c, jlong p, jobject o, jbyteArray buf, jint n)
{
  BgState *s = P(BgState, p), tmp;
  if (!buf || (*e)->GetArrayLength(e, buf) != STATE_IMAGE_SIZE || n != STATE_IMAGE_SIZE)
    return;
  (*e)->GetByteArrayRegion(e, buf, 0, STATE_IMAGE_SIZE, (jbyte *)&tmp);
  if (tmp.magic != STATE_MAGIC || tmp.layout != STATE_LAYOUT || tmp.version <= 0)
    return;
  tmp.savedMatch = s->savedMatch;
  tmp.analyzedMatch = s->analyzedMatch;
  state_sanitize(&tmp);
  *s = tmp;
}

/* destination first (BgMain, GameUtil.applySettingsUpdate) */
JNIEXPORT void JNICALL JN(BG_1CopySettings)(JNIEnv *e, jclass c, jlong d, jobject od, jlong s, jobject os, jlong st, jobject ost)
{
  *P(BgSettings, d) = *P(BgSettings, s);
}

#define CHANGED(f) (a->f != b->f)
JNIEXPORT jint JNICALL JN(BG_1GetSettingsChangeMask)(JNIEnv *e, jclass c, jlong p, jobject o, jlong n, jobject on)
{
  const BgSettings *a = &P(BgState, p)->settings, *b = P(BgSettings, n);
  int m = 0;
  if (CHANGED(matchLength) || CHANGED(twoPlayerMode) || CHANGED(useCube))
    m |= SCM_RESET_MATCH | SCM_CONFIRM_RESTART;
  if (CHANGED(playerColor[0]) || CHANGED(playerColor[1]) || CHANGED(boardDesign))
    m |= SCM_COLORS | SCM_REDRAW;
  if (CHANGED(reverseDirection))
    m |= SCM_DIRECTION;
  if (CHANGED(displayPips) || CHANGED(displayPointNumbers) || CHANGED(displayEquity) || CHANGED(displayHintButton)
      || CHANGED(displayCheckerCounts) || CHANGED(skillLevel) || CHANGED(cubeTutor) || CHANGED(moveTutor))
    m |= SCM_VISIBILITY;
  if (CHANGED(showPossibleMoves))
    m |= SCM_HIGHLIGHTS | SCM_VISIBILITY;
  if (CHANGED(manualDice) || CHANGED(rngSeed) || CHANGED(nextRollNumber))
    m |= SCM_RNG;
  if (CHANGED(lockOrientation) || CHANGED(lockedOrientation))
    m |= SCM_WINDOW;
  if (strcmp(a->player1Name, b->player1Name) || strcmp(a->player2Name, b->player2Name))
    m |= SCM_NAMES;
  if (m || memcmp(a, b, sizeof *a))
    m |= SCM_CONTROLS;
  return m;
}

/* ---- names, dates and folders ---- */
JNIEXPORT jstring JNICALL JN(BG_1StringForColor)(JNIEnv *e, jclass c, jlong id)
{
  static const char *const names[] = { "Black", "White", "Red", "Blue", "Yellow", "Green", "Light blue" };
  return jstr(e, id >= 0 && id < 7 ? names[id] : "");
}

JNIEXPORT void JNICALL JN(BG_1SetVersionString)(JNIEnv *e, jclass c, jstring v)
{
  str_from_java(e, v, versionString, sizeof versionString);
}

JNIEXPORT void JNICALL JN(BG_1SetDateString)(JNIEnv *e, jclass c, jstring v)
{
  str_from_java(e, v, dateString, sizeof dateString);
}

JNIEXPORT void JNICALL JN(BG_1SetSavedGameDirs)(JNIEnv *e, jclass c, jstring dir, jstring archive)
{
  str_from_java(e, dir, savedGameDir, sizeof savedGameDir);
  str_from_java(e, archive, savedGameArchiveDir, sizeof savedGameArchiveDir);
}

JNIEXPORT jlong JNICALL JN(GetDiceStatsPlayer)(JNIEnv *e, jclass c, jlong p, jobject o, jint i)
{
  return i >= 0 && i < 2 ? J(&P(BgState, p)->diceStats[i]) : 0;
}

JNIEXPORT jlong JNICALL JN(GetOnlineMatchStatsPlayer)(JNIEnv *e, jclass c, jlong p, jobject o, jint i)
{
  return i >= 0 && i < 2 ? J(&P(BgState, p)->onlineMatchStats[i]) : 0;
}
