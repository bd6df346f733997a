/* online.c: real-time matches with one peer. Both ends run this code, so the packets are the
   project's own: a type byte, the sender's sequence number, then the type's fields (integers
   32-bit big-endian, strings as a 16-bit length and UTF-8 bytes). Each side keeps itself as player 0;
   board indices in packets are the sender's and the receiver mirrors them (27 - index).

   Flow: HELLO (id, name, rating, record) both ways -> callback 20 (Java checks the block list)
   -> SETUP (offered length) both ways -> callback 21 (confirm view) -> ACCEPT or DECLINE both ways
   -> the match in lockstep: the side on roll rolls and sends ROLL, then TURN with its moves at the
   end of the turn; DOUBLE / TAKE / PASS, RESIGN / RESIGN_OK / RESIGN_NO; the host rolls each game's
   opening roll. At the match end each side rates it by itself (Online_EndOfMatch); REMATCH from both
   starts another. ABORT, END and ERROR stop a match on both sides; CHAT goes any time a peer is known. */
#include <math.h>
#include <string.h>
#include <stdlib.h>
#include "bgnj.h"
#include "eval.h"

#define PROTOCOL_VERSION 1
#define PKT_MAX 640
#define CHAT_MAX 500
#define NOUT 32

enum { PK_HELLO = 1, PK_SETUP, PK_ACCEPT, PK_DECLINE, PK_ROLL, PK_TURN, PK_DOUBLE, PK_TAKE, PK_PASS, PK_RESIGN,
       PK_RESIGN_OK, PK_RESIGN_NO, PK_ABORT, PK_END, PK_ERROR, PK_REMATCH, PK_CHAT };
/* OnlineSession.phase */
enum { OP_HELLO_SENT = 1, OP_PEER = 2, OP_SETUP_SENT = 4, OP_SETUP_RECV = 8, OP_ACCEPTED = 16,
       OP_PEER_ACCEPTED = 32, OP_REMATCH_SENT = 64, OP_REMATCH_RECV = 128 };
/* callbacks of BgMain.handleCallback */
enum { CB_OPPONENT_ID = 20, CB_MATCH_OFFER = 21, CB_SEND_PACKET = 22, CB_RETRY = 23, CB_ABORT = 24,
       CB_RECORD_STATS = 29, CB_CHAT = 30, CB_NEW_PEER = 31 };
/* abortReason (MatchButtonsLayout mode 1, BgMain callback 24) */
enum { AR_DECLINED = 1, AR_CONNECTION = 2, AR_OPP_ABORTED = 3, AR_ABORTED = 6, AR_ENDED = 9, AR_OPP_ENDED = 10,
       AR_ERROR = 11 };

typedef struct { int len; unsigned char b[PKT_MAX]; } Packet;
typedef struct { const unsigned char *b; int len, pos, bad; } Reader;

static Packet outbox[NOUT], lastSent, *cur;
static int outHead, outCount;
static int replaying;         /* the peer's action is being played: nothing goes back */
static int live;              /* a match started in this process */
static int held;              /* a local action's packets wait (online_hold) */
static char rtString[CHAT_MAX + 1];

/* ---- packets out: queued; Java takes each with RT_CopyPacket on callback 22 ---- */
static void put8(int v)
{
  if (cur->len < PKT_MAX)
    cur->b[cur->len++] = (unsigned char)v;
}

static void put32(uint32_t v)
{
  put8(v >> 24);
  put8(v >> 16);
  put8(v >> 8);
  put8(v);
}

static void put_str(const char *str)
{
  int n = (int)strlen(str), i;
  n = n > CHAT_MAX ? CHAT_MAX : n;
  put8(n >> 8);
  put8(n);
  for (i = 0; i < n; i++)
    put8((unsigned char)str[i]);
}

static void pk_begin(BgState *s, int type)
{
  if (outCount == NOUT) {
    outHead = (outHead + 1) % NOUT;
    outCount--;
  }
  cur = &outbox[(outHead + outCount) % NOUT];
  cur->len = 0;
  put8(type);
  put32(++s->online.seqOut);
}

static void pk_send(void)
{
  outCount++;
  rtSendPacketSize = outbox[outHead].len;
  if (!held)
    cb_fire(CB_SEND_PACKET);
}

/* The packets of a local action go out once the action has set the state, so that Java's 90 s
   check (RoomController.updateReconnectTimer) sees the wait for the peer that they start. */
void online_hold(int on)
{
  int n = outCount;
  held = on;
  while (!on && n-- > 0)
    cb_fire(CB_SEND_PACKET);
}

static void send2(BgState *s, int type, int a, int b)
{
  pk_begin(s, type);
  put32(a);
  put32(b);
  pk_send();
}

/* ---- packets in ---- */
static int get8(Reader *r)
{
  if (r->pos >= r->len) {
    r->bad = 1;
    return 0;
  }
  return r->b[r->pos++];
}

static int32_t get32(Reader *r)
{
  uint32_t v = 0;
  int i;
  for (i = 0; i < 4; i++)
    v = v << 8 | get8(r);
  return (int32_t)v;
}

static void get_str(Reader *r, char *dst, int size)
{
  int n = get8(r) << 8, i, k = 0;
  n |= get8(r);
  for (i = 0; i < n && !r->bad; i++) {
    int c = get8(r);
    if (k < size - 1)
      dst[k++] = (char)c;
  }
  dst[k] = 0;
}

/* ---- callbacks ---- */
static void cb_code(int type, int code)
{
  callbackInfo.rtArg = code;
  cb_fire(type);
}

/* Java reads the string of callbacks 20 and 30 with RT_GetRtStringLength / RT_GetRtString. */
static void rt_set(const char *str)
{
  strncpy(rtString, str, sizeof rtString - 1);
}

/* ---- the match ---- */
static int playing(const BgState *s)
{
  return s->onlineState == OS_PLAYING;
}

static void clear_marks(BgState *s)
{
  s->highlightedPoints = 0;
  s->highlightedStart = -1;
}

static float experience_factor(int xp)
{
  return xp < 400 ? 5 - xp / 100.0f : 1;
}

/* Rates the match just ended for both sides: a win against the expected chance moves the rating up. */
static void rate(BgState *s, int won)
{
  BgOnlineSettings *o = &s->onlineSettings;
  int n = s->match.matchLength > 0 ? s->match.matchLength : 1;
  float sq = sqrtf((float)n), me = o->rtElo + o->onlineEloChange;
  float p = 1 / (1 + powf(10, (o->opponentElo - me) * sq / 2000));
  o->lastEloChange = experience_factor(o->rtEloXp) * 4 * sq * (won - p);
  o->lastOppEloChange = experience_factor(s->online.peerEloXp) * 4 * sq * (p - won);
  o->rtElo += o->lastEloChange;
  o->onlineEloXpChange = n;
  o->rtEloXp += n;
  s->online.peerEloXp += n;
  localOnlineStats.rtme = s->eloRating = o->rtElo + o->onlineEloChange;
}

/* The next game: the host rolls the opening roll. */
static void game_begin(BgState *s)
{
  game_start(s);
  s->whoseTurn = !s->online.host;
}

static void start_match(BgState *s)
{
  BgOnlineSettings *o = &s->onlineSettings;
  BgSettings keep = s->settings;
  s->online.phase &= OP_HELLO_SENT | OP_PEER;
  s->online.lastResult = 0;
  o->abortReason = 0;
  o->opponentElo += o->lastOppEloChange;
  o->lastEloChange = o->lastOppEloChange = 0;
  s->onlineState = OS_PLAYING;
  memset(s->onlineMatchStats, 0, sizeof s->onlineMatchStats);
  s->settings.matchLength = (int)o->curMatchLength;
  strcpy(s->settings.player1Name, o->gcNickname);
  strcpy(s->settings.player2Name, o->opponentName);
  match_reset(s);
  s->settings = keep;
  s->whoseTurn = !s->online.host;
  live = 1;
  cb_fire(CB_REFRESH);
}

/* Ends a match early on this side; reason as MatchButtonsLayout shows it. A match in play counts. */
static void match_abort(BgState *s, int reason, int packet)
{
  if (packet)
    send2(s, packet, 0, 0);
  if (playing(s)) {
    if (reason == AR_OPP_ABORTED || reason == AR_ENDED || reason == AR_ABORTED || reason == AR_OPP_ENDED)
      rate(s, reason == AR_OPP_ABORTED || reason == AR_ENDED);
    s->online.lastResult = 1;
    s->gameState = GS_END_OF_GAME;
    s->gameEndReason = END_ABORTED;
    s->gameResult = s->undoEnabled = 0;
    clear_marks(s);
  }
  s->onlineSettings.abortReason = reason;
  s->onlineState = OS_END_OF_MATCH;   /* while the result view reads the opponent's name */
  s->online.phase &= OP_PEER;
  cb_code(CB_ABORT, reason);
  s->onlineState = OS_NOMATCH;
}

/* No match from here on. A finished match's last game is then not shown again as a game over (it
   was the online players', and a restart would name the computer): the next match is set up as Start
   would set it up. */
static void leave_match(BgState *s)
{
  if (s->onlineState == OS_END_OF_MATCH && s->gameState == GS_END_OF_GAME) {
    match_reset(s);
    cb_fire(CB_REFRESH);
  }
  s->onlineState = OS_NOMATCH;
}

/* The peer said no to the match or to a rematch: look again later. */
static void declined(BgState *s)
{
  s->onlineSettings.abortReason = AR_DECLINED;
  leave_match(s);
  s->online.phase &= OP_PEER;
  cb_code(CB_ABORT, AR_DECLINED);
  cb_code(CB_RETRY, 2);
}

static void peer_known(BgState *s)
{
  cb_fire(CB_NEW_PEER);
  rt_set(s->online.peerId);
  cb_fire(CB_OPPONENT_ID);
}

/* Both sides are set up: the match offer with the agreed length; the lower player id is the host. */
static void offer(BgState *s, int peerLength)
{
  BgOnlineSettings *o = &s->onlineSettings;
  int a = o->preferredMatchLength > 1 ? o->preferredMatchLength : 1, b = peerLength > 1 ? peerLength : 1;
  int len = (o->longMatchesOnly || s->online.peerLongOnly) == (a < b) ? b : a;   /* the longer or the shorter */
  o->curMatchLength = (uint32_t)(len > 25 ? 25 : len);
  s->online.host = strcmp(o->gcPlayerID, s->online.peerId) < 0;
  s->onlineState = OS_SETUP;
  cb_fire(CB_MATCH_OFFER);
}

/* The opponent's equity after side played to board t (the lower, the better the play). */
static float equity_after(const int *t, int side)
{
  float p[EVAL_OUTPUTS];
  if (game_winner(t) == side)
    return -3.0f - game_win_kind(t, side);
  eval_position(t, !side, p);
  return eval_equity(p);
}

/* Whether the roll can be played from before to after; a choice among several plays counts in the
   side's match statistics with what it gave away against the best one. */
static int judge(BgState *s, int side, const int *before, const int *after)
{
  BgMove *turns = malloc(sizeof *turns * MAX_TURNS);
  int k, i, ok = 0, t[28];
  float eq, best = 0, played = 0;
  if (!turns)
    return 0;
  k = generate_turns(before, side, s->roll.dice, s->roll.numDice, turns, MAX_TURNS);
  ok = !k && !memcmp(before, after, sizeof t);
  for (i = 0; i < k; i++) {
    memcpy(t, before, sizeof t);
    apply_move(t, &turns[i]);
    eq = k > 1 ? equity_after(t, side) : 0;
    best = !i || eq < best ? eq : best;
    if (!memcmp(t, after, sizeof t)) {
      ok = 1;
      played = eq;
    }
  }
  free(turns);
  if (ok && k > 1) {
    s->onlineMatchStats[side].checkerDecisions++;
    s->onlineMatchStats[side].checkerError += played - best;
  }
  return ok;
}

/* The peer's turn, mirrored to this side; it must be one of the legal ways to play the roll. */
static int play_peer_turn(BgState *s, Reader *r)
{
  BgState before = *s;
  BgMove mv;
  int n = get8(r), i, t[28];
  memset(&mv, 0, sizeof mv);
  if (n > 4 || s->whoseTurn != 1 || (s->gameState != GS_TURN_IN_PROGRESS && s->gameState != GS_ALL_MOVES_MADE))
    return 0;
  memcpy(t, s->displayedBoard, sizeof t);
  for (i = 0; i < n; i++) {
    int from = 27 - get8(r), to = 27 - get8(r);
    if (from < 1 || from > 26 || to < 0 || to > 27 || t[from] >= 0)
      return 0;
    mv.moves[i].from = (short)from;
    mv.moves[i].to = (short)to;
    mv.moves[i].hit = (short)(to != OFF1 && t[to] == 1);
    apply_single(t, 1, from, to);
  }
  mv.numMoves = n;
  if (r->bad || !judge(s, 1, s->displayedBoard, t))
    return 0;
  memcpy(s->displayedBoard, t, sizeof t);
  s->turnMoves = mv;
  opponent_moved(s, &before, &mv);
  return 1;
}

/* Plays one packet of the peer; 0 when it does not fit the match as this side has it. */
static int receive(BgState *s, Reader *r)
{
  BgOnlineSettings *o = &s->onlineSettings;
  int type = get8(r), a, b;
  uint32_t seq = (uint32_t)get32(r);
  if (r->bad || (type != PK_HELLO && seq <= s->online.seqIn))
    return 1;                     /* a packet sent again */
  s->online.seqIn = seq;
  switch (type) {
  case PK_HELLO:
    if (get32(r) != PROTOCOL_VERSION || (s->online.phase & (OP_PEER | OP_HELLO_SENT)) == (OP_PEER | OP_HELLO_SENT))
      return 1;                   /* another protocol, or the greeting of this room again */
    get_str(r, s->online.peerId, NAME_LEN);
    get_str(r, o->opponentName, NAME_LEN);
    o->opponentElo = get32(r) / 100.0f;
    o->lastOppEloChange = 0;
    s->online.peerEloXp = get32(r);
    s->online.peerLongOnly = get32(r);
    o->oppTotalMatches = get32(r);
    o->oppMatchesCompleted = get32(r);
    o->oppMatchesAborted = get32(r);
    if (r->bad)
      return 1;
    s->online.phase = (s->online.phase & OP_HELLO_SENT) | OP_PEER;
    if (s->online.phase & OP_HELLO_SENT)
      peer_known(s);
    return 1;
  case PK_SETUP:
    s->online.peerPreferredLength = get32(r);
    s->online.phase |= OP_SETUP_RECV;
    if (s->online.phase & OP_SETUP_SENT)
      offer(s, s->online.peerPreferredLength);
    return 1;
  case PK_ACCEPT:
    s->online.phase |= OP_PEER_ACCEPTED;
    if (s->online.phase & OP_ACCEPTED)
      start_match(s);
    return 1;
  case PK_DECLINE:
    if (s->onlineState != OS_NOMATCH && !playing(s))
      declined(s);
    return 1;
  case PK_REMATCH:
    s->online.phase |= OP_REMATCH_RECV;
    if (s->onlineState == OS_END_OF_MATCH && (s->online.phase & OP_REMATCH_SENT))
      start_match(s);
    return 1;
  case PK_CHAT:
    get_str(r, rtString, sizeof rtString);
    callbackInfo.rtCauseGlow = 1;
    cb_code(CB_CHAT, 1);
    return 1;
  case PK_ABORT:
  case PK_END:
  case PK_ERROR:
    if (playing(s))
      match_abort(s, type == PK_ABORT ? AR_OPP_ABORTED : type == PK_END ? AR_OPP_ENDED : AR_ERROR, 0);
    else if (s->onlineState != OS_NOMATCH)
      declined(s);
    return 1;
  }
  if (!playing(s))
    return 1;
  if (type == PK_TURN)
    return play_peer_turn(s, r);
  a = get32(r);
  b = get32(r);
  if (r->bad)
    return 0;
  switch (type) {
  case PK_ROLL:
    if (s->gameState == GS_END_OF_GAME && !match_over(s) && !s->online.host)
      game_begin(s);
    if (s->gameState != GS_START_OF_TURN || s->whoseTurn != 1 || a < 1 || a > 6 || b < 1 || b > 6)
      return 0;
    take_roll(s, s->firstMoveStatus == 3 ? b : a, s->firstMoveStatus == 3 ? a : b);
    return 1;
  case PK_DOUBLE:
    if (s->gameState != GS_START_OF_TURN || s->whoseTurn != 1 || s->cubeState != 1)
      return 0;
    offer_double(s);
    return 1;
  case PK_TAKE:
  case PK_PASS:
    if (s->gameState != GS_DOUBLED || s->whoseTurn != 0)
      return 0;
    answer_double(s, type == PK_TAKE);
    return 1;
  case PK_RESIGN:
    if (s->whoseTurn != 1 || s->gameState == GS_DOUBLED || s->gameState > GS_ALL_MOVES_MADE || a < 1 || a > 3)
      return 0;
    s->online.resumeState = s->gameState;
    s->gameState = GS_RESIGNING;
    s->resignPending = 1;
    s->resignAction = a;
    cb_fire(CB_CONFIRM_RESIGN);
    return 1;
  case PK_RESIGN_OK:
  case PK_RESIGN_NO:
    if (s->gameState != GS_RESIGNING || s->resignPending != 0)
      return 0;
    if (type == PK_RESIGN_NO) {
      s->gameState = s->online.resumeState;
      s->resignRejected = 1;
      cb_fire(CB_RESIGN_DECLINED);
      return 1;
    }
    SM_Append(s, SMR_RESIGN, 0, 0, 0, s->resignAction, NULL);
    game_end_state(s, 1, s->resignAction, END_RESIGNED);
    game_end_notify();
    return 1;
  }
  return 0;
}

/* ---- hooks of game.c: the local player's actions go to the peer ---- */
static int local_action(const BgState *s)
{
  return playing(s) && !replaying;
}

void online_roll(BgState *s, int d1, int d2)
{
  if (local_action(s))
    send2(s, PK_ROLL, d1, d2);
}

void online_turn(BgState *s)
{
  int i;
  if (!local_action(s) || s->whoseTurn != 0)
    return;
  if (s->turnMoves.numMoves)
    judge(s, 0, s->undoBoard[0], s->displayedBoard);
  pk_begin(s, PK_TURN);
  put8(s->turnMoves.numMoves);
  for (i = 0; i < s->turnMoves.numMoves; i++) {
    put8(s->turnMoves.moves[i].from);
    put8(s->turnMoves.moves[i].to);
  }
  pk_send();
}

void online_double(BgState *s)
{
  if (local_action(s))
    send2(s, PK_DOUBLE, 0, 0);
}

void online_answer(BgState *s, int take)
{
  if (local_action(s))
    send2(s, take ? PK_TAKE : PK_PASS, 0, 0);
}

/* The confirmed resignation of the side on turn goes to the peer, who takes or refuses it. */
int online_resign(BgState *s)
{
  if (!playing(s))
    return 0;
  if (s->whoseTurn == 0 && s->gameState != GS_DOUBLED && s->gameState <= GS_ALL_MOVES_MADE && s->resignAction >= 1
      && s->resignAction <= 3) {
    send2(s, PK_RESIGN, s->resignAction, 0);
    s->online.resumeState = s->gameState;
    s->gameState = GS_RESIGNING;
    s->resignPending = 0;
    clear_marks(s);
  }
  return 1;
}

/* Events of BG_DoEvent in an online match: only the side to act plays; 1 = taken or dropped here. */
int online_event(BgState *s, int ev)
{
  if (ev == 115 || ev == 127) {
    if (playing(s))
      match_abort(s, ev == 115 ? AR_ABORTED : AR_ENDED, ev == 115 ? PK_ABORT : PK_END);
    return 1;
  }
  if (!playing(s))
    return 1;
  if (s->gameState == GS_RESIGNING) {
    if (s->resignPending == 1 && ev == EV_ACCEPT) {
      send2(s, PK_RESIGN_OK, 0, 0);
      SM_Append(s, SMR_RESIGN, 1, 0, 0, s->resignAction, NULL);
      game_end_state(s, 0, s->resignAction, END_RESIGNED);
      game_end_notify();
    } else if (s->resignPending == 1 && ev == EV_DECLINE) {
      send2(s, PK_RESIGN_NO, 0, 0);
      s->gameState = s->online.resumeState;
    }
    return 1;
  }
  if (ev == EV_NEW_GAME) {
    if (s->gameState == GS_END_OF_GAME && !match_over(s))
      game_begin(s);
    return 1;
  }
  if (s->gameState == GS_DOUBLED)
    return s->whoseTurn == 0 || (ev != EV_ACCEPT && ev != EV_RESIGN);
  return s->whoseTurn != 0 || s->gameState == GS_END_OF_GAME;
}

/* ---- natives ---- */
JNIEXPORT void JNICALL JN(Online_1CopyPlayerIdAndName)(JNIEnv *e, jclass c, jstring id, jstring name)
{
  str_from_java(e, id, theState.onlineSettings.gcPlayerID, NAME_LEN);
  str_from_java(e, name, theState.onlineSettings.gcNickname, NAME_LEN);
}

/* A new room: greet the peer with this player's id, name, rating and record. A greeting that came
   before this one is kept and answered now. */
JNIEXPORT void JNICALL JN(Online_1SendPreSetup)(JNIEnv *e, jclass c)
{
  BgState *s = &theState;
  BgOnlineSettings *o = &s->onlineSettings;
  int early = (s->online.phase & (OP_PEER | OP_HELLO_SENT)) == OP_PEER;
  outHead = outCount = 0;
  s->online.seqOut = 0;
  s->online.phase = early ? OP_PEER | OP_HELLO_SENT : OP_HELLO_SENT;
  if (!early)
    s->online.seqIn = 0;
  if (s->onlineState == OS_SETUP || s->onlineState == OS_CONFIRMED || s->onlineState == OS_END_OF_MATCH)
    leave_match(s);
  pk_begin(s, PK_HELLO);
  put32(PROTOCOL_VERSION);
  put_str(o->gcPlayerID);
  put_str(o->gcNickname);
  put32((uint32_t)(int32_t)lroundf((o->rtElo + o->onlineEloChange) * 100));
  put32(o->rtEloXp);
  put32(o->longMatchesOnly);
  put32(localOnlineStats.rtmt);
  put32(localOnlineStats.rtmc);
  put32(localOnlineStats.rtma);
  pk_send();
  if (early)
    peer_known(s);
}

/* The peer passed the block list: offer a match of the given length (0 = the preferred one). */
JNIEXPORT void JNICALL JN(Online_1SendSetupMatch)(JNIEnv *e, jclass c, jint length)
{
  BgState *s = &theState;
  int offered = length > 0 ? length : s->onlineSettings.preferredMatchLength;
  if (!(s->online.phase & OP_PEER) || (s->online.phase & OP_SETUP_SENT))
    return;
  s->online.phase |= OP_SETUP_SENT;
  send2(s, PK_SETUP, offered, 0);
  if (s->online.phase & OP_SETUP_RECV)
    offer(s, s->online.peerPreferredLength);
}

JNIEXPORT void JNICALL JN(Online_1AcceptOnlineMatch)(JNIEnv *e, jclass c)
{
  BgState *s = &theState;
  if (s->onlineState != OS_SETUP)
    return;
  s->online.phase |= OP_ACCEPTED;
  s->onlineState = OS_CONFIRMED;
  send2(s, PK_ACCEPT, 0, 0);
  if (s->online.phase & OP_PEER_ACCEPTED)
    start_match(s);
}

/* No to an offered match or to a rematch: 0 goes offline, 1 looks for a match now, 2 in a while. */
JNIEXPORT void JNICALL JN(Online_1DeclineOnlineMatch)(JNIEnv *e, jclass c, jint next)
{
  BgState *s = &theState;
  if (s->online.phase & OP_PEER)
    send2(s, PK_DECLINE, 0, 0);
  s->onlineSettings.matchMakingMode = next ? 1 : 0;
  if (!playing(s))
    leave_match(s);
  s->online.phase = 0;
  cb_code(CB_RETRY, next == 2 ? 2 : 0);
}

JNIEXPORT void JNICALL JN(Online_1Rematch)(JNIEnv *e, jclass c)
{
  BgState *s = &theState;
  if (s->onlineState != OS_END_OF_MATCH)
    return;
  s->online.phase |= OP_REMATCH_SENT;
  send2(s, PK_REMATCH, 0, 0);
  if (s->online.phase & OP_REMATCH_RECV)
    start_match(s);
}

JNIEXPORT void JNICALL JN(Online_1AbortMatch)(JNIEnv *e, jclass c, jint reason)
{
  BgState *s = &theState;
  if (playing(s))
    match_abort(s, reason, PK_ABORT);
  else if (s->onlineState != OS_NOMATCH) {
    send2(s, PK_DECLINE, 0, 0);
    leave_match(s);
    s->online.phase = 0;
  }
}

JNIEXPORT void JNICALL JN(Online_1ReceivePacket)(JNIEnv *e, jclass c, jbyteArray data, jint len)
{
  unsigned char b[PKT_MAX];
  Reader r = { b, 0, 0, 0 };
  if (!data)
    return;
  r.len = (*e)->GetArrayLength(e, data);
  r.len = len < r.len ? len : r.len;
  r.len = r.len > PKT_MAX ? PKT_MAX : r.len;
  if (r.len <= 0)
    return;
  (*e)->GetByteArrayRegion(e, data, 0, r.len, (jbyte *)b);
  replaying = 1;
  if (!receive(&theState, &r) && playing(&theState)) {
    replaying = 0;
    match_abort(&theState, AR_ERROR, PK_ERROR);
  }
  replaying = 0;
}

/* Java's copy of the oldest packet waiting; the next one's size follows. */
JNIEXPORT void JNICALL JN(RT_1CopyPacket)(JNIEnv *e, jclass c, jbyteArray buf, jint size)
{
  Packet *p = &outbox[outHead];
  int n;
  if (!outCount || !buf)
    return;
  n = (*e)->GetArrayLength(e, buf);
  n = n < size ? n : size;
  (*e)->SetByteArrayRegion(e, buf, 0, n < p->len ? n : p->len, (const jbyte *)p->b);
  lastSent = *p;
  outHead = (outHead + 1) % NOUT;
  outCount--;
  rtSendPacketSize = outCount ? outbox[outHead].len : 0;
  rtSendPacketError = 0;
}

/* After a failed send: the packet goes again; the peer drops a copy it already has by its number. */
JNIEXPORT void JNICALL JN(Online_1ResendUnackedMessages)(JNIEnv *e, jclass c)
{
  if (!rtSendPacketError || !lastSent.len)
    return;
  rtSendPacketError = 0;
  pk_begin(&theState, 0);
  *cur = lastSent;
  pk_send();
}

/* The length includes a terminating byte. */
JNIEXPORT jint JNICALL JN(RT_1GetRtStringLength)(JNIEnv *e, jclass c)
{
  return (jint)strlen(rtString) + 1;
}

JNIEXPORT void JNICALL JN(RT_1GetRtString)(JNIEnv *e, jclass c, jbyteArray buf, jint size)
{
  int n = (int)strlen(rtString) + 1;
  if (!buf)
    return;
  n = n < size ? n : size;
  n = n < (*e)->GetArrayLength(e, buf) ? n : (*e)->GetArrayLength(e, buf);
  if (n > 0)
    (*e)->SetByteArrayRegion(e, buf, 0, n, (const jbyte *)rtString);
}

JNIEXPORT void JNICALL JN(Online_1SendChatMessage)(JNIEnv *e, jclass c, jstring text)
{
  char t[CHAT_MAX + 1];
  if (!(theState.online.phase & OP_PEER))
    return;
  str_from_java(e, text, t, sizeof t);
  pk_begin(&theState, PK_CHAT);
  put_str(t);
  pk_send();
}

/* The game that ends the match rates it, before the result view reads the change. */
void online_game_end(BgState *s)
{
  if (playing(s) && match_over(s))
    rate(s, s->match.oPoints > s->match.xPoints);
}

/* The match is over on the board: count it and record it against this opponent. */
JNIEXPORT void JNICALL JN(Online_1EndOfMatch)(JNIEnv *e, jclass c)
{
  BgState *s = &theState;
  if (!playing(s))
    return;
  s->online.lastResult = 1;
  s->onlineState = OS_END_OF_MATCH;
  cb_fire(CB_RECORD_STATS);
}

/* What the last finished match spends from the daily count; read once. */
JNIEXPORT jint JNICALL JN(Online_1GetLastResult)(JNIEnv *e, jclass c)
{
  int r = theState.online.lastResult;
  theState.online.lastResult = 0;
  return r;
}

/* After sign-in and the player's record is loaded: that rating is the player's, and a match the
   state still holds from before the app stopped can no longer go on. */
JNIEXPORT void JNICALL JN(Online_1ResolveIncompleteMatch)(JNIEnv *e, jclass c)
{
  BgState *s = &theState;
  if (localOnlineStats.loaded && localOnlineStats.rtme >= 500) {
    s->onlineSettings.rtElo = s->eloRating = localOnlineStats.rtme;
    s->onlineSettings.onlineEloChange = 0;
    s->onlineSettings.rtEloXp = (int)localOnlineStats.rtmx;
  }
  if (playing(s) && !live)
    match_abort(s, AR_CONNECTION, 0);
  else if (s->onlineState != OS_NOMATCH && !playing(s) && !live) {
    leave_match(s);
    s->online.phase = 0;
  }
}

/* Checksum kept next to the player's record (GameStateStore): FNV-1a over the fields and version. */
JNIEXPORT jint JNICALL JN(Online_1ComputeStats)(JNIEnv *e, jclass c, jlong p, jobject o, jint version)
{
  LocalOnlineStats *st = P(LocalOnlineStats, p);
  uint32_t v[13], h = 2166136261u;
  int i;
  v[0] = (uint32_t)version;
  v[1] = st->rtma;
  v[2] = st->rtmx;
  v[3] = st->rtmc;
  memcpy(&v[4], &st->rtme, 4);
  v[5] = st->rtmt;
  v[6] = st->tbma;
  v[7] = st->tbmx;
  v[8] = st->tbmc;
  memcpy(&v[9], &st->tbme, 4);
  v[10] = st->tbmt;
  v[11] = (uint32_t)st->rtcd;
  v[12] = (uint32_t)st->rtcr;
  for (i = 0; i < 13 * 4; i++)
    h = (h ^ (v[i / 4] >> (i % 4 * 8) & 0xff)) * 16777619u;
  return (jint)h;
}

JNIEXPORT void JNICALL JN(ClearLocalOnlineStats)(JNIEnv *e, jclass c, jlong p, jobject o)
{
  memset(P(LocalOnlineStats, p), 0, sizeof(LocalOnlineStats));
}

JNIEXPORT void JNICALL JN(CopyLocalOnlineStats)(JNIEnv *e, jclass c, jlong dst, jobject od, jlong src, jobject os)
{
  *P(LocalOnlineStats, dst) = *P(LocalOnlineStats, src);
}

#define STATE_QUERY(n) JNIEXPORT jint JNICALL JN(n)(JNIEnv *e, jclass c, jlong p, jobject o)

/* The peer is to act: its move, its answer to an offer, its yes to the match or to a rematch. */
STATE_QUERY(Online_1IsWaitingForOpponent)
{
  BgState *s = P(BgState, p);
  switch (s->onlineState) {
  case OS_CONFIRMED:
    return !(s->online.phase & OP_PEER_ACCEPTED);
  case OS_PLAYING:
    if (s->gameState == GS_RESIGNING)
      return s->resignPending == 0;
    if (s->gameState == GS_DOUBLED)
      return s->whoseTurn == 0;
    return s->whoseTurn == 1 && s->gameState != GS_END_OF_GAME;
  case OS_END_OF_MATCH:
    return (s->online.phase & (OP_REMATCH_SENT | OP_REMATCH_RECV)) == OP_REMATCH_SENT;
  }
  return 0;
}

STATE_QUERY(Online_1IsChatEnabled) { return (P(BgState, p)->online.phase & OP_PEER) != 0; }

/* Start shows between the games of a match in play. */
STATE_QUERY(OnlineMatch_1ShouldHideStartButton) { return !playing(P(BgState, p)) || match_over(P(BgState, p)); }

/* Turn-based matches are never started here. */
STATE_QUERY(TB_1GetMatchType) { return 0; }
STATE_QUERY(TB_1OpponentIsBlockable) { return 0; }
STATE_QUERY(TB_1GetAbortReason) { return 0; }
STATE_QUERY(TB_1IsMatchEnded) { return 0; }

/* Runs on every onCreate: the match the state holds is settled after sign-in (ResolveIncompleteMatch). */
JNIEXPORT void JNICALL JN(Online_1InitBgState)(JNIEnv *e, jclass c, jlong p, jobject o)
{
}

/* Result view: error rate (thousandths of equity given away per checker play) and skill, the share
   kept on a scale where an error rate of 100 or more is 0; -1 when nothing was counted. */
JNIEXPORT void JNICALL JN(BG_1GetERAndSkillFromStats)(JNIEnv *e, jclass c, jlong p, jobject o, jfloatArray a1,
                                                    jfloatArray a2, jfloatArray a3, jfloatArray a4, jfloatArray a5,
                                                    jfloatArray a6)
{
  BgGameStats *g = P(BgGameStats, p);
  jfloatArray out[6] = { a1, a2, a3, a4, a5, a6 };
  float er = g && g->checkerDecisions ? 1000 * g->checkerError / g->checkerDecisions : -1;
  float v[6] = { er, er < 0 ? -1 : er > 100 ? 0 : 1 - er / 100 };
  int i;
  v[2] = v[0];
  v[3] = v[0];
  v[4] = v[0];
  v[5] = v[1];
  for (i = 0; i < 6; i++)
    if (out[i] && (*e)->GetArrayLength(e, out[i]) > 0)
      (*e)->SetFloatArrayRegion(e, out[i], 0, 1, &v[i]);
}

/* Purchases as StoreManager hands them in: a product's value is the one its found purchase brought. */
static int purchaseValue[2], purchased[2];

JNIEXPORT void JNICALL JN(BG_1ClearError)(JNIEnv *e, jclass c, jint i, jint devError, jint check)
{
  if (i >= 0 && i < 2) {
    purchaseValue[i] = devError;
    purchased[i] = 1;
  }
}

JNIEXPORT jint JNICALL JN(BG_1ComputeError)(JNIEnv *e, jclass c, jint i)
{
  return i >= 0 && i < 2 && purchased[i] ? purchaseValue[i] : 0;
}

JNIEXPORT void JNICALL JN(BG_1ClearAllErrors)(JNIEnv *e, jclass c)
{
  purchased[0] = purchased[1] = 0;
}
