/* rules.c: the rules of backgammon on the 28-entry board, legal moves and whole turns. */
#include <string.h>
#include <stdlib.h>
#include "bgnj.h"

static int own(const int *b, int side, int i)
{
  int v = side ? -b[i] : b[i];
  return v > 0 ? v : 0;
}

int dist_of(int side, int idx)
{
  return side ? idx - 1 : 26 - idx;
}

int idx_of(int side, int dist)
{
  if (dist <= 0)
    return side ? OFF1 : OFF0;
  return side ? dist + 1 : 26 - dist;
}

int pip_count(const int *b, int side)
{
  int i, n = 0;
  for (i = 1; i <= 26; i++)
    n += own(b, side, i) * dist_of(side, i);
  return n;
}

/* Where a checker of side on from lands with die; -1 when the rules forbid it. */
int single_move_dest(const int *b, int side, int from, int die, int *hit)
{
  int d, nd, to, opp, i;
  if (from < 1 || from > 26 || die < 1 || die > 6 || !own(b, side, from))
    return -1;
  if (from != (side ? BAR1 : BAR0) && own(b, side, side ? BAR1 : BAR0))
    return -1;                                   /* enter from the bar first */
  d = dist_of(side, from);
  nd = d - die;
  if (nd >= 1) {
    to = idx_of(side, nd);
    opp = own(b, !side, to);
    if (opp >= 2)
      return -1;
    if (hit)
      *hit = opp;
    return to;
  }
  /* bearing off: all checkers home; a larger die only from the highest point */
  for (i = 1; i <= 26; i++)
    if (own(b, side, i) && dist_of(side, i) > (nd < 0 ? d : 6))
      return -1;
  if (hit)
    *hit = 0;
  return idx_of(side, 0);
}

void apply_single(int *b, int side, int from, int to)
{
  int s = side ? -1 : 1;
  b[from] -= s;
  if (to != OFF0 && to != OFF1 && b[to] * s < 0) {
    b[to] = 0;
    b[side ? BAR0 : BAR1] -= s;
  }
  b[to] += s;
}

void apply_move(int *b, const BgMove *m)
{
  int i;
  for (i = 0; i < m->numMoves && i < MAX_SINGLE_MOVES; i++) {
    int from = m->moves[i].from, to = m->moves[i].to;
    if (from >= 1 && from <= 26 && to >= 0 && to <= 27 && b[from])
      apply_single(b, b[from] < 0, from, to);
  }
}

static int without(const int *dice, int n, int k, int *rest)
{
  int i, j = 0;
  for (i = 0; i < n; i++)
    if (i != k)
      rest[j++] = dice[i];
  return j;
}

/* The most dice that side can use from this position. */
int max_dice_usable(const int *b, int side, const int *dice, int n)
{
  int best = 0, i, from, to, t[28], rest[4];
  for (i = 0; i < n && best < n; i++) {
    if (i > 0 && dice[i] == dice[0])
      continue;
    without(dice, n, i, rest);
    for (from = 1; from <= 26 && best < n; from++) {
      int r;
      if ((to = single_move_dest(b, side, from, dice[i], NULL)) < 0)
        continue;
      memcpy(t, b, sizeof t);
      apply_single(t, side, from, to);
      r = 1 + max_dice_usable(t, side, rest, n - 1);
      if (r > best)
        best = r;
    }
  }
  return best;
}

int turn_dice_left(const BgState *s, int *dice)
{
  int i, n = 0;
  for (i = 0; i < s->roll.numDice && i < 4; i++)
    if (!(s->dimmedDice & (1 << i)))
      dice[n++] = s->roll.dice[i];
  return n;
}

/* A move of one die from from is legal when the turn can still use all the dice it must. */
int legal_single(const BgState *s, int from, int die, int *to)
{
  int dice[4], rest[4], t[28], n = turn_dice_left(s, dice), k, side = s->whoseTurn;
  int needed = s->movesNeeded - s->turnMoves.numMoves, dest;
  if (needed <= 0 || (s->largerDieOnly && die != s->largerDieOnly))
    return 0;
  for (k = 0; k < n && dice[k] != die; k++)
    ;
  if (k == n || (dest = single_move_dest(s->displayedBoard, side, from, die, NULL)) < 0)
    return 0;
  memcpy(t, s->displayedBoard, sizeof t);
  apply_single(t, side, from, dest);
  if (max_dice_usable(t, side, rest, without(dice, n, k, rest)) < needed - 1)
    return 0;
  if (to)
    *to = dest;
  return 1;
}

typedef struct { int needed, larger, count, max; BgMove *out; int (*boards)[28]; } Gen;

static void gen(Gen *g, const int *b, int side, const int *dice, int n, BgMove *m)
{
  int i, from, to, hit, t[28], rest[4];
  if (m->numMoves == g->needed) {
    for (i = 0; i < g->count; i++)
      if (!memcmp(g->boards[i], b, sizeof t))
        return;
    if (g->count < g->max) {
      memcpy(g->boards[g->count], b, sizeof t);
      g->out[g->count++] = *m;
    }
    return;
  }
  for (i = 0; i < n; i++) {
    if ((i > 0 && dice[i] == dice[0]) || (g->larger && dice[i] != g->larger))
      continue;
    without(dice, n, i, rest);
    for (from = 1; from <= 26; from++) {
      if ((to = single_move_dest(b, side, from, dice[i], &hit)) < 0)
        continue;
      memcpy(t, b, sizeof t);
      apply_single(t, side, from, to);
      m->moves[m->numMoves].from = (short)from;
      m->moves[m->numMoves].to = (short)to;
      m->moves[m->numMoves++].hit = (short)hit;
      gen(g, t, side, rest, n - 1, m);
      m->numMoves--;
    }
  }
}

static int larger_die_rule(const int *b, int side, const int *dice, int n, int needed)
{
  int big = dice[0] > dice[1] ? dice[0] : dice[1], from;
  if (n != 2 || needed != 1 || dice[0] == dice[1])
    return 0;
  for (from = 1; from <= 26; from++)
    if (single_move_dest(b, side, from, big, NULL) >= 0)
      return big;
  return 0;
}

/* Every distinct legal way to play the roll (each a different resulting position); returns the count. */
int generate_turns(const int *b, int side, const short *dice, int numDice, BgMove *out, int max)
{
  int d[4], i, n = numDice > 4 ? 4 : numDice;
  BgMove m;
  Gen g;
  for (i = 0; i < n; i++)
    d[i] = dice[i];
  g.needed = max_dice_usable(b, side, d, n);
  g.larger = larger_die_rule(b, side, d, n, g.needed);
  g.count = 0;
  g.max = max;
  g.out = out;
  if (!g.needed || !(g.boards = malloc(sizeof *g.boards * max)))
    return 0;
  m.numMoves = 0;
  gen(&g, b, side, d, n, &m);
  free(g.boards);
  return g.count;
}

void turn_begin(BgState *s)
{
  int d[4], n = turn_dice_left(s, d);
  BgMove *turns = malloc(sizeof *turns * MAX_TURNS);
  s->turnMoves.numMoves = 0;
  s->undoEnabled = 0;
  s->movesNeeded = max_dice_usable(s->displayedBoard, s->whoseTurn, d, n);
  s->largerDieOnly = larger_die_rule(s->displayedBoard, s->whoseTurn, d, n, s->movesNeeded);
  s->numPossibleMoves = turns ? generate_turns(s->displayedBoard, s->whoseTurn, s->roll.dice, s->roll.numDice, turns, MAX_TURNS) : 0;
  free(turns);
}

int game_winner(const int *b)
{
  return b[OFF0] == NCHECKERS ? 0 : b[OFF1] == -NCHECKERS ? 1 : -1;
}

int game_win_kind(const int *b, int winner)
{
  int loser = !winner, i;
  if (own(b, loser, loser ? OFF1 : OFF0))
    return 1;
  for (i = 1; i <= 26; i++)
    if (own(b, loser, i) && dist_of(loser, i) >= 19)
      return 3;
  return 2;
}

JNIEXPORT jint JNICALL JN(BG_1DimDice)(JNIEnv *e, jclass c, jlong p, jobject o, jint pips)
{
  BgState *s = P(BgState, p);
  int i, best = -1;
  for (i = 0; i < s->roll.numDice && i < 4; i++)
    if (!(s->dimmedDice & (1 << i)) && s->roll.dice[i] >= pips && (best < 0 || s->roll.dice[i] < s->roll.dice[best]))
      best = i;
  if (best >= 0)
    s->dimmedDice |= 1 << best;
  return best;
}

JNIEXPORT void JNICALL JN(BG_1ApplyMoveEitherSide)(JNIEnv *e, jclass c, jlong b, jlong m, jobject om)
{
  apply_move(P(int, b), P(BgMove, m));
}
