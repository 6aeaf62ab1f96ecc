/*
 * Renders TiltView into a bitmap for each tilt mode, using a solid red input and a solid blue
 * overlay. Each sampled pixel then shows which layer ended up on top: red where the input stays
 * sharp, blue where the overlay covers it.
 */
package com.bramerel.collage.musically.grid.tilt;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TiltViewTest {

    /**
     * Builds a 100x100 view, measures, lays out and draws it into a bitmap of the measured size.
     */
    static Bitmap drawn(TiltConfig.TiltMode mode) {
        Bitmap input = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        input.eraseColor(Color.RED);
        Bitmap overlay = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        overlay.eraseColor(Color.BLUE);
        TiltConfig config = new TiltConfig();
        config.mode = mode;
        TiltView view = new TiltView(RuntimeEnvironment.getApplication(), input, overlay, 100, 100, config);
        // measure(0, 0) passes UNSPECIFIED specs. The asserted 100-pixel width therefore comes
        // from the size given to the constructor.
        view.measure(0, 0);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap out = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out;
    }

    @Test
    public void eachModeKeepsItsSharpArea() {
        // With NONE the input shows everywhere, even in the corner.
        Bitmap none = drawn(TiltConfig.TiltMode.NONE);
        assertEquals(100, none.getWidth());
        assertEquals(Color.RED, none.getPixel(50, 50));
        assertEquals(Color.RED, none.getPixel(2, 2));

        // RADIAL keeps the centre sharp and covers the corner.
        Bitmap radial = drawn(TiltConfig.TiltMode.RADIAL);
        assertEquals(Color.RED, radial.getPixel(50, 50));
        assertEquals(Color.BLUE, radial.getPixel(2, 2));

        // LINEAR keeps a horizontal band: the left edge at mid-height stays red, while the top of
        // the centre column is covered.
        Bitmap linear = drawn(TiltConfig.TiltMode.LINEAR);
        assertEquals(Color.RED, linear.getPixel(50, 50));
        assertEquals(Color.RED, linear.getPixel(2, 50));
        assertEquals(Color.BLUE, linear.getPixel(50, 2));
    }
}
