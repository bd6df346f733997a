/* savedmatch.c: the record of the match in play, its file image, the recent-match ring, the match list
   (Match Files) and the exports (.mat, .txt, .sgf). */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include "bgnj.h"

#define SM_MAGIC 0x4d534742u  /* "BGSM" */
#define RING 20               /* recent matches: file numbers 0..19 */
#define NO_FILE 20            /* MatchList_GetFilenum of a row with no file */

void SM_Free(BgSavedMatch *sm)
{
  if (sm) {
    free(sm->records);
    free(sm);
  }
}

/* Appends one entry to the state's match record, starting the record at the first entry. */
void SM_Append(BgState *s, int type, int player, int die1, int die2, int value, const BgMove *m)
{
  BgSavedMatch *sm = s->savedMatch;
  BgMatchRecord *r;
  if (!sm) {
    if (!(sm = s->savedMatch = calloc(1, sizeof *sm)))
      return;
    sm->header.date = time(NULL);
    sm->header.matchLength = s->match.matchLength;
    strcpy(sm->header.player1Name, s->settings.player1Name);
    strcpy(sm->header.player2Name, s->settings.player2Name);
  }
  if (sm->numRecords == sm->capRecords) {
    int cap = sm->capRecords ? sm->capRecords * 2 : 64;
    BgMatchRecord *nr = realloc(sm->records, sizeof *nr * cap);
    if (!nr)
      return;
    sm->records = nr;
    sm->capRecords = cap;
  }
  r = &sm->records[sm->numRecords++];
  memset(r, 0, sizeof *r);
  r->type = type;
  r->player = player;
  r->die1 = die1;
  r->die2 = die2;
  r->value = value;
  if (m)
    r->move = *m;
  if (type == SMR_GAME_START) {
    sm->header.numGames++;
    r->die1 = s->match.oPoints;
    r->die2 = s->match.xPoints;
  }
  sm->header.oPoints = s->match.oPoints;
  sm->header.xPoints = s->match.xPoints;
}

/* ---- file image: magic, record count, header, records ---- */
static int sm_size(const BgSavedMatch *sm)
{
  return sm && sm->numRecords > 0 ? (int)(2 * sizeof(uint32_t) + sizeof sm->header + sizeof *sm->records * sm->numRecords) : 0;
}

JNIEXPORT jint JNICALL JN(BG_1GetSavedMatchSize)(JNIEnv *e, jclass c, jlong p, jobject o)
{
  return sm_size(P(BgSavedMatch, p));
}

JNIEXPORT jlong JNICALL JN(BG_1SaveMatchToBuffer)(JNIEnv *e, jclass c, jlong p, jobject o, jbyteArray buf)
{
  BgSavedMatch *sm = P(BgSavedMatch, p);
  int n = sm_size(sm);
  uint32_t head[2];
  if (!n || !buf || (*e)->GetArrayLength(e, buf) < n)
    return 0;
  head[0] = SM_MAGIC;
  head[1] = (uint32_t)sm->numRecords;
  (*e)->SetByteArrayRegion(e, buf, 0, sizeof head, (const jbyte *)head);
  (*e)->SetByteArrayRegion(e, buf, sizeof head, sizeof sm->header, (const jbyte *)&sm->header);
  (*e)->SetByteArrayRegion(e, buf, sizeof head + sizeof sm->header, n - (int)(sizeof head + sizeof sm->header),
                           (const jbyte *)sm->records);
  return n;
}

/* A new record from a file image, or 0 when the image is not one whole record. */
JNIEXPORT jlong JNICALL JN(BG_1LoadSavedMatchFromBuffer)(JNIEnv *e, jclass c, jbyteArray buf, jlong size, jint unused)
{
  BgSavedMatch *sm;
  uint32_t head[2];
  int i, len = buf ? (*e)->GetArrayLength(e, buf) : 0, off = sizeof head + sizeof sm->header;
  if (size < len)
    len = (int)size;
  if (len < off)
    return 0;
  (*e)->GetByteArrayRegion(e, buf, 0, sizeof head, (jbyte *)head);
  if (head[0] != SM_MAGIC || !head[1] || head[1] > (uint32_t)(len - off) / sizeof(BgMatchRecord)
      || len != off + (int)(head[1] * sizeof(BgMatchRecord)) || !(sm = calloc(1, sizeof *sm)))
    return 0;
  if (!(sm->records = malloc(sizeof *sm->records * head[1]))) {
    free(sm);
    return 0;
  }
  sm->numRecords = sm->capRecords = (int)head[1];
  (*e)->GetByteArrayRegion(e, buf, sizeof head, sizeof sm->header, (jbyte *)&sm->header);
  (*e)->GetByteArrayRegion(e, buf, off, len - off, (jbyte *)sm->records);
  sm->header.player1Name[NAME_LEN - 1] = sm->header.player2Name[NAME_LEN - 1] = 0;
  for (i = 0; i < sm->numRecords; i++)
    if (sm->records[i].move.numMoves < 0 || sm->records[i].move.numMoves > MAX_SINGLE_MOVES)
      sm->records[i].move.numMoves = 0;
  return J(sm);
}

JNIEXPORT void JNICALL JN(SavedMatch_1Free)(JNIEnv *e, jclass c, jlong p, jobject o) { SM_Free(P(BgSavedMatch, p)); }

JNIEXPORT void JNICALL JN(BG_1UpdateSavedMatchPlayerNames)(JNIEnv *e, jclass c, jlong p, jobject o, jlong m, jobject om)
{
  BgSettings *st = &P(BgState, p)->settings;
  BgSavedMatchHeader *h = &P(BgSavedMatch, m)->header;
  strcpy(h->player1Name, st->player1Name);
  strcpy(h->player2Name, st->player2Name);
}

/* ---- files: -2 the match in play, 0..19 the recent ring (Java reads and writes them, callbacks 9 and 10) ---- */
static int basename_of(int n, char *buf, size_t size)
{
  snprintf(buf, size, n == -2 ? "smcurrent.bin" : "smrecent%02d.bin", n);
  return n == -2 || (n >= 0 && n < RING);
}

JNIEXPORT jstring JNICALL JN(savedMatchBasenameFromFileNumber)(JNIEnv *e, jclass c, jint n)
{
  char b[32];
  return basename_of(n, b, sizeof b) ? jstr(e, b) : NULL;
}

JNIEXPORT jint JNICALL JN(CallbackInfo_1saveMatchFileNum_1get)(JNIEnv *e, jclass c, jlong p, jobject o)
{
  return P(CallbackInfo, p)->saveMatchFileNum;
}
JNIEXPORT jlong JNICALL JN(CallbackInfo_1matchToSave_1get)(JNIEnv *e, jclass c, jlong p, jobject o)
{
  return J(P(CallbackInfo, p)->matchToSave);
}
JNIEXPORT void JNICALL JN(CallbackInfo_1matchToSave_1set)(JNIEnv *e, jclass c, jlong p, jobject o, jlong v, jobject vo)
{
  P(CallbackInfo, p)->matchToSave = P(BgSavedMatch, v);
}

/* Java writes sm under file number n (callback 9). */
static void file_save(BgSavedMatch *sm, int n)
{
  callbackInfo.matchToSave = sm;
  callbackInfo.saveMatchFileNum = n;
  cb_fire(CB_SAVE_MATCH);
  callbackInfo.matchToSave = NULL;
}

/* Java reads file number n into a new record (callback 10); 0 when there is none. */
static BgSavedMatch *file_load(int n)
{
  BgSavedMatch *sm;
  callbackInfo.matchToSave = NULL;
  callbackInfo.saveMatchFileNum = n;
  cb_fire(CB_LOAD_MATCH);
  sm = callbackInfo.matchToSave;
  callbackInfo.matchToSave = NULL;
  return sm;
}

static int ring_slot(const BgState *s, int i)
{
  return (s->firstSavedIndex + i) % RING;
}

/* At a match reset: a match with moves played goes into the ring, over the oldest one when it is full. */
void SM_ToRecent(BgState *s)
{
  BgSavedMatch *sm = s->savedMatch;
  int i, slot;
  for (i = 0; sm && i < sm->numRecords && sm->records[i].type != SMR_MOVE; i++)
    ;
  if (!sm || i == sm->numRecords)
    return;
  if (s->numSavedMatches < RING)
    slot = ring_slot(s, s->numSavedMatches++);
  else {
    slot = s->firstSavedIndex;
    s->firstSavedIndex = (slot + 1) % RING;
  }
  file_save(sm, slot);
}

static void path_of(char *buf, size_t size, int n, int temp)
{
  char b[32];
  basename_of(n, b, sizeof b);
  snprintf(buf, size, "%s/%s%s", savedGameDir, b, temp ? ".tmp" : "");
}

/* Renames the ring's files that exist to 0..k-1, oldest first. */
JNIEXPORT void JNICALL JN(MatchList_1CompactRecentMatches)(JNIEnv *e, jclass c, jlong p, jobject o)
{
  BgState *s = P(BgState, p);
  char from[600], to[600];
  int i, k = 0;
  for (i = 0; i < s->numSavedMatches; i++) {
    path_of(from, sizeof from, ring_slot(s, i), 0);
    path_of(to, sizeof to, k, 1);
    if (!access(from, F_OK) && !rename(from, to))
      k++;
  }
  for (i = 0; i < k; i++) {
    path_of(from, sizeof from, i, 1);
    path_of(to, sizeof to, i, 0);
    rename(from, to);
  }
  s->firstSavedIndex = 0;
  s->numSavedMatches = k;
}

/* ---- the match list: the match in play, then the recent ones, newest first ---- */
static struct { int filenum; char text[256]; } matchList[RING + 1];
static int matchListCount;

/* The date as BgMain formats it (callback 16), else as the C library does. */
static void format_date(int64_t date, char *buf, size_t size)
{
  time_t t = (time_t)date;
  dateString[0] = 0;
  callbackInfo.dateArg = (uint32_t)date;
  cb_fire(CB_FORMAT_DATE);
  if (dateString[0])
    snprintf(buf, size, "%s", dateString);
  else
    strftime(buf, size, "%Y-%m-%d %H:%M", localtime(&t));
}

static void list_add(int filenum, const BgSavedMatchHeader *h)
{
  char date[64];
  int n;
  format_date(h->date, date, sizeof date);
  n = snprintf(matchList[matchListCount].text, sizeof matchList[0].text, "%s  %s - %s  %d-%d", date,
               h->player1Name, h->player2Name, h->oPoints, h->xPoints);
  if (h->matchLength > 0 && n > 0 && n < (int)sizeof matchList[0].text)
    snprintf(matchList[matchListCount].text + n, sizeof matchList[0].text - n, " (%d)", h->matchLength);
  matchList[matchListCount++].filenum = filenum;
}

JNIEXPORT jint JNICALL JN(MatchList_1Generate)(JNIEnv *e, jclass c, jlong p, jobject o, jint unused)
{
  BgState *s = P(BgState, p);
  BgSavedMatch *sm;
  int i;
  matchListCount = 0;
  if (s->savedMatch && s->savedMatch->numRecords)
    list_add(-2, &s->savedMatch->header);
  for (i = s->numSavedMatches - 1; i >= 0; i--)
    if ((sm = file_load(ring_slot(s, i)))) {
      list_add(ring_slot(s, i), &sm->header);
      SM_Free(sm);
    }
  return matchListCount;
}

JNIEXPORT jint JNICALL JN(MatchList_1GetNumMatches)(JNIEnv *e, jclass c) { return matchListCount; }

JNIEXPORT jint JNICALL JN(MatchList_1GetFilenum)(JNIEnv *e, jclass c, jint i)
{
  return i >= 0 && i < matchListCount ? matchList[i].filenum : NO_FILE;
}

JNIEXPORT jstring JNICALL JN(MatchList_1GetDisplayString)(JNIEnv *e, jclass c, jint i)
{
  return jstr(e, i >= 0 && i < matchListCount ? matchList[i].text : "");
}

/* ---- exports ---- */
enum { EXPORT_MAT, EXPORT_TXT, EXPORT_SGF };

/* A point as side counts it: 25 the bar, 0 off. */
static int point_of(int side, int idx)
{
  int d = dist_of(side, idx);
  return d < 0 ? 0 : d;
}

/* A move as "from/to" pairs, "*" after a hit, "bar" and "off" in the text export. */
static void move_text(char *buf, size_t size, const BgMatchRecord *r, int words)
{
  int i, n = snprintf(buf, size, "%d%d:", r->die1, r->die2);
  for (i = 0; i < r->move.numMoves && n > 0 && n < (int)size; i++) {
    const BgSingleMove *m = &r->move.moves[i];
    int f = point_of(r->player, m->from), t = point_of(r->player, m->to);
    char fs[8], ts[8];
    snprintf(fs, sizeof fs, words && f == 25 ? "bar" : "%d", f);
    snprintf(ts, sizeof ts, words && !t ? "off" : "%d", t);
    n += snprintf(buf + n, size - n, " %s/%s%s", fs, ts, m->hit ? "*" : "");
  }
}

/* The game's result from its last entry: the points (sign: who won) and whether it ended by a resignation. */
static int game_points(const BgMatchRecord *r, int n, int *resigned)
{
  int i, pts = 0;
  *resigned = 0;
  for (i = 0; i < n && r[i].type != SMR_GAME_START; i++) {
    if (r[i].type == SMR_RESIGN)
      *resigned = 1;
    if (r[i].type == SMR_GAME_END)
      pts = r[i].value;
  }
  return pts;
}

static const char *plural(int n)
{
  return n == 1 ? "" : "s";
}

/* .mat: the two players' columns, a line a turn */
static void export_mat(FILE *f, const BgSavedMatch *sm)
{
  const BgSavedMatchHeader *h = &sm->header;
  char left[96] = "", right[96], act[96];
  int i, line = 0, haveLeft = 0, game = 0;
  fprintf(f, " %d point match\n", h->matchLength);
  for (i = 0; i < sm->numRecords; i++) {
    const BgMatchRecord *r = &sm->records[i];
    switch (r->type) {
    case SMR_GAME_START:
      fprintf(f, "\n Game %d\n %s : %-27d %s : %d\n", ++game, h->player1Name, r->die1, h->player2Name, r->die2);
      line = haveLeft = 0;
      continue;
    case SMR_MOVE: move_text(act, sizeof act, r, 0); break;
    case SMR_DOUBLE: snprintf(act, sizeof act, " Doubles => %d", r->value); break;
    case SMR_TAKE: snprintf(act, sizeof act, " Takes"); break;
    case SMR_PASS: snprintf(act, sizeof act, " Drops"); break;
    case SMR_RESIGN: snprintf(act, sizeof act, " Resigns"); break;
    case SMR_GAME_END: {
      int pts = abs(r->value);
      if (haveLeft)
        fprintf(f, "%3d) %s\n", line, left);
      haveLeft = 0;
      fprintf(f, "%*sWins %d point%s%s\n", r->value >= 0 ? 6 : 39, "", pts, plural(pts),
              h->finished && i == sm->numRecords - 1 ? " and the match" : "");
      continue;
    }
    default: continue;
    }
    if (r->player == 0) {
      if (haveLeft)
        fprintf(f, "%3d) %s\n", line, left);
      snprintf(left, sizeof left, "%s", act);
      haveLeft = 1;
      line++;
    } else {
      snprintf(right, sizeof right, "%s", act);
      if (!haveLeft)
        line++;
      fprintf(f, "%3d) %-28s %s\n", line, haveLeft ? left : "", right);
      haveLeft = 0;
    }
  }
  if (haveLeft)
    fprintf(f, "%3d) %s\n", line, left);
}

/* .txt: a sentence an entry */
static void export_txt(FILE *f, const BgSavedMatch *sm)
{
  const BgSavedMatchHeader *h = &sm->header;
  const char *name[2] = { h->player1Name, h->player2Name };
  char act[96], date[32];
  time_t t = (time_t)h->date;
  int i, game = 0;
  strftime(date, sizeof date, "%Y-%m-%d %H:%M", localtime(&t));
  if (h->matchLength > 0)
    fprintf(f, "%d-point match: %s vs %s, %s\n", h->matchLength, name[0], name[1], date);
  else
    fprintf(f, "Match: %s vs %s, %s\n", name[0], name[1], date);
  for (i = 0; i < sm->numRecords; i++) {
    const BgMatchRecord *r = &sm->records[i];
    const char *who = name[r->player & 1];
    switch (r->type) {
    case SMR_GAME_START:
      fprintf(f, "\nGame %d (%s %d, %s %d)\n", ++game, name[0], r->die1, name[1], r->die2);
      break;
    case SMR_MOVE:
      move_text(act, sizeof act, r, 1);
      fprintf(f, "%s rolls %c-%s\n", who, act[0], act + 1);
      break;
    case SMR_DOUBLE: fprintf(f, "%s doubles to %d\n", who, r->value); break;
    case SMR_TAKE: fprintf(f, "%s takes\n", who); break;
    case SMR_PASS: fprintf(f, "%s passes\n", who); break;
    case SMR_RESIGN: fprintf(f, "%s resigns\n", who); break;
    case SMR_GAME_END:
      fprintf(f, "%s wins %d point%s\n", name[r->value < 0], abs(r->value), plural(abs(r->value)));
      break;
    }
  }
  fprintf(f, "\nScore: %s %d, %s %d%s\n", name[0], h->oPoints, name[1], h->xPoints,
          h->finished ? " (match over)" : "");
}

/* SGF point: 'a'..'x' white's (player 0's) 1..24 points, 'y' the bar, 'z' off */
static char sgf_point(int side, int idx)
{
  int p = point_of(side, idx);
  return p == 25 ? 'y' : !p ? 'z' : (char)('a' + (side ? 24 - p : p - 1));
}

/* .sgf: one game tree a game (GM[6]) */
static void export_sgf(FILE *f, const BgSavedMatch *sm)
{
  const BgSavedMatchHeader *h = &sm->header;
  char date[16];
  time_t t = (time_t)h->date;
  int i, j, game = 0, pts, resigned;
  strftime(date, sizeof date, "%Y-%m-%d", localtime(&t));
  for (i = 0; i < sm->numRecords; i++) {
    const BgMatchRecord *r = &sm->records[i];
    char side = r->player ? 'B' : 'W';
    switch (r->type) {
    case SMR_GAME_START:
      if (game++)
        fputs(")\n", f);
      pts = game_points(r + 1, sm->numRecords - i - 1, &resigned);
      fprintf(f, "(;FF[4]GM[6]CA[UTF-8]AP[bgnj:1]MI[length:%d][game:%d][ws:%d][bs:%d]PW[%s]PB[%s]DT[%s]",
              h->matchLength, game - 1, r->die1, r->die2, h->player1Name, h->player2Name, date);
      if (pts)
        fprintf(f, "RE[%c+%d%s]", pts > 0 ? 'W' : 'B', abs(pts), resigned ? "R" : "");
      fputc('\n', f);
      break;
    case SMR_MOVE:
      fprintf(f, ";%c[%d%d", side, r->die1, r->die2);
      for (j = 0; j < r->move.numMoves; j++)
        fprintf(f, "%c%c", sgf_point(r->player, r->move.moves[j].from), sgf_point(r->player, r->move.moves[j].to));
      fputs("]\n", f);
      break;
    case SMR_DOUBLE: fprintf(f, ";%c[double]\n", side); break;
    case SMR_TAKE: fprintf(f, ";%c[take]\n", side); break;
    case SMR_PASS: fprintf(f, ";%c[drop]\n", side); break;
    }
  }
  if (game)
    fputs(")\n", f);
}

JNIEXPORT void JNICALL JN(BG_1ExportSavedMatchToFile)(JNIEnv *e, jclass c, jlong p, jobject o, jstring path, jint format)
{
  BgSavedMatch *sm = P(BgSavedMatch, p);
  char name[600];
  FILE *f;
  str_from_java(e, path, name, sizeof name);
  if (!sm || !name[0] || !(f = fopen(name, "w")))
    return;
  if (format == EXPORT_TXT)
    export_txt(f, sm);
  else if (format == EXPORT_SGF)
    export_sgf(f, sm);
  else
    export_mat(f, sm);
  fclose(f);
}
