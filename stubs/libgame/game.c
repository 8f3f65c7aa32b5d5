/*
 * Stand-in for the game's native library libgame (the Cocos2d-x game is not part of this
 * project). It implements every native method of PayManager, keeps what the Java side hands it
 * and logs each call through android.util.Log with the tag "game".
 */
#include <jni.h>
#include <stdio.h>

static char channel_id[256];
static char uid[256];
static char server_id[256];
static char token[1024];
static int login_type;
static char command[1024];

static void game_log(JNIEnv *env, const char *text)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring jtag = (*env)->NewStringUTF(env, "game");
	jstring jtext = (*env)->NewStringUTF(env, text);
	(*env)->CallStaticIntMethod(env, log, i, jtag, jtext);
	(*env)->DeleteLocalRef(env, jtext);
	(*env)->DeleteLocalRef(env, jtag);
	(*env)->DeleteLocalRef(env, log);
}

/* Copies a Java string into a buffer; null becomes an empty string. */
static void keep(JNIEnv *env, jstring from, char *to, size_t size)
{
	to[0] = '\0';
	if (from != NULL) {
		const char *chars = (*env)->GetStringUTFChars(env, from, NULL);
		snprintf(to, size, "%s", chars);
		(*env)->ReleaseStringUTFChars(env, from, chars);
	}
}

static jstring answer(JNIEnv *env, const char *name, const char *value)
{
	char text[512];
	snprintf(text, sizeof text, "%s -> %s", name, value);
	game_log(env, text);
	return (*env)->NewStringUTF(env, value);
}

JNIEXPORT void JNICALL Java_com_quavarel_Ourplam_PayManager_initPaths(JNIEnv *env, jclass cls, jstring channelId)
{
	char text[512];
	keep(env, channelId, channel_id, sizeof channel_id);
	snprintf(text, sizeof text, "initPaths channelId=%s", channel_id);
	game_log(env, text);
}

JNIEXPORT void JNICALL Java_com_quavarel_Ourplam_PayManager_toLoginSucced(JNIEnv *env, jclass cls,
		jstring juid, jstring jserverId, jint loginType, jstring jtoken)
{
	char text[2048];
	keep(env, juid, uid, sizeof uid);
	keep(env, jserverId, server_id, sizeof server_id);
	keep(env, jtoken, token, sizeof token);
	login_type = loginType;
	snprintf(text, sizeof text, "toLoginSucced uid=%s serverId=%s loginType=%d token=%s",
			uid, server_id, login_type, token);
	game_log(env, text);
}

JNIEXPORT void JNICALL Java_com_quavarel_Ourplam_PayManager_ExitUser(JNIEnv *env, jclass cls)
{
	uid[0] = '\0';
	server_id[0] = '\0';
	token[0] = '\0';
	login_type = 0;
	game_log(env, "ExitUser");
}

JNIEXPORT void JNICALL Java_com_quavarel_Ourplam_PayManager_RunCoutem(JNIEnv *env, jclass cls, jstring jcommand)
{
	char text[1100];
	keep(env, jcommand, command, sizeof command);
	snprintf(text, sizeof text, "RunCoutem command=%s", command);
	game_log(env, text);
}

JNIEXPORT jstring JNICALL Java_com_quavarel_Ourplam_PayManager_getRoleId(JNIEnv *env, jclass cls)
{
	return answer(env, "getRoleId", uid);
}

JNIEXPORT jstring JNICALL Java_com_quavarel_Ourplam_PayManager_getServerId(JNIEnv *env, jclass cls)
{
	return answer(env, "getServerId", server_id);
}

JNIEXPORT jstring JNICALL Java_com_quavarel_Ourplam_PayManager_getRoleName(JNIEnv *env, jclass cls)
{
	return answer(env, "getRoleName", "");
}

JNIEXPORT jstring JNICALL Java_com_quavarel_Ourplam_PayManager_getRoleLv(JNIEnv *env, jclass cls)
{
	return answer(env, "getRoleLv", "");
}

JNIEXPORT jstring JNICALL Java_com_quavarel_Ourplam_PayManager_getPrice(JNIEnv *env, jclass cls)
{
	return answer(env, "getPrice", "");
}
