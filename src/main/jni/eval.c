/*
 * eval.c: evaluation of a position from the nets and the bear-off table read from res/raw/db1..db4,
 * the cube thresholds, and move hints.
 *
 * Nets: db1 is net 0 (contact), db2 net 1 (race: no contact), db3 net 2 (crashed: contact after
 * either side has borne off a checker). One layer of weights: output k is
 * 1 / (1 + exp(-(w[k][0] + sum over i of w[k][1 + i] * f[i]))) over the EVAL_FEATURES position
 * features listed below, in the order of EVAL_OUTPUTS (eval.h). File layout, little-endian:
 *    0  4 bytes   "BGNN"
 *    4  u16       net kind, the net it is loaded into (0, 1, 2)
 *    6  u16       inputs, EVAL_FEATURES
 *    8  u16       outputs, EVAL_OUTPUTS
 *   10  u16       0
 *   12  float32   [outputs][1 + inputs]: bias, then one weight per feature
 * Any other header or size fails the load (result 0; 1 when loaded) and leaves the net empty. An
 * empty net evaluates every position it is asked for as even (win 0.5, no gammons).
 *
 * Bear-off table, db4: for one side with at most N checkers left, all on its home points 1..6, the
 * chance of bearing off the last one in exactly n rolls, n = 1..R (best play for fewest rolls).
 * Layout, little-endian:
 *    0  4 bytes   "BGDB"
 *    4  u16       points, 6
 *    6  u16       N
 *    8  u16       R
 *   10  u16       0
 *   12  u16       [C(N + 6, 6)][R]: chance * 65535. With c[p] checkers on point p and
 *                 s[p] = c[1] + ... + c[p], a position's record is sum over p = 1..6 of C(s[p] + p - 1, p).
 * It gives the exact race when both sides fit in it.
 *
 * Features; "me" is the side on roll, "op" the other; each side counts points from its own end
 * (1..24, 25 the bar, 0 borne off). Pairs are (me, op).
 *    0      race lead with the roll: (op pips - my pips + 4) / sqrt(my pips + op pips)
 *    1, 2   checkers on the bar
 *    3, 4   checkers borne off / 15
 *    5, 6   made points (2 or more checkers) in the home board, 1..6, / 6
 *    7, 8   made points in the other side's home board, 19..24, / 6
 *    9, 10  longest run of made points / 6
 *   11, 12  pips the other side's next roll costs this side by hitting its blots, on average over
 *           the 36 rolls, / sqrt(my pips + op pips)
 *   13, 14  checkers on 19..25 / 15
 *   15, 16  gammon margin: rolls this side needs to bring all home and bear one off, less the
 *           rolls the other side needs to finish; -10 once this side has borne off
 *   17, 18  backgammon margin: rolls this side needs to leave 19..25, less the rolls the other
 *           side needs to finish; -10 when nothing is there
 *   19, 20  checkers above 3 on a point / 15
 * Rolls: pips / 8.17, or checkers left / 2.33 when that is more.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include "eval.h"

#define EVAL_FEATURES 21
#define EVAL_NETS 3
#define DOUBLE_POINT 0.4f   /* least cubeless equity to double */
#define TOO_GOOD 1.0f       /* from here on playing on beats a pass */
#define TAKE_POINT -0.5f    /* least cubeless equity of the taker to take */

typedef struct { int loaded; float w[EVAL_OUTPUTS][EVAL_FEATURES + 1]; } Net;
typedef struct { int checkers, rolls; unsigned short p[]; } BearoffDb;

static Net nets[EVAL_NETS];
static BearoffDb *bearoff;

static unsigned u16(const unsigned char *b) { return b[0] | b[1] << 8; }

static float f32(const unsigned char *b)
{
	unsigned v = u16(b) | (unsigned)u16(b + 2) << 16;
	float f;
	memcpy(&f, &v, sizeof f);
	return f;
}

static int choose(int n, int k)
{
	int i, r = 1;
	if (k > n) return 0;
	for (i = 1; i <= k; i++) r = r * (n - k + i) / i;
	return r;
}

/* side's checkers from its own end: s[0] borne off, s[1..24] points, s[25] bar */
static void split(const int board[28], int side, int s[26])
{
	int p;
	s[0] = side ? -board[0] : board[27];
	s[25] = side ? -board[26] : board[1];
	for (p = 1; p <= 24; p++) s[p] = side ? -board[p + 1] : board[26 - p];
	for (p = 0; p <= 25; p++) if (s[p] < 0) s[p] = 0;
}

static int pips(const int *s, int from)
{
	int p, n = 0;
	for (p = from; p <= 25; p++) n += s[p] * (p - from + 1);
	return n;
}

static int sum(const int *s, int lo, int hi)
{
	int p, n = 0;
	for (p = lo; p <= hi; p++) n += s[p];
	return n;
}

static int count(const int *s, int lo, int hi, int least)
{
	int p, n = 0;
	for (p = lo; p <= hi; p++) n += s[p] >= least;
	return n;
}

static float rolls(const int *s)
{
	return fmaxf(pips(s, 1) / 8.17f, sum(s, 1, 25) / 2.33f);
}

/* a lands on its point p: b holds it with 2 or more */
static int blocked(const int *b, int p) { return p < 1 || b[25 - p] >= 2; }
static int blot(const int *b, int p) { return p >= 1 && b[25 - p] == 1; }

/* the most pips a's roll d1-d2 can cost b by hitting a blot: the landing point in a's numbering */
static int hits(const int *a, const int *b, int d1, int d2)
{
	int p, k, cost = 0;
	for (p = 25; p >= 1; p--)
	{
		if (!a[p] || (a[25] && p != 25)) continue;
		for (k = 1; k <= 4 && !blocked(b, p - k * d1); k++)
		{
			if (blot(b, p - k * d1) && p - k * d1 > cost) cost = p - k * d1;
			if (d1 != d2) break;
		}
		if (blot(b, p - d2) && p - d2 > cost) cost = p - d2;
		if (d1 != d2 && (!blocked(b, p - d1) || !blocked(b, p - d2)) && blot(b, p - d1 - d2) && p - d1 - d2 > cost)
			cost = p - d1 - d2;
	}
	return cost;
}

/* pips that a's next roll costs b by hits, on average */
static float shots(const int *a, const int *b)
{
	int d1, d2, n = 0;
	for (d1 = 1; d1 <= 6; d1++)
		for (d2 = 1; d2 <= 6; d2++)
			n += hits(a, b, d1, d2);
	return n / 36.0f;
}

static int longest_run(const int *s)
{
	int p, run = 0, best = 0;
	for (p = 1; p <= 24; p++)
	{
		run = s[p] >= 2 ? run + 1 : 0;
		if (run > best) best = run;
	}
	return best;
}

static float stacked(const int *s)
{
	int p, n = 0;
	for (p = 1; p <= 24; p++) if (s[p] > 3) n += s[p] - 3;
	return n / 15.0f;
}

static float gammon_margin(const int *s, const int *other)
{
	int p;
	if (s[0]) return -10;
	for (p = 1; p <= 6 && !s[p]; p++);
	return (pips(s, 7) + p) / 8.17f - rolls(other);
}

static float backgammon_margin(const int *s, const int *other)
{
	int n = pips(s, 19);
	return n ? n / 8.17f - rolls(other) : -10;
}

static void features(const int *me, const int *op, float f[EVAL_FEATURES])
{
	const int *s[2] = { me, op };
	int i, pm = pips(me, 1), po = pips(op, 1);
	f[0] = (po - pm + 4) / sqrtf(pm + po);
	for (i = 0; i < 2; i++)
	{
		f[1 + i] = s[i][25];
		f[3 + i] = s[i][0] / 15.0f;
		f[5 + i] = count(s[i], 1, 6, 2) / 6.0f;
		f[7 + i] = count(s[i], 19, 24, 2) / 6.0f;
		f[9 + i] = longest_run(s[i]) / 6.0f;
		f[11 + i] = shots(s[1 - i], s[i]) / sqrtf(pm + po);
		f[13 + i] = sum(s[i], 19, 25) / 15.0f;
		f[15 + i] = gammon_margin(s[i], s[1 - i]);
		f[17 + i] = backgammon_margin(s[i], s[1 - i]);
		f[19 + i] = stacked(s[i]);
	}
}

static int contact(const int *me, const int *op)
{
	int a, b;
	for (a = 25; a > 0 && !me[a]; a--);
	for (b = 25; b > 0 && !op[b]; b--);
	return a + b > 25;
}

/* the side's bear-off distribution, or NULL when it does not fit in the table */
static const unsigned short *bearoff_record(const int *s)
{
	int p, n = 0, i = 0;
	if (!bearoff || sum(s, 7, 25) || sum(s, 1, 6) > bearoff->checkers) return NULL;
	for (p = 1; p <= 6; p++)
	{
		n += s[p];
		i += choose(n + p - 1, p);
	}
	return bearoff->p + i * bearoff->rolls;
}

static float bearoff_win(const unsigned short *me, const unsigned short *op, int rolls)
{
	int n;
	float win = 0, opDone = 0;
	for (n = 0; n < rolls; n++)
	{
		win += me[n] / 65535.0f * (1 - opDone);
		opDone += op[n] / 65535.0f;
	}
	return win;
}

/* the loser's points: 1, 2 with none borne off, 3 with one still on 19..25 */
static int loss(const int *s)
{
	return s[0] ? 1 : sum(s, 19, 25) ? 3 : 2;
}

void eval_position(const int board[28], int side, float out[EVAL_OUTPUTS])
{
	int me[26], op[26], k, i, touch;
	float f[EVAL_FEATURES];
	const unsigned short *bm, *bo;
	const Net *net;
	split(board, side, me);
	split(board, !side, op);
	memset(out, 0, EVAL_OUTPUTS * sizeof *out);
	if (!sum(me, 1, 25) || !sum(op, 1, 25))
	{
		k = sum(me, 1, 25) ? loss(me) : loss(op);
		out[0] = !sum(me, 1, 25);
		out[sum(me, 1, 25) ? 3 : 1] = k >= 2;
		out[sum(me, 1, 25) ? 4 : 2] = k >= 3;
		return;
	}
	touch = contact(me, op);
	if (!touch && (bm = bearoff_record(me)) && (bo = bearoff_record(op)))
	{
		out[0] = bearoff_win(bm, bo, bearoff->rolls);
		return;
	}
	net = &nets[!touch ? 1 : me[0] || op[0] ? 2 : 0];
	if (!net->loaded)
	{
		out[0] = 0.5f;
		return;
	}
	features(me, op, f);
	for (k = 0; k < EVAL_OUTPUTS; k++)
	{
		float x = net->w[k][0];
		for (i = 0; i < EVAL_FEATURES; i++) x += net->w[k][1 + i] * f[i];
		out[k] = 1 / (1 + expf(-x));
	}
	out[1] = fminf(out[1], out[0]);
	out[2] = fminf(out[2], out[1]);
	out[3] = fminf(out[3], 1 - out[0]);
	out[4] = fminf(out[4], out[3]);
	if (op[0]) out[1] = out[2] = 0;
	if (me[0]) out[3] = out[4] = 0;
	if (!touch)
	{
		if (!sum(op, 19, 25)) out[2] = 0;
		if (!sum(me, 19, 25)) out[4] = 0;
	}
}

float eval_equity(const float p[EVAL_OUTPUTS])
{
	return 2 * p[0] - 1 + p[1] + p[2] - p[3] - p[4];
}

int eval_should_double(const int board[28], int side)
{
	float p[EVAL_OUTPUTS], e;
	eval_position(board, side, p);
	e = eval_equity(p);
	return e >= DOUBLE_POINT && e < TOO_GOOD;
}

int eval_should_take(const int board[28], int side)
{
	float p[EVAL_OUTPUTS];
	eval_position(board, !side, p);
	return -eval_equity(p) >= TAKE_POINT;
}

/* Hints. Cubeless equity for side once it has moved to board (the other side on roll next). */
float eval_after_move(const int board[28], int side)
{
	float p[EVAL_OUTPUTS];
	eval_position(board, !side, p);
	return -eval_equity(p);
}

/* The best of n boards that side can move to: its index, -1 when n is 0. */
int eval_best_move(const int boards[][28], int n, int side)
{
	int i, best = -1;
	float e, bestE = 0;
	for (i = 0; i < n; i++)
		if ((e = eval_after_move(boards[i], side)) > bestE || best < 0)
		{
			best = i;
			bestE = e;
		}
	return best;
}

/* JNI: the nets and the table */

JNIEXPORT void JNICALL Java_com_sysalin_bgnjonline_swig_bgnjJNI_BG_1NNInit(JNIEnv *env, jclass cls)
{
	memset(nets, 0, sizeof nets);
}

JNIEXPORT jlong JNICALL Java_com_sysalin_bgnjonline_swig_bgnjJNI_GetNN(JNIEnv *env, jclass cls, jint i)
{
	return i >= 0 && i < EVAL_NETS ? (jlong)(intptr_t)&nets[i] : 0;
}

/* the array's bytes when it has a 12-byte header with this magic and first field, else NULL */
static unsigned char *header(JNIEnv *env, jbyteArray data, const char *magic, unsigned first, int *len)
{
	unsigned char *b;
	*len = data ? (*env)->GetArrayLength(env, data) : 0;
	if (*len < 12) return NULL;
	b = malloc(*len);
	(*env)->GetByteArrayRegion(env, data, 0, *len, (jbyte *)b);
	if (memcmp(b, magic, 4) || u16(b + 4) != first || u16(b + 10))
	{
		free(b);
		return NULL;
	}
	return b;
}

JNIEXPORT jint JNICALL Java_com_sysalin_bgnjonline_swig_bgnjJNI_NeuralNet_1LoadFromBinaryData(JNIEnv *env, jclass cls, jlong h, jbyteArray data)
{
	Net *net = (Net *)(intptr_t)h;
	int len, k, i, ok;
	unsigned char *b;
	if (!net) return 0;
	net->loaded = 0;
	if (!(b = header(env, data, "BGNN", net - nets, &len))) return 0;
	ok = u16(b + 6) == EVAL_FEATURES && u16(b + 8) == EVAL_OUTPUTS && len == 12 + 4 * EVAL_OUTPUTS * (EVAL_FEATURES + 1);
	for (k = 0; ok && k < EVAL_OUTPUTS; k++)
		for (i = 0; i <= EVAL_FEATURES; i++)
			net->w[k][i] = f32(b + 12 + 4 * (k * (EVAL_FEATURES + 1) + i));
	free(b);
	return net->loaded = ok;
}

JNIEXPORT jlong JNICALL Java_com_sysalin_bgnjonline_swig_bgnjJNI_DB_1LoadFromData(JNIEnv *env, jclass cls, jbyteArray data)
{
	int len, i, n;
	unsigned char *b = header(env, data, "BGDB", 6, &len);
	BearoffDb *db = NULL;
	if (!b) return 0;
	n = choose(u16(b + 6) + 6, 6) * u16(b + 8);
	if (u16(b + 8) && len == 12 + 2 * n && (db = malloc(sizeof *db + n * sizeof db->p[0])))
	{
		db->checkers = u16(b + 6);
		db->rolls = u16(b + 8);
		for (i = 0; i < n; i++) db->p[i] = u16(b + 12 + 2 * i);
	}
	free(b);
	return (jlong)(intptr_t)db;
}

JNIEXPORT void JNICALL Java_com_sysalin_bgnjonline_swig_bgnjJNI_DB_1Init(JNIEnv *env, jclass cls, jlong h)
{
	if (bearoff != (BearoffDb *)(intptr_t)h) free(bearoff);
	bearoff = (BearoffDb *)(intptr_t)h;
}
