/*
 * Stand-in for the maker's native client core, libmxisdkcore (not to be had). It implements the native
 * methods of com.belrazo.isdk.core.MxBinderSdkCoreWrapper and hands each call, unchanged, to the static
 * methods of the Java class com.belrazo.isdk.server.CoreBridge (stubs/java), which holds the in-memory
 * server. Built by scripts/build-native.sh with gcc against the JDK's include folder.
 */
#include <jni.h>

#define BRIDGE "com/belrazo/isdk/server/CoreBridge"
#define FN(name) Java_com_belrazo_isdk_core_MxBinderSdkCoreWrapper_##name

/* Finds the bridge through the class loader of the wrapper (the loader of the calling native method). */
static jmethodID bridge(JNIEnv *env, jclass *cls, const char *name, const char *sig) {
    *cls = (*env)->FindClass(env, BRIDGE);
    if (*cls == NULL) return NULL;
    return (*env)->GetStaticMethodID(env, *cls, name, sig);
}

JNIEXPORT jlong JNICALL FN(nativeInit)(JNIEnv *env, jobject self,
        jstring libPath, jstring dataPath, jstring tempPath, jstring appid, jstring appversion,
        jboolean isProductEnv, jstring devServer, jstring devServerId, jboolean disableHTTP,
        jboolean disableCertVerify, jstring certFile, jboolean enableAdvancedMode,
        jboolean enableCompression, jboolean enableKeepAlive, jboolean enableRetry,
        jboolean enableCache, jint maxConnections, jstring cacheDir, jint timeoutSeconds,
        jboolean enableLogging, jstring proxyHost, jstring proxyPort,
        jboolean enableProxyAuth, jstring credentials, jstring userAgent,
        jboolean dnsResolver, jstring customHeaders) {
    jclass cls;
    jmethodID m = bridge(env, &cls, "init",
        "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)J");
    if (m == NULL) return 0;
    return (*env)->CallStaticLongMethod(env, cls, m, self, libPath, dataPath, tempPath, appid, appversion, devServer);
}

JNIEXPORT jlong JNICALL FN(nativeReconnectWithProxy)(JNIEnv *env, jobject self, jlong ptr,
        jboolean enableCompression, jboolean keepAlive, jboolean autoRetry, jboolean enableCache,
        jboolean cacheEnabled, jint proxyType, jstring proxyHost, jint proxyPort, jboolean proxyAuth,
        jstring proxyUsername, jstring proxyPassword) {
    jclass cls;
    jmethodID m = bridge(env, &cls, "reconnect", "(JLjava/lang/String;I)J");
    if (m == NULL) return -1;
    return (*env)->CallStaticLongMethod(env, cls, m, ptr, proxyHost, proxyPort);
}

JNIEXPORT void JNICALL FN(nativeUninit)(JNIEnv *env, jobject self, jlong ptr) {
    jclass cls;
    jmethodID m = bridge(env, &cls, "uninit", "(J)V");
    if (m != NULL) (*env)->CallStaticVoidMethod(env, cls, m, ptr);
}

JNIEXPORT jstring JNICALL FN(nativeSendRequest)(JNIEnv *env, jobject self, jlong ptr,
        jstring request, jstring requestId) {
    jclass cls;
    jmethodID m = bridge(env, &cls, "sendRequest", "(JLjava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    if (m == NULL) return NULL;
    return (jstring) (*env)->CallStaticObjectMethod(env, cls, m, ptr, request, requestId);
}

JNIEXPORT jstring JNICALL FN(nativeSendBinaryRequest)(JNIEnv *env, jobject self, jlong ptr,
        jbyteArray request, jstring requestId) {
    jclass cls;
    jmethodID m = bridge(env, &cls, "sendBinaryRequest", "(J[BLjava/lang/String;)Ljava/lang/String;");
    if (m == NULL) return NULL;
    return (jstring) (*env)->CallStaticObjectMethod(env, cls, m, ptr, request, requestId);
}

#define PROP_SIG(ret) "(JLjava/lang/String;Ljava/lang/String;Ljava/lang/String;)" ret

JNIEXPORT jstring JNICALL FN(nativeGetPropertyStringValue)(JNIEnv *env, jobject self, jlong ptr,
        jstring objectId, jstring itemId, jstring name) {
    jclass cls;
    jmethodID m = bridge(env, &cls, "getString", PROP_SIG("Ljava/lang/String;"));
    if (m == NULL) return NULL;
    return (jstring) (*env)->CallStaticObjectMethod(env, cls, m, ptr, objectId, itemId, name);
}

JNIEXPORT jlong JNICALL FN(nativeGetPropertyUInt64Value)(JNIEnv *env, jobject self, jlong ptr,
        jstring objectId, jstring itemId, jstring name) {
    jclass cls;
    jmethodID m = bridge(env, &cls, "getLong", PROP_SIG("J"));
    if (m == NULL) return 0;
    return (*env)->CallStaticLongMethod(env, cls, m, ptr, objectId, itemId, name);
}

JNIEXPORT jint JNICALL FN(nativeGetPropertyIntValue)(JNIEnv *env, jobject self, jlong ptr,
        jstring objectId, jstring itemId, jstring name) {
    jclass cls;
    jmethodID m = bridge(env, &cls, "getInt", PROP_SIG("I"));
    if (m == NULL) return 0;
    return (*env)->CallStaticIntMethod(env, cls, m, ptr, objectId, itemId, name);
}

JNIEXPORT jboolean JNICALL FN(nativeGetPropertyBoolValue)(JNIEnv *env, jobject self, jlong ptr,
        jstring objectId, jstring itemId, jstring name) {
    jclass cls;
    jmethodID m = bridge(env, &cls, "getBool", PROP_SIG("Z"));
    if (m == NULL) return JNI_FALSE;
    return (*env)->CallStaticBooleanMethod(env, cls, m, ptr, objectId, itemId, name);
}

JNIEXPORT jobjectArray JNICALL FN(nativeGetPropertyStringArrayValue)(JNIEnv *env, jobject self, jlong ptr,
        jstring objectId, jstring itemId, jstring name) {
    jclass cls;
    jmethodID m = bridge(env, &cls, "getStrings", PROP_SIG("[Ljava/lang/String;"));
    if (m == NULL) return NULL;
    return (jobjectArray) (*env)->CallStaticObjectMethod(env, cls, m, ptr, objectId, itemId, name);
}

JNIEXPORT jlong JNICALL FN(nativeSetReachabilityNetworkStatus)(JNIEnv *env, jobject self, jlong ptr, jint status) {
    jclass cls;
    jmethodID m = bridge(env, &cls, "setReachability", "(JI)J");
    if (m == NULL) return -1;
    return (*env)->CallStaticLongMethod(env, cls, m, ptr, status);
}
