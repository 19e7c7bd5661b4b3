/*
 * The crash SDK's native core: BaseCoreUtils.test() names the core, its version and the ABI it
 * was built for.
 */
#include <jni.h>

#define CORE_VERSION "1.3.2"

#if defined(__aarch64__)
#define CORE_ABI "arm64-v8a"
#elif defined(__arm__)
#define CORE_ABI "armeabi-v7a"
#elif defined(__x86_64__)
#define CORE_ABI "x86_64"
#elif defined(__i386__)
#define CORE_ABI "x86"
#else
#define CORE_ABI "unknown"
#endif

JNIEXPORT jstring JNICALL
Java_com_brimemex_android_library_crashsdk_utils_BaseCoreUtils_test(JNIEnv *env, jclass clazz)
{
    (void)clazz;
    return (*env)->NewStringUTF(env, "CrashCore native core " CORE_VERSION " (" CORE_ABI ")");
}
