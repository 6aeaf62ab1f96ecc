/*
 * Tests LightFilterHelper's curve tables and spline, the black-and-white preset loaded through
 * FilterPreset.fromRaw, and the bounds check of applyPresetAt.
 */
package com.bramerel.collage.musically.grid.lightfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import prophotoedite.heart.photoeditor.R;

@RunWith(RobolectricTestRunner.class)
public class LightFilterHelperTest {

    static int[] lut(CurvePoint... points) {
        int[] lut = new int[256];
        // Filling with -1 shows exactly which entries fillCurveLut writes.
        Arrays.fill(lut, -1);
        LightFilterHelper.fillCurveLut(points, lut);
        return lut;
    }

    static Bitmap colourful() {
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        // Red varies with x and green with y, and x * 8 never equals the blue of 90, so no pixel
        // starts grey.
        for (int y = 0; y < 32; y++)
            for (int x = 0; x < 32; x++)
                bitmap.setPixel(x, y, Color.rgb(x * 8, 255 - y * 8, 90));
        return bitmap;
    }

    @Test
    public void curvesPassThroughTheirPoints() {
        int[] identity = lut(new CurvePoint(0, 0), new CurvePoint(255, 255));
        assertEquals(0, identity[0]);
        // Two end points give the identity line.
        assertEquals(128, identity[128]);
        assertEquals(255, identity[255]);

        int[] bent = lut(new CurvePoint(0, 10), new CurvePoint(128, 200), new CurvePoint(255, 240));
        assertEquals(10, bent[0]);
        assertEquals(200, bent[128]);
        assertEquals(240, bent[255]);

        // A single point writes nothing, so every entry keeps -1.
        int[] single = lut(new CurvePoint(100, 50));
        for (int value : single)
            assertEquals(-1, value);
    }

    @Test
    public void splineEndsHaveNoCurvature() {
        double[] k = LightFilterHelper.computeSecondDerivatives(new CurvePoint(0, 0), new CurvePoint(100, 180), new CurvePoint(255, 255));
        // The second derivative is zero at both ends, while the bend through (100, 180) curves the
        // middle.
        assertEquals(0.0, k[0], 0.0);
        assertEquals(0.0, k[2], 0.0);
        assertNotEquals(0.0, k[1], 1e-9);
    }

    @Test
    public void blackAndWhitePresetMakesEveryPixelGrey() {
        Bitmap bitmap = colourful();
        LightFilterHelper.applyPreset(bitmap, FilterPreset.fromRaw(RuntimeEnvironment.getApplication(), R.raw.bw));
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                int c = bitmap.getPixel(x, y);
                assertEquals(Color.red(c), Color.green(c));
                assertEquals(Color.green(c), Color.blue(c));
            }
        }
    }

    @Test(expected = IndexOutOfBoundsException.class)
    public void indexPastTheLastPresetThrows() {
        Context context = RuntimeEnvironment.getApplication();
        // An index equal to the preset count is one past the last; MainActivity avoids this by
        // wrapping with the modulo.
        new LightFilterHelper(context).applyPresetAt(colourful(), LightFilterHelper.buildPresets(context).size());
    }
}
