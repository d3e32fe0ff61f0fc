/*
 * Stand-in for the app's native library "support" (libsupport.so), which Application loads and whose four keys the
 * code reads Base64-decoded. The real library can't be had here; this one returns the Base64 of stand-in settings
 * that the build passes in (pom.xml, stub.key* properties), the same values the stand-in servers use:
 *   key 1: the API path prefix, key 2: the hex AES key, key 3: the static-map key, key 4: the OAuth client secret.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static jstring base64(JNIEnv *env, const char *in) {
    static const char table[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    size_t n = strlen(in), o = 0;
    char *out = malloc(4 * ((n + 2) / 3) + 1);
    for (size_t i = 0; i < n; i += 3) {
        unsigned v = (unsigned char) in[i] << 16;
        if (i + 1 < n) v |= (unsigned char) in[i + 1] << 8;
        if (i + 2 < n) v |= (unsigned char) in[i + 2];
        out[o++] = table[(v >> 18) & 63];
        out[o++] = table[(v >> 12) & 63];
        out[o++] = i + 1 < n ? table[(v >> 6) & 63] : '=';
        out[o++] = i + 2 < n ? table[v & 63] : '=';
    }
    out[o] = 0;
    jstring s = (*env)->NewStringUTF(env, out);
    free(out);
    return s;
}

#define KEY(n, value) \
    JNIEXPORT jstring JNICALL \
    Java_com_taltatix_eclients_application_Application_getNativeKey##n(JNIEnv *env, jobject thiz) { \
        (void) thiz; \
        return base64(env, value); \
    }

KEY(1, KEY1)
KEY(2, KEY2)
KEY(3, KEY3)
KEY(4, KEY4)
