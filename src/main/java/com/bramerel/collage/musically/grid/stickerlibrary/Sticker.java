/*
 * Per-sticker state where only resId comes from the constructor; selectCount starts at 0 and
 * loaded at false.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

/**
 * One sticker of the gallery: its drawable and how often it is ticked.
 */
public class Sticker {
    public int resId;
    public int selectCount = 0;
    public boolean loaded = false;

    public Sticker(int resId) {
        this.resId = resId;
    }
}
