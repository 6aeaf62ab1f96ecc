package com.bramerel.collage.musically.grid.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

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
}
