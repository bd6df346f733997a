/* dice.c: the seeded dice sequence (seed and roll number survive a restart) and dates. */
#include <time.h>
#include "bgnj.h"

static uint32_t seed, rollNumber;

/* Die number n of the sequence of seed: a hash of both, so resuming needs only the two numbers. */
int rng_die(void)
{
  uint64_t z = ((uint64_t)seed << 32 | rollNumber++) + 0x9e3779b97f4a7c15ull;
  z = (z ^ (z >> 30)) * 0xbf58476d1ce4e5b9ull;
  z = (z ^ (z >> 27)) * 0x94d049bb133111ebull;
  z ^= z >> 31;
  return (int)(z % 6) + 1;
}

JNIEXPORT void JNICALL JN(BG_1ResetRNG)(JNIEnv *e, jclass c, jlong s, jlong n)
{
  seed = (uint32_t)s;
  rollNumber = (uint32_t)n;
}

JNIEXPORT void JNICALL JN(BG_1UpdateSeedAndRollnum)(JNIEnv *e, jclass c)
{
  theState.settings.rngSeed = seed;
  theState.settings.nextRollNumber = rollNumber;
}

/* Offline there is no shared seed to agree on. */
JNIEXPORT jint JNICALL JN(BG_1GetNewRngSeed)(JNIEnv *e, jclass c)
{
  return 0;
}

/* Stores the two dice entered by hand; the next event 100 plays them. */
JNIEXPORT void JNICALL JN(BG_1SetDice)(JNIEnv *e, jclass c, jlong p, jobject o, jint d1, jint d2)
{
  BgDice *d = P(BgDice, p);
  d->dice[0] = (short)d1;
  d->dice[1] = (short)d2;
}

JNIEXPORT jlong JNICALL JN(BG_1GetDateSince1970)(JNIEnv *e, jclass c)
{
  return (jlong)time(NULL);
}

JNIEXPORT jint JNICALL JN(BG_1GetMonotonicDays)(JNIEnv *e, jclass c)
{
  static jint last;
  jint d = (jint)(time(NULL) / 86400);
  if (d > last)
    last = d;
  return last;
}
