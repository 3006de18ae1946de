/* Stand-in for the app's native libsecurity (JNI, built for the JVM that runs the tests). It
 * holds no address: nativeGetAppApi answers the system property app.api. */
#include <jni.h>
#include <string.h>

static jstring property(JNIEnv *env, const char *key) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, key));
}

JNIEXPORT jstring JNICALL Java_com_rensanix_android_tv_App_nativeGetAppApi(JNIEnv *env, jobject app) {
    jstring api = property(env, "app.api");
    return api != NULL ? api : (*env)->NewStringUTF(env, "ERROR: app.api not set");
}

JNIEXPORT jboolean JNICALL Java_com_rensanix_android_tv_App_nativeCheckApiConsistency(JNIEnv *env, jobject app, jstring text) {
    jstring api = property(env, "app.api");
    if (api == NULL || text == NULL) return JNI_FALSE;
    const char *a = (*env)->GetStringUTFChars(env, api, NULL);
    const char *t = (*env)->GetStringUTFChars(env, text, NULL);
    jboolean found = strstr(t, a) != NULL;
    (*env)->ReleaseStringUTFChars(env, api, a);
    (*env)->ReleaseStringUTFChars(env, text, t);
    return found;
}

JNIEXPORT void JNICALL Java_com_rensanix_android_tv_App_nativeSetEmulatorDetection(JNIEnv *env, jobject app, jboolean enable) {
}
