/*
 * Runs MainActivity under Robolectric against a photo written into the app folder, drives it by
 * clicking real views, and reads back the bitmap the ImageView shows. The static helpers write
 * photos, start the activity, click and idle the main looper, and open and tick the sticker
 * gallery; AppStart reuses click. Each test follows one tool through opening, acting and closing,
 * then checks the photo and the fragment state.
 */
package com.bramerel.collage.musically.grid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramerel.collage.musically.grid.stickerlibrary.StickerGalleryFragment;
import com.bramerel.collage.musically.grid.storage.StoragePaths;
import com.bramerel.collage.musically.grid.tilt.TiltConfig.TiltMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import prophotoedite.heart.photoeditor.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Writes a width x height PNG into the app folder. */
    static void writePhoto(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Red follows x, green follows y, and blue is fixed: at (200, 150) of a 400x300 photo the
        // pixel is 0xFF7F7F60, giving varied colours across the image.
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                bitmap.setPixel(x, y, 0xFF000000 | (x * 255 / width) << 16 | (y * 255 / height) << 8 | 0x60);
        save(bitmap);
    }

    /** Writes the bitmap as the app folder's PNG. */
    static void save(Bitmap bitmap) throws Exception {
        File dir = new File(StoragePaths.buildDirectoryPath(RuntimeEnvironment.getApplication()));
        dir.mkdirs();
        // Always the same name, so each test holds one photo and loadNewestPhoto picks it.
        FileOutputStream out = new FileOutputStream(new File(dir, "photo.png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    static MainActivity start() {
        // setup runs the lifecycle through resume, so by then onCreate has either loaded the photo
        // or finished.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    static Bitmap shown(MainActivity activity) {
        // The cast holds because setImageBitmap wraps the bitmap in a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.photo)).getDrawable()).getBitmap();
    }

    @Test
    public void newestPhotoOpensAndShows() throws Exception {
        writePhoto(400, 300);
        MainActivity activity = start();
        assertEquals(400, shown(activity).getWidth());
        assertEquals(300, shown(activity).getHeight());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void emptyFolderEndsInMessage() {
        // No photo is written, so loadNewestPhoto returns null and onCreate toasts and finishes.
        MainActivity activity = start();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.no_photo), ShadowToast.getTextOfLatestToast());
    }

    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs the committed fragment transactions, so the next step sees
        // the tool's views added or removed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cropToTwoByOneThroughTheStart() throws Exception {
        writePhoto(400, 300);
        MainActivity activity = start();

        click(activity, R.id.button_crop);
        click(activity, R.id.button_cancel_action);
        assertEquals(400, shown(activity).getWidth());
        // Cancel removes the crop fragment and leaves the photo 400 wide.
        assertNull(activity.findViewById(R.id.crop_view_container));

        click(activity, R.id.button_crop);
        click(activity, R.id.button3);
        click(activity, R.id.button_apply_action);
        assertEquals(400, shown(activity).getWidth());
        // 400x200 is the largest centred 2:1 area of a 400x300 photo, the same area CropViewTest
        // gets for mode 2.
        assertEquals(200, shown(activity).getHeight());
        assertNull(activity.findViewById(R.id.crop_view_container));
    }

    @Test
    public void freeCropOfALargePhotoKeepsItWhole() throws Exception {
        // Scaled to the screen, its displayed height rounds up past the photo's bottom edge
        writePhoto(2000, 1504);
        MainActivity activity = start();
        click(activity, R.id.button_crop);
        click(activity, R.id.button_ok);
        assertEquals(2000, shown(activity).getWidth());
        // The clamp in onApply keeps the crop inside the photo, so the photo comes back at full
        // size.
        assertEquals(1504, shown(activity).getHeight());
    }

    static int highlight(MainActivity activity, int id) {
        // Reads a view's background colour, which must be a ColorDrawable.
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void tiltModeConfirmedAndHighlightedAgain() throws Exception {
        // A checkerboard of 2 px squares: sharp detail everywhere, grey once blurred
        Bitmap board = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // A cell is black where the 2 px cell coordinates sum to an even number, so (0, 0) is
        // black.
        for (int y = 0; y < 300; y++)
            for (int x = 0; x < 400; x++)
                board.setPixel(x, y, (x / 2 + y / 2) % 2 == 0 ? Color.BLACK : Color.WHITE);
        save(board);
        MainActivity activity = start();
        Bitmap original = shown(activity);
        int pressed = activity.getResources().getColor(R.color.lib_footer_button_color_pressed);

        click(activity, R.id.button_tilt);
        click(activity, R.id.tilt_button_radial);
        click(activity, R.id.tilt_ok);
        assertEquals(TiltMode.RADIAL, activity.tiltConfig.mode);
        assertNull(activity.findViewById(R.id.tilt_view_container));
        Bitmap tilted = shown(activity);
        assertEquals(400, tilted.getWidth());
        assertEquals(300, tilted.getHeight());
        // The centre lies in the radial sharp area and keeps its pixel, while the corner gets the
        // blurred overlay.
        assertEquals(original.getPixel(200, 150), tilted.getPixel(200, 150));
        assertNotEquals(original.getPixel(0, 0), tilted.getPixel(0, 0));

        click(activity, R.id.button_tilt);
        // The confirmed config is passed back in, so radial is highlighted on reopening.
        assertEquals(pressed, highlight(activity, R.id.tilt_button_radial));
        click(activity, R.id.tilt_button_linear);
        click(activity, R.id.tilt_cancel);
        assertEquals(TiltMode.RADIAL, activity.tiltConfig.mode);
        assertNull(activity.findViewById(R.id.tilt_view_container));
        // Cancel leaves both the mode and the very same bitmap object, because setPhoto is never
        // called.
        assertSame(tilted, shown(activity));
    }

    static StickerGalleryFragment openStickers(MainActivity activity, int drawerPosition) {
        click(activity, R.id.button_stickers);
        ListView nav = (ListView) activity.findViewById(R.id.sticker_nav_drawer);
        // Clicks a drawer row by position without building its view.
        nav.performItemClick(null, drawerPosition, drawerPosition);
        // Reads the open fragment straight from the activity's tool field.
        return (StickerGalleryFragment) activity.tool;
    }

    static void tick(StickerGalleryFragment gallery, int position) {
        GridView grid = gallery.getView().findViewById(R.id.gridView);
        // The item view is built through the adapter so the click has a view to pass.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void twoStickersReachThePhoto() throws Exception {
        writePhoto(400, 300);
        MainActivity activity = start();
        // Row 4 of the drawer (row 0 is the header) is the emoji group
        StickerGalleryFragment gallery = openStickers(activity, 4);
        tick(gallery, 0);
        tick(gallery, 1);
        click(activity, R.id.sticker_gallery_ok);

        Bitmap photo = shown(activity);
        // Each sticker is 96 px wide and shows its shape in the emoji colour at its centre
        assertEquals(0xFFFDD835, photo.getPixel(48, 48));
        // x = 96 + 48 is the second sticker's centre, because onStickersSelected advances x by
        // each sticker's width.
        assertEquals(0xFFFDD835, photo.getPixel(96 + 48, 48));
        assertEquals(2, activity.placedStickers);
        // No gridView remains once the gallery is closed.
        assertNull(activity.findViewById(R.id.gridView));

        click(activity, R.id.button_stickers);
        // On reopening, the header carries the placed total from earlier openings.
        assertEquals("2 of 12 selected", ((TextView) activity.findViewById(R.id.textView_header)).getText().toString());
    }

    @Test
    public void filterPressesCycleOverPresets() throws Exception {
        writePhoto(64, 48);
        MainActivity activity = start();
        Bitmap original = shown(activity);

        click(activity, R.id.button_filter);
        Bitmap first = shown(activity);
        click(activity, R.id.button_filter);
        Bitmap second = shown(activity);

        // Each press filters the same original with the next preset, so both results differ from
        // it and from each other, and nextPreset has advanced twice.
        assertTrue(!first.sameAs(original));
        assertTrue(!second.sameAs(original));
        assertTrue(!second.sameAs(first));
        assertEquals(2, activity.nextPreset);
    }
}
