/*
 * Stands in for the native "vocode" library (the Zerius channel vocoder) behind
 * com.jalmetec.borsboom.zerius.vocode.Vocode, which no registry serves. Written for this project:
 * the four JNI functions Vocode.java declares.
 *   a0010(carrier WAV path, sample rate, buffer shorts) -> handle
 *   a0011(handle)                                       frees it
 *   a003(handle, samples, count, buffer length, mix)    vocodes count mono samples in place
 *   a002(path)                                          is the file a WAV the vocoder can read
 * The voice (modulator) and the looped carrier each run through 16 band-pass filters. Every
 * carrier band takes the loudness of the matching voice band, and the bands are summed. mix 0
 * keeps the dry voice, 1 gives the vocoded sound only.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define BANDS 16

typedef struct { float b0, b2, a1, a2, x1, x2, y1, y2; } Biquad;

typedef struct {
    float *carrier;
    long carrierLen, carrierPos;
    Biquad mod[BANDS][2], car[BANDS][2];
    float modEnv[BANDS], carEnv[BANDS];
    float attack, release;
} Vocoder;

typedef struct { int channels, bits, rate; long dataOffset, dataBytes; } WavInfo;

static unsigned readLe(const unsigned char *p, int n) {
    unsigned v = 0;
    for (int i = n - 1; i >= 0; i--) v = (v << 8) | p[i];
    return v;
}

/* Reads the RIFF header of a PCM WAV (8 or 16 bit, mono or stereo). Returns 0 if unsupported. */
static int readWavInfo(FILE *f, WavInfo *info) {
    unsigned char h[12], c[8], fmt[16];
    int haveFmt = 0;
    if (fread(h, 1, 12, f) != 12 || memcmp(h, "RIFF", 4) || memcmp(h + 8, "WAVE", 4)) return 0;
    while (fread(c, 1, 8, f) == 8) {
        long size = readLe(c + 4, 4);
        if (!memcmp(c, "fmt ", 4) && size >= 16) {
            if (fread(fmt, 1, 16, f) != 16) return 0;
            if (readLe(fmt, 2) != 1) return 0;
            info->channels = readLe(fmt + 2, 2);
            info->rate = readLe(fmt + 4, 4);
            info->bits = readLe(fmt + 14, 2);
            haveFmt = 1;
            fseek(f, size - 16 + (size & 1), SEEK_CUR);
        } else if (!memcmp(c, "data", 4)) {
            info->dataOffset = ftell(f);
            info->dataBytes = size;
            return haveFmt && (info->bits == 8 || info->bits == 16) && info->channels >= 1
                    && info->channels <= 2 && info->rate > 0;
        } else {
            fseek(f, size + (size & 1), SEEK_CUR);
        }
    }
    return 0;
}

/* Constant-peak band-pass (RBJ cookbook) centred on freq with quality q. */
static void bandPass(Biquad *b, float freq, float q, int rate) {
    double w = 2.0 * M_PI * freq / rate, alpha = sin(w) / (2.0 * q), a0 = 1.0 + alpha;
    memset(b, 0, sizeof(*b));
    b->b0 = (float) (alpha / a0);
    b->b2 = (float) (-alpha / a0);
    b->a1 = (float) (-2.0 * cos(w) / a0);
    b->a2 = (float) ((1.0 - alpha) / a0);
}

static float runBiquad(Biquad *b, float x) {
    float y = b->b0 * x + b->b2 * b->x2 - b->a1 * b->y1 - b->a2 * b->y2;
    b->x2 = b->x1; b->x1 = x; b->y2 = b->y1; b->y1 = y;
    return y;
}

static float follow(float env, float level, float attack, float release) {
    float k = level > env ? attack : release;
    return k * env + (1.0f - k) * level;
}

static char *pathOf(JNIEnv *env, jstring path) {
    const char *s = (*env)->GetStringUTFChars(env, path, NULL);
    char *copy = s ? strdup(s) : NULL;
    if (s) (*env)->ReleaseStringUTFChars(env, path, s);
    return copy;
}

JNIEXPORT jboolean JNICALL Java_com_jalmetec_borsboom_zerius_vocode_Vocode_a002(
        JNIEnv *env, jclass cls, jstring path) {
    char *name = pathOf(env, path);
    FILE *f = name ? fopen(name, "rb") : NULL;
    WavInfo info;
    int ok = f && readWavInfo(f, &info);
    if (f) fclose(f);
    free(name);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jlong JNICALL Java_com_jalmetec_borsboom_zerius_vocode_Vocode_a0010(
        JNIEnv *env, jobject self, jstring path, jint rate, jint bufferShorts) {
    char *name = pathOf(env, path);
    FILE *f = name ? fopen(name, "rb") : NULL;
    WavInfo info;
    free(name);
    if (!f || rate <= 0 || !readWavInfo(f, &info)) {
        if (f) fclose(f);
        return 0;
    }
    int bytes = info.bits / 8, frameBytes = bytes * info.channels;
    long frames = info.dataBytes / frameBytes;
    unsigned char *raw = malloc(frames * frameBytes + 1);
    frames = raw ? (long) fread(raw, frameBytes, frames, f) : 0;
    fclose(f);
    if (frames < 2) {
        free(raw);
        return 0;
    }
    /* Downmix to mono floats, resampled linearly to the recording rate. */
    float *src = malloc(frames * sizeof(float));
    for (long i = 0; i < frames; i++) {
        float sum = 0;
        for (int c = 0; c < info.channels; c++) {
            const unsigned char *p = raw + i * frameBytes + c * bytes;
            sum += bytes == 2 ? (short) readLe(p, 2) / 32768.0f : (p[0] - 128) / 128.0f;
        }
        src[i] = sum / info.channels;
    }
    free(raw);
    Vocoder *v = calloc(1, sizeof(Vocoder));
    v->carrierLen = (long) ((double) frames * rate / info.rate);
    if (v->carrierLen < 1) v->carrierLen = 1;
    v->carrier = malloc(v->carrierLen * sizeof(float));
    for (long i = 0; i < v->carrierLen; i++) {
        double pos = (double) i * info.rate / rate;
        long j = (long) pos;
        float frac = (float) (pos - j);
        v->carrier[i] = j + 1 < frames ? src[j] * (1 - frac) + src[j + 1] * frac : src[frames - 1];
    }
    free(src);
    /* Bands spaced evenly in log frequency from 120 Hz to just under Nyquist (at most 6 kHz). */
    float top = rate * 0.45f < 6000.0f ? rate * 0.45f : 6000.0f;
    float ratio = powf(top / 120.0f, 1.0f / (BANDS - 1));
    float q = sqrtf(ratio) / (ratio - 1.0f);
    for (int b = 0; b < BANDS; b++) {
        float freq = 120.0f * powf(ratio, (float) b);
        for (int s = 0; s < 2; s++) {
            bandPass(&v->mod[b][s], freq, q, rate);
            bandPass(&v->car[b][s], freq, q, rate);
        }
    }
    v->attack = expf(-1.0f / (rate * 0.003f));
    v->release = expf(-1.0f / (rate * 0.030f));
    (void) bufferShorts;
    return (jlong) (intptr_t) v;
}

JNIEXPORT void JNICALL Java_com_jalmetec_borsboom_zerius_vocode_Vocode_a0011(
        JNIEnv *env, jobject self, jlong handle) {
    Vocoder *v = (Vocoder *) (intptr_t) handle;
    if (!v) return;
    free(v->carrier);
    free(v);
}

JNIEXPORT jint JNICALL Java_com_jalmetec_borsboom_zerius_vocode_Vocode_a003(
        JNIEnv *env, jobject self, jlong handle, jshortArray samples, jint count, jint bufferLength,
        jfloat mix) {
    Vocoder *v = (Vocoder *) (intptr_t) handle;
    if (!v || !samples) return 0;
    jsize length = (*env)->GetArrayLength(env, samples);
    if (count > length) count = length;
    if (mix < 0) mix = 0;
    if (mix > 1) mix = 1;
    jshort *data = (*env)->GetShortArrayElements(env, samples, NULL);
    for (int i = 0; i < count; i++) {
        float x = data[i] / 32768.0f, c = v->carrier[v->carrierPos], wet = 0;
        if (++v->carrierPos >= v->carrierLen) v->carrierPos = 0;
        for (int b = 0; b < BANDS; b++) {
            float m = runBiquad(&v->mod[b][1], runBiquad(&v->mod[b][0], x));
            float k = runBiquad(&v->car[b][1], runBiquad(&v->car[b][0], c));
            v->modEnv[b] = follow(v->modEnv[b], fabsf(m), v->attack, v->release);
            v->carEnv[b] = follow(v->carEnv[b], fabsf(k), v->attack, v->release);
            /* The carrier band is brought to the loudness of the voice band. */
            wet += k * v->modEnv[b] / (v->carEnv[b] + 1e-3f);
        }
        float out = ((1.0f - mix) * x + mix * wet) * 32768.0f;
        data[i] = (jshort) (out > 32767.0f ? 32767.0f : out < -32768.0f ? -32768.0f : out);
    }
    (*env)->ReleaseShortArrayElements(env, samples, data, 0);
    (void) bufferLength;
    return count;
}
