/*
 * Stand-in for the native library skeleton_detection_jni, a pose-estimation model that no served
 * package provides. Plain C, no model: it implements SkeletonDetectionJNI's four native methods.
 * skeletonDetect finds the figure in the picture (pixels whose brightness differs from the picture's
 * border) and puts each of the 14 joints (types 101-114) of one person at the brightness-weighted
 * centroid of the figure's part in that joint's region (a band of the figure's height, on one side of
 * its centre line), so different pictures give different joints. calcSkeletonSimilarity compares the
 * angles at the joints of two postures (strategy 0, ATHM_ANGLES).
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

#define FIRST_TYPE 101
#define JOINTS 14
#define FIGURE_THRESHOLD 24 /* brightness difference from the border that counts as figure */

enum {
    R_SHOULDER = 101, R_ELBOW, R_WRIST, L_SHOULDER, L_ELBOW, L_WRIST,
    R_HIP, R_KNEE, R_ANKLE, L_HIP, L_KNEE, L_ANKLE, HEAD_TOP, NECK
};

/* A joint's region: a band of the figure's height (fractions from its top) and a side of its centre
 * line (-1 the picture's left, which is the person's right when facing the camera; 1 the right; 0
 * both). Elbows and wrists lie out on the arms, so there pixels weigh more the farther out they are. */
typedef struct {
    float from, to;
    int side, outward;
} Region;

static const Region REGIONS[JOINTS] = {
    {.18f, .26f, -1, 0}, {.26f, .42f, -1, 1}, {.42f, .56f, -1, 1}, /* right shoulder, elbow, wrist */
    {.18f, .26f, 1, 0},  {.26f, .42f, 1, 1},  {.42f, .56f, 1, 1},  /* left shoulder, elbow, wrist */
    {.50f, .58f, -1, 0}, {.70f, .78f, -1, 0}, {.92f, 1.0f, -1, 0}, /* right hip, knee, ankle */
    {.50f, .58f, 1, 0},  {.70f, .78f, 1, 0},  {.92f, 1.0f, 1, 0},  /* left hip, knee, ankle */
    {.00f, .06f, 0, 0},  {.14f, .20f, 0, 0}                         /* head top, neck */
};

/* The angles compared for similarity: at the middle joint, between the lines to the other two. */
static const int ANGLES[][3] = {
    {R_SHOULDER, R_ELBOW, R_WRIST}, {L_SHOULDER, L_ELBOW, L_WRIST},
    {NECK, R_SHOULDER, R_ELBOW},    {NECK, L_SHOULDER, L_ELBOW},
    {R_SHOULDER, R_HIP, R_KNEE},    {L_SHOULDER, L_HIP, L_KNEE},
    {R_HIP, R_KNEE, R_ANKLE},       {L_HIP, L_KNEE, L_ANKLE},
    {HEAD_TOP, NECK, R_SHOULDER},   {HEAD_TOP, NECK, L_SHOULDER}
};

typedef struct {
    int found[JOINTS];
    float x[JOINTS], y[JOINTS];
} Skeleton;

/* The detector between createInstance and destroyInstance: the last frame's joints, for stable
 * filtering. */
typedef struct {
    int has_last, width, height;
    Skeleton last;
} Detector;

static Detector *detector;

JNIEXPORT jint JNICALL Java_com_huawei_hms_mlkit_skeleton_SkeletonDetectionJNI_createInstance(
    JNIEnv *env, jobject self, jobject assets, jstring model)
{
    /* There is no model to read from the assets: the stand-in only sets up its state. */
    if (detector == NULL) detector = malloc(sizeof(Detector));
    if (detector == NULL) return -1;
    detector->has_last = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_huawei_hms_mlkit_skeleton_SkeletonDetectionJNI_destroyInstance(
    JNIEnv *env, jobject self)
{
    free(detector);
    detector = NULL;
    return 0;
}

static jint call_int(JNIEnv *env, jobject object, const char *name)
{
    jclass cls = (*env)->GetObjectClass(env, object);
    return (*env)->CallIntMethod(env, object, (*env)->GetMethodID(env, cls, name, "()I"));
}

static jobject call_object(JNIEnv *env, jobject object, const char *name, const char *signature)
{
    jclass cls = (*env)->GetObjectClass(env, object);
    return (*env)->CallObjectMethod(env, object, (*env)->GetMethodID(env, cls, name, signature));
}

static jint throw_illegal(JNIEnv *env, const char *message)
{
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), message);
    return -1;
}

/* Finds the skeleton in the luma plane, turned upright by rotation (degrees clockwise). Weights are
 * |luma - border mean| where that reaches FIGURE_THRESHOLD; returns 0 when nothing stands out. */
static int detect(const unsigned char *luma, int width, int height, int rotation, Skeleton *out,
                  int *upright_width, int *upright_height)
{
    int turned = rotation == 90 || rotation == 270;
    int uw = turned ? height : width, uh = turned ? width : height;
    double border = 0;
    for (int x = 0; x < width; x++) border += luma[x] + luma[(height - 1) * width + x];
    for (int y = 0; y < height; y++) border += luma[y * width] + luma[y * width + width - 1];
    border /= 2.0 * (width + height);

    float *weight = malloc(sizeof(float) * uw * uh);
    double *rows = calloc(uh, sizeof(double));
    double mass = 0, sum_x = 0;
    for (int v = 0; v < uh; v++) {
        for (int u = 0; u < uw; u++) {
            int x = u, y = v; /* the raw pixel shown at upright (u, v) */
            if (rotation == 90) { x = v; y = height - 1 - u; }
            else if (rotation == 180) { x = width - 1 - u; y = height - 1 - v; }
            else if (rotation == 270) { x = width - 1 - v; y = u; }
            float w = fabsf(luma[y * width + x] - (float) border);
            weight[v * uw + u] = w >= FIGURE_THRESHOLD ? w : 0;
            rows[v] += weight[v * uw + u];
            sum_x += (double) weight[v * uw + u] * u;
        }
        mass += rows[v];
    }
    *upright_width = uw;
    *upright_height = uh;
    if (mass == 0) {
        free(weight);
        free(rows);
        return 0;
    }
    /* The figure spans the rows between 1% and 99% of its weight; its centre line is its centroid. */
    int top = 0, bottom = uh - 1;
    double seen = 0;
    for (int v = 0; v < uh; v++) {
        if (seen < 0.01 * mass) top = v;
        seen += rows[v];
        if (seen <= 0.99 * mass) bottom = v + 1 < uh ? v + 1 : v;
    }
    double centre = sum_x / mass, tall = bottom - top + 1;
    for (int j = 0; j < JOINTS; j++) {
        const Region *r = &REGIONS[j];
        int from = top + (int) (r->from * tall), to = top + (int) (r->to * tall);
        if (to <= from) to = from + 1;
        if (to > uh) to = uh;
        double m = 0, mx = 0, my = 0;
        for (int v = from; v < to; v++) {
            for (int u = 0; u < uw; u++) {
                double off = u - centre;
                if ((r->side < 0 && off >= 0) || (r->side > 0 && off < 0)) continue;
                double w = weight[v * uw + u] * (r->outward ? off * off : 1.0);
                m += w;
                mx += w * u;
                my += w * v;
            }
        }
        out->found[j] = m > 0;
        out->x[j] = m > 0 ? (float) (mx / m) : 0;
        out->y[j] = m > 0 ? (float) (my / m) : 0;
    }
    free(weight);
    free(rows);
    return 1;
}

/* Stable filtering: a joint that moved less than 2% of the picture's size since the last frame is
 * taken as jitter and put halfway between its two positions. */
static void stabilize(Skeleton *s, int width, int height)
{
    float still = 0.02f * (width > height ? width : height);
    if (!detector->has_last || detector->width != width || detector->height != height) return;
    for (int j = 0; j < JOINTS; j++) {
        if (!s->found[j] || !detector->last.found[j]) continue;
        if (hypotf(s->x[j] - detector->last.x[j], s->y[j] - detector->last.y[j]) < still) {
            s->x[j] = (s->x[j] + detector->last.x[j]) / 2;
            s->y[j] = (s->y[j] + detector->last.y[j]) / 2;
        }
    }
}

JNIEXPORT jint JNICALL Java_com_huawei_hms_mlkit_skeleton_SkeletonDetectionJNI_skeletonDetect(
    JNIEnv *env, jobject self, jobject options, jobject image, jobject multi, jboolean stable)
{
    if (image == NULL) return throw_illegal(env, "no image data");
    int width = call_int(env, image, "getWidth"), height = call_int(env, image, "getHeight");
    int rotation = call_int(env, image, "getRotation");
    jbyteArray buffer = call_object(env, image, "getBuffer", "()[B");
    if (width <= 0 || height <= 0 || (*env)->GetArrayLength(env, buffer) < width * height) {
        return throw_illegal(env, "image data smaller than its size");
    }
    jbyte *bytes = (*env)->GetByteArrayElements(env, buffer, NULL);
    Skeleton s;
    int uw, uh;
    int found = detect((const unsigned char *) bytes, width, height, rotation, &s, &uw, &uh);
    (*env)->ReleaseByteArrayElements(env, buffer, bytes, JNI_ABORT);
    if (found && detector != NULL && stable) stabilize(&s, uw, uh);
    if (detector != NULL) {
        detector->has_last = found;
        detector->width = uw;
        detector->height = uh;
        detector->last = s;
    }

    jobject postures = call_object(env, multi, "getPostures", "()Ljava/util/List;");
    jclass list_class = (*env)->FindClass(env, "java/util/List");
    (*env)->CallVoidMethod(env, postures, (*env)->GetMethodID(env, list_class, "clear", "()V"));
    if (!found) return 0;
    jmethodID add = (*env)->GetMethodID(env, list_class, "add", "(Ljava/lang/Object;)Z");
    jclass array_list = (*env)->FindClass(env, "java/util/ArrayList");
    jclass point_class = (*env)->FindClass(env, "android/graphics/PointF");
    jclass joint_class = (*env)->FindClass(env, "com/huawei/hms/mlkit/skeleton/PosturePoint");
    jclass posture_class = (*env)->FindClass(env, "com/huawei/hms/mlkit/skeleton/Posture");
    jobject points = (*env)->NewObject(env, array_list, (*env)->GetMethodID(env, array_list, "<init>", "()V"));
    jmethodID new_point = (*env)->GetMethodID(env, point_class, "<init>", "(FF)V");
    jmethodID new_joint = (*env)->GetMethodID(env, joint_class, "<init>", "(ILandroid/graphics/PointF;)V");
    for (int j = 0; j < JOINTS; j++) {
        jobject point = (*env)->NewObject(env, point_class, new_point, s.x[j], s.y[j]);
        jobject joint = (*env)->NewObject(env, joint_class, new_joint, FIRST_TYPE + j, point);
        (*env)->CallBooleanMethod(env, points, add, joint);
        (*env)->DeleteLocalRef(env, point);
        (*env)->DeleteLocalRef(env, joint);
    }
    jobject posture = (*env)->NewObject(env, posture_class,
        (*env)->GetMethodID(env, posture_class, "<init>", "(Ljava/util/List;)V"), points);
    (*env)->CallBooleanMethod(env, postures, add, posture);
    return 1;
}

/* Reads the i-th posture of a MultiObjectPosture; a joint at (0, 0) or before counts as not found,
 * as ImageSkeletonImpl reports it. */
static void read_posture(JNIEnv *env, jobject postures, int i, Skeleton *s)
{
    jclass list_class = (*env)->FindClass(env, "java/util/List");
    jmethodID get = (*env)->GetMethodID(env, list_class, "get", "(I)Ljava/lang/Object;");
    jmethodID size = (*env)->GetMethodID(env, list_class, "size", "()I");
    jobject points = call_object(env, (*env)->CallObjectMethod(env, postures, get, i), "getPoints",
                                 "()Ljava/util/List;");
    for (int j = 0; j < JOINTS; j++) s->found[j] = 0;
    int n = (*env)->CallIntMethod(env, points, size);
    for (int k = 0; k < n; k++) {
        jobject joint = (*env)->CallObjectMethod(env, points, get, k);
        int j = call_int(env, joint, "getType") - FIRST_TYPE;
        jobject point = call_object(env, joint, "getPoint", "()Landroid/graphics/PointF;");
        jclass point_class = (*env)->GetObjectClass(env, point);
        float x = (*env)->GetFloatField(env, point, (*env)->GetFieldID(env, point_class, "x", "F"));
        float y = (*env)->GetFloatField(env, point, (*env)->GetFieldID(env, point_class, "y", "F"));
        if (j >= 0 && j < JOINTS && !s->found[j] && !((int) x <= 0 && (int) y <= 0)) {
            s->found[j] = 1;
            s->x[j] = x;
            s->y[j] = y;
        }
        (*env)->DeleteLocalRef(env, point_class);
        (*env)->DeleteLocalRef(env, point);
        (*env)->DeleteLocalRef(env, joint);
    }
}

/* The angle at joint b between the lines to a and c, in radians; -1 when a joint is missing. */
static double angle(const Skeleton *s, const int *abc)
{
    int a = abc[0] - FIRST_TYPE, b = abc[1] - FIRST_TYPE, c = abc[2] - FIRST_TYPE;
    if (!s->found[a] || !s->found[b] || !s->found[c]) return -1;
    double ax = s->x[a] - s->x[b], ay = s->y[a] - s->y[b], cx = s->x[c] - s->x[b], cy = s->y[c] - s->y[b];
    double la = hypot(ax, ay), lc = hypot(cx, cy);
    if (la == 0 || lc == 0) return -1;
    double cosine = (ax * cx + ay * cy) / (la * lc);
    return acos(cosine > 1 ? 1 : cosine < -1 ? -1 : cosine);
}

/* Postures are paired in order. Each pair scores the mean of 1 - |angle difference| / pi over the
 * angles both have; the result is the pairs' mean over the longer list, from 0 to 1. */
JNIEXPORT jfloat JNICALL Java_com_huawei_hms_mlkit_skeleton_SkeletonDetectionJNI_calcSkeletonSimilarity(
    JNIEnv *env, jobject self, jobject origin, jobject target, jint strategy)
{
    if (strategy != 0) return throw_illegal(env, "unknown similarity strategy");
    jobject a = call_object(env, origin, "getPostures", "()Ljava/util/List;");
    jobject b = call_object(env, target, "getPostures", "()Ljava/util/List;");
    jmethodID size = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/util/List"), "size", "()I");
    int na = (*env)->CallIntMethod(env, a, size), nb = (*env)->CallIntMethod(env, b, size);
    int pairs = na < nb ? na : nb, longer = na > nb ? na : nb;
    double total = 0;
    for (int i = 0; i < pairs; i++) {
        Skeleton sa, sb;
        read_posture(env, a, i, &sa);
        read_posture(env, b, i, &sb);
        double score = 0;
        int compared = 0;
        for (size_t k = 0; k < sizeof(ANGLES) / sizeof(ANGLES[0]); k++) {
            double ta = angle(&sa, ANGLES[k]), tb = angle(&sb, ANGLES[k]);
            if (ta < 0 || tb < 0) continue;
            score += 1 - fabs(ta - tb) / M_PI;
            compared++;
        }
        if (compared > 0) total += score / compared;
    }
    return longer > 0 ? (jfloat) (total / longer) : 0;
}
