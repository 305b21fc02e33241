/* Stand-in for the toy SDK's native recogniser: the toy differs from the first pixel. */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static int loaded, runs, last;
static const char *colours[] = {"red", "green", "blue"};

JNIEXPORT jboolean JNICALL Java_com_raltano_toysdk_MobileSDK_initModelNative(JNIEnv *env, jclass c, jstring d, jstring g, jstring a, jobject assets) { runs = 0; return loaded = assets != NULL; }
JNIEXPORT void JNICALL Java_com_raltano_toysdk_MobileSDK_releaseModelNative(JNIEnv *env, jclass c) { loaded = 0; }
JNIEXPORT void JNICALL Java_com_raltano_toysdk_MobileSDK_refreshNative(JNIEnv *env, jclass c) { runs = 0; }

JNIEXPORT jboolean JNICALL Java_com_raltano_toysdk_MobileSDK_runNativeFrame(JNIEnv *env, jclass c, jbyteArray frame, jint w, jint h, jint bpp, jstring type, jobject box)
{
    if (!loaded || (*env)->GetArrayLength(env, frame) < w * h * bpp) return JNI_FALSE;
    unsigned char *p = (unsigned char *) (*env)->GetByteArrayElements(env, frame, NULL);
    int b[4] = {w, h, 0, 0}, n = 0, best = 0;
    long sum[3] = {0, 0, 0};
    for (int i = 0; i < w * h; i++) {
        unsigned char *q = p + i * bpp;
        if (memcmp(q, p, bpp) == 0) continue;
        int x = i % w, y = i / w;
        if (x < b[0]) b[0] = x;
        if (x > b[2]) b[2] = x;
        if (n++ == 0) b[1] = y;
        b[3] = y;
        for (int k = 0; k < 3; k++) sum[k] += q[k];
    }
    (*env)->ReleaseByteArrayElements(env, frame, (jbyte *) p, JNI_ABORT);
    for (int k = 1; k < 3; k++) if (sum[k] > sum[best]) best = k;
    runs = n == 0 ? 0 : best == last ? runs + 1 : 1;
    last = best;
    char score[8], category[32] = "PROCESSING";
    snprintf(score, sizeof score, "%.2f", (double) n / (w * h));
    if (runs >= 3) snprintf(category, sizeof category, "%s;%s", colours[best], score);
    jclass k = (*env)->GetObjectClass(env, box);
    const char *names[] = {"x1", "y1", "x2", "y2", "score", "category"};
    for (int i = 0; i < 4; i++) (*env)->SetIntField(env, box, (*env)->GetFieldID(env, k, names[i], "I"), n ? b[i] : 0);
    for (int i = 4; i < 6; i++) (*env)->SetObjectField(env, box, (*env)->GetFieldID(env, k, names[i], "Ljava/lang/String;"), (*env)->NewStringUTF(env, i == 4 ? score : category));
    return JNI_TRUE;
}
