/* game.c: the game on the board as BgMain drives it through BG_DoEvent, and the computer's turns. */
#include <string.h>
#include <stdlib.h>
#include "bgnj.h"
#include "eval.h"

static const int startPos[4][2] = { { 24, 2 }, { 13, 5 }, { 8, 3 }, { 6, 5 } };

static int vs_computer(const BgState *s)
{
  return !s->settings.twoPlayerMode && s->onlineState == OS_NOMATCH;
}

/* The computer plays side 1 of an offline game against one person. */
int is_computers_turn(const BgState *s)
{
  return vs_computer(s) && s->whoseTurn == 1 && s->gameState != GS_END_OF_GAME;
}

static void clear_marks(BgState *s)
{
  s->highlightedPoints = 0;
  s->highlightedStart = -1;
}

static int cube_value(const BgState *s)
{
  return s->doublingCube ? abs(s->doublingCube) : 1;
}

int match_over(const BgState *s)
{
  int ml = s->match.matchLength;
  return ml > 0 && (s->match.oPoints >= ml || s->match.xPoints >= ml);
}

/* Chances of side (to win, win gammon, win backgammon, lose gammon, lose backgammon) with whoseTurn on roll. */
static void eval_for(const BgState *s, int side, float *p)
{
  eval_position(s->displayedBoard, s->whoseTurn, p);
  if (side != s->whoseTurn) {
    float q[EVAL_OUTPUTS] = { 1 - p[0], p[3], p[4], p[1], p[2] };
    memcpy(p, q, sizeof q);
  }
}

/* Equity of the displayed board for player 0; chances for player 1, as the win-chance meter (MeterView)
   gives player 0's colour the rest of chances[0]. */
static void update_eval(BgState *s)
{
  eval_for(s, 1, s->displayedBoardEval.chances);
  s->displayedBoardEval.normEquity = -eval_equity(s->displayedBoardEval.chances);
}

void game_start(BgState *s)
{
  int i;
  memset(s->displayedBoard, 0, sizeof s->displayedBoard);
  for (i = 0; i < 4; i++) {
    s->displayedBoard[idx_of(0, startPos[i][0])] = startPos[i][1];
    s->displayedBoard[idx_of(1, startPos[i][0])] = -startPos[i][1];
  }
  memset(&s->roll, 0, sizeof s->roll);
  s->gameState = GS_START_OF_TURN;
  s->whoseTurn = 0;
  s->dimmedDice = 0;
  s->firstMoveStatus = 3;
  s->numPossibleMoves = -1;        /* no roll played yet: not a no-move turn */
  s->doublingCube = 1;
  s->cubeState = !s->settings.useCube ? 0 : s->match.crawford == 1 ? 2 : 1;
  s->gameEndReason = s->resignAction = s->resignRejected = 0;   /* gameResult: the last game's, for the rating prompt */
  s->turnMoves.numMoves = s->undoEnabled = s->movesNeeded = s->largerDieOnly = 0;
  clear_marks(s);
  update_eval(s);
  SM_Append(s, SMR_GAME_START, 0, 0, 0, 0, NULL);
}

/* Sets the result, the score, Crawford and the statistics; the callbacks follow in game_end_notify. */
void game_end_state(BgState *s, int winner, int kind, int reason)
{
  int pts = kind * cube_value(s), ml = s->match.matchLength, i;
  s->gameResult = winner ? -pts : pts;
  s->gameEndReason = reason;
  *(winner ? &s->match.xPoints : &s->match.oPoints) += pts;
  if (s->match.crawford == 1)
    s->match.crawford = 2;
  else if (ml > 0 && !s->match.crawford && !match_over(s)
           && (s->match.oPoints == ml - 1 || s->match.xPoints == ml - 1))
    s->match.crawford = 1;
  for (i = 0; i < 2; i++) {
    BgGameStats *g = &s->gameStats[i];
    g->gamesPlayed++;
    if (i == winner) {
      g->gamesWon++;
      g->gammonsWon += kind == 2;
      g->backgammonsWon += kind == 3;
      g->pointsWon += pts;
    } else
      g->pointsLost += pts;
    if (match_over(s)) {
      g->matchesPlayed++;
      g->matchesWon += i == winner;
    }
  }
  stats_game_end(s, winner, reason);
  s->gameState = GS_END_OF_GAME;
  s->undoEnabled = s->movesNeeded = 0;
  clear_marks(s);
  SM_Append(s, SMR_GAME_END, winner, 0, 0, s->gameResult, NULL);
  if (s->savedMatch && match_over(s))
    s->savedMatch->header.finished = 1;
  online_game_end(s);
}

void game_end_notify(void)
{
  cb_fire(CB_GAME_OVER_DIALOG);
  cb_fire(CB_GAME_END);
}

static void auto_action(int type)
{
  callbackInfo.autoActionType = type;
  cb_fire(CB_AUTO_ACTION);
}

static void cube_anim(int state, int value, int response)
{
  callbackInfo.animatedDblCubeState = state;
  callbackInfo.animatedDblCubeValue = value;
  callbackInfo.animatedDblCubeResponse = response;
  cb_fire(CB_ANIMATE_CUBE);
}

/* The other side's START_OF_TURN; what it does next follows in turn_notify. */
void turn_switch(BgState *s)
{
  s->whoseTurn = !s->whoseTurn;
  s->gameState = GS_START_OF_TURN;
  s->roll.numDice = 0;
  s->dimmedDice = s->firstMoveStatus = s->turnMoves.numMoves = s->undoEnabled = s->movesNeeded = 0;
  clear_marks(s);
  update_eval(s);
}

static int may_double(const BgState *s)
{
  int v = s->doublingCube;
  return s->gameState == GS_START_OF_TURN && s->settings.useCube && s->cubeState == 1 && !s->firstMoveStatus
         && cube_value(s) < 64 && (v == 1 || (s->whoseTurn ? v < 0 : v > 1)) && !match_over(s);
}

/* Doubling gains nothing when the doubler wins the match with the cube as it is. */
static int dead_cube(const BgState *s)
{
  int score = s->whoseTurn ? s->match.xPoints : s->match.oPoints;
  return s->match.matchLength > 0 && score + cube_value(s) >= s->match.matchLength;
}

static void computer_turn(BgState *s);

void turn_notify(BgState *s, int afterComputer)
{
  if (is_computers_turn(s))
    computer_turn(s);
  else if (s->settings.autoRoll && s->gameState == GS_START_OF_TURN)
    auto_action(afterComputer ? AA_ROLL_AFTER_OPPONENT : AA_ROLL);
}

static void end_turn(BgState *s)
{
  online_turn(s);
  SM_Append(s, SMR_MOVE, s->whoseTurn, s->roll.dice[0], s->roll.dice[1], 0, &s->turnMoves);
  turn_switch(s);
  turn_notify(s, 0);
}

/* The computer plays the legal move after which the opponent's equity is lowest. */
static void computer_move(BgState *s)
{
  BgState before = *s;
  BgMove mv, *turns = malloc(sizeof *turns * MAX_TURNS);
  int n = turns ? generate_turns(s->displayedBoard, 1, s->roll.dice, s->roll.numDice, turns, MAX_TURNS) : 0;
  int i, best = 0, t[28];
  float p[EVAL_OUTPUTS], eq, bestEq = 0;
  for (i = 0; i < n; i++) {
    memcpy(t, s->displayedBoard, sizeof t);
    apply_move(t, &turns[i]);
    if (game_winner(t) == 1)
      eq = -3.0f - game_win_kind(t, 1);
    else {
      eval_position(t, 0, p);
      eq = eval_equity(p);
    }
    if (i == 0 || eq < bestEq) {
      bestEq = eq;
      best = i;
    }
  }
  memset(&mv, 0, sizeof mv);
  if (n)
    mv = s->turnMoves = turns[best];
  free(turns);
  apply_move(s->displayedBoard, &mv);
  opponent_moved(s, &before, &mv);
}

/* Player 1's move mv, already on the board, is recorded and animated from before; the turn or the game ends. */
void opponent_moved(BgState *s, const BgState *before, const BgMove *mv)
{
  int w;
  SM_Append(s, SMR_MOVE, 1, s->roll.dice[0], s->roll.dice[1], 0, mv);
  if ((w = game_winner(s->displayedBoard)) >= 0)
    game_end_state(s, w, game_win_kind(s->displayedBoard, w), END_PLAYED);
  else
    turn_switch(s);
  if (mv->numMoves)
    cb_animate(before, mv, 2);
  if (w >= 0)
    game_end_notify();
  else
    turn_notify(s, 1);
}

static void after_roll(BgState *s)
{
  turn_begin(s);
  cb_sound(s, SND_ROLL);
  if (is_computers_turn(s))
    computer_move(s);
  else if (!s->movesNeeded) {
    s->gameState = GS_ALL_MOVES_MADE;
    if (s->settings.autoEndTurn)
      auto_action(AA_END_TURN);
  }
}

/* Plays a roll: on the opening roll d1 is player 0's die and d2 player 1's, and the higher one starts. */
void take_roll(BgState *s, int d1, int d2)
{
  BgDice *r = &s->roll;
  online_roll(s, d1, d2);
  clear_marks(s);
  s->dimmedDice = 0;
  r->dice[0] = (short)d1;
  r->dice[1] = (short)d2;
  r->dice[2] = r->dice[3] = 0;
  r->numDice = 2;
  if (s->firstMoveStatus == 3) {
    s->whoseTurn = d1 > d2 ? 0 : 1;
    s->firstMoveStatus = s->whoseTurn + 1;
  } else {
    BgDiceStats *ds = &s->diceStats[s->whoseTurn];
    ds->numRolls++;
    ds->doubles += d1 == d2;
    ds->dieCount[d1 - 1]++;
    ds->dieCount[d2 - 1]++;
    ds->rollCount[d1 - 1][d2 - 1]++;
    if (d1 == d2) {
      r->dice[2] = r->dice[3] = (short)d1;
      r->numDice = 4;
    }
  }
  s->gameState = GS_TURN_IN_PROGRESS;
  after_roll(s);
}

static void roll(BgState *s)
{
  int d1, d2;
  if (s->settings.manualDice) {
    s->gameState = GS_ROLLING_DICE;
    cb_fire(CB_MANUAL_DICE);
    return;
  }
  do {
    d1 = rng_die();
    d2 = rng_die();
  } while (s->firstMoveStatus == 3 && d1 == d2);
  take_roll(s, d1, d2);
}

/* The side on turn offers the cube; the computer answers at once. */
void offer_double(BgState *s)
{
  int v = cube_value(s);
  online_double(s);
  SM_Append(s, SMR_DOUBLE, s->whoseTurn, 0, 0, 2 * v, NULL);
  if (vs_computer(s) && s->whoseTurn == 0) {
    if (eval_should_take(s->displayedBoard, 1)) {
      s->doublingCube = -2 * v;
      SM_Append(s, SMR_TAKE, 1, 0, 0, 2 * v, NULL);
      cube_anim(3, v, EV_ACCEPT);
    } else {
      SM_Append(s, SMR_PASS, 1, 0, 0, v, NULL);
      game_end_state(s, 0, 1, END_PASSED);
      cube_anim(3, v, EV_RESIGN);
      game_end_notify();
    }
    return;
  }
  s->gameState = GS_DOUBLED;
  s->cubeState = 3;
  cube_anim(3, v, 0);
}

static void computer_turn(BgState *s)
{
  if (s->gameState != GS_START_OF_TURN)
    return;
  if (may_double(s) && !dead_cube(s) && eval_should_double(s->displayedBoard, 1))
    offer_double(s);
  else
    roll(s);
}

/* The doubled side (not on turn) answers: take or pass. */
void answer_double(BgState *s, int take)
{
  int v = cube_value(s), taker = !s->whoseTurn;
  online_answer(s, take);
  if (!take) {
    SM_Append(s, SMR_PASS, taker, 0, 0, v, NULL);
    game_end_state(s, s->whoseTurn, 1, END_PASSED);
    game_end_notify();
    return;
  }
  s->doublingCube = taker ? -2 * v : 2 * v;
  s->cubeState = 1;
  s->gameState = GS_START_OF_TURN;
  SM_Append(s, SMR_TAKE, taker, 0, 0, 2 * v, NULL);
  cube_anim(1, s->doublingCube, 0);
  if (is_computers_turn(s))
    roll(s);
}

static int dest_bit(int to)
{
  return to == OFF0 ? HL_OFF0 : to == OFF1 ? HL_OFF1 : 1 << (to - 1);
}

/* Highlight bits of every destination a checker on from may reach with one die. */
static int dest_bits(const BgState *s, int from)
{
  int d[4], n = turn_dice_left(s, d), i, to, bits = 0;
  for (i = 0; i < n; i++)
    if (legal_single(s, from, d[i], &to))
      bits |= dest_bit(to);
  return bits;
}

static void human_move(BgState *s, int from, int die)
{
  int k = s->turnMoves.numMoves, hit = 0, i, to = single_move_dest(s->displayedBoard, s->whoseTurn, from, die, &hit), w;
  memcpy(s->undoBoard[k], s->displayedBoard, sizeof s->displayedBoard);
  s->undoDimmed[k] = s->dimmedDice;
  apply_single(s->displayedBoard, s->whoseTurn, from, to);
  for (i = 0; i < s->roll.numDice - 1 && ((s->dimmedDice & 1 << i) || s->roll.dice[i] != die); i++)
    ;
  s->dimmedDice |= 1 << i;
  s->turnMoves.moves[k].from = (short)from;
  s->turnMoves.moves[k].to = (short)to;
  s->turnMoves.moves[k].hit = (short)hit;
  s->turnMoves.numMoves = k + 1;
  s->undoEnabled = 1;
  clear_marks(s);
  if ((w = game_winner(s->displayedBoard)) >= 0) {
    online_turn(s);
    SM_Append(s, SMR_MOVE, s->whoseTurn, s->roll.dice[0], s->roll.dice[1], 0, &s->turnMoves);
    game_end_state(s, w, game_win_kind(s->displayedBoard, w), END_PLAYED);
    cb_sound(s, SND_MOVE);
    game_end_notify();
    return;
  }
  if (s->turnMoves.numMoves >= s->movesNeeded)
    s->gameState = GS_ALL_MOVES_MADE;
  cb_sound(s, hit ? SND_HIT : SND_MOVE);
  if (s->gameState == GS_ALL_MOVES_MADE && s->settings.autoEndTurn)
    auto_action(AA_END_TURN);
}

/* A tap on board index idx: move the selected checker there, or select (one-tap: move) the checker there. */
static void tap(BgState *s, int idx)
{
  int from = s->highlightedStart + 1, d[4], n = turn_dice_left(s, d), i, to, best = 0, bits;
  if (s->highlightedStart >= 0 && idx != from && (s->highlightedPoints & dest_bit(idx))) {
    for (i = 0; i < n; i++)
      if (legal_single(s, from, d[i], &to) && to == idx && (!best || d[i] < best))
        best = d[i];
    if (best) {
      human_move(s, from, best);
      return;
    }
  }
  if (idx >= 1 && idx <= 26 && idx != from && (bits = dest_bits(s, idx))) {
    for (i = 0; s->settings.oneTapMoves && i < n; i++)
      if (legal_single(s, idx, d[i], NULL)) {
        human_move(s, idx, d[i]);
        return;
      }
    s->highlightedStart = idx - 1;
    s->highlightedPoints = bits;
    return;
  }
  clear_marks(s);
}

static void undo(BgState *s)
{
  int k = s->turnMoves.numMoves - 1;
  if (k < 0)
    return;
  memcpy(s->displayedBoard, s->undoBoard[k], sizeof s->displayedBoard);
  s->dimmedDice = s->undoDimmed[k];
  s->turnMoves.numMoves = k;
  s->undoEnabled = k > 0;
  s->gameState = GS_TURN_IN_PROGRESS;
  clear_marks(s);
  cb_fire(CB_CANCEL_TIMERS);
}

static void swap_dice(BgState *s)
{
  short t = s->roll.dice[0];
  int m = s->dimmedDice;
  if (s->roll.numDice != 2)
    return;
  s->roll.dice[0] = s->roll.dice[1];
  s->roll.dice[1] = t;
  s->dimmedDice = (m & ~3) | (m & 1) << 1 | (m & 2) >> 1;
  clear_marks(s);
}

static void offer_resign(BgState *s)
{
  float p[EVAL_OUTPUTS];
  int r = s->settings.twoPlayerMode ? s->whoseTurn : 0;
  eval_for(s, r, p);
  s->resignPending = r;
  s->resignAction = p[4] > 0.5f ? 3 : p[3] > 0.5f ? 2 : 1;
  cb_fire(CB_CONFIRM_RESIGN);
}

static void do_event(BgState *s, int ev)
{
  if (s->onlineState != OS_NOMATCH && online_event(s, ev))
    return;
  if (ev >= 0 && ev <= 27) {
    if (s->gameState == GS_TURN_IN_PROGRESS && !is_computers_turn(s))
      tap(s, ev);
    return;
  }
  switch (ev) {
  case EV_ROLL:
    if (s->gameState == GS_START_OF_TURN)
      is_computers_turn(s) ? computer_turn(s) : roll(s);
    else if (s->gameState == GS_ROLLING_DICE) {
      int d1 = s->roll.dice[0], d2 = s->roll.dice[1];
      if (d1 >= 1 && d1 <= 6 && d2 >= 1 && d2 <= 6 && (s->firstMoveStatus != 3 || d1 != d2))
        take_roll(s, d1, d2);
    } else if (s->gameState == GS_ALL_MOVES_MADE && !is_computers_turn(s))
      end_turn(s);
    else if (s->gameState == GS_TURN_IN_PROGRESS && !is_computers_turn(s))
      swap_dice(s);
    break;
  case EV_UNDO:
    if ((s->gameState == GS_TURN_IN_PROGRESS || s->gameState == GS_ALL_MOVES_MADE) && !is_computers_turn(s))
      undo(s);
    break;
  case EV_DOUBLE:
    if (is_computers_turn(s) || !may_double(s))
      break;
    if (dead_cube(s))
      cb_fire(CB_DEAD_CUBE);
    else if (s->settings.confirmDoubles)
      cb_fire(CB_CONFIRM_DOUBLE);
    else
      offer_double(s);
    break;
  case EV_ACCEPT:
    if (s->gameState == GS_DOUBLED)
      answer_double(s, 1);
    break;
  case EV_RESIGN:
    if (s->gameState == GS_DOUBLED)
      answer_double(s, 0);
    else if (s->gameState >= GS_START_OF_TURN && s->gameState <= GS_ALL_MOVES_MADE && !s->resignRejected)
      offer_resign(s);
    break;
  case EV_NEW_GAME:
    if (s->gameState == GS_END_OF_GAME)
      match_over(s) ? match_reset(s) : game_start(s);
    break;
  }
}

JNIEXPORT void JNICALL JN(BG_1DoEvent)(JNIEnv *e, jclass c, jlong p, jobject o, jint ev)
{
  online_hold(1);
  do_event(P(BgState, p), ev);
  online_hold(0);
}

JNIEXPORT void JNICALL JN(BG_1DoConfirmedDouble)(JNIEnv *e, jclass c, jlong p, jobject o)
{
  BgState *s = P(BgState, p);
  online_hold(1);
  if (!is_computers_turn(s) && may_double(s) && !dead_cube(s))
    offer_double(s);
  online_hold(0);
}

/* The computer takes a resignation worth at least what it expects to win. */
JNIEXPORT void JNICALL JN(BG_1DoConfirmedResign)(JNIEnv *e, jclass c, jlong p, jobject o)
{
  BgState *s = P(BgState, p);
  int r = s->resignPending, kind = s->resignAction, online;
  float q[EVAL_OUTPUTS];
  online_hold(1);
  online = online_resign(s);
  online_hold(0);
  if (online)
    return;
  if (s->gameState == GS_END_OF_GAME || s->gameState == GS_DOUBLED || kind < 1 || kind > 3)
    return;
  if (vs_computer(s) && r == 0) {
    eval_for(s, 1, q);
    if (eval_equity(q) > kind) {
      s->resignRejected = 1;
      cb_fire(CB_RESIGN_DECLINED);
      return;
    }
  }
  SM_Append(s, SMR_RESIGN, r, 0, 0, kind, NULL);
  game_end_state(s, !r, kind, END_RESIGNED);
  game_end_notify();
}

JNIEXPORT jint JNICALL JN(BG_1IsComputersTurn)(JNIEnv *e, jclass c, jlong p, jobject o)
{
  return is_computers_turn(P(BgState, p));
}

JNIEXPORT jint JNICALL JN(BG_1DoublingCubeValue)(JNIEnv *e, jclass c, jlong p, jobject o)
{
  return cube_value(P(BgState, p));
}

/* While an animation runs, Roll and the cube and game buttons wait for it; other taps are dropped. */
JNIEXPORT jint JNICALL JN(BG_1DoNotBufferEvent)(JNIEnv *e, jclass c, jlong p, jobject o, jint ev)
{
  return !(ev == EV_ROLL || (ev >= EV_DOUBLE && ev <= EV_NEW_GAME));
}

/* Seconds before an auto action (callback 13) runs. */
JNIEXPORT jfloat JNICALL JN(BG_1GetAutoActionDelay)(JNIEnv *e, jclass c, jlong p, jobject o, jint type)
{
  static const float delay[] = { 0, 0.5f, 0.75f, 0.25f, 0.5f };
  return type >= 0 && type <= 4 ? delay[type] : 0;
}

JNIEXPORT void JNICALL JN(BG_1JustChangedBoardDirection)(JNIEnv *e, jclass c, jlong p, jobject o)
{
  BgState *s = P(BgState, p);
  s->curBoardDirection = s->settings.reverseDirection != 0;
}
