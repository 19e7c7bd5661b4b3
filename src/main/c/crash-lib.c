/*
 * NativeCrashHandler's native side: init(path) installs the Breakpad handler on that folder, and
 * its callback hands each dump to NativeCrashHandler.record(dumpPath, null, null). crash() writes
 * through a null pointer.
 */
#include <jni.h>
#include <stddef.h>

#include "breakpad.h"

static JavaVM *g_vm;
static jobject g_handler;
static jmethodID g_record;

static void on_dump(const char *dump_path, void *context)
{
    (void)context;
    JNIEnv *env;
    if ((*g_vm)->GetEnv(g_vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK
            && (*g_vm)->AttachCurrentThread(g_vm, (void **)&env, NULL) != JNI_OK)
        return;
    jstring path = (*env)->NewStringUTF(env, dump_path);
    (*env)->CallVoidMethod(env, g_handler, g_record, path, NULL, NULL);
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionClear(env);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    (void)reserved;
    g_vm = vm;
    return JNI_VERSION_1_6;
}

JNIEXPORT void JNICALL
Java_com_brimemex_android_library_crashsdk_nativecrash_NativeCrashHandler_init(JNIEnv *env, jobject thiz, jstring path)
{
    if (g_handler != NULL)
        (*env)->DeleteGlobalRef(env, g_handler);
    g_handler = (*env)->NewGlobalRef(env, thiz);
    jclass clazz = (*env)->GetObjectClass(env, thiz);
    g_record = (*env)->GetMethodID(env, clazz, "record",
                                   "(Ljava/lang/String;Ljava/lang/Thread;Ljava/lang/Throwable;)V");
    if (g_record == NULL)
        return;
    const char *dir = (*env)->GetStringUTFChars(env, path, NULL);
    breakpad_install(dir, on_dump, NULL);
    (*env)->ReleaseStringUTFChars(env, path, dir);
}

JNIEXPORT void JNICALL
Java_com_brimemex_android_library_crashsdk_nativecrash_NativeCrashHandler_crash(JNIEnv *env, jclass clazz)
{
    (void)env;
    (void)clazz;
    volatile int *pointer = NULL;
    *pointer = 0;
}
