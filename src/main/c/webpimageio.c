/*
 * libwebpimageio: the native side of com.renrevan.imageio.IOUtils, on libwebp.
 * The pixels of a Bitmap are read and written through the Bitmap's own Java methods
 * (getWidth, getHeight, getPixels, setPixels), so any Bitmap implementation works.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <webp/encode.h>
#include <webp/mux.h>

/* An animation being encoded; its address is the Java side's encoder handle. */
typedef struct {
    WebPAnimEncoder *enc;
    WebPConfig config;
    int width, height;
    int timestamp;
} Animation;

static int bitmap_int(JNIEnv *env, jobject bitmap, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    return (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, name, "()I"));
}

/* Bitmap.getPixels/setPixels(int[] pixels, 0, width, 0, 0, width, height) */
static void bitmap_pixels(JNIEnv *env, jobject bitmap, const char *name, jintArray pixels, int w, int h) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jmethodID m = (*env)->GetMethodID(env, cls, name, "([IIIIIII)V");
    (*env)->CallVoidMethod(env, bitmap, m, pixels, 0, w, 0, 0, w, h);
}

/* Fills pic (ARGB, the same layout as Android's colour ints) from the bitmap. */
static int read_picture(JNIEnv *env, jobject bitmap, WebPPicture *pic) {
    int w = bitmap_int(env, bitmap, "getWidth");
    int h = bitmap_int(env, bitmap, "getHeight");
    if (!WebPPictureInit(pic)) return 0;
    pic->use_argb = 1;
    pic->width = w;
    pic->height = h;
    if (!WebPPictureAlloc(pic)) return 0;
    jintArray pixels = (*env)->NewIntArray(env, w * h);
    bitmap_pixels(env, bitmap, "getPixels", pixels, w, h);
    for (int y = 0; y < h; y++) {
        (*env)->GetIntArrayRegion(env, pixels, y * w, w, (jint *) (pic->argb + y * pic->argb_stride));
    }
    (*env)->DeleteLocalRef(env, pixels);
    return 1;
}

JNIEXPORT jbyteArray JNICALL
Java_com_renrevan_imageio_IOUtils_dojob1(JNIEnv *env, jclass clazz, jobject bitmap, jint quality) {
    WebPConfig config;
    WebPPicture pic;
    WebPMemoryWriter writer;
    jbyteArray out = NULL;
    if (!WebPConfigInit(&config) || !read_picture(env, bitmap, &pic)) return NULL;
    config.quality = (float) quality;
    WebPMemoryWriterInit(&writer);
    pic.writer = WebPMemoryWrite;
    pic.custom_ptr = &writer;
    if (WebPEncode(&config, &pic)) {
        out = (*env)->NewByteArray(env, (jsize) writer.size);
        (*env)->SetByteArrayRegion(env, out, 0, (jsize) writer.size, (const jbyte *) writer.mem);
    }
    WebPMemoryWriterClear(&writer);
    WebPPictureFree(&pic);
    return out;
}

/* Makes every opaque white pixel transparent, in place. */
JNIEXPORT void JNICALL
Java_com_renrevan_imageio_IOUtils_dojob3(JNIEnv *env, jclass clazz, jobject bitmap) {
    int w = bitmap_int(env, bitmap, "getWidth");
    int h = bitmap_int(env, bitmap, "getHeight");
    jintArray pixels = (*env)->NewIntArray(env, w * h);
    bitmap_pixels(env, bitmap, "getPixels", pixels, w, h);
    jint *p = (*env)->GetIntArrayElements(env, pixels, NULL);
    for (int i = 0; i < w * h; i++) {
        if ((unsigned int) p[i] == 0xFFFFFFFFu) p[i] = 0;
    }
    (*env)->ReleaseIntArrayElements(env, pixels, p, 0);
    bitmap_pixels(env, bitmap, "setPixels", pixels, w, h);
    (*env)->DeleteLocalRef(env, pixels);
}

JNIEXPORT jlong JNICALL
Java_com_renrevan_imageio_IOUtils_dojob9(JNIEnv *env, jclass clazz, jint width, jint height, jint quality) {
    WebPAnimEncoderOptions options;
    Animation *anim = calloc(1, sizeof(Animation));
    if (anim == NULL || !WebPAnimEncoderOptionsInit(&options) || !WebPConfigInit(&anim->config)) {
        free(anim);
        return 0;
    }
    anim->config.quality = (float) quality;
    anim->width = width;
    anim->height = height;
    anim->enc = WebPAnimEncoderNew(width, height, &options);
    return (jlong) (intptr_t) anim;
}

/* Adds a frame shown for timeMs; the next frame starts after it. */
JNIEXPORT void JNICALL
Java_com_renrevan_imageio_IOUtils_dojob5(JNIEnv *env, jclass clazz, jlong encoder, jobject bitmap, jint timeMs) {
    Animation *anim = (Animation *) (intptr_t) encoder;
    WebPPicture pic;
    if (anim == NULL || anim->enc == NULL || !read_picture(env, bitmap, &pic)) return;
    WebPAnimEncoderAdd(anim->enc, &pic, anim->timestamp, &anim->config);
    anim->timestamp += timeMs;
    WebPPictureFree(&pic);
}

/* Writes the animation to the file and frees the encoder. */
JNIEXPORT void JNICALL
Java_com_renrevan_imageio_IOUtils_dojob7(JNIEnv *env, jclass clazz, jlong encoder, jstring outputFile) {
    Animation *anim = (Animation *) (intptr_t) encoder;
    WebPData data;
    if (anim == NULL) return;
    WebPDataInit(&data);
    if (anim->enc != NULL && WebPAnimEncoderAdd(anim->enc, NULL, anim->timestamp, NULL)
            && WebPAnimEncoderAssemble(anim->enc, &data)) {
        const char *path = (*env)->GetStringUTFChars(env, outputFile, NULL);
        FILE *f = fopen(path, "wb");
        if (f != NULL) {
            fwrite(data.bytes, 1, data.size, f);
            fclose(f);
        }
        (*env)->ReleaseStringUTFChars(env, outputFile, path);
    }
    WebPDataClear(&data);
    WebPAnimEncoderDelete(anim->enc);
    free(anim);
}
