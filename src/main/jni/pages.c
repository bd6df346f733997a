/* pages.c: the statistics, store and chat pages, and the short texts of the dialogs and menus. */
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "bgnj.h"

/* ---- counters ---- */

/* Cube actions of a finished game, read from the cube: every take doubled it and made the taker its
   owner, so the takes alternate and the owner took the last one; a pass ends the game for the doubler. */
void stats_game_end(BgState *s, int winner, int reason)
{
  BgGameStats *g = s->gameStats;
  int v = abs(s->doublingCube), owner = s->doublingCube < 0, ml = s->match.matchLength, k = 0, t[2], i;
  for (; v > 1; v >>= 1)
    k++;
  t[owner] = (k + 1) / 2;
  t[!owner] = k / 2;
  for (i = 0; i < 2; i++) {
    g[i].doublesTaken += t[i];
    g[i].doublesOffered += t[!i];
  }
  if (reason == END_PASSED) {
    g[!winner].doublesPassed++;
    g[winner].doublesOffered++;
  }
  if (s->onlineState != OS_NOMATCH && ml > 0 && (s->match.oPoints >= ml || s->match.xPoints >= ml))
    (winner ? s->onlineLost : s->onlineWon)[s->onlineState >= OS_TB_SETUP]++;
}

JNIEXPORT void JNICALL JN(BG_1ResetStats)(JNIEnv *e, jclass c, jlong p, jobject o, jint category)
{
  BgState *s = P(BgState, p);
  memset(s->gameStats, 0, sizeof s->gameStats);
  memset(s->onlineWon, 0, sizeof s->onlineWon);
  memset(s->onlineLost, 0, sizeof s->onlineLost);
}

JNIEXPORT void JNICALL JN(BG_1ResetDiceStats)(JNIEnv *e, jclass c, jlong p, jobject o)
{
  memset(P(BgState, p)->diceStats, 0, sizeof P(BgState, p)->diceStats);
}

/* ---- HTML text ---- */

typedef struct { char *s; size_t n, cap; } Text;

static void add(Text *t, const char *fmt, ...)
{
  va_list a;
  int k;
  char *ns;
  for (;;) {
    va_start(a, fmt);
    k = vsnprintf(t->s ? t->s + t->n : NULL, t->s ? t->cap - t->n : 0, fmt, a);
    va_end(a);
    if (k < 0 || (t->s && t->n + k < t->cap)) {
      t->n += k < 0 ? 0 : k;
      return;
    }
    if (!(ns = realloc(t->s, (t->n + k + 1) * 2)))
      return;
    t->s = ns;
    t->cap = (t->n + k + 1) * 2;
  }
}

static void add_esc(Text *t, const char *s)
{
  for (; s && *s; s++)
    add(t, *s == '<' ? "&lt;" : *s == '>' ? "&gt;" : *s == '&' ? "&amp;" : *s == '"' ? "&quot;" : "%c", *s);
}

static void add_jesc(JNIEnv *e, Text *t, jstring js)
{
  const char *s = js ? (*e)->GetStringUTFChars(e, js, NULL) : NULL;
  add_esc(t, s);
  if (s)
    (*e)->ReleaseStringUTFChars(e, js, s);
}

static void page_start(Text *t, int px, const char *style)
{
  t->n = 0;
  add(t, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><style>body{font-family:sans-serif;font-size:%dpx}"
         "table{border-collapse:collapse;width:100%%}td,th{padding:2px 6px;text-align:right}"
         "td:first-child,th:first-child{text-align:left}%s</style></head><body>", px, style);
}

/* Size and fill: the size counts the closing NUL; the fill writes what fits and returns that count. */
static jint page_bytes(JNIEnv *e, jbyteArray a, const Text *t)
{
  jint n = (jint)t->n + 1, len = a ? (*e)->GetArrayLength(e, a) : 0;
  if (n > len)
    n = len;
  if (n > 0 && t->s)
    (*e)->SetByteArrayRegion(e, a, 0, n, (const jbyte *)t->s);
  return n;
}

/* ---- statistics ---- */

static Text statsPage;

static void players_row(Text *t, const BgState *s, const char *last)
{
  int named = s->settings.twoPlayerMode;
  add(t, "<table><tr><th></th><th>");
  add_esc(t, named ? s->settings.player1Name : "You");
  add(t, "</th><th>");
  add_esc(t, named ? s->settings.player2Name : "Computer");
  add(t, "</th>%s</tr>", last);
}

static void row(Text *t, const char *label, long a, long b)
{
  add(t, "<tr><td>%s</td><td>%ld</td><td>%ld</td></tr>", label, a, b);
}

static void gen_stats(const BgState *s)
{
  Text *t = &statsPage;
  const BgGameStats *g = s->gameStats;
  const BgOnlineSettings *o = &s->onlineSettings;
  page_start(t, 16, "");
  add(t, "<h3>Games</h3>");
  players_row(t, s, "");
  row(t, "Games played", g[0].gamesPlayed, g[1].gamesPlayed);
  row(t, "Games won", g[0].gamesWon, g[1].gamesWon);
  row(t, "Gammons won", g[0].gammonsWon, g[1].gammonsWon);
  row(t, "Backgammons won", g[0].backgammonsWon, g[1].backgammonsWon);
  row(t, "Points won", g[0].pointsWon, g[1].pointsWon);
  row(t, "Points lost", g[0].pointsLost, g[1].pointsLost);
  row(t, "Matches played", g[0].matchesPlayed, g[1].matchesPlayed);
  row(t, "Matches won", g[0].matchesWon, g[1].matchesWon);
  row(t, "Doubles offered", g[0].doublesOffered, g[1].doublesOffered);
  row(t, "Doubles taken", g[0].doublesTaken, g[1].doublesTaken);
  row(t, "Doubles passed", g[0].doublesPassed, g[1].doublesPassed);
  add(t, "</table><h3>Online matches</h3><table><tr><th></th><th>Real-time</th><th>Turn-based</th></tr>");
  row(t, "Won", s->onlineWon[0], s->onlineWon[1]);
  row(t, "Lost", s->onlineLost[0], s->onlineLost[1]);
  add(t, "<tr><td>Rating</td><td>%.0f</td><td>%.0f</td></tr>", o->rtElo, o->tbElo);
  row(t, "Experience", o->rtEloXp, o->tbEloXp);
  add(t, "</table></body></html>");
}

/* One die (category 0): each face of every die rolled; two dice (1): each roll, the smaller die last. */
static void gen_dice(const BgState *s, int pairs)
{
  Text *t = &statsPage;
  const BgDiceStats *d = s->diceStats;
  double n[2];
  unsigned long v[2];
  int a, b, i;
  page_start(t, 16, "");
  players_row(t, s, "<th>Expected</th>");
  for (i = 0; i < 2; i++)
    n[i] = pairs ? d[i].numRolls : 2.0 * d[i].numRolls;
  for (a = 1; a <= 6; a++)
    for (b = pairs ? 1 : a; b <= a; b++) {
      for (i = 0; i < 2; i++)
        v[i] = pairs ? d[i].rollCount[a - 1][b - 1] + (a != b ? d[i].rollCount[b - 1][a - 1] : 0)
                     : d[i].dieCount[a - 1];
      add(t, pairs ? "<tr><td>%d-%d</td>" : "<tr><td>%d</td>", a, b);
      for (i = 0; i < 2; i++)
        add(t, "<td>%lu (%.1f%%)</td>", v[i], n[i] ? 100 * v[i] / n[i] : 0.0);
      add(t, "<td>%.1f%%</td></tr>", !pairs ? 100 / 6.0 : a == b ? 100 / 36.0 : 200 / 36.0);
    }
  if (pairs) {
    add(t, "<tr><td>Doubles</td>");
    for (i = 0; i < 2; i++)
      add(t, "<td>%lu (%.1f%%)</td>", (unsigned long)d[i].doubles, n[i] ? 100 * d[i].doubles / n[i] : 0.0);
    add(t, "<td>%.1f%%</td></tr>", 100 / 6.0);
  }
  add(t, "<tr><td>%s</td><td>%.0f</td><td>%.0f</td><td></td></tr></table></body></html>", pairs ? "Rolls" : "Dice",
      n[0], n[1]);
}

/* The one general category (5, the Online tab) shows every game and the online results. */
JNIEXPORT jint JNICALL JN(BG_1GetStatsHtmlSize)(JNIEnv *e, jclass c, jlong p, jobject o, jint category)
{
  gen_stats(P(BgState, p));
  return (jint)statsPage.n + 1;
}

JNIEXPORT jint JNICALL JN(BG_1GenStatsHtml)(JNIEnv *e, jclass c, jlong p, jobject o, jbyteArray a, jint category)
{
  gen_stats(P(BgState, p));
  return page_bytes(e, a, &statsPage);
}

JNIEXPORT jint JNICALL JN(BG_1GetDiceStatsHtmlSize)(JNIEnv *e, jclass c, jlong p, jobject o, jint category)
{
  gen_dice(P(BgState, p), category != 0);
  return (jint)statsPage.n + 1;
}

JNIEXPORT jint JNICALL JN(BG_1GenDiceStatsHtml)(JNIEnv *e, jclass c, jlong p, jobject o, jbyteArray a, jint category)
{
  gen_dice(P(BgState, p), category != 0);
  return page_bytes(e, a, &statsPage);
}

/* ---- store: products 0 (3 months) and 1 (6 months) with the price and status StoreManager hands in ---- */

static char price[2][32];
static int pstatus[2] = { 1, 1 };
static Text storePage;

JNIEXPORT void JNICALL JN(BG_1SetPValue)(JNIEnv *e, jclass c, jint i, jstring v)
{
  if (i >= 0 && i < 2)
    str_from_java(e, v, price[i], sizeof price[i]);
}

JNIEXPORT void JNICALL JN(BG_1SetPStatus)(JNIEnv *e, jclass c, jint i, jint v)
{
  if (i >= 0 && i < 2)
    pstatus[i] = v;
}

/* Status 5: on sale, with a link that StoreWebViewClient turns into StoreManager.buyProduct. */
static void gen_store(void)
{
  static const char *const names[2] = { "3 months", "6 months" }, *const links[2] = { "BuyUnlimitedPlay3mo", "BuyUnlimitedPlay6mo" };
  static const char *const text[8] = { "Not available", "Loading\xe2\x80\xa6", "Purchased", "Purchased",
                                       "The store could not be reached.", "", "Subscribed, renews automatically",
                                       "Subscribed, does not renew" };
  Text *t = &storePage;
  int i;
  page_start(t, 16, "a{font-weight:bold}");
  add(t, "<h3>Unlimited online play</h3><p>Without a subscription, online matches are limited each day. "
         "A subscription lifts the limit while it runs.</p><table>");
  for (i = 0; i < 2; i++) {
    add(t, "<tr><td>%s</td><td>", names[i]);
    if (pstatus[i] == 5) {
      add(t, "<a href=\"%s\">Subscribe ", links[i]);
      add_esc(t, price[i]);
      add(t, "</a>");
    } else
      add(t, "%s", pstatus[i] >= 0 && pstatus[i] < 8 ? text[pstatus[i]] : "");
    add(t, "</td></tr>");
  }
  add(t, "</table></body></html>");
}

JNIEXPORT jint JNICALL JN(BG_1GetStoreSize)(JNIEnv *e, jclass c)
{
  gen_store();
  return (jint)storePage.n + 1;
}

JNIEXPORT void JNICALL JN(BG_1GetStore)(JNIEnv *e, jclass c, jbyteArray a)
{
  gen_store();
  page_bytes(e, a, &storePage);
}

/* ---- chat: the lines in order, mine (flags 0) and the opponent's apart ---- */

static Text chatLines, chatPage;
static int chatLarge;

JNIEXPORT void JNICALL JN(Chat_1InitSize)(JNIEnv *e, jclass c, jint large)
{
  chatLarge = large;
}

JNIEXPORT void JNICALL JN(Chat_1Clear)(JNIEnv *e, jclass c)
{
  chatLines.n = 0;
  if (chatLines.s)
    chatLines.s[0] = 0;
}

JNIEXPORT void JNICALL JN(Chat_1AddMessage)(JNIEnv *e, jclass c, jint flags, jstring time, jstring name, jstring text)
{
  Text *t = &chatLines;
  add(t, "<p class=\"%s\"><span class=\"t\">", flags ? "opp" : "me");
  add_jesc(e, t, time);
  add(t, "</span> <b>");
  add_jesc(e, t, name);
  add(t, ":</b> ");
  add_jesc(e, t, text);
  add(t, "</p>");
}

JNIEXPORT jstring JNICALL JN(Chat_1GetContents)(JNIEnv *e, jclass c)
{
  Text *t = &chatPage;
  page_start(t, chatLarge ? 22 : 16, "p{margin:4px 0;padding:4px 8px;border-radius:6px}.me{background:#dde8ff;margin-left:20%}"
                                     ".opp{background:#eee;margin-right:20%}.t{color:#777;font-size:80%}");
  add(t, "%s</body></html>", chatLines.s ? chatLines.s : "");
  return jstr(e, t->s);
}

/* ---- short texts ---- */

JNIEXPORT jstring JNICALL JN(BG_1GetSkillLevelAbbreviation)(JNIEnv *e, jclass c, jint level)
{
  static const char *const abbr[] = { "Beg", "Int", "Adv", "Exp" };
  return jstr(e, level >= 0 && level < 4 ? abbr[level] : "");
}

/* The main menu's subtitle pattern, in the form MenuPanel hands to GameUtil.shiftChars: "%s", the version. */
JNIEXPORT jstring JNICALL JN(BG_1GetRngSeedState)(JNIEnv *e, jclass c)
{
  return jstr(e, "Rf");
}
