/*
 * Checks three behaviours of the sticker gallery fragment: a 12-sticker selection cap, a menu
 * button that clears the selection only while the drawer is open, and grid cells that show a
 * placeholder until their decode task finishes. Each test starts from open(), which attaches a
 * fresh fragment to a real activity so its grid, adapter and drawer exist. Clicks are simulated
 * through tick(), and the callback only counts clears.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import prophotoedite.heart.photoeditor.R;

@RunWith(RobolectricTestRunner.class)
public class StickerGalleryFragmentTest {

    StickerGalleryFragment gallery = new StickerGalleryFragment();
    /**
     * Counts onSelectionCleared calls; JUnit builds a new instance per test, so it starts at 0
     * every time.
     */
    int cleared = 0;

    @Before
    public void open() {
        // The callback is set before the fragment is attached, so it is in place once the
        // fragment's views are built.
        gallery.setCallback(new StickerGalleryFragment.StickerGalleryCallback() {
            @Override
            public void onStickersSelected(Sticker[] stickers) {
            }

            @Override
            public void onSelectionCleared() {
                cleared++;
            }
        });
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // commitNow runs the transaction at once, so gridView, gridAdapter and drawer are ready
        // when the test body starts.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, gallery).commitNow();
    }

    void tick(int position) {
        GridView grid = gallery.gridView;
        // Builds a fresh cell view from the adapter and clicks it, passing the position as both
        // position and id, as a user tap on that cell would.
        grid.performItemClick(gallery.gridAdapter.getView(position, null, grid), position, position);
    }

    String header() {
        return ((TextView) gallery.getView().findViewById(R.id.textView_header)).getText().toString();
    }

    @Test
    public void limitRefusesNewTicksButNotUnticks() {
        // Seeds 11 already-selected stickers so one tick reaches the cap: 11 + 1 gives "12 of 12".
        // A second new tick must then be refused with a dialog.
        gallery.updateSelectedCount(11);
        tick(0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("12 of 12 selected", header());

        // Past the cap the click shows the limit dialog and changes nothing: the selection keeps
        // its single sticker and sticker 1's count stays 0.
        tick(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("You can choose up to 12 stickers", shadowOf(dialog).getMessage().toString());
        assertEquals(1, gallery.selectedStickers.size());
        assertEquals(0, gallery.gridAdapter.stickers[1].selectCount);

        // Unticking is still allowed at the cap; the header drops back to the seeded 11.
        tick(0);
        assertEquals(0, gallery.selectedStickers.size());
        assertEquals("11 of 12 selected", header());
    }

    @Test
    public void menuClearsTheSelectionOnlyWithTheDrawerOpen() {
        // With the drawer closed the menu button leaves the one ticked sticker selected and fires
        // no clear callback.
        tick(0);
        gallery.getView().findViewById(R.id.imb_fragment_sticker_menu).performClick();
        assertEquals(1, gallery.selectedStickers.size());
        assertEquals(0, cleared);

        // Passing false opens the drawer without animation, so it counts as open for the very next
        // click.
        gallery.drawer.openDrawer(gallery.navDrawer, false);
        gallery.getView().findViewById(R.id.imb_fragment_sticker_menu).performClick();
        assertEquals(0, gallery.selectedStickers.size());
        assertEquals(0, gallery.gridAdapter.stickers[0].selectCount);
        assertEquals(1, cleared);
    }

    @Test
    public void cellShowsPlaceholderUntilDecodeFinishes() {
        // The paused executor holds every AsyncTask until runAll, so the cell can be inspected
        // while its decode is still pending.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        ImageView image = gallery.gridAdapter.getView(0, null, gallery.gridView).findViewById(R.id.imageView);
        assertTrue(image.getDrawable() instanceof StickerGridAdapter.AsyncDrawable);
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(gallery.gridAdapter.placeholder));

        executor.runAll();
        // The finished task hands its result to the main looper, so the looper must be idled
        // before the cell's drawable is swapped.
        shadowOf(Looper.getMainLooper()).idle();
        BitmapDrawable decoded = (BitmapDrawable) image.getDrawable();
        assertTrue(!(decoded instanceof StickerGridAdapter.AsyncDrawable));
        // The first accessory sticker, decoded at half size
        assertEquals(48, decoded.getBitmap().getWidth());
        // (24, 24) is the centre of the 48-pixel decoded bitmap.
        assertEquals(0xFF8E24AA, decoded.getBitmap().getPixel(24, 24));
    }
}
