/*
 * Stand-in for the native vision and net engine (libdalrito) that the SDK's
 * JNI classes call: NativeHandle, ImageLoader, ImageTransform, DNet, ObjectDetector,
 * DpmDetector, DPlugin, CParser and FaceRes. Plain C, no vision is performed:
 * an image holds a file's bytes, transforms copy them, detectors check that their
 * model files can be read and find nothing, and results hold bytes derived from
 * their inputs.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define DERIVED_LEN 32

typedef struct
{
    unsigned char *data;
    size_t size;
    jint width;
    jint height;
} image_t;

typedef struct
{
    unsigned char *data;
    size_t size;
} bytes_t;

/* A detector or plugin: the size of the model files it read. */
typedef struct
{
    size_t model_bytes;
} model_t;

#define TO_HANDLE(p) ((jlong) (intptr_t) (p))
#define FROM_HANDLE(t, h) ((t *) (intptr_t) (h))

static void throw_jni(JNIEnv *env, const char *what, const char *path)
{
    size_t len = strlen(what) + strlen(path) + 3;
    char *msg = malloc(len);
    jclass cls = (*env)->FindClass(env, "com/dalrito/sdk/JniException");

    if (cls == NULL)
    {
        free(msg);
        return;
    }
    if (msg != NULL)
        snprintf(msg, len, "%s: %s", what, path);
    (*env)->ThrowNew(env, cls, msg != NULL ? msg : what);
    free(msg);
}

/* Reads a whole file; returns 0 on success. */
static int read_file(const char *path, unsigned char **data, size_t *size)
{
    FILE *f = fopen(path, "rb");
    unsigned char *buf = NULL;
    size_t len = 0, cap = 0;
    int failed;

    if (f == NULL)
        return -1;
    for (;;)
    {
        size_t want, got;

        if (len == cap)
        {
            size_t ncap = cap != 0 ? cap * 2 : 65536;
            unsigned char *nbuf = realloc(buf, ncap);

            if (nbuf == NULL)
            {
                free(buf);
                fclose(f);
                return -1;
            }
            buf = nbuf;
            cap = ncap;
        }
        want = cap - len;
        got = fread(buf + len, 1, want, f);
        len += got;
        if (got < want)
            break;
    }
    failed = ferror(f);
    fclose(f);
    if (failed)
    {
        free(buf);
        return -1;
    }
    *data = buf;
    *size = len;
    return 0;
}

/* Returns the size of a readable file, -1 if it cannot be read. */
static long long file_size(JNIEnv *env, jstring jpath)
{
    const char *path;
    unsigned char *data;
    size_t size;
    int failed;

    if (jpath == NULL)
        return -1;
    path = (*env)->GetStringUTFChars(env, jpath, NULL);
    if (path == NULL)
        return -1;
    failed = read_file(path, &data, &size);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (failed)
        return -1;
    free(data);
    return (long long) size;
}

static void throw_unreadable(JNIEnv *env, jstring jpath)
{
    const char *path = jpath != NULL ? (*env)->GetStringUTFChars(env, jpath, NULL) : NULL;

    throw_jni(env, "cannot read model file", path != NULL ? path : "(null)");
    if (path != NULL)
        (*env)->ReleaseStringUTFChars(env, jpath, path);
}

static unsigned int be16(const unsigned char *p)
{
    return ((unsigned int) p[0] << 8) | p[1];
}

static uint32_t be32(const unsigned char *p)
{
    return ((uint32_t) p[0] << 24) | ((uint32_t) p[1] << 16) | ((uint32_t) p[2] << 8) | p[3];
}

/* Width and height from a JPEG SOF marker or a PNG IHDR chunk, else 0. */
static void read_dimensions(image_t *img)
{
    static const unsigned char png[8] = { 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' };
    const unsigned char *d = img->data;
    size_t n = img->size, pos;

    img->width = 0;
    img->height = 0;
    if (n >= 24 && memcmp(d, png, 8) == 0 && memcmp(d + 12, "IHDR", 4) == 0)
    {
        uint32_t w = be32(d + 16), h = be32(d + 20);

        if (w <= INT32_MAX && h <= INT32_MAX)
        {
            img->width = (jint) w;
            img->height = (jint) h;
        }
        return;
    }
    if (n < 4 || d[0] != 0xff || d[1] != 0xd8)
        return;
    pos = 2;
    while (pos + 4 <= n)
    {
        unsigned int marker;

        if (d[pos] != 0xff)
            return;
        while (pos < n && d[pos] == 0xff)
            pos++;
        if (pos >= n)
            return;
        marker = d[pos++];
        if (marker == 0x01 || (marker >= 0xd0 && marker <= 0xd8))
            continue;
        if (marker == 0xd9 || marker == 0xda || pos + 2 > n)
            return;
        if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc)
        {
            if (pos + 7 <= n)
            {
                img->height = (jint) be16(d + pos + 3);
                img->width = (jint) be16(d + pos + 5);
            }
            return;
        }
        pos += be16(d + pos);
    }
}

/* Fills out with bytes derived from all parts (FNV-1a, widened by splitmix64). */
static void derive(const bytes_t *parts, int count, unsigned char *out, size_t len)
{
    uint64_t h = 0xcbf29ce484222325ULL, z = 0;
    size_t i, j;
    int k;

    for (k = 0; k < count; k++)
    {
        for (j = 0; j < parts[k].size; j++)
        {
            h ^= parts[k].data[j];
            h *= 0x100000001b3ULL;
        }
        for (j = 0; j < 8; j++)
        {
            h ^= (uint64_t) (parts[k].size >> (8 * j)) & 0xff;
            h *= 0x100000001b3ULL;
        }
    }
    for (i = 0; i < len; i++)
    {
        if (i % 8 == 0)
        {
            h += 0x9e3779b97f4a7c15ULL;
            z = h;
            z = (z ^ (z >> 30)) * 0xbf58476d1ce4e5b9ULL;
            z = (z ^ (z >> 27)) * 0x94d049bb133111ebULL;
            z ^= z >> 31;
        }
        out[i] = (unsigned char) (z >> (8 * (i % 8)));
    }
}

static jbyteArray new_byte_array(JNIEnv *env, const unsigned char *data, size_t size)
{
    jbyteArray array = (*env)->NewByteArray(env, (jsize) size);

    if (array != NULL)
        (*env)->SetByteArrayRegion(env, array, 0, (jsize) size, (const jbyte *) data);
    return array;
}

/* Copies a Java string's UTF-8 bytes (the object's toString() if it is not a String). */
static int string_bytes(JNIEnv *env, jobject obj, bytes_t *out)
{
    jstring str = (jstring) obj;
    const char *chars;

    out->data = NULL;
    out->size = 0;
    if (obj == NULL)
        return 0;
    if (!(*env)->IsInstanceOf(env, obj, (*env)->FindClass(env, "java/lang/String")))
    {
        jclass cls = (*env)->GetObjectClass(env, obj);
        jmethodID to_string = (*env)->GetMethodID(env, cls, "toString", "()Ljava/lang/String;");

        if (to_string == NULL)
            return -1;
        str = (jstring) (*env)->CallObjectMethod(env, obj, to_string);
        if ((*env)->ExceptionCheck(env) || str == NULL)
            return -1;
    }
    chars = (*env)->GetStringUTFChars(env, str, NULL);
    if (chars == NULL)
        return -1;
    out->size = strlen(chars);
    out->data = malloc(out->size + 1);
    if (out->data != NULL)
        memcpy(out->data, chars, out->size + 1);
    (*env)->ReleaseStringUTFChars(env, str, chars);
    return out->data != NULL ? 0 : -1;
}

static bytes_t image_bytes(jlong handle)
{
    bytes_t b = { NULL, 0 };
    image_t *img = FROM_HANDLE(image_t, handle);

    if (img != NULL)
    {
        b.data = img->data;
        b.size = img->size;
    }
    return b;
}

static void free_bytes(bytes_t *b)
{
    if (b != NULL)
    {
        free(b->data);
        free(b);
    }
}

/* Replaces dst's content by a copy of src's. */
static void copy_image(jlong src_handle, jlong dst_handle, int transpose)
{
    image_t *src = FROM_HANDLE(image_t, src_handle), *dst = FROM_HANDLE(image_t, dst_handle);
    unsigned char *data = NULL;
    jint width, height;

    if (src == NULL || dst == NULL || src == dst)
    {
        if (src != NULL && src == dst && transpose)
        {
            width = src->width;
            src->width = src->height;
            src->height = width;
        }
        return;
    }
    if (src->size > 0)
    {
        data = malloc(src->size);
        if (data == NULL)
            return;
        memcpy(data, src->data, src->size);
    }
    width = transpose ? src->height : src->width;
    height = transpose ? src->width : src->height;
    free(dst->data);
    dst->data = data;
    dst->size = src->size;
    dst->width = width;
    dst->height = height;
}

/* com.dalrito.oca.NativeHandle */

JNIEXPORT jlong JNICALL Java_com_dalrito_oca_NativeHandle_nM0(JNIEnv *env, jclass cls)
{
    return TO_HANDLE(calloc(1, sizeof(image_t)));
}

JNIEXPORT jlong JNICALL Java_com_dalrito_oca_NativeHandle_nto(JNIEnv *env, jclass cls, jlong address)
{
    image_t *img = FROM_HANDLE(image_t, address);

    return img != NULL && img->size > 0 ? address : 0;
}

JNIEXPORT void JNICALL Java_com_dalrito_oca_NativeHandle_nd(JNIEnv *env, jclass cls, jlong address)
{
    image_t *img = FROM_HANDLE(image_t, address);

    if (img != NULL)
    {
        free(img->data);
        free(img);
    }
}

/* com.dalrito.oca.ImageLoader */

JNIEXPORT jlong JNICALL Java_com_dalrito_oca_ImageLoader_load0(JNIEnv *env, jclass cls, jstring jpath)
{
    image_t *img = calloc(1, sizeof(image_t));
    const char *path;

    if (img == NULL || jpath == NULL)
        return TO_HANDLE(img);
    path = (*env)->GetStringUTFChars(env, jpath, NULL);
    if (path == NULL)
        return TO_HANDLE(img);
    if (read_file(path, &img->data, &img->size) == 0)
        read_dimensions(img);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return TO_HANDLE(img);
}

/* com.dalrito.oca.ImageTransform */

JNIEXPORT void JNICALL Java_com_dalrito_oca_ImageTransform_transpose0(JNIEnv *env, jclass cls, jlong src, jlong dst)
{
    copy_image(src, dst, 1);
}

JNIEXPORT void JNICALL Java_com_dalrito_oca_ImageTransform_flip0(JNIEnv *env, jclass cls, jlong src, jlong dst, jint flipCode)
{
    copy_image(src, dst, 0);
}

/* com.dalrito.sdk.DNet */

JNIEXPORT jlong JNICALL Java_com_dalrito_sdk_DNet_initNative(JNIEnv *env, jclass cls, jstring productName)
{
    bytes_t *net = malloc(sizeof(bytes_t));

    if (net != NULL && string_bytes(env, productName, net) != 0)
    {
        free_bytes(net);
        return 0;
    }
    return TO_HANDLE(net);
}

JNIEXPORT jbyteArray JNICALL Java_com_dalrito_sdk_DNet_runNetNative(JNIEnv *env, jclass cls, jlong handle, jlong response)
{
    bytes_t *net = FROM_HANDLE(bytes_t, handle);
    bytes_t parts[2];
    unsigned char out[DERIVED_LEN];

    if (net == NULL)
        return NULL;
    parts[0] = *net;
    parts[1] = image_bytes(response);
    derive(parts, 2, out, sizeof(out));
    return new_byte_array(env, out, sizeof(out));
}

JNIEXPORT void JNICALL Java_com_dalrito_sdk_DNet_destroyNative(JNIEnv *env, jclass cls, jlong handle)
{
    free_bytes(FROM_HANDLE(bytes_t, handle));
}

/* com.dalrito.sdk.ObjectDetector */

JNIEXPORT jlong JNICALL Java_com_dalrito_sdk_ObjectDetector_init0(JNIEnv *env, jclass cls, jstring modelFile)
{
    long long size = file_size(env, modelFile);
    model_t *det;

    if (size < 0)
    {
        throw_unreadable(env, modelFile);
        return 0;
    }
    det = malloc(sizeof(model_t));
    if (det == NULL)
        return 0;
    det->model_bytes = (size_t) size;
    return TO_HANDLE(det);
}

JNIEXPORT jintArray JNICALL Java_com_dalrito_sdk_ObjectDetector_detect0(JNIEnv *env, jclass cls, jlong handle, jlong image)
{
    if (handle == 0 || image == 0)
    {
        throw_jni(env, "object detection", handle == 0 ? "no detector" : "no image");
        return NULL;
    }
    return (*env)->NewIntArray(env, 0);
}

JNIEXPORT void JNICALL Java_com_dalrito_sdk_ObjectDetector_destroy0(JNIEnv *env, jclass cls, jlong handle)
{
    free(FROM_HANDLE(model_t, handle));
}

/* com.dalrito.sdk.DpmDetector */

JNIEXPORT jlong JNICALL Java_com_dalrito_sdk_DpmDetector_init0(JNIEnv *env, jclass cls, jobjectArray models,
                                                               jfloatArray thresholds, jintArray pixelSpans)
{
    model_t *det;
    size_t total = 0;
    jsize i, count;

    if (models == NULL)
    {
        throw_jni(env, "cannot read model file", "(null)");
        return 0;
    }
    count = (*env)->GetArrayLength(env, models);
    for (i = 0; i < count; i++)
    {
        jstring model = (jstring) (*env)->GetObjectArrayElement(env, models, i);
        long long size = file_size(env, model);

        if (size < 0)
        {
            throw_unreadable(env, model);
            return 0;
        }
        total += (size_t) size;
        (*env)->DeleteLocalRef(env, model);
    }
    det = malloc(sizeof(model_t));
    if (det == NULL)
        return 0;
    det->model_bytes = total;
    return TO_HANDLE(det);
}

JNIEXPORT jint JNICALL Java_com_dalrito_sdk_DpmDetector_detect0(JNIEnv *env, jclass cls, jlong handle, jlong image,
                                                                jfloat threshold, jint maxItems, jint maxItemsToReturn,
                                                                jintArray rects, jfloatArray scores, jintArray labelNumbers)
{
    if (handle == 0 || image == 0)
        throw_jni(env, "dpm detection", handle == 0 ? "no detector" : "no image");
    return 0;
}

JNIEXPORT void JNICALL Java_com_dalrito_sdk_DpmDetector_destroy0(JNIEnv *env, jclass cls, jlong handle)
{
    free(FROM_HANDLE(model_t, handle));
}

/* com.dalrito.sdk.CParser */

JNIEXPORT jlong JNICALL Java_com_dalrito_sdk_CParser_init0(JNIEnv *env, jclass cls, jstring json)
{
    bytes_t *parser = malloc(sizeof(bytes_t));

    if (parser != NULL && string_bytes(env, json, parser) != 0)
    {
        free_bytes(parser);
        return 0;
    }
    return TO_HANDLE(parser);
}

JNIEXPORT void JNICALL Java_com_dalrito_sdk_CParser_destroy0(JNIEnv *env, jclass cls, jlong handle)
{
    free_bytes(FROM_HANDLE(bytes_t, handle));
}

/* com.dalrito.sdk.FaceRes */

JNIEXPORT void JNICALL Java_com_dalrito_sdk_FaceRes_destroy0(JNIEnv *env, jclass cls, jlong handle)
{
    free_bytes(FROM_HANDLE(bytes_t, handle));
}

JNIEXPORT jbyteArray JNICALL Java_com_dalrito_sdk_FaceRes_toByteArray0(JNIEnv *env, jclass cls, jlong handle)
{
    bytes_t *res = FROM_HANDLE(bytes_t, handle);

    return res != NULL ? new_byte_array(env, res->data, res->size) : NULL;
}

/* com.dalrito.sdk.DPlugin */

JNIEXPORT jlong JNICALL Java_com_dalrito_sdk_DPlugin_init0(JNIEnv *env, jclass cls, jstring module)
{
    long long size = file_size(env, module);
    model_t *plugin;

    if (size < 0)
    {
        throw_unreadable(env, module);
        return 0;
    }
    plugin = malloc(sizeof(model_t));
    if (plugin == NULL)
        return 0;
    plugin->model_bytes = (size_t) size;
    return TO_HANDLE(plugin);
}

/* A face result: bytes derived from the module name, the frame, the parser and the params. */
JNIEXPORT jlong JNICALL Java_com_dalrito_sdk_DPlugin_fid0(JNIEnv *env, jclass cls, jlong handle, jstring module,
                                                          jlong frameHandle, jlong cParserHandle, jobject params)
{
    bytes_t *parser = FROM_HANDLE(bytes_t, cParserHandle);
    bytes_t parts[4], *res;
    int ok;

    if (handle == 0 || parser == NULL || image_bytes(frameHandle).size == 0)
        return 0;
    res = malloc(sizeof(bytes_t));
    if (res == NULL)
        return 0;
    res->size = DERIVED_LEN;
    res->data = malloc(DERIVED_LEN);
    ok = res->data != NULL && string_bytes(env, module, &parts[0]) == 0;
    if (ok && string_bytes(env, params, &parts[3]) != 0)
    {
        free(parts[0].data);
        ok = 0;
    }
    if (!ok)
    {
        free_bytes(res);
        return 0;
    }
    parts[1] = image_bytes(frameHandle);
    parts[2] = *parser;
    derive(parts, 4, res->data, res->size);
    free(parts[0].data);
    free(parts[3].data);
    return TO_HANDLE(res);
}

/* A face template: bytes derived from the module name, the frame, the face result and the params. */
JNIEXPORT jbyteArray JNICALL Java_com_dalrito_sdk_DPlugin_fac0(JNIEnv *env, jclass cls, jstring module,
                                                               jlong frameHandle, jlong fidResHandle, jobject params)
{
    bytes_t *res = FROM_HANDLE(bytes_t, fidResHandle);
    bytes_t parts[4];
    unsigned char out[DERIVED_LEN];

    if (res == NULL || image_bytes(frameHandle).size == 0)
        return NULL;
    if (string_bytes(env, module, &parts[0]) != 0)
        return NULL;
    if (string_bytes(env, params, &parts[3]) != 0)
    {
        free(parts[0].data);
        return NULL;
    }
    parts[1] = image_bytes(frameHandle);
    parts[2] = *res;
    derive(parts, 4, out, sizeof(out));
    free(parts[0].data);
    free(parts[3].data);
    return new_byte_array(env, out, sizeof(out));
}

JNIEXPORT void JNICALL Java_com_dalrito_sdk_DPlugin_destroy0(JNIEnv *env, jclass cls, jlong handle)
{
    free(FROM_HANDLE(model_t, handle));
}
