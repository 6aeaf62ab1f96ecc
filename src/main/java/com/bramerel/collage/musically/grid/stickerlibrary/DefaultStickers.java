/*
 * A static table of drawable ids: the outer index selects a group, the inner index a sticker
 * within it.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import prophotoedite.heart.photoeditor.R;

/**
 * The built-in sticker groups, in the drawer's order.
 */
public class DefaultStickers {
    /**
     * Eleven groups of three each. The drawer puts a header in row 0, so group index 3, the emoji
     * one, is row 4 in MainActivityTest.
     */
    public static int[][] groups = {
            {R.drawable.sticker_accessory_1, R.drawable.sticker_accessory_2, R.drawable.sticker_accessory_3},
            {R.drawable.sticker_cat_face_1, R.drawable.sticker_cat_face_2, R.drawable.sticker_cat_face_3},
            {R.drawable.sticker_dog_face_1, R.drawable.sticker_dog_face_2, R.drawable.sticker_dog_face_3},
            {R.drawable.sticker_emoji_1, R.drawable.sticker_emoji_2, R.drawable.sticker_emoji_3},
            {R.drawable.sticker_monster_1, R.drawable.sticker_monster_2, R.drawable.sticker_monster_3},
            {R.drawable.sticker_glasses_1, R.drawable.sticker_glasses_2, R.drawable.sticker_glasses_3},
            {R.drawable.sticker_hat_1, R.drawable.sticker_hat_2, R.drawable.sticker_hat_3},
            {R.drawable.sticker_flower_crown_1, R.drawable.sticker_flower_crown_2, R.drawable.sticker_flower_crown_3},
            {R.drawable.sticker_rainbow_1, R.drawable.sticker_rainbow_2, R.drawable.sticker_rainbow_3},
            {R.drawable.sticker_text_1, R.drawable.sticker_text_2, R.drawable.sticker_text_3},
            {R.drawable.sticker_others_1, R.drawable.sticker_others_2, R.drawable.sticker_others_3}
    };
}
