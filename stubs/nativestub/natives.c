/*
 * Stand-in for the game's native libraries (the trident engine, its plug-in modules and the share
 * plug-in), which are not part of this project. It implements the JNI natives that the Java side
 * declares, does no game logic, and hands each call with its arguments to nativestub.NativeCalls,
 * where a test or the start command reads them. The build copies it under each library name that
 * TridentNative loads. As the running engine and share plug-in do, it marks TridentNative and
 * ShareNative started when it loads (JNI_OnLoad). The anti-cheat SDK's natives (air.sdk.Api.Native)
 * are left out on purpose.
 */
#include <jni.h>
#include <stddef.h>

static jobject box(JNIEnv *env, const char *cls, const char *sig, jvalue v) {
    jclass c = (*env)->FindClass(env, cls);
    jmethodID m = (*env)->GetStaticMethodID(env, c, "valueOf", sig);
    return (*env)->CallStaticObjectMethodA(env, c, m, &v);
}

static jobject I(JNIEnv *env, jint i) { jvalue v; v.i = i; return box(env, "java/lang/Integer", "(I)Ljava/lang/Integer;", v); }
static jobject J(JNIEnv *env, jlong j) { jvalue v; v.j = j; return box(env, "java/lang/Long", "(J)Ljava/lang/Long;", v); }
static jobject Z(JNIEnv *env, jboolean z) { jvalue v; v.z = z; return box(env, "java/lang/Boolean", "(Z)Ljava/lang/Boolean;", v); }

static void record(JNIEnv *env, const char *method, int n, jobject *args) {
    jobjectArray array = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/Object"), NULL);
    for (int i = 0; i < n; i++) {
        (*env)->SetObjectArrayElement(env, array, i, args[i]);
    }
    jclass calls = (*env)->FindClass(env, "nativestub/NativeCalls");
    jmethodID m = (*env)->GetStaticMethodID(env, calls, "record", "(Ljava/lang/String;[Ljava/lang/Object;)V");
    (*env)->CallStaticVoidMethod(env, calls, m, (*env)->NewStringUTF(env, method), array);
}

static void start(JNIEnv *env, const char *cls) {
    jclass c = (*env)->FindClass(env, cls);
    (*env)->CallStaticVoidMethod(env, c, (*env)->GetStaticMethodID(env, c, "setStarted", "(Z)V"), JNI_TRUE);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    (*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6);
    start(env, "com/linecorp/trident/android/TridentNative");
    start(env, "com/linecorp/pion/share/ShareNative");
    return JNI_VERSION_1_6;
}

#define ARGS(...) (sizeof((jobject[]){__VA_ARGS__}) / sizeof(jobject)), (jobject[]){__VA_ARGS__}
#define NAME(cls, method) Java_com_linecorp_##cls##_##method

/* trident engine: com.linecorp.trident.android.TridentNative */
JNIEXPORT void JNICALL NAME(trident_android_TridentNative, nativeRegisterPlugin)(JNIEnv *env, jclass c, jstring moduleId) {
    record(env, "TridentNative.nativeRegisterPlugin", ARGS(moduleId));
}
JNIEXPORT void JNICALL NAME(trident_android_TridentNative, nativeOnActivityEnterBackground)(JNIEnv *env, jclass c) {
    record(env, "TridentNative.nativeOnActivityEnterBackground", 0, NULL);
}
JNIEXPORT void JNICALL NAME(trident_android_TridentNative, nativeOnActivityPaused)(JNIEnv *env, jclass c) {
    record(env, "TridentNative.nativeOnActivityPaused", 0, NULL);
}
JNIEXPORT void JNICALL NAME(trident_android_TridentNative, nativeOnActivityResume)(JNIEnv *env, jclass c) {
    record(env, "TridentNative.nativeOnActivityResume", 0, NULL);
}
JNIEXPORT void JNICALL NAME(trident_android_TridentNative, nativeOnActivityResult)(JNIEnv *env, jclass c, jint requestCode, jint resultCode, jobject data) {
    record(env, "TridentNative.nativeOnActivityResult", ARGS(I(env, requestCode), I(env, resultCode), data));
}
JNIEXPORT void JNICALL NAME(trident_android_TridentNative, nativeOnAndroidUiThread)(JNIEnv *env, jclass c, jlong function) {
    record(env, "TridentNative.nativeOnAndroidUiThread", ARGS(J(env, function)));
}

/* share plug-in: com.linecorp.pion.share.ShareNative and os.SelectAppDelegateProxy */
JNIEXPORT void JNICALL NAME(pion_share_ShareNative, nativeOnActivityResult)(JNIEnv *env, jclass c, jint requestCode, jint resultCode, jobject data) {
    record(env, "ShareNative.nativeOnActivityResult", ARGS(I(env, requestCode), I(env, resultCode), data));
}
JNIEXPORT void JNICALL NAME(pion_share_ShareNative, nativeOnActivityResume)(JNIEnv *env, jclass c) {
    record(env, "ShareNative.nativeOnActivityResume", 0, NULL);
}
JNIEXPORT void JNICALL NAME(pion_share_ShareNative, nativeOnActivityPaused)(JNIEnv *env, jclass c) {
    record(env, "ShareNative.nativeOnActivityPaused", 0, NULL);
}
JNIEXPORT void JNICALL NAME(pion_share_ShareNative, nativeOnActivityEnterBackground)(JNIEnv *env, jclass c) {
    record(env, "ShareNative.nativeOnActivityEnterBackground", 0, NULL);
}
JNIEXPORT void JNICALL NAME(pion_share_ShareNative, nativeOnAndroidUiThread)(JNIEnv *env, jclass c, jlong callbackId) {
    record(env, "ShareNative.nativeOnAndroidUiThread", ARGS(J(env, callbackId)));
}
JNIEXPORT void JNICALL NAME(pion_share_os_SelectAppDelegateProxy, nativeOnSelect)(JNIEnv *env, jclass c, jlong ctx, jstring appName) {
    record(env, "SelectAppDelegateProxy.nativeOnSelect", ARGS(J(env, ctx), appName));
}

/* trident interop: network transport */
JNIEXPORT void JNICALL NAME(trident_interop_network_TridentHttpUrlConnectionAsyncTask, nativeCall)(JNIEnv *env, jclass c, jlong ctx, jint requestId, jlong responseCode, jstring rawHeaders, jstring responseMessage, jbyteArray body) {
    record(env, "TridentHttpUrlConnectionAsyncTask.nativeCall", ARGS(J(env, ctx), I(env, requestId), J(env, responseCode), rawHeaders, responseMessage, body));
}
JNIEXPORT void JNICALL NAME(trident_interop_network_TridentHttpUrlConnectionAsyncTask, nativeResponseCall)(JNIEnv *env, jclass c, jlong ctx, jint requestId, jlong responseCode, jstring rawHeaders) {
    record(env, "TridentHttpUrlConnectionAsyncTask.nativeResponseCall", ARGS(J(env, ctx), I(env, requestId), J(env, responseCode), rawHeaders));
}
JNIEXPORT void JNICALL NAME(trident_interop_network_TridentHttpUrlConnectionAsyncTask, nativeStreamCall)(JNIEnv *env, jclass c, jlong ctx, jint requestId, jbyteArray buffer, jint bytesReceived) {
    record(env, "TridentHttpUrlConnectionAsyncTask.nativeStreamCall", ARGS(J(env, ctx), I(env, requestId), buffer, I(env, bytesReceived)));
}

/* trident interop: billing and Facebook bridges */
JNIEXPORT void JNICALL NAME(trident_interop_billing_TridentBillingDelegateProxy, nativeCall)(JNIEnv *env, jclass c, jlong ctx, jlong id, jboolean success, jstring returnParam, jint errCode, jstring errMsg) {
    record(env, "TridentBillingDelegateProxy.nativeCall", ARGS(J(env, ctx), J(env, id), Z(env, success), returnParam, I(env, errCode), errMsg));
}
JNIEXPORT void JNICALL NAME(trident_interop_facebookadapter_TridentFacebookPluginAuthDelegateProxy, nativeCall)(JNIEnv *env, jclass c, jlong ctx, jboolean success, jstring token, jint errCode, jstring errMsg) {
    record(env, "TridentFacebookPluginAuthDelegateProxy.nativeCall", ARGS(J(env, ctx), Z(env, success), token, I(env, errCode), errMsg));
}
JNIEXPORT void JNICALL NAME(trident_interop_facebookgraph_TridentFacebookGraphPostActivityDelegateProxy, nativeCall)(JNIEnv *env, jclass c, jlong ctx, jlong id, jboolean success, jstring token, jint errCode, jstring errMsg) {
    record(env, "TridentFacebookGraphPostActivityDelegateProxy.nativeCall", ARGS(J(env, ctx), J(env, id), Z(env, success), token, I(env, errCode), errMsg));
}
JNIEXPORT void JNICALL NAME(trident_interop_facebookgraph_TridentFacebookGraphSendGameRequestDelegateProxy, nativeCall)(JNIEnv *env, jclass c, jlong ctx, jlong id, jboolean success, jstring token, jint errCode, jstring errMsg) {
    record(env, "TridentFacebookGraphSendGameRequestDelegateProxy.nativeCall", ARGS(J(env, ctx), J(env, id), Z(env, success), token, I(env, errCode), errMsg));
}
