/* Stand-in for libbouncymouse32.so, the game's native engine (renderer and game) behind com.galvero.bouncymouse.GL2JNILib: each native prints one line with its name and arguments. */
#include <jni.h>
#include <stdio.h>

static void print_surface_call(const char *name, JNIEnv *env, jint width, jint height, jstring sharedpref, jobject act)
{
    const char *path = sharedpref ? (*env)->GetStringUTFChars(env, sharedpref, NULL) : NULL;
    printf("bouncymouse32: %s(width=%d, height=%d, sharedpref=%s, act=%s)\n", name, (int) width, (int) height,
           path ? path : "null", act ? "GL2JNIActivity" : "null");
    fflush(stdout);
    if (path) {
        (*env)->ReleaseStringUTFChars(env, sharedpref, path);
    }
}

JNIEXPORT void JNICALL Java_com_galvero_bouncymouse_GL2JNILib_init(JNIEnv *env, jclass cls, jint width, jint height, jstring sharedpref, jobject act)
{
    print_surface_call("init", env, width, height, sharedpref, act);
}

JNIEXPORT void JNICALL Java_com_galvero_bouncymouse_GL2JNILib_reload(JNIEnv *env, jclass cls, jint width, jint height, jstring sharedpref, jobject act)
{
    print_surface_call("reload", env, width, height, sharedpref, act);
}

JNIEXPORT void JNICALL Java_com_galvero_bouncymouse_GL2JNILib_step(JNIEnv *env, jclass cls)
{
    printf("bouncymouse32: step()\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_galvero_bouncymouse_GL2JNILib_SetAssetManager(JNIEnv *env, jclass cls, jobject asset_manager)
{
    printf("bouncymouse32: SetAssetManager(asset_manager=%s)\n", asset_manager ? "AssetManager" : "null");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_galvero_bouncymouse_GL2JNILib_TapGesture(JNIEnv *env, jclass cls, jfloat mx, jfloat my)
{
    printf("bouncymouse32: TapGesture(mx=%g, my=%g)\n", mx, my);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_galvero_bouncymouse_GL2JNILib_BeginScrollGesture(JNIEnv *env, jclass cls, jfloat mx, jfloat my, jfloat x, jfloat y)
{
    printf("bouncymouse32: BeginScrollGesture(mx=%g, my=%g, x=%g, y=%g)\n", mx, my, x, y);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_galvero_bouncymouse_GL2JNILib_ContinueScrollGesture(JNIEnv *env, jclass cls, jfloat mx, jfloat my, jfloat x, jfloat y)
{
    printf("bouncymouse32: ContinueScrollGesture(mx=%g, my=%g, x=%g, y=%g)\n", mx, my, x, y);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_galvero_bouncymouse_GL2JNILib_EndScrollGesture(JNIEnv *env, jclass cls, jfloat mx, jfloat my, jfloat x, jfloat y)
{
    printf("bouncymouse32: EndScrollGesture(mx=%g, my=%g, x=%g, y=%g)\n", mx, my, x, y);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_galvero_bouncymouse_GL2JNILib_BeginScaleGesture(JNIEnv *env, jclass cls, jfloat scale)
{
    printf("bouncymouse32: BeginScaleGesture(scale=%g)\n", scale);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_galvero_bouncymouse_GL2JNILib_ContinueScaleGesture(JNIEnv *env, jclass cls, jfloat scale)
{
    printf("bouncymouse32: ContinueScaleGesture(scale=%g)\n", scale);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_galvero_bouncymouse_GL2JNILib_EndScaleGesture(JNIEnv *env, jclass cls, jfloat scale)
{
    printf("bouncymouse32: EndScaleGesture(scale=%g)\n", scale);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_galvero_bouncymouse_GL2JNILib_OnBack(JNIEnv *env, jclass cls)
{
    printf("bouncymouse32: OnBack()\n");
    fflush(stdout);
}
