/*
 * Stand-in for the native library libc123.so, which can't be had: one JNI
 * function per native of mm.sms.purchasesdk.fingerprint.IdentifyApp, so that
 * the module runs. It does no fingerprint or billing work and holds no key.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static jint lastError = 0;

/* Its arguments joined with '#', a null argument as empty. */
static char *join(JNIEnv *env, int count, jstring *args)
{
	size_t length = 1;
	for (int i = 0; i < count; i++)
		length += (args[i] ? (size_t) (*env)->GetStringUTFLength(env, args[i]) : 0) + 1;
	char *joined = calloc(length, 1);
	for (int i = 0; i < count; i++) {
		if (i > 0)
			strcat(joined, "#");
		if (args[i]) {
			const char *text = (*env)->GetStringUTFChars(env, args[i], NULL);
			strcat(joined, text);
			(*env)->ReleaseStringUTFChars(env, args[i], text);
		}
	}
	return joined;
}

static jstring joinToString(JNIEnv *env, int count, jstring *args)
{
	char *joined = join(env, count, args);
	jstring result = (*env)->NewStringUTF(env, joined);
	free(joined);
	return result;
}

JNIEXPORT jboolean JNICALL Java_mm_sms_purchasesdk_fingerprint_IdentifyApp_init(
		JNIEnv *env, jclass cls, jobject obj, jstring abi, jint mode)
{
	lastError = abi ? 0 : 1;
	return abi ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_mm_sms_purchasesdk_fingerprint_IdentifyApp_getLastError(
		JNIEnv *env, jclass cls)
{
	return lastError;
}

/* MD5 through java.security.MessageDigest, as 32 lowercase hex digits. */
JNIEXPORT jstring JNICALL Java_mm_sms_purchasesdk_fingerprint_IdentifyApp_md5(
		JNIEnv *env, jclass cls, jbyteArray param1)
{
	jclass digestClass = (*env)->FindClass(env, "java/security/MessageDigest");
	jmethodID getInstance = (*env)->GetStaticMethodID(env, digestClass, "getInstance",
			"(Ljava/lang/String;)Ljava/security/MessageDigest;");
	jmethodID digest = (*env)->GetMethodID(env, digestClass, "digest", "([B)[B");
	jobject md = (*env)->CallStaticObjectMethod(env, digestClass, getInstance,
			(*env)->NewStringUTF(env, "MD5"));
	jbyteArray sum = (*env)->CallObjectMethod(env, md, digest, param1);
	if ((*env)->ExceptionCheck(env))
		return NULL;

	jbyte bytes[16];
	char hex[33];
	(*env)->GetByteArrayRegion(env, sum, 0, 16, bytes);
	for (int i = 0; i < 16; i++) {
		hex[2 * i] = "0123456789abcdef"[(bytes[i] >> 4) & 0xf];
		hex[2 * i + 1] = "0123456789abcdef"[bytes[i] & 0xf];
	}
	hex[32] = '\0';
	return (*env)->NewStringUTF(env, hex);
}

JNIEXPORT jstring JNICALL Java_mm_sms_purchasesdk_fingerprint_IdentifyApp_generateTransactionID(
		JNIEnv *env, jclass cls, jstring md5Key, jstring md5Str, jstring param2,
		jstring param3, jstring param4, jstring param5, jstring paramOther)
{
	jstring args[] = { md5Key, md5Str, param2, param3, param4, param5, paramOther };
	char *joined = join(env, 7, args);
	jsize length = (jsize) strlen(joined);
	jbyteArray bytes = (*env)->NewByteArray(env, length);
	(*env)->SetByteArrayRegion(env, bytes, 0, length, (const jbyte *) joined);
	free(joined);
	return Java_mm_sms_purchasesdk_fingerprint_IdentifyApp_md5(env, cls, bytes);
}

/* No key is held here: the text comes back as it was given. */
JNIEXPORT jstring JNICALL Java_mm_sms_purchasesdk_fingerprint_IdentifyApp_decryptPapaya(
		JNIEnv *env, jclass cls, jstring encKey)
{
	return encKey;
}

JNIEXPORT jstring JNICALL Java_mm_sms_purchasesdk_fingerprint_IdentifyApp_saveSMS(
		JNIEnv *env, jclass cls, jstring aContent, jstring aNum, jstring key,
		jstring payID, jstring txnSeq)
{
	jstring args[] = { aContent, aNum, key, payID, txnSeq };
	return joinToString(env, 5, args);
}

JNIEXPORT jstring JNICALL Java_mm_sms_purchasesdk_fingerprint_IdentifyApp_SMSOrderContent(
		JNIEnv *env, jclass cls, jstring key, jstring paramKey, jstring param2,
		jstring param3, jstring param4, jstring param5, jstring param6,
		jstring param7, jstring param8, jstring param9)
{
	jstring args[] = { key, paramKey, param2, param3, param4, param5, param6,
			param7, param8, param9 };
	return joinToString(env, 10, args);
}
