/*
 * Stand-in for the SDK's native PlayReady helper library (libprhlpr), which cannot be had here.
 * It backs every native method of com.melviza.playready (Agent, Decoder, DrmError, PlayReadyHelper)
 * and com.melviza.mediaplayer.Configuration with plain C: a licence store kept as a text file (one
 * key id a line) at the path Agent.setup gives, licence requests built from the content header,
 * file reading for Decoder, and a key/value table for Configuration. It decrypts nothing.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define DRM_SUCCESS               0x00000000
#define DRM_E_FAIL                0x80004005
#define DRM_E_INVALIDARG          0x80070057
#define DRM_E_FILENOTFOUND        0x80030002
#define DRM_E_NOTINITIALIZED      0x8004C0F0
#define DRM_E_CH_INVALID_HEADER   0x8004C0F1
#define DRM_E_LICENSE_RESPONSE    0x8004C0F2
#define DRM_E_LICENSENOTFOUND     0x8004C013
#define DRM_E_LICENSEEXPIRED      0x8004C0F3

static const struct { unsigned int code; const char *name; const char *description; } ERRORS[] = {
    { DRM_SUCCESS, "DRM_SUCCESS", "The operation succeeded." },
    { DRM_E_FAIL, "DRM_E_FAIL", "The operation failed." },
    { DRM_E_INVALIDARG, "DRM_E_INVALIDARG", "An argument is missing or not valid." },
    { DRM_E_FILENOTFOUND, "DRM_E_FILENOTFOUND", "The file could not be opened." },
    { DRM_E_NOTINITIALIZED, "DRM_E_NOTINITIALIZED", "The store path is not set or the object is not initialized." },
    { DRM_E_CH_INVALID_HEADER, "DRM_E_CH_INVALID_HEADER", "The content header has no key id." },
    { DRM_E_LICENSE_RESPONSE, "DRM_E_LICENSE_RESPONSE", "The licence response holds no licence." },
    { DRM_E_LICENSENOTFOUND, "DRM_E_LICENSENOTFOUND", "No licence for this content is in the store." },
    { DRM_E_LICENSEEXPIRED, "DRM_E_LICENSEEXPIRED", "The licence for this content has expired." },
};
#define ERROR_COUNT (sizeof(ERRORS) / sizeof(ERRORS[0]))

#define KID_MAX 128

/* ---- shared helpers ---- */

static void throwDrm(JNIEnv *env, unsigned int code)
{
    char text[16];
    jclass cls = (*env)->FindClass(env, "com/melviza/playready/DrmException");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;)V");
    snprintf(text, sizeof(text), "%d", (int)code);
    jobject exception = (*env)->NewObject(env, cls, ctor, (*env)->NewStringUTF(env, text));
    (*env)->Throw(env, (jthrowable)exception);
}

static void *getInstance(JNIEnv *env, jobject thiz)
{
    jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mNativeInstance", "J");
    return (void *)(intptr_t)(*env)->GetLongField(env, thiz, field);
}

static void setInstance(JNIEnv *env, jobject thiz, void *instance)
{
    jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mNativeInstance", "J");
    (*env)->SetLongField(env, thiz, field, (jlong)(intptr_t)instance);
}

static void releaseInstance(JNIEnv *env, jobject thiz)
{
    free(getInstance(env, thiz));
    setInstance(env, thiz, NULL);
}

/* Finds <KID>...</KID> in text that may be UTF-16LE (as content headers are) or single-byte. */
static int findKid(const unsigned char *data, size_t length, char *kid)
{
    char *text = malloc(length + 1);
    size_t n = 0;
    for (size_t i = 0; i < length; i++) {
        if (data[i] != 0) text[n++] = (char)data[i];
    }
    text[n] = 0;
    char *start = strstr(text, "<KID>");
    char *end = start ? strstr(start, "</KID>") : NULL;
    int found = start && end && end - start - 5 > 0 && end - start - 5 < KID_MAX;
    if (found) {
        memcpy(kid, start + 5, end - start - 5);
        kid[end - start - 5] = 0;
    }
    free(text);
    return found;
}

/* ---- Decoder: reads a file:// URL or a path ---- */

typedef struct {
    FILE *file;
    char path[4096];
} Decoder;

JNIEXPORT void JNICALL Java_com_melviza_playready_Decoder__1native_1init(JNIEnv *env, jclass cls) {}

JNIEXPORT void JNICALL Java_com_melviza_playready_Decoder__1native_1setup(JNIEnv *env, jobject thiz)
{
    setInstance(env, thiz, calloc(1, sizeof(Decoder)));
}

JNIEXPORT void JNICALL Java_com_melviza_playready_Decoder__1close(JNIEnv *env, jobject thiz)
{
    Decoder *decoder = getInstance(env, thiz);
    if (decoder && decoder->file) {
        fclose(decoder->file);
        decoder->file = NULL;
    }
}

JNIEXPORT void JNICALL Java_com_melviza_playready_Decoder__1native_1release(JNIEnv *env, jobject thiz)
{
    releaseInstance(env, thiz);
}

JNIEXPORT void JNICALL Java_com_melviza_playready_Decoder__1open(JNIEnv *env, jobject thiz, jstring url)
{
    Decoder *decoder = getInstance(env, thiz);
    if (url == NULL) { throwDrm(env, DRM_E_INVALIDARG); return; }
    const char *text = (*env)->GetStringUTFChars(env, url, NULL);
    const char *path = strncmp(text, "file://", 7) == 0 ? text + 7 : text;
    Java_com_melviza_playready_Decoder__1close(env, thiz);
    snprintf(decoder->path, sizeof(decoder->path), "%s", path);
    decoder->file = fopen(decoder->path, "rb");
    (*env)->ReleaseStringUTFChars(env, url, text);
    if (decoder->file == NULL) throwDrm(env, DRM_E_FILENOTFOUND);
}

static Decoder *openDecoder(JNIEnv *env, jobject thiz)
{
    Decoder *decoder = getInstance(env, thiz);
    if (decoder == NULL || decoder->file == NULL) {
        throwDrm(env, DRM_E_NOTINITIALIZED);
        return NULL;
    }
    return decoder;
}

JNIEXPORT jint JNICALL Java_com_melviza_playready_Decoder__1read(JNIEnv *env, jobject thiz, jbyteArray buffer, jint offset, jint length)
{
    Decoder *decoder = openDecoder(env, thiz);
    if (decoder == NULL) return 0;
    if (offset < 0 || length < 0 || offset + length > (*env)->GetArrayLength(env, buffer)) {
        throwDrm(env, DRM_E_INVALIDARG);
        return 0;
    }
    jbyte *bytes = (*env)->GetByteArrayElements(env, buffer, NULL);
    size_t count = fread(bytes + offset, 1, (size_t)length, decoder->file);
    (*env)->ReleaseByteArrayElements(env, buffer, bytes, 0);
    return (jint)count;
}

JNIEXPORT jlong JNICALL Java_com_melviza_playready_Decoder__1seek(JNIEnv *env, jobject thiz, jlong pos, jint mode)
{
    static const int WHENCE[] = { SEEK_SET, SEEK_CUR, SEEK_END };
    Decoder *decoder = openDecoder(env, thiz);
    if (decoder == NULL) return 0;
    if (mode < 0 || mode > 2 || fseek(decoder->file, (long)pos, WHENCE[mode]) != 0) {
        throwDrm(env, DRM_E_INVALIDARG);
        return 0;
    }
    return (jlong)ftell(decoder->file);
}

JNIEXPORT jlong JNICALL Java_com_melviza_playready_Decoder__1getSize(JNIEnv *env, jobject thiz)
{
    Decoder *decoder = openDecoder(env, thiz);
    if (decoder == NULL) return 0;
    long position = ftell(decoder->file);
    fseek(decoder->file, 0, SEEK_END);
    long size = ftell(decoder->file);
    fseek(decoder->file, position, SEEK_SET);
    return (jlong)size;
}

/* The key id in the first 64 KiB of a decoder's file. */
static int decoderKid(JNIEnv *env, jobject decoderObject, char *kid)
{
    Decoder *decoder = decoderObject ? getInstance(env, decoderObject) : NULL;
    if (decoder == NULL || decoder->file == NULL) return 0;
    unsigned char *head = malloc(65536);
    long position = ftell(decoder->file);
    fseek(decoder->file, 0, SEEK_SET);
    size_t length = fread(head, 1, 65536, decoder->file);
    fseek(decoder->file, position, SEEK_SET);
    int found = findKid(head, length, kid);
    free(head);
    return found;
}

/* ---- Agent: licence store, content header, licence acquisition ---- */

static char storePath[4096];

typedef struct {
    int initialized;
    char kid[KID_MAX];
    int needsAck;
} Agent;

static int storeHas(const char *kid)
{
    char line[KID_MAX + 2];
    int found = 0;
    FILE *store = fopen(storePath, "r");
    while (store && !found && fgets(line, sizeof(line), store)) {
        line[strcspn(line, "\r\n")] = 0;
        found = strcmp(line, kid) == 0;
    }
    if (store) fclose(store);
    return found;
}

static Agent *initializedAgent(JNIEnv *env, jobject thiz)
{
    Agent *agent = getInstance(env, thiz);
    if (agent == NULL || !agent->initialized) {
        throwDrm(env, DRM_E_NOTINITIALIZED);
        return NULL;
    }
    return agent;
}

JNIEXPORT void JNICALL Java_com_melviza_playready_Agent__1native_1init(JNIEnv *env, jclass cls) {}

JNIEXPORT void JNICALL Java_com_melviza_playready_Agent__1native_1setup(JNIEnv *env, jobject thiz)
{
    setInstance(env, thiz, calloc(1, sizeof(Agent)));
}

JNIEXPORT void JNICALL Java_com_melviza_playready_Agent__1native_1release(JNIEnv *env, jobject thiz)
{
    releaseInstance(env, thiz);
}

JNIEXPORT void JNICALL Java_com_melviza_playready_Agent__1setup(JNIEnv *env, jclass cls, jstring path)
{
    if (path == NULL) {
        storePath[0] = 0;
        return;
    }
    const char *text = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(storePath, sizeof(storePath), "%s", text);
    (*env)->ReleaseStringUTFChars(env, path, text);
}

JNIEXPORT void JNICALL Java_com_melviza_playready_Agent__1init(JNIEnv *env, jobject thiz)
{
    Agent *agent = getInstance(env, thiz);
    if (storePath[0] == 0) { throwDrm(env, DRM_E_NOTINITIALIZED); return; }
    FILE *store = fopen(storePath, "a");
    if (store == NULL) { throwDrm(env, DRM_E_FILENOTFOUND); return; }
    fclose(store);
    agent->initialized = 1;
}

JNIEXPORT void JNICALL Java_com_melviza_playready_Agent__1deinit(JNIEnv *env, jobject thiz)
{
    Agent *agent = getInstance(env, thiz);
    if (agent) memset(agent, 0, sizeof(Agent));
}

JNIEXPORT void JNICALL Java_com_melviza_playready_Agent__1setContentProperty(JNIEnv *env, jobject thiz, jobject decoder)
{
    Agent *agent = initializedAgent(env, thiz);
    if (agent && !decoderKid(env, decoder, agent->kid)) throwDrm(env, DRM_E_CH_INVALID_HEADER);
}

JNIEXPORT void JNICALL Java_com_melviza_playready_Agent__1setContentPropertyWrmHeader(JNIEnv *env, jobject thiz, jbyteArray header)
{
    Agent *agent = initializedAgent(env, thiz);
    if (agent == NULL) return;
    jsize length = (*env)->GetArrayLength(env, header);
    jbyte *bytes = (*env)->GetByteArrayElements(env, header, NULL);
    int found = findKid((unsigned char *)bytes, (size_t)length, agent->kid);
    (*env)->ReleaseByteArrayElements(env, header, bytes, JNI_ABORT);
    if (!found) throwDrm(env, DRM_E_CH_INVALID_HEADER);
}

JNIEXPORT void JNICALL Java_com_melviza_playready_Agent__1bindLicense(JNIEnv *env, jobject thiz, jobject decoder)
{
    Agent *agent = initializedAgent(env, thiz);
    if (agent == NULL) return;
    char kid[KID_MAX];
    if (!decoderKid(env, decoder, kid)) snprintf(kid, sizeof(kid), "%s", agent->kid);
    if (kid[0] == 0) throwDrm(env, DRM_E_CH_INVALID_HEADER);
    else if (!storeHas(kid)) throwDrm(env, DRM_E_LICENSENOTFOUND);
}

JNIEXPORT jbyteArray JNICALL Java_com_melviza_playready_Agent__1generateLicenseAcqRequest(JNIEnv *env, jobject thiz, jstring customData)
{
    Agent *agent = initializedAgent(env, thiz);
    if (agent == NULL) return NULL;
    if (agent->kid[0] == 0) { throwDrm(env, DRM_E_CH_INVALID_HEADER); return NULL; }
    const char *data = customData ? (*env)->GetStringUTFChars(env, customData, NULL) : "";
    size_t size = strlen(data) + strlen(agent->kid) + 128;
    char *request = malloc(size);
    int length = snprintf(request, size, "<AcquireLicense><KID>%s</KID><CustomData>%s</CustomData></AcquireLicense>", agent->kid, data);
    if (customData) (*env)->ReleaseStringUTFChars(env, customData, data);
    jbyteArray result = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, result, 0, length, (jbyte *)request);
    free(request);
    return result;
}

/* Stores the key id of each <License KID="..."> in the response. */
JNIEXPORT void JNICALL Java_com_melviza_playready_Agent__1processLicenseAcqResponse(JNIEnv *env, jobject thiz, jbyteArray response)
{
    Agent *agent = initializedAgent(env, thiz);
    if (agent == NULL) return;
    jsize length = (*env)->GetArrayLength(env, response);
    char *text = calloc((size_t)length + 1, 1);
    (*env)->GetByteArrayRegion(env, response, 0, length, (jbyte *)text);
    int licences = 0;
    FILE *store = fopen(storePath, "a");
    for (char *at = strstr(text, "<License KID=\""); at && store; at = strstr(at + 1, "<License KID=\"")) {
        char *start = at + 14, *end = strchr(start, '"');
        if (end && end - start > 0 && end - start < KID_MAX) {
            fprintf(store, "%.*s\n", (int)(end - start), start);
            licences++;
        }
    }
    if (store) fclose(store);
    agent->needsAck = strstr(text, "<AckRequired/>") != NULL;
    free(text);
    if (licences == 0) throwDrm(env, DRM_E_LICENSE_RESPONSE);
}

JNIEXPORT jboolean JNICALL Java_com_melviza_playready_Agent__1needsLicenseAcqAck(JNIEnv *env, jobject thiz)
{
    Agent *agent = initializedAgent(env, thiz);
    return agent && agent->needsAck ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_melviza_playready_Agent__1clearLicenseAcqSession(JNIEnv *env, jobject thiz)
{
    Agent *agent = initializedAgent(env, thiz);
    if (agent) agent->needsAck = 0;
}

JNIEXPORT jstring JNICALL Java_com_melviza_playready_Agent__1getLicenseInfo(JNIEnv *env, jobject thiz)
{
    Agent *agent = initializedAgent(env, thiz);
    if (agent == NULL) return NULL;
    char info[KID_MAX + 64];
    snprintf(info, sizeof(info), "KID=%s;Licensed=%s", agent->kid, agent->kid[0] && storeHas(agent->kid) ? "true" : "false");
    return (*env)->NewStringUTF(env, info);
}

/* The stand-in's licences carry no expiry, so none is removed; the store must still be there. */
JNIEXPORT void JNICALL Java_com_melviza_playready_Agent__1cleanupExpiredLicenses(JNIEnv *env, jobject thiz)
{
    if (initializedAgent(env, thiz) == NULL) return;
    FILE *store = fopen(storePath, "r");
    if (store == NULL) throwDrm(env, DRM_E_FILENOTFOUND);
    else fclose(store);
}

JNIEXPORT void JNICALL Java_com_melviza_playready_Agent__1deleteStoreFile(JNIEnv *env, jclass cls)
{
    if (storePath[0] == 0) throwDrm(env, DRM_E_NOTINITIALIZED);
    else if (remove(storePath) != 0) throwDrm(env, DRM_E_FILENOTFOUND);
}

/* ---- DrmError ---- */

static int errorIndex(jint code)
{
    for (size_t i = 0; i < ERROR_COUNT; i++) {
        if (ERRORS[i].code == (unsigned int)code) return (int)i;
    }
    return -1;
}

JNIEXPORT jstring JNICALL Java_com_melviza_playready_DrmError__1getErrorName(JNIEnv *env, jclass cls, jint code)
{
    int i = errorIndex(code);
    return (*env)->NewStringUTF(env, i < 0 ? "DRM_E_UNKNOWN" : ERRORS[i].name);
}

JNIEXPORT jstring JNICALL Java_com_melviza_playready_DrmError__1getErrorDescription(JNIEnv *env, jclass cls, jint code)
{
    int i = errorIndex(code);
    return (*env)->NewStringUTF(env, i < 0 ? "Unknown error code." : ERRORS[i].description);
}

/* ---- PlayReadyHelper ---- */

typedef struct {
    int initialized;
    unsigned int challenges;
} Helper;

JNIEXPORT void JNICALL Java_com_melviza_playready_PlayReadyHelper__1native_1init(JNIEnv *env, jclass cls) {}

JNIEXPORT void JNICALL Java_com_melviza_playready_PlayReadyHelper__1native_1setup(JNIEnv *env, jobject thiz)
{
    setInstance(env, thiz, calloc(1, sizeof(Helper)));
}

JNIEXPORT void JNICALL Java_com_melviza_playready_PlayReadyHelper__1native_1release(JNIEnv *env, jobject thiz)
{
    releaseInstance(env, thiz);
}

JNIEXPORT void JNICALL Java_com_melviza_playready_PlayReadyHelper__1initialize(JNIEnv *env, jobject thiz)
{
    Helper *helper = getInstance(env, thiz);
    if (storePath[0] == 0) throwDrm(env, DRM_E_NOTINITIALIZED);
    else helper->initialized = 1;
}

JNIEXPORT void JNICALL Java_com_melviza_playready_PlayReadyHelper__1uninitialize(JNIEnv *env, jobject thiz)
{
    Helper *helper = getInstance(env, thiz);
    if (!helper->initialized) throwDrm(env, DRM_E_NOTINITIALIZED);
    else helper->initialized = 0;
}

JNIEXPORT jstring JNICALL Java_com_melviza_playready_PlayReadyHelper__1generateLicenseAcqChallenge(JNIEnv *env, jobject thiz)
{
    Helper *helper = getInstance(env, thiz);
    if (!helper->initialized) { throwDrm(env, DRM_E_NOTINITIALIZED); return NULL; }
    char challenge[4200];
    snprintf(challenge, sizeof(challenge), "<Challenge><Store>%s</Store><Sequence>%u</Sequence></Challenge>", storePath, ++helper->challenges);
    return (*env)->NewStringUTF(env, challenge);
}

/* Self-test: every error code has a name and a description, and key ids are found in headers. */
JNIEXPORT void JNICALL Java_com_melviza_playready_PlayReadyHelper__1doTest(JNIEnv *env, jclass cls)
{
    static const unsigned char utf16Header[] = { '<', 0, 'K', 0, 'I', 0, 'D', 0, '>', 0, 'k', 0, '1', 0, '<', 0, '/', 0, 'K', 0, 'I', 0, 'D', 0, '>', 0 };
    char kid[KID_MAX];
    for (size_t i = 0; i < ERROR_COUNT; i++) {
        if (errorIndex((jint)ERRORS[i].code) != (int)i || !ERRORS[i].name[0] || !ERRORS[i].description[0]) {
            throwDrm(env, DRM_E_FAIL);
            return;
        }
    }
    if (!findKid(utf16Header, sizeof(utf16Header), kid) || strcmp(kid, "k1") != 0) throwDrm(env, DRM_E_FAIL);
}

/* Self-test: the licence store at the set path can be written and read back. */
JNIEXPORT void JNICALL Java_com_melviza_playready_PlayReadyHelper__1doTest2(JNIEnv *env, jclass cls)
{
    char saved[sizeof(storePath)];
    if (storePath[0] == 0) { throwDrm(env, DRM_E_NOTINITIALIZED); return; }
    memcpy(saved, storePath, sizeof(saved));
    snprintf(storePath, sizeof(storePath), "%s.selftest", saved);
    FILE *store = fopen(storePath, "w");
    int ok = store != NULL;
    if (store) {
        fputs("selftest-kid\n", store);
        fclose(store);
        ok = storeHas("selftest-kid") && !storeHas("other-kid");
        remove(storePath);
    }
    memcpy(storePath, saved, sizeof(saved));
    if (!ok) throwDrm(env, DRM_E_FAIL);
}

/* ---- com.melviza.mediaplayer.Configuration: key/value pairs ---- */

typedef struct Setting {
    char *key;
    char *value;
    struct Setting *next;
} Setting;

static Setting *settings;

JNIEXPORT void JNICALL Java_com_melviza_mediaplayer_Configuration_native_1init(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL Java_com_melviza_mediaplayer_Configuration_native_1setup(JNIEnv *env, jobject thiz) {}

JNIEXPORT void JNICALL Java_com_melviza_mediaplayer_Configuration_native_1release(JNIEnv *env, jobject thiz)
{
    while (settings) {
        Setting *next = settings->next;
        free(settings->key);
        free(settings->value);
        free(settings);
        settings = next;
    }
}

static Setting *findSetting(const char *key)
{
    for (Setting *setting = settings; setting; setting = setting->next) {
        if (strcmp(setting->key, key) == 0) return setting;
    }
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_melviza_mediaplayer_Configuration_get(JNIEnv *env, jobject thiz, jstring key)
{
    if (key == NULL) return NULL;
    const char *text = (*env)->GetStringUTFChars(env, key, NULL);
    Setting *setting = findSetting(text);
    (*env)->ReleaseStringUTFChars(env, key, text);
    return setting ? (*env)->NewStringUTF(env, setting->value) : NULL;
}

JNIEXPORT void JNICALL Java_com_melviza_mediaplayer_Configuration_set(JNIEnv *env, jobject thiz, jstring key, jstring value)
{
    if (key == NULL || value == NULL) return;
    const char *keyText = (*env)->GetStringUTFChars(env, key, NULL);
    const char *valueText = (*env)->GetStringUTFChars(env, value, NULL);
    Setting *setting = findSetting(keyText);
    if (setting == NULL) {
        setting = calloc(1, sizeof(Setting));
        setting->key = strdup(keyText);
        setting->next = settings;
        settings = setting;
    } else {
        free(setting->value);
    }
    setting->value = strdup(valueText);
    (*env)->ReleaseStringUTFChars(env, key, keyText);
    (*env)->ReleaseStringUTFChars(env, value, valueText);
}
