/* bgnj.h: structures, globals and shared functions of the native engine libbgnj-jni. */
#ifndef BGNJ_H
#define BGNJ_H

#include <jni.h>
#include <stdint.h>
#include <stddef.h>

/* JNI symbol of a bgnjJNI native; '_' in a name is written '_1'. */
#define JN(n) Java_com_sysalin_bgnjonline_swig_bgnjJNI_##n
#define P(T, p) ((T *)(intptr_t)(p))
#define J(p) ((jlong)(intptr_t)(p))

/* GameState values (swig/GameState.java) */
enum { GS_START_OF_TURN, GS_DOUBLED, GS_TURN_IN_PROGRESS, GS_ALL_MOVES_MADE, GS_END_OF_GAME,
       GS_ROLLING_DICE, GS_RESIGNING, GS_COUNT };
/* OnlineState values (swig/OnlineState.java) */
enum { OS_NOMATCH, OS_SETUP, OS_CONFIRMED, OS_PLAYING, OS_END_OF_MATCH, OS_TB_SETUP, OS_TB_CONFIRMING,
       OS_TB_PLAYING, OS_TB_ENDED, OS_COUNT };

/* Board: index 1 player 0's bar, 2..25 the points, 26 player 1's bar, 27 player 0's tray, 0 player 1's
   tray; player 0 counts positive and moves up, player 1 negative and moves down. */
#define BAR0 1
#define BAR1 26
#define OFF0 27
#define OFF1 0
#define NCHECKERS 15

/* Events of BG_DoEvent (BgMain.dispatchAction) */
enum { EV_ROLL = 100, EV_UNDO = 101, EV_DOUBLE = 104, EV_ACCEPT = 105, EV_RESIGN = 106, EV_NEW_GAME = 107,
       EV_DECLINE = 116 };

/* Callback types (BgMain.handleCallback) */
enum { CB_ANIMATE_MOVE = 1, CB_ANIMATE_CUBE = 2, CB_GAME_END = 3, CB_SOUND = 4, CB_CONFIRM_DOUBLE = 5,
       CB_GAME_OVER_DIALOG = 6, CB_DEAD_CUBE = 7, CB_CONFIRM_RESIGN = 8, CB_MANUAL_DICE = 11,
       CB_AUTO_ACTION = 13, CB_CANCEL_TIMERS = 14, CB_REFRESH = 15, CB_FORMAT_DATE = 16,
       CB_RESIGN_DECLINED = 26 };
/* Sounds (callback 4) */
enum { SND_ROLL, SND_MOVE, SND_HIT, SND_AUTO_MATCH, SND_CUBE };
/* Auto actions (callback 13): 1/2 end the turn, 3/4 roll */
enum { AA_END_TURN = 1, AA_END_TURN_FORCED = 2, AA_ROLL = 3, AA_ROLL_AFTER_OPPONENT = 4 };

/* Settings change mask (BG_GetSettingsChangeMask) */
enum { SCM_RESET_MATCH = 0x1, SCM_CONTROLS = 0x4, SCM_COLORS = 0x8, SCM_CONFIRM_RESTART = 0x10,
       SCM_HIGHLIGHTS = 0x20, SCM_DIRECTION = 0x40, SCM_VISIBILITY = 0x80, SCM_RNG = 0x100,
       SCM_WINDOW = 0x200, SCM_REDRAW = 0x400, SCM_NAMES = 0x800 };

/* Highlight bits beyond the 26 point views */
#define HL_OFF0 0x04000000
#define HL_OFF1 0x08000000
#define HL_CUBE 0x10000000
#define HL_TAKE 0x20000000
#define HL_PASS 0x40000000
#define HL_HINT 0x80000000u

/* gameEndReason */
enum { END_PLAYED = 0, END_RESIGNED = 1, END_PASSED = 2, END_ABORTED = 3 };

#define NAME_LEN 64
#define MAX_SINGLE_MOVES 8
#define MAX_TURNS 4096           /* distinct ways to play one roll, far above the most a position allows */

typedef struct { short from, to, hit; } BgSingleMove;
typedef struct { int numMoves; BgSingleMove moves[MAX_SINGLE_MOVES]; } BgMove;

/* crawford: 0 not yet, 1 this is the Crawford game, 2 Crawford game played */
typedef struct { int matchLength, oPoints, xPoints, crawford; } BgMatchState;

typedef struct { short dice[4]; short numDice; } BgDice;

typedef struct {
  uint32_t numRolls, doubles;
  uint32_t dieCount[6];
  uint32_t rollCount[6][6];
} BgDiceStats;

typedef struct {
  int gamesPlayed, gamesWon, gammonsWon, backgammonsWon, pointsWon, pointsLost, matchesPlayed, matchesWon;
  int checkerDecisions, cubeDecisions;
  float checkerError, cubeError;
  int doublesOffered, doublesTaken, doublesPassed;
} BgGameStats;

typedef struct {
  uint32_t rngSeed, nextRollNumber;
  int autoRoll, autoMatchSound, autoBearoff, oneTapMoves, autoFinishSpeed, showPossibleMoves, checkerSpeed,
      saveRngSeed, recordMatchSpeedMode, confirmDoubles, reverseDirection, displayPointNumbers,
      displayCheckerCounts, useSounds, displayPips, autoEndTurn, autoplayForcedMoves, confirmExit,
      leftSideDiceTap, lockOrientation, lockedOrientation, boardDesign, savedMatchExportType,
      displayStatsButton, swipeLeftOnStatusMeter, doubleTapOnStatusMeter;
  int playerColor[2];
  char player1Name[NAME_LEN], player2Name[NAME_LEN];
  /* no Java accessor: read through Setting_* */
  int matchLength, skillLevel, twoPlayerMode, useCube, manualDice, cubeTutor, moveTutor, displayEquity,
      displayHintButton, matchRecordMode;
} BgSettings;

typedef struct { int64_t date; int matchLength, oPoints, xPoints, numGames, finished;
                 char player1Name[NAME_LEN], player2Name[NAME_LEN]; } BgSavedMatchHeader;

/* One entry of a match record, appended during play (SM_Append). */
enum { SMR_GAME_START = 1, SMR_MOVE, SMR_DOUBLE, SMR_TAKE, SMR_PASS, SMR_RESIGN, SMR_GAME_END };
typedef struct { int type, player, die1, die2, value; BgMove move; } BgMatchRecord;

typedef struct BgSavedMatch {
  BgSavedMatchHeader header;
  int numRecords, capRecords;
  BgMatchRecord *records;
} BgSavedMatch;

typedef struct { float chances[5]; float normEquity; } Evaluation;

typedef struct {
  int chatMode, enableOnlinePlay, loggedIn, rtMatchType;
  float rtElo; int rtEloXp;
  float tbElo; int tbEloXp;
  float onlineEloChange; int onlineEloXpChange;
  int longMatchesOnly, matchMakingMode, preferredMatchLength;
  char gcPlayerID[NAME_LEN], gcNickname[NAME_LEN];
  uint32_t curMatchLength;
  char opponentName[NAME_LEN];
  float opponentElo, lastEloChange, lastOppEloChange;
  int oppTotalMatches, oppMatchesCompleted, oppMatchesAborted, abortReason;
} BgOnlineSettings;

typedef struct {
  int loaded;
  uint32_t rtma, rtmx, rtmc; float rtme; uint32_t rtmt;
  uint32_t tbma, tbmx, tbmc; float tbme; uint32_t tbmt;
  int rtcd, rtcr;
} LocalOnlineStats;

struct BgAnalyzedMatch;

/* online.c: the real-time match with one peer, kept in the state image. */
typedef struct {
  int phase;                      /* OP_* flags of online.c */
  int host;                       /* this side rolls each game's opening roll */
  int peerPreferredLength, peerLongOnly, peerEloXp;
  int resumeState;                /* gameState before a resignation was offered */
  int lastResult;                 /* matches the finished match spends from the daily count */
  uint32_t seqOut, seqIn;
  char peerId[NAME_LEN];
} OnlineSession;

typedef struct BgState {
  /* saved image: everything up to savedMatch (sizeofState_get) */
  uint32_t magic, layout;
  uint32_t currentVersionDate;
  int version, onlineState, gameState, gameEndReason, gameResult, whoseTurn, cubeAction, resignRejected,
      resignAction, cubeState, doublingCube, hintEnabled, hintUsedThisTurn, undoEnabled, dimmedDice,
      firstMoveStatus, highlightedPoints, highlightedStart, numPossibleMoves, numSavedMatches, autoFinishOn,
      firstSavedIndex, autoMoveUsed, rngChanged, oneTimePopups, declinedReviewVersion, glowChat, bgo1, bgo2,
      curBoardDirection;
  float eloRating;
  int64_t CLS;
  int displayedBoard[28];
  Evaluation displayedBoardEval;
  BgSettings settings;
  BgOnlineSettings onlineSettings;
  BgDice roll;
  BgMatchState match;
  /* the turn: moves made so far, the board and dice marks before each (undo), dice the turn must use */
  BgMove turnMoves;
  int undoBoard[MAX_SINGLE_MOVES][28];
  int undoDimmed[MAX_SINGLE_MOVES];
  int movesNeeded, largerDieOnly;
  int resignPending;              /* who offered the resignation in RESIGNING */
  BgDiceStats diceStats[2];
  BgGameStats gameStats[2], onlineMatchStats[2];
  OnlineSession online;
  int onlineWon[2], onlineLost[2];  /* online matches of player 0 by category: 0 real-time, 1 turn-based */
  /* runtime only, never in the image */
  BgSavedMatch *savedMatch;
  struct BgAnalyzedMatch *analyzedMatch;
} BgState;

#define STATE_MAGIC 0x42474e4au  /* "BGNJ" */
#define STATE_LAYOUT 1
#define STATE_IMAGE_SIZE ((int)offsetof(BgState, savedMatch))

typedef struct BgAnalyzedMatch { BgState amState; char *errorStr; float errorAmount; char *moveListHtml; } BgAnalyzedMatch;

typedef struct {
  int callbackType;
  uint32_t dateArg;
  int rtArg, rtCauseGlow, saveMatchFileNum;
  BgSavedMatch *matchToSave;
  int soundIndex, autoActionType, animatedMoveDelayType;
  BgMove animatedMove;
  int animatedDblCubeValue, animatedDblCubeState, animatedDblCubeResponse;
} CallbackInfo;

/* globals (state.c) */
extern BgState theState, animatingState;
extern BgSettings newSettings;
extern BgMove animatingMove, tempMove;
extern BgOnlineSettings tempOnlineSettings;
extern LocalOnlineStats localOnlineStats, tempLocalOnlineStats;
extern CallbackInfo callbackInfo;
extern int alreadyInitialized, rtSendPacketSize, rtIsInConfirmWindow, rtSendPacketError;
extern char lastOpponentNickname[NAME_LEN], lastOpponentPlayerID[NAME_LEN];
extern char versionString[NAME_LEN], dateString[NAME_LEN];
extern char savedGameDir[512], savedGameArchiveDir[512];

/* JNI helpers (state.c) */
jstring jstr(JNIEnv *env, const char *s);
void str_from_java(JNIEnv *env, jstring js, char *dst, size_t size);

/* state.c */
void state_clear(BgState *s);
void state_sanitize(BgState *s);
void settings_defaults(BgSettings *st);
void settings_sanitize(BgSettings *st);
void match_reset(BgState *s);

/* dice.c */
int rng_die(void);                 /* next die 1..6 of the seeded sequence */

/* rules.c */
int dist_of(int side, int idx);    /* pips to bear off from idx, 25 on the bar */
int idx_of(int side, int dist);    /* board index at that distance; <= 0 is the side's tray */
int pip_count(const int *board, int side);
int single_move_dest(const int *board, int side, int from, int die, int *hit); /* -1 if illegal */
void apply_single(int *board, int side, int from, int to);
void apply_move(int *board, const BgMove *m);
int max_dice_usable(const int *board, int side, const int *dice, int n);
int legal_single(const BgState *s, int from, int die, int *to);  /* keeps the turn able to use movesNeeded */
void turn_begin(BgState *s);                                      /* after a roll: movesNeeded, numPossibleMoves */
int turn_dice_left(const BgState *s, int *dice);
int game_winner(const int *board);                                /* 0, 1 or -1 */
int game_win_kind(const int *board, int winner);                  /* 1 single, 2 gammon, 3 backgammon */
int generate_turns(const int *board, int side, const short *dice, int numDice, BgMove *out, int max);

/* callbacks.c */
void cb_fire(int type);
void cb_sound(BgState *s, int sound);
void cb_animate(const BgState *before, const BgMove *m, int delayType);

/* game.c */
void game_start(BgState *s);
int is_computers_turn(const BgState *s);

/* savedmatch.c */
void SM_Free(BgSavedMatch *sm);
void SM_Append(BgState *s, int type, int player, int die1, int die2, int value, const BgMove *m);

/* online.c: the real-time protocol; game.c calls these where a local action must reach the peer */
int online_event(BgState *s, int ev);           /* 1 when an online match takes or drops the event */
void online_roll(BgState *s, int d1, int d2);
void online_turn(BgState *s);
void online_hold(int on);
void online_double(BgState *s);
void online_answer(BgState *s, int take);
int online_resign(BgState *s);                  /* 1 when the resignation goes to the peer */
void online_game_end(BgState *s);
/* game.c functions the peer's actions are replayed with */
void take_roll(BgState *s, int d1, int d2);
void offer_double(BgState *s);
void answer_double(BgState *s, int take);
void game_end_state(BgState *s, int winner, int kind, int reason);
void game_end_notify(void);
void turn_switch(BgState *s);
void turn_notify(BgState *s, int afterComputer);
int match_over(const BgState *s);
void opponent_moved(BgState *s, const BgState *before, const BgMove *mv);
/* saved matches (savedmatch.c): callbacks 9 and 10 have Java write / read a match file by
   number; an SMR_GAME_START entry keeps the score before the game in die1 (player 0) and die2 */
enum { CB_SAVE_MATCH = 9, CB_LOAD_MATCH = 10 };
void SM_ToRecent(BgState *s);

/* pages.c: statistics, store and chat pages, short texts */
void stats_game_end(BgState *s, int winner, int reason);  /* after the score of a finished game is set */

#endif
