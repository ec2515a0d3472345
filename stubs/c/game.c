/* Stand-in for the game's native engine (libgame, cocos2d-x): each native method of GoblinDefenders
 * logs its name and arguments through android.util.Log under the tag "Engine". */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *line) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "Engine"), (*env)->NewStringUTF(env, line));
}

static void sayf(JNIEnv *env, const char *name, jstring s, const char *fmt, long n) {
    char line[512], tail[64];
    const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    snprintf(tail, sizeof tail, fmt, n);
    snprintf(line, sizeof line, "%s(%s%s%s)", name, c ? c : "", c && *tail ? ", " : "", tail);
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
    say(env, line);
}

#define F(name) JNIEXPORT void JNICALL Java_com_EvviTra_GoblinDefenders2VK_GoblinDefenders_##name
#define NOARG(name) F(name)(JNIEnv *env, jclass c) { say(env, #name "()"); }
#define INTARG(name) F(name)(JNIEnv *env, jclass c, jint n) { sayf(env, #name, NULL, "%ld", n); }

NOARG(pauseGame) NOARG(resumeGame) NOARG(openInbox) NOARG(autoSerialize) NOARG(requestCleanProfile)
NOARG(syncProgress) NOARG(exitGame) NOARG(localeChanged)
INTARG(sendEvent) INTARG(reviewResult) INTARG(addGear) INTARG(addGearOfferwall)

F(priceQueryOver)(JNIEnv *env, jclass c, jboolean b) { say(env, b ? "priceQueryOver(true)" : "priceQueryOver(false)"); }
F(completeTransaction)(JNIEnv *env, jclass c, jstring id, jint r) { sayf(env, "completeTransaction", id, "%ld", r); }
F(setInAppPrice)(JNIEnv *env, jclass c, jstring sku, jstring price) {
    char line[512];
    const char *a = (*env)->GetStringUTFChars(env, sku, NULL), *b = (*env)->GetStringUTFChars(env, price, NULL);
    snprintf(line, sizeof line, "setInAppPrice(%s, %s)", a, b);
    (*env)->ReleaseStringUTFChars(env, sku, a); (*env)->ReleaseStringUTFChars(env, price, b);
    say(env, line);
}
