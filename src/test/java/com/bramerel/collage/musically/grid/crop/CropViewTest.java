/*
 * Builds CropView directly with a blank bitmap, feeds it raw touch events, and reads the crop
 * rectangle through the four position getters, which report source pixels. The cases cover
 * fixed-ratio fits, the minimum size, clamping to the image edges, sample-size scaling and a photo
 * that failed to load.
 */
package com.bramerel.collage.musically.grid.crop;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A 400x300 bitmap on a 1200x1200 screen: inset 40, scale 2.8, so the image spans 40..1160 by
 * 40..880 in view pixels and the minimum crop side is 200.
 */
@RunWith(RobolectricTestRunner.class)
public class CropViewTest {

    static CropView view(int sampleSize) {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        return new CropView(RuntimeEnvironment.getApplication(), null, 1200, 1200, bitmap, sampleSize);
    }

    static void drag(CropView view, float fromX, float fromY, float toX, float toY) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // Only down and move are sent; the tests read positions before any up.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, toY, 0));
    }

    static void assertCrop(CropView view, int left, int top, int right, int bottom) {
        assertEquals(left, view.getLeftPos());
        assertEquals(top, view.getTopPos());
        assertEquals(right, view.getRightPos());
        assertEquals(bottom, view.getBottomPos());
    }

    @Test
    public void fixedRatioIsTheLargestCentredFit() {
        CropView view = view(1);
        assertCrop(view, 0, 0, 400, 300);
        view.setMode(1);
        // Mode 1 gives a centred 300x300 square and mode 2 a 400x200 band. Mode 10 gives a 400x225
        // band whose top of 37.5 rounds to 38 and bottom of 262.5 to 263.
        assertCrop(view, 50, 0, 350, 300);
        view.setMode(2);
        assertCrop(view, 0, 50, 400, 250);
        view.setMode(10);
        assertCrop(view, 0, 38, 400, 263);
    }

    @Test
    public void dragBelowMinimumSizeIsDropped() {
        CropView view = view(1);
        // Dragging the bottom-right corner to (100, 500) would leave less than the minimum, so the
        // move is dropped.
        drag(view, 1160, 880, 100, 500);
        assertCrop(view, 0, 0, 400, 300);
        drag(view, 1160, 880, 600, 500);
        // To (600, 500): (600 - 40) / 2.8 = 200 and (500 - 40) / 2.8 = 164.3, which gives 164.
        assertCrop(view, 0, 0, 200, 164);
    }

    @Test
    public void draggingAndMovingStayOnTheImage() {
        CropView view = view(1);
        drag(view, 40, 40, 320, 320);
        drag(view, 320, 320, -100, -100);
        // (320 - 40) / 2.8 = 100, so the first drag puts the top-left corner at (100, 100); the
        // second pulls it past the image, where it clamps at 0.
        assertCrop(view, 0, 0, 400, 300);

        // The top edge handle in free mode
        drag(view, 600, 40, 600, -50);
        assertCrop(view, 0, 0, 400, 300);

        view.setMode(1);
        drag(view, 600, 400, 2000, 400);
        // The 300 px square starts at 50. Dragging from inside moves it right until its right side
        // meets 400, so left becomes 100, and dragging up leaves top at 0.
        assertCrop(view, 100, 0, 400, 300);
        drag(view, 600, 400, 600, -400);
        assertCrop(view, 100, 0, 400, 300);
    }

    @Test
    public void positionsAreInSourcePixels() {
        CropView view = view(2);
        view.setMode(1);
        // With sample size 2, the 300x300 square at 50..350 doubles to 100..700 by 0..600.
        assertCrop(view, 100, 0, 700, 600);
    }

    @Test
    public void aPhotoThatDoesNotLoadShowsAnEmptyViewThatCanBeTouched() {
        // The bitmap is null; the test passes if drawing, dragging and setMode throw nothing.
        CropView view = new CropView(RuntimeEnvironment.getApplication(), "missing.jpg", 1200, 1200, null, 1);
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        drag(view, 40, 40, 320, 320);
        view.setMode(2);
    }
}
