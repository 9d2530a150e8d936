/*
 * libmotoges: the gesture engine behind com.motorola.gesture.engine.GesNativeInterface.
 *
 * Gestures 0..63 are system gestures, kept in <sysPath>/sys_ges_data; 64..255 are user gestures,
 * kept in <usrPath>/usr_ges_data. A data file holds one line "<id> <samples>" a gesture (lines
 * starting with '#' are comments); the ink of sample SS of gesture GGG is <path>/ink/ink_GGGSS.ges,
 * one "x y" point a line, (-1 -1) between strokes and at the end.
 *
 * Recognition resamples the ink along its path, moves it to its centroid and scales it by its
 * larger side, so place and size do not matter, then compares it point by point with every sample
 * of every enabled gesture. Partial recognition compares it with the start of each sample instead,
 * cut at PARTIAL_STEPS points along the sample's path, and keeps the closest cut.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define GES_SUCCESS          0
#define ERR_INVALID_ARG     -2
#define ERR_OUT_OF_MEM      -3
#define ERR_WRONG_FILE      -4
#define ERR_NOT_INITED      -5
#define ERR_TOO_MANY_GES    -6
#define ERR_TOO_MANY_SAMP   -7
#define ERR_INVALID_GESID   -8
#define ERR_INK_BUF_NULL    -10
#define ERR_TOO_MANY_INK    -11

#define MAX_GESTURE_NUM     256
#define MAX_SYSTEM_GES_NUM  64
#define MAX_SAMPLE_NUM      8
#define MAX_INK_LEN         1000
#define RESAMPLE_NUM        64
#define MATCH_THRESHOLD     0.12
#define PARTIAL_STEPS       16
#define PATH_LEN            512

typedef struct {
    short x;
    short y;
} Point;

typedef struct {
    int len;            /* points, separators and terminator included */
    Point *ink;
    double shape[RESAMPLE_NUM][2];
} Sample;

typedef struct {
    int used;
    int mask;
    int sampleNum;
    Sample samples[MAX_SAMPLE_NUM];
} GesEntry;

static int gInited = 0;
static char gSysPath[PATH_LEN];
static char gUsrPath[PATH_LEN];
static GesEntry gGes[MAX_GESTURE_NUM];

static const char *pathOf(int gesId)
{
    return gesId < MAX_SYSTEM_GES_NUM ? gSysPath : gUsrPath;
}

static void inkFileName(char *buf, int gesId, int sample)
{
    snprintf(buf, PATH_LEN + 32, "%s/ink/ink_%03d%02d.ges", pathOf(gesId), gesId, sample);
}

/* Resamples the real points of the ink to RESAMPLE_NUM points evenly spaced along the path,
 * centred on their centroid and scaled by the larger side of their bounding box. */
static void computeShape(const Point *ink, int len, double shape[RESAMPLE_NUM][2])
{
    double px[MAX_INK_LEN], py[MAX_INK_LEN];
    int n = 0, i, k;
    double total = 0, step, acc = 0;
    double minX = 1e9, minY = 1e9, maxX = -1e9, maxY = -1e9, cx = 0, cy = 0, size;

    for (i = 0; i < len; i++) {
        if (ink[i].x == -1 && ink[i].y == -1) {
            continue;
        }
        px[n] = ink[i].x;
        py[n] = ink[i].y;
        n++;
    }
    if (n == 0) {
        return;
    }
    for (i = 1; i < n; i++) {
        total += hypot(px[i] - px[i - 1], py[i] - py[i - 1]);
    }
    step = total / (RESAMPLE_NUM - 1);
    shape[0][0] = px[0];
    shape[0][1] = py[0];
    k = 1;
    for (i = 1; i < n && k < RESAMPLE_NUM; i++) {
        double d = hypot(px[i] - px[i - 1], py[i] - py[i - 1]);
        double sx = px[i - 1], sy = py[i - 1];
        while (step > 0 && acc + d >= step && k < RESAMPLE_NUM) {
            double t = (step - acc) / d;
            sx = sx + t * (px[i] - sx);
            sy = sy + t * (py[i] - sy);
            shape[k][0] = sx;
            shape[k][1] = sy;
            k++;
            d = hypot(px[i] - sx, py[i] - sy);
            acc = 0;
        }
        acc += d;
    }
    for (; k < RESAMPLE_NUM; k++) {
        shape[k][0] = px[n - 1];
        shape[k][1] = py[n - 1];
    }

    for (k = 0; k < RESAMPLE_NUM; k++) {
        cx += shape[k][0];
        cy += shape[k][1];
        if (shape[k][0] < minX) minX = shape[k][0];
        if (shape[k][0] > maxX) maxX = shape[k][0];
        if (shape[k][1] < minY) minY = shape[k][1];
        if (shape[k][1] > maxY) maxY = shape[k][1];
    }
    cx /= RESAMPLE_NUM;
    cy /= RESAMPLE_NUM;
    size = (maxX - minX) > (maxY - minY) ? (maxX - minX) : (maxY - minY);
    if (size <= 0) {
        size = 1;
    }
    for (k = 0; k < RESAMPLE_NUM; k++) {
        shape[k][0] = (shape[k][0] - cx) / size;
        shape[k][1] = (shape[k][1] - cy) / size;
    }
}

static double shapeDistance(double a[RESAMPLE_NUM][2], double b[RESAMPLE_NUM][2])
{
    double sum = 0;
    int k;
    for (k = 0; k < RESAMPLE_NUM; k++) {
        sum += hypot(a[k][0] - b[k][0], a[k][1] - b[k][1]);
    }
    return sum / RESAMPLE_NUM;
}

/* Copies the real points of the ink up to frac of its path length, the last one cut on its
 * segment; returns the point count. */
static int inkPrefix(const Point *ink, int len, double frac, Point *out)
{
    double total = 0, acc = 0, d, t;
    int i, prev = -1, n = 0;

    for (i = 0; i < len; i++) {
        if (ink[i].x == -1 && ink[i].y == -1) {
            continue;
        }
        if (prev >= 0) {
            total += hypot(ink[i].x - ink[prev].x, ink[i].y - ink[prev].y);
        }
        prev = i;
    }
    prev = -1;
    for (i = 0; i < len; i++) {
        if (ink[i].x == -1 && ink[i].y == -1) {
            continue;
        }
        if (prev >= 0) {
            d = hypot(ink[i].x - ink[prev].x, ink[i].y - ink[prev].y);
            if (acc + d >= frac * total) {
                t = d > 0 ? (frac * total - acc) / d : 0;
                out[n].x = (short) lround(ink[prev].x + t * (ink[i].x - ink[prev].x));
                out[n].y = (short) lround(ink[prev].y + t * (ink[i].y - ink[prev].y));
                return n + 1;
            }
            acc += d;
        }
        out[n++] = ink[i];
        prev = i;
    }
    return n;
}

/* The distance from the shape to the closest start of the sample. */
static double prefixDistance(double shape[RESAMPLE_NUM][2], const Sample *s)
{
    Point prefix[MAX_INK_LEN];
    double cut[RESAMPLE_NUM][2], best = 1e9, d;
    int k, n;

    for (k = 1; k <= PARTIAL_STEPS; k++) {
        n = inkPrefix(s->ink, s->len, (double) k / PARTIAL_STEPS, prefix);
        computeShape(prefix, n, cut);
        d = shapeDistance(shape, cut);
        if (d < best) {
            best = d;
        }
    }
    return best;
}

/* Takes a copy of the ink, ending it with a (-1, -1) point if the caller did not. */
static int setSample(Sample *s, const Point *ink, int len)
{
    int hasEnd = len > 0 && ink[len - 1].x == -1 && ink[len - 1].y == -1;
    Point *copy = malloc(sizeof(Point) * (len + 1));
    if (copy == NULL) {
        return ERR_OUT_OF_MEM;
    }
    memcpy(copy, ink, sizeof(Point) * len);
    if (!hasEnd) {
        copy[len].x = -1;
        copy[len].y = -1;
        len++;
    }
    free(s->ink);
    s->ink = copy;
    s->len = len;
    computeShape(copy, len, s->shape);
    return GES_SUCCESS;
}

static void clearGesture(int gesId)
{
    int i;
    for (i = 0; i < MAX_SAMPLE_NUM; i++) {
        free(gGes[gesId].samples[i].ink);
    }
    memset(&gGes[gesId], 0, sizeof(GesEntry));
}

static int countRealPoints(const Point *ink, int len)
{
    int i, n = 0;
    for (i = 0; i < len; i++) {
        if (!(ink[i].x == -1 && ink[i].y == -1)) {
            n++;
        }
    }
    return n;
}

static int readInkFile(int gesId, int sample)
{
    char name[PATH_LEN + 32];
    Point ink[MAX_INK_LEN];
    int len = 0, x, y;
    FILE *f;

    inkFileName(name, gesId, sample);
    f = fopen(name, "r");
    if (f == NULL) {
        return ERR_WRONG_FILE;
    }
    while (len < MAX_INK_LEN && fscanf(f, "%d %d", &x, &y) == 2) {
        ink[len].x = (short) x;
        ink[len].y = (short) y;
        len++;
    }
    fclose(f);
    if (countRealPoints(ink, len) < 2) {
        return ERR_WRONG_FILE;
    }
    return setSample(&gGes[gesId].samples[sample], ink, len);
}

static int writeInkFile(int gesId, int sample)
{
    char name[PATH_LEN + 32];
    Sample *s = &gGes[gesId].samples[sample];
    FILE *f;
    int i;

    inkFileName(name, gesId, sample);
    f = fopen(name, "w");
    if (f == NULL) {
        return ERR_WRONG_FILE;
    }
    for (i = 0; i < s->len; i++) {
        fprintf(f, "%d %d\n", s->ink[i].x, s->ink[i].y);
    }
    fclose(f);
    return GES_SUCCESS;
}

static int loadDataFile(const char *dir, const char *file, int firstId, int lastId)
{
    char name[PATH_LEN + 32], line[128];
    int id, samples, i, ret;
    FILE *f;

    snprintf(name, sizeof(name), "%s/%s", dir, file);
    f = fopen(name, "r");
    if (f == NULL) {
        return ERR_WRONG_FILE;
    }
    while (fgets(line, sizeof(line), f) != NULL) {
        if (line[0] == '#' || sscanf(line, "%d %d", &id, &samples) != 2) {
            continue;
        }
        if (id < firstId || id > lastId || samples < 1 || samples > MAX_SAMPLE_NUM) {
            fclose(f);
            return ERR_WRONG_FILE;
        }
        gGes[id].used = 1;
        gGes[id].mask = 1;
        gGes[id].sampleNum = samples;
        for (i = 0; i < samples; i++) {
            ret = readInkFile(id, i);
            if (ret < 0) {
                fclose(f);
                return ret;
            }
        }
    }
    fclose(f);
    return GES_SUCCESS;
}

/* Rewrites the data file that holds gesId, and the ink files of gesId itself. */
static int saveGesture(int gesId)
{
    char name[PATH_LEN + 32];
    int system = gesId < MAX_SYSTEM_GES_NUM;
    int first = system ? 0 : MAX_SYSTEM_GES_NUM;
    int last = system ? MAX_SYSTEM_GES_NUM - 1 : MAX_GESTURE_NUM - 1;
    int i, ret;
    FILE *f;

    snprintf(name, sizeof(name), "%s/%s", pathOf(gesId), system ? "sys_ges_data" : "usr_ges_data");
    f = fopen(name, "w");
    if (f == NULL) {
        return ERR_WRONG_FILE;
    }
    fprintf(f, "# id samples\n");
    for (i = first; i <= last; i++) {
        if (gGes[i].used) {
            fprintf(f, "%d %d\n", i, gGes[i].sampleNum);
        }
    }
    fclose(f);

    for (i = 0; i < MAX_SAMPLE_NUM; i++) {
        if (gGes[gesId].used && i < gGes[gesId].sampleNum) {
            ret = writeInkFile(gesId, i);
            if (ret < 0) {
                return ret;
            }
        } else {
            inkFileName(name, gesId, i);
            remove(name);
        }
    }
    return GES_SUCCESS;
}

static void freeAll(void)
{
    int i;
    for (i = 0; i < MAX_GESTURE_NUM; i++) {
        clearGesture(i);
    }
    gInited = 0;
}

/* Copies the Java ink (SPOINT[]) into buf; returns the point count or an error. */
static int readJavaInk(JNIEnv *env, jobjectArray jink, jshort inkLen, Point *buf)
{
    jclass cls;
    jfieldID fx, fy;
    int i;

    if (jink == NULL) {
        return ERR_INK_BUF_NULL;
    }
    if (inkLen <= 0 || inkLen > (*env)->GetArrayLength(env, jink)) {
        return ERR_INVALID_ARG;
    }
    if (inkLen > MAX_INK_LEN) {
        return ERR_TOO_MANY_INK;
    }
    cls = (*env)->FindClass(env, "com/motorola/gesture/engine/SPOINT");
    fx = (*env)->GetFieldID(env, cls, "x", "S");
    fy = (*env)->GetFieldID(env, cls, "y", "S");
    for (i = 0; i < inkLen; i++) {
        jobject p = (*env)->GetObjectArrayElement(env, jink, i);
        if (p == NULL) {
            return ERR_INVALID_ARG;
        }
        buf[i].x = (*env)->GetShortField(env, p, fx);
        buf[i].y = (*env)->GetShortField(env, p, fy);
        (*env)->DeleteLocalRef(env, p);
    }
    if (countRealPoints(buf, inkLen) < 2) {
        return ERR_INVALID_ARG;
    }
    return inkLen;
}

static int validGesId(int gesId)
{
    return gesId >= 0 && gesId < MAX_GESTURE_NUM && gGes[gesId].used;
}

JNIEXPORT jint JNICALL
Java_com_motorola_gesture_engine_GesNativeInterface_initEngine(JNIEnv *env, jobject thiz,
        jbyteArray sysPath, jbyteArray usrPath)
{
    jsize sysLen, usrLen;
    int ret;

    if (sysPath == NULL || usrPath == NULL) {
        return ERR_INVALID_ARG;
    }
    sysLen = (*env)->GetArrayLength(env, sysPath);
    usrLen = (*env)->GetArrayLength(env, usrPath);
    if (sysLen >= PATH_LEN || usrLen >= PATH_LEN) {
        return ERR_INVALID_ARG;
    }
    freeAll();
    memset(gSysPath, 0, PATH_LEN);
    memset(gUsrPath, 0, PATH_LEN);
    (*env)->GetByteArrayRegion(env, sysPath, 0, sysLen, (jbyte *) gSysPath);
    (*env)->GetByteArrayRegion(env, usrPath, 0, usrLen, (jbyte *) gUsrPath);

    ret = loadDataFile(gSysPath, "sys_ges_data", 0, MAX_SYSTEM_GES_NUM - 1);
    if (ret == GES_SUCCESS) {
        ret = loadDataFile(gUsrPath, "usr_ges_data", MAX_SYSTEM_GES_NUM, MAX_GESTURE_NUM - 1);
    }
    if (ret != GES_SUCCESS) {
        freeAll();
        return ret;
    }
    gInited = 1;
    return GES_SUCCESS;
}

JNIEXPORT void JNICALL
Java_com_motorola_gesture_engine_GesNativeInterface_freeEngine(JNIEnv *env, jobject thiz)
{
    freeAll();
}

JNIEXPORT jshort JNICALL
Java_com_motorola_gesture_engine_GesNativeInterface_createGes(JNIEnv *env, jobject thiz,
        jobjectArray jink, jshort inkLen)
{
    Point ink[MAX_INK_LEN];
    int len, id, ret;

    if (!gInited) {
        return ERR_NOT_INITED;
    }
    len = readJavaInk(env, jink, inkLen, ink);
    if (len < 0) {
        return len;
    }
    for (id = MAX_SYSTEM_GES_NUM; id < MAX_GESTURE_NUM && gGes[id].used; id++) {
    }
    if (id >= MAX_GESTURE_NUM) {
        return ERR_TOO_MANY_GES;
    }
    ret = setSample(&gGes[id].samples[0], ink, len);
    if (ret < 0) {
        return ret;
    }
    gGes[id].used = 1;
    gGes[id].mask = 1;
    gGes[id].sampleNum = 1;
    ret = saveGesture(id);
    return ret < 0 ? ret : id;
}

JNIEXPORT jshort JNICALL
Java_com_motorola_gesture_engine_GesNativeInterface_refineGes(JNIEnv *env, jobject thiz,
        jshort gesId, jobjectArray jink, jshort inkLen, jint refineType)
{
    Point ink[MAX_INK_LEN];
    int len, ret;

    if (!gInited) {
        return ERR_NOT_INITED;
    }
    if (!validGesId(gesId)) {
        return ERR_INVALID_GESID;
    }
    len = readJavaInk(env, jink, inkLen, ink);
    if (len < 0) {
        return len;
    }
    if (gGes[gesId].sampleNum >= MAX_SAMPLE_NUM) {
        return ERR_TOO_MANY_SAMP;
    }
    ret = setSample(&gGes[gesId].samples[gGes[gesId].sampleNum], ink, len);
    if (ret < 0) {
        return ret;
    }
    gGes[gesId].sampleNum++;
    ret = saveGesture(gesId);
    return ret < 0 ? ret : gesId;
}

JNIEXPORT jint JNICALL
Java_com_motorola_gesture_engine_GesNativeInterface_replaceGes(JNIEnv *env, jobject thiz,
        jshort gesId, jobjectArray jink, jshort inkLen)
{
    Point ink[MAX_INK_LEN];
    int len, ret, i;

    if (!gInited) {
        return ERR_NOT_INITED;
    }
    if (!validGesId(gesId)) {
        return ERR_INVALID_GESID;
    }
    len = readJavaInk(env, jink, inkLen, ink);
    if (len < 0) {
        return len;
    }
    ret = setSample(&gGes[gesId].samples[0], ink, len);
    if (ret < 0) {
        return ret;
    }
    for (i = 1; i < MAX_SAMPLE_NUM; i++) {
        free(gGes[gesId].samples[i].ink);
        gGes[gesId].samples[i].ink = NULL;
        gGes[gesId].samples[i].len = 0;
    }
    gGes[gesId].sampleNum = 1;
    return saveGesture(gesId);
}

JNIEXPORT jint JNICALL
Java_com_motorola_gesture_engine_GesNativeInterface_removeGes(JNIEnv *env, jobject thiz,
        jshort gesId)
{
    if (!gInited) {
        return ERR_NOT_INITED;
    }
    if (!validGesId(gesId)) {
        return ERR_INVALID_GESID;
    }
    clearGesture(gesId);
    return saveGesture(gesId);
}

/* Lists the enabled gestures that the ink matches, best first; partial matches the starts of
 * their samples. */
static jint recognize(JNIEnv *env, jshortArray candi, jintArray confi, jshort candiListLen,
        jobjectArray jink, jshort inkLen, int partial)
{
    Point ink[MAX_INK_LEN];
    double shape[RESAMPLE_NUM][2];
    double dist[MAX_GESTURE_NUM];
    jshort ids[MAX_GESTURE_NUM];
    jint conf[MAX_GESTURE_NUM];
    int len, id, i, j, n = 0;

    if (!gInited) {
        return ERR_NOT_INITED;
    }
    if (candi == NULL || confi == NULL || candiListLen <= 0
            || candiListLen > (*env)->GetArrayLength(env, candi)
            || candiListLen > (*env)->GetArrayLength(env, confi)) {
        return ERR_INVALID_ARG;
    }
    len = readJavaInk(env, jink, inkLen, ink);
    if (len < 0) {
        return len;
    }
    computeShape(ink, len, shape);

    for (id = 0; id < MAX_GESTURE_NUM; id++) {
        double best = 1e9;
        if (!gGes[id].used || gGes[id].mask == 0) {
            continue;
        }
        for (i = 0; i < gGes[id].sampleNum; i++) {
            double d = partial ? prefixDistance(shape, &gGes[id].samples[i])
                    : shapeDistance(shape, gGes[id].samples[i].shape);
            if (d < best) {
                best = d;
            }
        }
        if (best >= MATCH_THRESHOLD) {
            continue;
        }
        /* insertion by distance, best first */
        for (j = n; j > 0 && dist[j - 1] > best; j--) {
            dist[j] = dist[j - 1];
            ids[j] = ids[j - 1];
        }
        dist[j] = best;
        ids[j] = (jshort) id;
        n++;
    }
    if (n > candiListLen) {
        n = candiListLen;
    }
    for (i = 0; i < n; i++) {
        conf[i] = (jint) (100 * (1.0 - dist[i] / MATCH_THRESHOLD));
    }
    (*env)->SetShortArrayRegion(env, candi, 0, n, ids);
    (*env)->SetIntArrayRegion(env, confi, 0, n, conf);
    return n;
}

JNIEXPORT jint JNICALL
Java_com_motorola_gesture_engine_GesNativeInterface_recognizeFully(JNIEnv *env, jobject thiz,
        jshortArray candi, jintArray confi, jshort candiListLen, jobjectArray jink, jshort inkLen)
{
    return recognize(env, candi, confi, candiListLen, jink, inkLen, 0);
}

JNIEXPORT jint JNICALL
Java_com_motorola_gesture_engine_GesNativeInterface_recognizePartial(JNIEnv *env, jobject thiz,
        jshortArray candi, jintArray confi, jshort candiListLen, jobjectArray jink, jshort inkLen)
{
    return recognize(env, candi, confi, candiListLen, jink, inkLen, 1);
}

JNIEXPORT jint JNICALL
Java_com_motorola_gesture_engine_GesNativeInterface_getGesList(JNIEnv *env, jobject thiz,
        jshortArray list, jshort listLen)
{
    jshort ids[MAX_GESTURE_NUM];
    int id, n = 0;

    if (!gInited) {
        return ERR_NOT_INITED;
    }
    if (list == NULL || listLen < 0 || listLen > (*env)->GetArrayLength(env, list)) {
        return ERR_INVALID_ARG;
    }
    for (id = 0; id < MAX_GESTURE_NUM && n < listLen; id++) {
        if (gGes[id].used) {
            ids[n++] = (jshort) id;
        }
    }
    (*env)->SetShortArrayRegion(env, list, 0, n, ids);
    return n;
}

JNIEXPORT jint JNICALL
Java_com_motorola_gesture_engine_GesNativeInterface_getGesInk(JNIEnv *env, jobject thiz,
        jshort gesId, jobjectArray jink, jshort inkLen)
{
    jclass cls;
    jmethodID ctor;
    jfieldID fx, fy;
    Sample *s;
    int i;

    if (!gInited) {
        return ERR_NOT_INITED;
    }
    if (!validGesId(gesId)) {
        return ERR_INVALID_GESID;
    }
    if (jink == NULL) {
        return ERR_INK_BUF_NULL;
    }
    s = &gGes[gesId].samples[0];
    if (s->len > inkLen || s->len > (*env)->GetArrayLength(env, jink)) {
        return ERR_TOO_MANY_INK;
    }
    cls = (*env)->FindClass(env, "com/motorola/gesture/engine/SPOINT");
    ctor = (*env)->GetMethodID(env, cls, "<init>", "()V");
    fx = (*env)->GetFieldID(env, cls, "x", "S");
    fy = (*env)->GetFieldID(env, cls, "y", "S");
    for (i = 0; i < s->len; i++) {
        jobject p = (*env)->NewObject(env, cls, ctor);
        if (p == NULL) {
            return ERR_OUT_OF_MEM;
        }
        (*env)->SetShortField(env, p, fx, s->ink[i].x);
        (*env)->SetShortField(env, p, fy, s->ink[i].y);
        (*env)->SetObjectArrayElement(env, jink, i, p);
        (*env)->DeleteLocalRef(env, p);
    }
    return s->len;
}

JNIEXPORT void JNICALL
Java_com_motorola_gesture_engine_GesNativeInterface_setGesMask(JNIEnv *env, jobject thiz,
        jshort gesId, jint mask)
{
    if (gInited && validGesId(gesId)) {
        gGes[gesId].mask = mask;
    }
}

JNIEXPORT jint JNICALL
Java_com_motorola_gesture_engine_GesNativeInterface_getGesMask(JNIEnv *env, jobject thiz,
        jshort gesId)
{
    if (!gInited) {
        return ERR_NOT_INITED;
    }
    if (!validGesId(gesId)) {
        return ERR_INVALID_GESID;
    }
    return gGes[gesId].mask;
}
