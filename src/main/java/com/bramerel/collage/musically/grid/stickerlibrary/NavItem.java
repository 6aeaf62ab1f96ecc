/*
 * Data for one drawer row: title, icon drawable id and id come from the constructor, and isNew
 * starts false.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

/**
 * One row of the sticker drawer.
 */
public class NavItem {
    public String title;
    public int iconRes;
    public int id;
    public boolean isNew = false;

    public NavItem(String title, int iconRes, int id) {
        this.title = title;
        this.iconRes = iconRes;
        this.id = id;
    }
}
