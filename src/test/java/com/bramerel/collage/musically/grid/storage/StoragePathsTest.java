/*
 * Exercises StoragePaths.loadBitmap against real image files written into a temporary folder. It
 * checks that very wide images are decoded with a larger sample size, that EXIF orientation is
 * reported through an out-array, and that a null or missing name yields null.
 */
package com.bramerel.collage.musically.grid.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StoragePathsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Encodes a blank ARGB bitmap of the given size at quality 90 and returns the file, so only
     * its dimensions and format matter.
     */
    File write(String name, int width, int height, Bitmap.CompressFormat format) throws Exception {
        File file = new File(folder.getRoot(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        out.close();
        return file;
    }

    @Test
    public void loadBitmapSamplesDownAndReportsRotation() throws Exception {
        String dir = folder.getRoot().getPath();
        // One-element arrays serve as out-parameters that loadBitmap fills on each call.
        int[] sampleSize = new int[1];
        int[] orientation = new int[1];

        // A 2048-pixel width loads at full size with sample size 1. At 4100 the sample size
        // becomes 4, giving 4100 / 4 = 1025.
        write("edge.png", 2048, 8, Bitmap.CompressFormat.PNG);
        assertEquals(2048, StoragePaths.loadBitmap("edge.png", dir, sampleSize, orientation).getWidth());
        assertEquals(1, sampleSize[0]);

        write("wide.png", 4100, 8, Bitmap.CompressFormat.PNG);
        assertEquals(1025, StoragePaths.loadBitmap("wide.png", dir, sampleSize, orientation).getWidth());
        assertEquals(4, sampleSize[0]);
        assertEquals(0, orientation[0]);

        // The orientation tag is written after compressing. The width staying 40 shows the pixels
        // are not rotated; the angle is only reported as 90.
        File jpeg = write("turned.jpg", 40, 20, Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        assertEquals(40, StoragePaths.loadBitmap("turned.jpg", dir, sampleSize, orientation).getWidth());
        assertEquals(90, orientation[0]);

        assertNull(StoragePaths.loadBitmap(null, dir, sampleSize, orientation));
        assertNull(StoragePaths.loadBitmap("missing.png", dir, sampleSize, orientation));
    }
}
