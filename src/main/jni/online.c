/* online.c: what BgMain asks about online play while a game is offline (onlineState NOMATCH). */
#include "bgnj.h"

#define ONLINE_QUERY(n) JNIEXPORT jint JNICALL JN(n)(JNIEnv *e, jclass c, jlong p, jobject o)
ONLINE_QUERY(Online_1IsChatEnabled) { return 0; }
ONLINE_QUERY(Online_1IsWaitingForOpponent) { return 0; }
ONLINE_QUERY(OnlineMatch_1ShouldHideStartButton) { return 0; }
ONLINE_QUERY(TB_1GetMatchType) { return 0; }
ONLINE_QUERY(TB_1OpponentIsBlockable) { return 0; }
ONLINE_QUERY(TB_1GetAbortReason) { return 0; }

/* Runs on every onCreate: an offline state has nothing to set up. */
JNIEXPORT void JNICALL JN(Online_1InitBgState)(JNIEnv *e, jclass c, jlong p, jobject o)
{
}
