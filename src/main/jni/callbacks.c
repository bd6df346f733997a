/* callbacks.c: calls from native code into BgMain.handleCallback. */
#include "bgnj.h"

static JavaVM *vm;
static jobject activity;
static jmethodID handleCallback;

JNIEXPORT void JNICALL Java_com_sysalin_bgnjonline_BgMain_initNativeCallbacks(JNIEnv *e, jobject thiz)
{
  jclass cls = (*e)->GetObjectClass(e, thiz);
  if (activity)
    (*e)->DeleteGlobalRef(e, activity);
  (*e)->GetJavaVM(e, &vm);
  activity = (*e)->NewGlobalRef(e, thiz);
  handleCallback = (*e)->GetMethodID(e, cls, "handleCallback", "()V");
  (*e)->DeleteLocalRef(e, cls);
}

/* Fills in the type and calls the activity at once; the state must be complete before. */
void cb_fire(int type)
{
  JNIEnv *e;
  callbackInfo.callbackType = type;
  if (!vm || !activity || !handleCallback || (*vm)->GetEnv(vm, (void **)&e, JNI_VERSION_1_6) != JNI_OK
      || (*e)->ExceptionCheck(e)) {
    callbackInfo.callbackType = 0;
    return;
  }
  (*e)->CallVoidMethod(e, activity, handleCallback);
}

void cb_sound(BgState *s, int sound)
{
  callbackInfo.soundIndex = sound;
  cb_fire(CB_SOUND);
}

/* before is the position the move starts from; theState already holds the one after it. */
void cb_animate(const BgState *before, const BgMove *m, int delayType)
{
  animatingState = *before;
  animatingState.gameState = GS_TURN_IN_PROGRESS;
  animatingState.dimmedDice = 0;
  animatingState.highlightedPoints = 0;
  animatingState.highlightedStart = -1;
  callbackInfo.animatedMove = *m;
  callbackInfo.animatedMoveDelayType = delayType;
  cb_fire(CB_ANIMATE_MOVE);
}
