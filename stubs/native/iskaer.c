/* Stand-in for the KT reader's authenticity check (libiskaer). There is no maker's key check
 * here, so every key is refused. */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_brisara_client_BtReaderClient_iskaerNativeMethod(JNIEnv *env, jobject self, jstring key)
{
    return 0;
}
