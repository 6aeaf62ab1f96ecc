/*
 * Loads a fixed list of filter presets from raw resources and applies one to a bitmap through two
 * native routines from the lightfilter library: a plasma pass, then a tone adjustment pass, both
 * on the same bitmap. A helper instance builds the preset list once in its constructor and selects
 * presets by list position. The static fillCurveLut and computeSecondDerivatives turn a few
 * control points into a 256-entry lookup table by natural cubic spline interpolation, with
 * computeSecondDerivatives supplying the second derivatives that fillCurveLut evaluates.
 */
package com.bramerel.collage.musically.grid.lightfilter;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

import prophotoedite.heart.photoeditor.R;

public class LightFilterHelper {
	
	/**
	 * Presets in the order buildPresets added them; applyPresetAt indexes into this list, so
	 * reordering the adds changes which filter each index selects.
	 */
	public ArrayList<FilterPreset> presets;

	static {
		// Runs when the class is first loaded, so the native methods below are bound before any
		// call; if the library cannot be found, class loading fails with UnsatisfiedLinkError.
		System.loadLibrary("lightfilter");
	}
	
	static native void renderPlasma2(Bitmap bitmap,int style,int variant,float scale,float contrast,int blend,float opacity,float intensity,int color);
	/**
	 * Native tone pass taking four curve tables, the preset's numeric settings and a rectangle
	 * given by its left-top and right-bottom corners; applyPreset fills every argument from the
	 * preset and the bitmap size.
	 */
	static native void applyAdjustment(Bitmap bitmap, int[] rgbCurve, int[] redCurve, int[] greenCurve, int[] blueCurve, int inputOuterRadius, int  outputRadius, int MidIN,
                                       float gammaIN, float Xmin, float Xmax, float clipLT, float clipRB, int mixerChannel, float darkVal, float darkgamma, float brightgamma, int rectLT_x,
                                       int rectLT_y, int rectRB_x, int rectRB_y, float desat);
								
	
	/**
	 * Runs the plasma pass before the adjustment pass on the same bitmap object, so the adjustment
	 * sees the plasma result; no new bitmap is created or returned.
	 */
	public static void applyPreset(Bitmap bitmap, FilterPreset preset) {
		renderPlasma2(bitmap, preset.plasmaStyle, preset.plasmaVariant,
				preset.plasmaScale, preset.plasmaContrast, preset.plasmaBlend, preset.plasmaOpacity, preset.plasmaIntensity, preset.plasmaColor);
		
		// The rectangle keeps the bitmap's size but is shifted by the preset offset: for a 640x480
		// bitmap with offset (10, -5), left-top is (10, -5) and right-bottom is (650, 475).
		LightFilterHelper.applyAdjustment(bitmap,
				preset.rgbCurve, preset.redCurve, preset.greenCurve, preset.blueCurve,
				preset.inputOuterRadius, preset.outputRadius, preset.midIn, preset.gammaIn, preset.xMin, preset.xMax,
				preset.clipLt, preset.clipRb, preset.mixerChannel, preset.darkValue, preset.darkGamma, preset.brightGamma,
				preset.rectOffsetX, preset.rectOffsetY, bitmap.getWidth() + preset.rectOffsetX, bitmap.getHeight() + preset.rectOffsetY,
				preset.getDesaturation());
	}
	
	/**
	 * Makes one fromRaw call per preset up front, so the whole list is ready before any
	 * applyPresetAt call.
	 */
	public LightFilterHelper(Context context) {
		presets = buildPresets(context);
	}
	
	public void applyPresetAt(Bitmap bitmap, int index) {
		// ArrayList.get throws IndexOutOfBoundsException for an index outside 0 to presets.size()
		// - 1.
		LightFilterHelper.applyPreset(bitmap, presets.get(index));
	}
	
	/**
	 * Returns a new list on each call; the add order below fixes each preset's index for
	 * applyPresetAt.
	 */
	public static ArrayList<FilterPreset> buildPresets(Context context) {
		ArrayList<FilterPreset> tempPresets = new ArrayList<FilterPreset>();
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.autumn));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.basic));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.cp0));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.basicgreen));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.basicwarm));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.bluehdr));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.cporiginal));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.pink));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.retrox));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.cfr));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.darkhdr));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.deneysel));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.depblue));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.dx));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.bluehdr2));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.cmylmz));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.pink2));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.elegant));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.hdrsimple));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.retro1));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.greenx));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.weirdo));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.retrosepia));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.gangam));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.hhdrx));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.interest));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.nostalgic));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.retro4));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.vignette));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.old1));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.old2));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.old3));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.old4));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.old5));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.bw));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.bw2));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.bw3));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.bw4));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.bw5));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.bw6));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.bw8));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.bw9));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.bw10));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.us1));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.us2));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.painty));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.paint));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.cartt));
		tempPresets.add(FilterPreset.fromRaw(context, R.raw.acaip));
		return tempPresets;
	}
	
	/**
	 * Fills curveLut entries 0 to 255 from control points sorted by increasing x, so curveLut
	 * needs at least 256 slots; with fewer than two points nothing is written. Inputs left of the
	 * first point and right of the last take that point's y, and every entry is rounded and
	 * clamped to 0..255. With points (0,0) and (255,255) there are no interior points, all second
	 * derivatives are zero, and entry 128 gets 255 * 128/255 = 128, a straight line.
	 */
	public static void fillCurveLut(CurvePoint[] curvePoints, int[] curveLut) {
		final int lutSize = 256;
		double[] k = computeSecondDerivatives(curvePoints);
		for (int i = 0; i < curvePoints.length - 1; i++) {
			CurvePoint p1 = curvePoints[i];
			CurvePoint p2 = curvePoints[i + 1];
			// Only for the first segment: a flat fill below the first point, e.g. a first point of
			// (10, 20) sets entries 0 to 9 to 20.
			if (i == 0 && p1.x > 0) {
				for (int out = 0; out < p1.x; out++) {
					if (out < lutSize) {
						curveLut[out] = Math.round(p1.y);
						if (curveLut[out] < 0) {
							curveLut[out] = 0;
						}
						if (curveLut[out] > 255) {
							curveLut[out] = 255;
						}
					}
				}
			}
			
			// Evaluates the spline at each integer x in [p1.x, p2.x): xa runs from 0 to 1 across
			// the segment and xb is its complement, and the linear blend of the end y values is
			// corrected by k[i] and k[i+1] scaled by the squared segment width over 6.
			for (int out = p1.x; out < p2.x; out++) {
                double xa = (double) (out - p1.x) / (p2.x - p1.x);
                double xb = 1.0 - xa;
                double kf = (p2.x - p1.x) * (p2.x - p1.x) / 6.0;
                double v = (xb * xb * xb - xb) * k[i] + (xa * xa * xa - xa) * k[i + 1];
				v = v * kf + (xb * p1.y + xa * p2.y);
				// Keeps control points with x above 255 from writing past the table.
				if (out < lutSize) {
					curveLut[out] = (int) Math.round(v);
					if (curveLut[out] < 0) {
						curveLut[out] = 0;
					}
					if (curveLut[out] > 255) {
						curveLut[out] = 255;
					}
				}
			}
			
			// After the last segment, entries from the last point's x through 255 take its y; the
			// segment loop stops before p2.x, so this also writes the last point's own entry.
			if (i == curvePoints.length - 2 && p2.x <= 255) {
				for (int out = p2.x; out < lutSize; out++) {
					if (out < lutSize) {
						curveLut[out] = Math.round(p2.y);
						if (curveLut[out] < 0) {
							curveLut[out] = 0;
						}
						if (curveLut[out] > 255) {
							curveLut[out] = 255;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Solves for the second derivatives of a natural cubic spline through the points. The first
	 * and last rows are identity rows with a zero right-hand side, so the end second derivatives
	 * are zero, and each interior row ties neighbouring second derivatives to the change in slope
	 * at that point. An empty array throws at the first write, since d has no rows.
	 */
	public static double[] computeSecondDerivatives(CurvePoint... p) {
		int n = p.length;
		double[][] d = new double[n][3];
		double[] k = new double[n];
		d[0][1] = 1.0;
		for (int i = 1; i < n - 1; i++) {
			d[i][0] = (p[i].x - p[i - 1].x) / 6.0;
			d[i][1] = (p[i + 1].x - p[i - 1].x) / 3.0;
			d[i][2] = (p[i + 1].x - p[i].x) / 6.0;
			k[i] = (p[i + 1].y - p[i].y) / (p[i + 1].x - p[i].x) - (p[i].y - p[i - 1].y) / (p[i].x - p[i - 1].x);
		}

		d[n - 1][1] = 1.0;
		
		// Forward elimination subtracts a multiple of the previous row so that d[i][0] becomes
		// zero, updating the diagonal and the right-hand side; the last row's sub-diagonal is
		// never set, so there q is zero.
		for (int i = 1; i < n; i++) {
			double q = d[i][0] / d[i - 1][1];
			d[i][1] -= q * d[i - 1][2];
			d[i][0] = 0.0;
			k[i] -= q * k[i - 1];
		}

		// Backward elimination clears the super-diagonal; d[i + 1][0] is already zero from the
		// forward pass, so the diagonal update subtracts nothing.
		for (int i = n - 2; i >= 0; i--) {
			double q = d[i][2] / d[i + 1][1];
			d[i][1] -= q * d[i + 1][0];
			d[i][2] = 0.0;
			k[i] -= q * k[i + 1];
		}
		
		// With only the diagonal left, each unknown is its right-hand side divided by its diagonal
		// entry.
		double[] ks = new double[n];
		for (int i = 0; i < n; i++) {
			ks[i] = k[i] / d[i][1];
		}
		
		return ks;
	}
}
