#include <jni.h>

static unsigned char clamp255(int v)
{
	return (unsigned char)(v < 0 ? 0 : (v > 255 ? 255 : v));
}

JNIEXPORT jbyteArray JNICALL Java_com_ralrebex_imagetools_ImageResizeTools_nativeApiGetPixels(JNIEnv *env, jclass cls, jintArray pixels, jint width, jint height)
{
	int i;
	int count = width * height;
	jbyteArray result = (*env)->NewByteArray(env, count * 3);
	jint *src = (*env)->GetIntArrayElements(env, pixels, NULL);
	jbyte *dst = (*env)->GetByteArrayElements(env, result, NULL);

	for(i = 0; i < count; i++)
	{
		dst[i * 3] = (jbyte)(src[i] & 0xFF);
		dst[i * 3 + 1] = (jbyte)((src[i] >> 8) & 0xFF);
		dst[i * 3 + 2] = (jbyte)((src[i] >> 16) & 0xFF);
	}
	(*env)->ReleaseByteArrayElements(env, result, dst, 0);
	(*env)->ReleaseIntArrayElements(env, pixels, src, JNI_ABORT);
	return result;
}

// format 0 (YUV420SP): NV21, a Y plane then interleaved V,U rows, each row strideWidth bytes
JNIEXPORT void JNICALL Java_com_ralrebex_imagetools_ImageResizeTools_nativeImageYUV2RGB(JNIEnv *env, jclass cls, jbyteArray yuvdata, jint width, jint height, jint strideWidth, jint format, jbyteArray dstData)
{
	int x, y;
	unsigned char *yuv = (unsigned char *)(*env)->GetByteArrayElements(env, yuvdata, NULL);
	unsigned char *dst = (unsigned char *)(*env)->GetByteArrayElements(env, dstData, NULL);
	unsigned char *vu = yuv + strideWidth * height;

	for(y = 0; y < height; y++)
	{
		for(x = 0; x < width; x++)
		{
			int c = 1192 * (yuv[y * strideWidth + x] - 16) + 512;
			int v = vu[(y / 2) * strideWidth + (x & ~1)] - 128;
			int u = vu[(y / 2) * strideWidth + (x & ~1) + 1] - 128;
			unsigned char *p = dst + (y * width + x) * 3;

			p[0] = clamp255((c + 1634 * v) >> 10);
			p[1] = clamp255((c - 833 * v - 400 * u) >> 10);
			p[2] = clamp255((c + 2066 * u) >> 10);
		}
	}
	(*env)->ReleaseByteArrayElements(env, dstData, (jbyte *)dst, 0);
	(*env)->ReleaseByteArrayElements(env, yuvdata, (jbyte *)yuv, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_ralrebex_imagetools_ImageResizeTools_nativeImageResize2RGB(JNIEnv *env, jclass cls, jbyteArray srcData, jint srcWidth, jint srcHeight, jint colorDepth, jintArray colorSeq, jbyteArray dstData, jint dstWidth, jint dstHeight, jint dataOffset, jboolean verticalFlip)
{
	int dx, dy, k;
	jbyte *src = (*env)->GetByteArrayElements(env, srcData, NULL);
	jbyte *dst = (*env)->GetByteArrayElements(env, dstData, NULL);
	jint *seq = (*env)->GetIntArrayElements(env, colorSeq, NULL);

	for(dy = 0; dy < dstHeight; dy++)
	{
		int y = (int)((long long)dy * srcHeight / dstHeight);
		int row = verticalFlip ? srcHeight - 1 - y : y;

		for(dx = 0; dx < dstWidth; dx++)
		{
			int x = (int)((long long)dx * srcWidth / dstWidth);
			jbyte *p = src + dataOffset + ((long long)row * srcWidth + x) * colorDepth;

			for(k = 0; k < 3; k++)
			{
				dst[((long long)dy * dstWidth + dx) * 3 + k] = p[seq[k]];
			}
		}
	}
	(*env)->ReleaseIntArrayElements(env, colorSeq, seq, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, dstData, dst, 0);
	(*env)->ReleaseByteArrayElements(env, srcData, src, JNI_ABORT);
}
