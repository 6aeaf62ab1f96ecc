package com.bramerel.collage.musically.grid.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import prophotoedite.heart.photoeditor.R;

public class StoragePaths {

    public static String buildDirectoryPath(Context context) {
        File sdCard = Environment.getExternalStorageDirectory();
        String directoryRoot = sdCard.toString();
        String directoryName = context.getString(R.string.directory);
        // Plain concatenation with no separator, so the resource string has to supply its own
        // leading separator.
        return directoryRoot + directoryName;
    }

    /**
     * Decodes name in directory with the smallest power-of-two sample size that keeps the longer
     * side within 2048 px. The sample size goes to sampleSize[0] and the EXIF rotation in degrees
     * to orientation[0]; the bitmap itself is not rotated. Returns null when nothing decodes.
     */
    public static Bitmap loadBitmap(String name, String directory, int[] sampleSize, int[] orientation) {
        if (name == null)
            return null;
        String path = new File(directory, name).getPath();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0)
            return null;

        int longerSide = Math.max(options.outWidth, options.outHeight);
        int inSampleSize = 1;
        while (longerSide / inSampleSize > 2048)
            inSampleSize *= 2;

        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null)
            return null;

        sampleSize[0] = inSampleSize;
        orientation[0] = 0;
        try {
            int exif = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (exif == ExifInterface.ORIENTATION_ROTATE_90)
                orientation[0] = 90;
            else if (exif == ExifInterface.ORIENTATION_ROTATE_180)
                orientation[0] = 180;
            else if (exif == ExifInterface.ORIENTATION_ROTATE_270)
                orientation[0] = 270;
        } catch (IOException e) {
            // No readable EXIF data: no rotation
        }
        return bitmap;
    }
}
