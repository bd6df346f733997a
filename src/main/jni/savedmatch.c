/* savedmatch.c: the record of the match in play. */
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include "bgnj.h"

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
  if (type == SMR_GAME_START)
    sm->header.numGames++;
  sm->header.oPoints = s->match.oPoints;
  sm->header.xPoints = s->match.xPoints;
}
