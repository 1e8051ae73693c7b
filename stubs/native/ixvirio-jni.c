/*
 * Stand-in for libixvirio-jni, the native client library of the DS ("easywifi") sign-in service
 * behind com.ixvirio.easywifi.Hotspot, which is not here. It keeps the account, device and
 * credentials in memory (and the settings in <configPath>/settings): an account is created for an
 * e-mail, the device joins it, a credential is added, and a login on any hotspot then succeeds
 * (50) once all three are there; otherwise it fails (255). Logout ends the session (0, or 255 when
 * there is none). Built by the build into target/native/libixvirio-jni.so:
 *   gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o libixvirio-jni.so ixvirio-jni.c
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_ixvirio_easywifi_Hotspot_##name

static char uuid[128], config[512], device[64], email[256], password[256], credential[256];
static int device_added, logged_in;
static jboolean flags[5] = { JNI_TRUE, JNI_FALSE, JNI_FALSE, JNI_FALSE, JNI_FALSE }; /* auto, community, location, easywifi, extended */

static void copy(JNIEnv *env, jstring s, char *out, size_t size) {
    out[0] = 0;
    if (s) {
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        snprintf(out, size, "%s", c);
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
}

static void save(void) {
    char path[600];
    FILE *f;
    if (!config[0])
        return;
    snprintf(path, sizeof path, "%s/settings", config);
    if ((f = fopen(path, "w")) != NULL) {
        fprintf(f, "uuid=%s\ndevice=%s\naccount=%s\nflags=%d%d%d%d%d\n", uuid, device, email,
                flags[0], flags[1], flags[2], flags[3], flags[4]);
        fclose(f);
    }
}

static jboolean set_flag(int i, jboolean v) { flags[i] = v; save(); return JNI_TRUE; }
static jstring str(JNIEnv *env, const char *s) { return (*env)->NewStringUTF(env, s); }

FN(void, nativeHotspotLog)(JNIEnv *env, jclass c, jstring msg) { }
FN(jstring, nativeUnsatisfiedLinkError)(JNIEnv *env, jclass c) { return str(env, ""); }

FN(void, nativeHotspotInit)(JNIEnv *env, jobject o, jstring id, jstring path) {
    copy(env, id, uuid, sizeof uuid);
    copy(env, path, config, sizeof config);
    mkdir(config, 0700);
    save();
}
FN(void, nativeHotspotSetDeviceId)(JNIEnv *env, jobject o, jstring mac) { copy(env, mac, device, sizeof device); }
FN(jstring, stringFromJNI)(JNIEnv *env, jobject o) { return str(env, "ixvirio-jni stand-in"); }
FN(jstring, nativeHotspotVersion)(JNIEnv *env, jobject o) { return str(env, "1.0-standin"); }
FN(jstring, nativeHotspotUuid)(JNIEnv *env, jobject o) { return str(env, uuid); }
FN(jstring, nativeHotspotRegUrl)(JNIEnv *env, jobject o) { return str(env, ""); }
FN(jstring, nativeHotspotHotspotMessage)(JNIEnv *env, jobject o) { return str(env, ""); }
FN(jstring, nativeHotspotGetUserAgent)(JNIEnv *env, jobject o) { return str(env, "ixvirio-jni/1.0-standin"); }
FN(jstring, nativeHotspotGetSig)(JNIEnv *env, jobject o) { return str(env, uuid); }
FN(jboolean, nativeHotspotMapIsBroken)(JNIEnv *env, jobject o) { return JNI_FALSE; }
FN(jboolean, nativeHotspotCanLogout)(JNIEnv *env, jobject o) { return logged_in ? JNI_TRUE : JNI_FALSE; }
FN(jboolean, nativeHotspotTestNetwork)(JNIEnv *env, jobject o) { return logged_in ? JNI_TRUE : JNI_FALSE; }
FN(jint, nativeHotspotGetGpsMinAccuracy)(JNIEnv *env, jobject o) { return 100; }

/* 419: no account for this e-mail; 401: wrong password; 200: the account exists. */
FN(jint, nativeHotspotAccountExists)(JNIEnv *env, jobject o, jstring name, jstring pass) {
    char n[256], p[256];
    copy(env, name, n, sizeof n);
    copy(env, pass, p, sizeof p);
    if (!email[0] || strcmp(n, email) != 0)
        return 419;
    return strcmp(p, password) == 0 ? 200 : 401;
}
/* Fails when an account exists already (the caller then checks and joins it). */
FN(jboolean, nativeHotspotAccountCreate)(JNIEnv *env, jobject o, jstring mail, jstring ccName, jboolean ccNew,
        jboolean ccUpdate, jboolean agree, jboolean age, jboolean mailing, jboolean linkage) {
    if (email[0] || !agree)
        return JNI_FALSE;
    copy(env, mail, email, sizeof email);
    copy(env, ccName, password, sizeof password);
    save();
    return email[0] ? JNI_TRUE : JNI_FALSE;
}
FN(jboolean, nativeHotspotAccountEdit)(JNIEnv *env, jobject o, jint a, jint b, jint c, jint d, jint e, jint f) {
    return email[0] ? JNI_TRUE : JNI_FALSE;
}
FN(jboolean, nativeHotspotAccountAddDevice)(JNIEnv *env, jobject o) {
    device_added = email[0] != 0;
    return device_added ? JNI_TRUE : JNI_FALSE;
}
FN(jboolean, nativeHotspotRegistrationIsComplete)(JNIEnv *env, jobject o) {
    return email[0] && device_added ? JNI_TRUE : JNI_FALSE;
}
FN(jboolean, nativeHotspotCredentialAdd)(JNIEnv *env, jobject o, jint type, jstring name, jstring pass) {
    if (!email[0] || !device_added)
        return JNI_FALSE;
    copy(env, name, credential, sizeof credential);
    return credential[0] ? JNI_TRUE : JNI_FALSE;
}
FN(jboolean, nativeHotspotCredentialDelete)(JNIEnv *env, jobject o, jint id) {
    credential[0] = 0;
    return JNI_TRUE;
}
FN(jboolean, nativeHotspotCredentialEdit)(JNIEnv *env, jobject o, jint id, jstring name, jstring pass) {
    copy(env, name, credential, sizeof credential);
    return JNI_TRUE;
}

/* 50: signed in on the hotspot; 255: not registered, or no credential. */
FN(jint, nativeHotspotLogin)(JNIEnv *env, jobject o, jstring ssid, jstring bssid) {
    logged_in = email[0] && device_added && credential[0];
    return logged_in ? 50 : 255;
}
FN(jint, nativeHotspotLogout)(JNIEnv *env, jobject o) {
    if (!logged_in)
        return 255;
    logged_in = 0;
    return 0;
}

FN(jboolean, nativeHotspotAutoConnectEnable)(JNIEnv *e, jobject o) { return set_flag(0, JNI_TRUE); }
FN(jboolean, nativeHotspotAutoConnectDisable)(JNIEnv *e, jobject o) { return set_flag(0, JNI_FALSE); }
FN(jboolean, nativeHotspotAutoConnectIsEnabled)(JNIEnv *e, jobject o) { return flags[0]; }
FN(jboolean, nativeHotspotCommunityMessageEnable)(JNIEnv *e, jobject o) { return set_flag(1, JNI_TRUE); }
FN(jboolean, nativeHotspotCommunityMessageDisable)(JNIEnv *e, jobject o) { return set_flag(1, JNI_FALSE); }
FN(jboolean, nativeHotspotCommunityMessageIsEnabled)(JNIEnv *e, jobject o) { return flags[1]; }
FN(jboolean, nativeHotspotReportLocationEnable)(JNIEnv *e, jobject o) { return set_flag(2, JNI_TRUE); }
FN(jboolean, nativeHotspotReportLocationDisable)(JNIEnv *e, jobject o) { return set_flag(2, JNI_FALSE); }
FN(jboolean, nativeHotspotReportLocationIsEnabled)(JNIEnv *e, jobject o) { return flags[2]; }
FN(jboolean, nativeHotspotEasywifiNetworkEnable)(JNIEnv *e, jobject o) { return set_flag(3, JNI_TRUE); }
FN(jboolean, nativeHotspotEasywifiNetworkDisable)(JNIEnv *e, jobject o) { return set_flag(3, JNI_FALSE); }
FN(jboolean, nativeHotspotEasywifiNetworkIsEnabled)(JNIEnv *e, jobject o) { return flags[3]; }
FN(jboolean, nativeHotspotExtendedNetworkEnable)(JNIEnv *e, jobject o) { return set_flag(4, JNI_TRUE); }
FN(jboolean, nativeHotspotExtendedNetworkDisable)(JNIEnv *e, jobject o) { return set_flag(4, JNI_FALSE); }
FN(jboolean, nativeHotspotExtendedNetworkIsEnabled)(JNIEnv *e, jobject o) { return flags[4]; }

FN(void, nativeHotspotLocationUpdate)(JNIEnv *env, jobject o, jdouble lat, jdouble lon, jdouble alt, jfloat accuracy,
        jstring timestamp, jstring markerLat, jstring markerLon) {
}
