/*
 * Stand-in for the maker's transport library, libmxtp (not to be had). BinderSdkImpl loads it before
 * libmxisdkcore; the stand-in core (mxisdkcore.c and com.belrazo.isdk.server in stubs/java) needs no
 * transport, so this library only has to load.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
