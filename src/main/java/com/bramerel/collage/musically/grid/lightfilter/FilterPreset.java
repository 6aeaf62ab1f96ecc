/*
 * Holds one filter as plain fields and builds it from a raw Properties resource. fromRaw loads the
 * text, and fromProperties walks the declared fields by reflection, parsing each matching key by
 * the field's type. parseCurve turns curve text into a 256-entry table through
 * LightFilterHelper.fillCurveLut. Keys that name no field are ignored.
 */
package com.bramerel.collage.musically.grid.lightfilter;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Properties;

/**
 * Parameters of one filter, as LightFilterHelper.applyPreset passes them to native code. Every
 * field starts neutral: no light layer, identity curves and levels, no vignette, no desaturation.
 */
public class FilterPreset {
	/**
	 * Only plasmaColor has an initializer in this declaration; the other three start at 0.
	 */
	public int plasmaStyle, plasmaVariant, plasmaBlend, plasmaColor = 0xFFFFFFFF;
	/**
	 * plasmaOpacity starts at 0, the others at 1.
	 */
	public float plasmaScale = 1, plasmaContrast = 1, plasmaOpacity, plasmaIntensity = 1;
	public int[] rgbCurve = identity(), redCurve = identity(), greenCurve = identity(), blueCurve = identity();
	public int inputOuterRadius = 100, outputRadius = 100, midIn = 128, mixerChannel, rectOffsetX, rectOffsetY;
	/**
	 * xMin, clipLt and darkValue start at 0.
	 */
	public float gammaIn = 1, xMin, xMax = 255, clipLt, clipRb = 255, darkValue, darkGamma = 1, brightGamma = 1;
	/**
	 * Private, yet still set by fromProperties, because reflection from inside this class passes
	 * the access check.
	 */
	private float desaturation;
	
	public float getDesaturation() {
		return desaturation;
	}
	
	/**
	 * Reads a preset from a raw resource of java.util.Properties lines "key=value", keys named as
	 * the fields (desaturation: "desaturation"); absent keys stay neutral. Curves are points
	 * "x,y x,y ..." sorted by x, colours "#RRGGBB" (or "#AARRGGBB").
	 */
	public static FilterPreset fromRaw(Context context, int resId) {
		Properties props = new Properties();
		try (InputStream in = context.getResources().openRawResource(resId)) {
			props.load(in);
		} catch (IOException e) {
			// A read failure surfaces as an unchecked exception.
			throw new RuntimeException(e);
		}
		return fromProperties(props);
	}
	
	static FilterPreset fromProperties(Properties props) {
		FilterPreset preset = new FilterPreset();
		try {
			for (Field f : FilterPreset.class.getDeclaredFields()) {
				String v = props.getProperty(f.getName());
				// Static fields are skipped so that only per-preset values are read.
				if (v == null || Modifier.isStatic(f.getModifiers())) {
					continue;
				}
				v = v.trim();
				if (f.getType() == int[].class) {
					f.set(preset, parseCurve(v));
				} else if (f.getType() == float.class) {
					f.setFloat(preset, Float.parseFloat(v));
				} else if (v.startsWith("#")) {
					long c = Long.parseLong(v.substring(1), 16);
					// Seven characters mean "#RRGGBB", which gets opaque alpha: "#FF0000" becomes
					// 0xFFFF0000. Longer text is taken whole. Parsing as a long lets "#80FF0000",
					// above the int range, parse before the cast keeps its 32 bits.
					f.setInt(preset, (int) (v.length() <= 7 ? c | 0xFF000000L : c));
				} else {
					// A malformed number throws NumberFormatException out of fromProperties.
					f.setInt(preset, Integer.parseInt(v));
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return preset;
	}
	
	/** Turns "x,y x,y ..." into a 256-entry table; entries the curve leaves unset stay identity. */
	static int[] parseCurve(String text) {
		String[] parts = text.trim().split("\\s+");
		CurvePoint[] points = new CurvePoint[parts.length];
		for (int i = 0; i < parts.length; i++) {
			String[] xy = parts[i].split(",");
			// A point without a comma fails here on xy[1].
			points[i] = new CurvePoint(Integer.parseInt(xy[0].trim()), Float.parseFloat(xy[1].trim()));
		}
		int[] lut = identity();
		// Entries that fillCurveLut leaves alone keep their identity value, so a one-point curve
		// leaves the whole table as identity.
		LightFilterHelper.fillCurveLut(points, lut);
		return lut;
	}
	
	private static int[] identity() {
		int[] lut = new int[256];
		for (int i = 0; i < 256; i++) {
			lut[i] = i;
		}
		return lut;
	}
}
