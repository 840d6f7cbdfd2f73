/*
 * Stand-in for the licence library that com.ixvavex.jni.JniServer loads from WEB-INF/lisr/TCE.dll.
 * The real licence server cannot be had here, so this library always refuses: the licence is not
 * valid, the licensed count is 0 and the licensed product type is empty.
 * build.sh compiles it with gcc before the tests and before the program starts.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_ixvavex_jni_JniServer_isValid(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_ixvavex_jni_JniServer_getLicCount(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_ixvavex_jni_JniServer_getType(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "");
}
