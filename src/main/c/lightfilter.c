/* Native pixel passes for com.bramerel.collage.musically.grid.lightfilter.LightFilterHelper.
 * Pixels are ARGB ints (0xAARRGGBB); alpha is always kept. The math works on a plain
 * jint *px, int w, int h buffer; the JNI wrappers at the end only move pixels in and out. */
#include <jni.h>
#include <math.h>
#include <stdint.h>

static int clamp8(float v)
{
	return v <= 0 ? 0 : v >= 255 ? 255 : (int)(v + 0.5f);
}

static int lut_at(const jint *lut, int i)
{
	if (!lut)
		return i;
	return lut[i] < 0 ? 0 : lut[i] > 255 ? 255 : lut[i];
}

/* One channel of the light layer c blended onto base b (both 0..255).
 * blend: 0 normal, 1 screen, 2 multiply, 3 overlay, 4 soft light; other values act as normal. */
static float blend_ch(float b, float c, int blend)
{
	switch (blend) {
	case 1: return 255 - (255 - b) * (255 - c) / 255;
	case 2: return b * c / 255;
	case 3: return b < 128 ? 2 * b * c / 255 : 255 - 2 * (255 - b) * (255 - c) / 255;
	case 4: return (1 - 2 * c / 255) * b * b / 255 + 2 * c * b / 255;
	default: return c;
	}
}

/* Blends a smooth plasma light layer of one colour onto px.
 * style: 0 sum of sines, 1 radial glow, 2 diagonal (diamond) gradient.
 * variant: style 0 shifts the sine phases; styles 1 and 2 pick the light's origin:
 *   0 centre, 1 top-left, 2 top-right, 3 bottom-right, 4 bottom-left (taken modulo 5).
 * scale: pattern size as a fraction of the bitmap's longer side (1 = one bitmap wide).
 * contrast: stretches the pattern around its mid value (1 = as is).
 * blend: see blend_ch.  opacity: 0..1 layer strength; <= 0 leaves px untouched.
 * intensity: multiplies the pattern strength (1 = as is).
 * color: layer colour 0xRRGGBB (its alpha byte is ignored). */
static void plasma(jint *px, int w, int h, int style, int variant, float scale, float contrast,
		int blend, float opacity, float intensity, int color)
{
	static const float ox[5] = { .5f, 0, 1, 1, 0 }, oy[5] = { .5f, 0, 0, 1, 1 };
	float s, cx, cy, ph = variant * 1.7f, col[3];
	int x, y, k, o = (variant % 5 + 5) % 5;
	if (opacity <= 0 || w <= 0 || h <= 0)
		return;
	if (opacity > 1)
		opacity = 1;
	s = (scale > 0.01f ? scale : 0.01f) * (w > h ? w : h);
	cx = ox[o] * w;
	cy = oy[o] * h;
	for (k = 0; k < 3; k++)
		col[k] = (color >> (16 - 8 * k)) & 255;
	for (y = 0; y < h; y++) {
		for (x = 0; x < w; x++) {
			float u = x / s, v = y / s, dx = (x - cx) / s, dy = (y - cy) / s, t, a;
			uint32_t p = (uint32_t)px[y * w + x], q = p & 0xFF000000u;
			if (style == 1)
				t = 1 - sqrtf(dx * dx + dy * dy);
			else if (style == 2)
				t = 1 - (fabsf(dx) + fabsf(dy)) / 2;
			else
				t = (sinf(u * 6.283f + ph) + sinf(v * 7.54f - ph * .6f) + sinf((u + v) * 4.4f + ph * 1.3f)
					+ sinf(sqrtf(u * u + v * v) * 9.4f - ph)) * .125f + .5f;
			t = ((t - .5f) * contrast + .5f) * intensity;
			a = (t < 0 ? 0 : t > 1 ? 1 : t) * opacity;
			if (a <= 0)
				continue;
			for (k = 0; k < 3; k++) {
				float b = (p >> (16 - 8 * k)) & 255;
				q |= (uint32_t)clamp8(b + (blend_ch(b, col[k], blend) - b) * a) << (16 - 8 * k);
			}
			px[y * w + x] = (jint)q;
		}
	}
}

/* Tone adjustment of px, per pixel in this order:
 * rgbCurve, then redCurve/greenCurve/blueCurve: 256-entry tables (NULL = identity).
 * Levels: input black xMin and white xMax; midIn is the input level mapped to mid-grey, further
 *   bent by gammaIn (> 1 brightens, 1 = none); output black clipLt and white clipRb.
 *   Levels are bins of width 1 (white bin 255..256), so xMin 0, xMax 255, midIn 128, gammaIn 1,
 *   clipLt 0, clipRb 255 is the exact identity.
 * Vignette (skipped when darkVal <= 0), centred on the rectangle (ltX,ltY)-(rbX,rbY); radii are in
 *   percent of half its diagonal (100 reaches its corners): inside outputRadius nothing is
 *   darkened; from there to inputOuterRadius the darkening grows to darkVal (0..1), shaped by
 *   darkGamma (1 linear, > 1 later and softer); beyond it is darkVal. brightGamma brightens the
 *   inner area (> 1 brighter, 1 = none), fading out with the same falloff.
 * desat: 0..1 blend toward grey from mixerChannel (0 luminance, 1 red, 2 green, 3 blue). */
static void adjust(jint *px, int w, int h, const jint *rgbCurve, const jint *redCurve,
		const jint *greenCurve, const jint *blueCurve, int inputOuterRadius, int outputRadius,
		int midIn, float gammaIn, float xMin, float xMax, float clipLt, float clipRb, int mixerChannel,
		float darkVal, float darkGamma, float brightGamma, int ltX, int ltY, int rbX, int rbY, float desat)
{
	const jint *cv[3] = { redCurve, greenCurve, blueCurve };
	float lut[3][256], bright[256], cx = (ltX + rbX) * .5f, cy = (ltY + rbY) * .5f;
	float rad = .5f * hypotf(rbX - ltX, rbY - ltY), in = outputRadius, out = inputOuterRadius;
	double span = xMax + 1 - xMin, ospan = clipRb + 1 - clipLt, m, e;
	int i, k, lev[256], n = w * h;
	if (span < 1)
		span = 1;
	m = (midIn - xMin) / span;
	m = m < .01 ? .01 : m > .99 ? .99 : m;
	e = log(.5) / log(m) / (gammaIn > 0 ? gammaIn : 1);
	for (i = 0; i < 256; i++) {
		double t = (i - xMin) / span, o;
		t = t < 0 ? 0 : t > 1 ? 1 : t;
		o = clipLt + (e == 1 ? t : pow(t, e)) * ospan;
		o = o > clipRb ? clipRb : o;
		lev[i] = clamp8(o);
		bright[i] = brightGamma > 0 ? 255 * powf(i / 255.f, 1 / brightGamma) : i;
	}
	for (k = 0; k < 3; k++)
		for (i = 0; i < 256; i++)
			lut[k][i] = lev[lut_at(cv[k], lut_at(rgbCurve, i))];
	darkVal = darkVal > 1 ? 1 : darkVal;
	desat = desat > 1 ? 1 : desat;
	if (rad < 1)
		rad = 1;
	for (i = 0; i < n; i++) {
		uint32_t p = (uint32_t)px[i], q = p & 0xFF000000u;
		float c[3], g;
		for (k = 0; k < 3; k++)
			c[k] = lut[k][(p >> (16 - 8 * k)) & 255];
		if (darkVal > 0) {
			float d = hypotf(i % w - cx, i / w - cy) / rad * 100, f;
			f = d <= in ? 0 : d >= out ? 1 : powf((d - in) / (out - in), darkGamma);
			for (k = 0; k < 3; k++) {
				float b = bright[(int)(c[k] + .5f)];
				c[k] = (b + (c[k] - b) * f) * (1 - darkVal * f);
			}
		}
		if (desat > 0) {
			g = mixerChannel >= 1 && mixerChannel <= 3 ? c[mixerChannel - 1]
				: .299f * c[0] + .587f * c[1] + .114f * c[2];
			for (k = 0; k < 3; k++)
				c[k] += (g - c[k]) * desat;
		}
		for (k = 0; k < 3; k++)
			q |= (uint32_t)clamp8(c[k]) << (16 - 8 * k);
		px[i] = (jint)q;
	}
}

/* Copies the bitmap's pixels into a new int[] and returns them pinned, or NULL (nothing to do
 * or an exception is pending). */
static jint *lock_px(JNIEnv *env, jobject bmp, jintArray *arr, int *w, int *h)
{
	jclass cls;
	if (!bmp)
		return NULL;
	cls = (*env)->GetObjectClass(env, bmp);
	*w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
	if ((*env)->ExceptionCheck(env))
		return NULL;
	*h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
	if ((*env)->ExceptionCheck(env) || *w <= 0 || *h <= 0)
		return NULL;
	*arr = (*env)->NewIntArray(env, *w * *h);
	if (!*arr)
		return NULL;
	(*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"),
			*arr, 0, *w, 0, 0, *w, *h);
	if ((*env)->ExceptionCheck(env))
		return NULL;
	return (*env)->GetIntArrayElements(env, *arr, NULL);
}

/* Writes the processed pixels back into the bitmap. */
static void unlock_px(JNIEnv *env, jobject bmp, jintArray arr, jint *px, int w, int h)
{
	jclass cls = (*env)->GetObjectClass(env, bmp);
	(*env)->ReleaseIntArrayElements(env, arr, px, 0);
	(*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V"),
			arr, 0, w, 0, 0, w, h);
	(*env)->DeleteLocalRef(env, arr);
}

/* Reads a 256-entry Java table into buf; returns NULL (identity) for null or short arrays. */
static const jint *read_lut(JNIEnv *env, jintArray a, jint *buf)
{
	if (!a || (*env)->GetArrayLength(env, a) < 256)
		return NULL;
	(*env)->GetIntArrayRegion(env, a, 0, 256, buf);
	return buf;
}

JNIEXPORT void JNICALL Java_com_bramerel_collage_musically_grid_lightfilter_LightFilterHelper_renderPlasma2(
		JNIEnv *env, jclass clazz, jobject bitmap, jint style, jint variant, jfloat scale,
		jfloat contrast, jint blend, jfloat opacity, jfloat intensity, jint color);
JNIEXPORT void JNICALL Java_com_bramerel_collage_musically_grid_lightfilter_LightFilterHelper_applyAdjustment(
		JNIEnv *env, jclass clazz, jobject bitmap, jintArray rgbCurve, jintArray redCurve,
		jintArray greenCurve, jintArray blueCurve, jint inputOuterRadius, jint outputRadius, jint MidIN,
		jfloat gammaIN, jfloat Xmin, jfloat Xmax, jfloat clipLT, jfloat clipRB, jint mixerChannel,
		jfloat darkVal, jfloat darkgamma, jfloat brightgamma, jint rectLT_x, jint rectLT_y,
		jint rectRB_x, jint rectRB_y, jfloat desat);

JNIEXPORT void JNICALL Java_com_bramerel_collage_musically_grid_lightfilter_LightFilterHelper_renderPlasma2(
		JNIEnv *env, jclass clazz, jobject bitmap, jint style, jint variant, jfloat scale,
		jfloat contrast, jint blend, jfloat opacity, jfloat intensity, jint color)
{
	jintArray arr;
	int w, h;
	jint *px;
	if (opacity <= 0 || !(px = lock_px(env, bitmap, &arr, &w, &h)))
		return;
	plasma(px, w, h, style, variant, scale, contrast, blend, opacity, intensity, color);
	unlock_px(env, bitmap, arr, px, w, h);
}

JNIEXPORT void JNICALL Java_com_bramerel_collage_musically_grid_lightfilter_LightFilterHelper_applyAdjustment(
		JNIEnv *env, jclass clazz, jobject bitmap, jintArray rgbCurve, jintArray redCurve,
		jintArray greenCurve, jintArray blueCurve, jint inputOuterRadius, jint outputRadius, jint MidIN,
		jfloat gammaIN, jfloat Xmin, jfloat Xmax, jfloat clipLT, jfloat clipRB, jint mixerChannel,
		jfloat darkVal, jfloat darkgamma, jfloat brightgamma, jint rectLT_x, jint rectLT_y,
		jint rectRB_x, jint rectRB_y, jfloat desat)
{
	jint b[4][256];
	const jint *rgb = read_lut(env, rgbCurve, b[0]), *r = read_lut(env, redCurve, b[1]);
	const jint *g = read_lut(env, greenCurve, b[2]), *bl = read_lut(env, blueCurve, b[3]);
	jintArray arr;
	int w, h;
	jint *px = lock_px(env, bitmap, &arr, &w, &h);
	if (!px)
		return;
	adjust(px, w, h, rgb, r, g, bl, inputOuterRadius, outputRadius, MidIN, gammaIN, Xmin, Xmax,
			clipLT, clipRB, mixerChannel, darkVal, darkgamma, brightgamma, rectLT_x, rectLT_y,
			rectRB_x, rectRB_y, desat);
	unlock_px(env, bitmap, arr, px, w, h);
}
