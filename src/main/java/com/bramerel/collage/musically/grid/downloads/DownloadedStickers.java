/*
 * Both methods always return null, so neither downloaded groups nor drawer rows exist, and callers
 * need a null check before using either result.
 */
package com.bramerel.collage.musically.grid.downloads;

import android.content.Context;

import com.bramerel.collage.musically.grid.stickerlibrary.NavItem;

/**
 * Sticker groups fetched after install. This program has no sticker downloads, so there are
 * none: callers then use the built-in groups alone.
 */
public class DownloadedStickers {

    public static int[][] getStickerGroups() {
        return null;
    }

    public static NavItem[] getNavItems(Context context) {
        return null;
    }
}
