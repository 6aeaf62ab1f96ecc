/*
 * Loads the most recently modified photo in the app folder that decodes, shows it, and lets four
 * buttons change it. Crop, tilt and stickers each open a fragment in the tool container, while
 * Filter recolours the photo in place. Every press first closes the open tool, so at most one
 * fragment is shown. Each tool's callback builds a new bitmap, passes it to setPhoto and closes
 * the tool. The tool field is the only link to the open fragment, so onConfirm and
 * onSelectionCleared rely on the right fragment still being open.
 */
package com.bramerel.collage.musically.grid;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bramerel.collage.musically.grid.crop.CropFragment;
import com.bramerel.collage.musically.grid.lightfilter.LightFilterHelper;
import com.bramerel.collage.musically.grid.stickerlibrary.Sticker;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerGalleryFragment;
import com.bramerel.collage.musically.grid.storage.StoragePaths;
import com.bramerel.collage.musically.grid.tilt.TiltConfig;
import com.bramerel.collage.musically.grid.tilt.TiltFragment;
import com.bramerel.collage.musically.grid.tilt.TiltView;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import prophotoedite.heart.photoeditor.R;

/**
 * Opens the newest photo of the app folder and shows each tool's fragment over it.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener,
        CropFragment.CropListener, TiltFragment.TiltListener, StickerGalleryFragment.StickerGalleryCallback {

    /**
     * The current photo; every tool reads it and setPhoto replaces it.
     */
    Bitmap photo;
    ImageView photoView;
    /**
     * The open tool fragment, or null after closeTool.
     */
    Fragment tool;
    /**
     * Null until the first tilt confirm, so TiltController starts at NONE; later openings restore
     * the confirmed mode.
     */
    TiltConfig tiltConfig;
    /**
     * Running total of stickers drawn onto the photo, shown in the gallery header on each opening.
     */
    int placedStickers = 0;
    LightFilterHelper lightFilter;
    /**
     * Index of the preset the next Filter press applies; the modulo in onClick keeps it below
     * presets.size().
     */
    int nextPreset = 0;
    // The photo as it stood before the first of a run of Filter presses
    Bitmap unfiltered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        photoView = (ImageView) findViewById(R.id.photo);

        photo = loadNewestPhoto(StoragePaths.buildDirectoryPath(this));
        // Null when the folder is missing, empty or holds nothing that decodes; the activity then
        // ends before any listener is set.
        if (photo == null) {
            Toast.makeText(this, R.string.no_photo, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        photoView.setImageBitmap(photo);

        findViewById(R.id.button_crop).setOnClickListener(this);
        findViewById(R.id.button_tilt).setOnClickListener(this);
        findViewById(R.id.button_stickers).setOnClickListener(this);
        findViewById(R.id.button_filter).setOnClickListener(this);
    }

    /**
     * The newest file of the folder that decodes, or null.
     */
    static Bitmap loadNewestPhoto(String directory) {
        File[] files = new File(directory).listFiles();
        // listFiles gives null when the path is not a readable directory.
        if (files == null)
            return null;
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The arguments are swapped so the newest file sorts first.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : files) {
            // Files are tried newest first and the first that decodes is returned, so other files
            // in the folder are skipped; the two one-element arrays are passed and then discarded.
            Bitmap bitmap = StoragePaths.loadBitmap(file.getName(), directory, new int[1], new int[1]);
            if (bitmap != null)
                return bitmap;
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // Closing first means that pressing a tool's button again replaces its fragment with a
        // fresh one.
        closeTool();
        int id = v.getId();
        if (id == R.id.button_crop) {
            CropFragment crop = new CropFragment();
            crop.setBitmap(photo);
            crop.setCropListener(this);
            showTool(crop);
        } else if (id == R.id.button_tilt) {
            // Scaled down eight times and back up with filtering
            Bitmap small = Bitmap.createScaledBitmap(photo, Math.max(1, photo.getWidth() / 8), Math.max(1, photo.getHeight() / 8), true);
            TiltFragment tilt = new TiltFragment();
            // For a 400x300 photo the small copy is 50x37, stretched back to 400x300 as the
            // blurred overlay; Math.max keeps each side at least one pixel for photos under 8 px.
            tilt.setBitmaps(photo, Bitmap.createScaledBitmap(small, photo.getWidth(), photo.getHeight(), true));
            // Null on the first opening.
            tilt.setTiltConfig(tiltConfig);
            tilt.setListener(this);
            showTool(tilt);
        } else if (id == R.id.button_stickers) {
            StickerGalleryFragment gallery = new StickerGalleryFragment();
            gallery.setCallback(this);
            showTool(gallery);
            // The header exists only once the transaction has run
            getSupportFragmentManager().executePendingTransactions();
            // Counts stickers placed in earlier openings, not just this one.
            gallery.updateSelectedCount(placedStickers);
        } else if (id == R.id.button_filter) {
            // Made on the first press, so a start that never filters reads no presets
            if (lightFilter == null)
                lightFilter = new LightFilterHelper(this);
            if (unfiltered == null)
                unfiltered = photo;
            // Each press starts from unfiltered, so it shows one preset on the pre-filter photo
            // rather than stacking; with three presets, presses apply 0, 1, 2, 0.
            Bitmap filtered = unfiltered.copy(Bitmap.Config.ARGB_8888, true);
            lightFilter.applyPresetAt(filtered, nextPreset);
            // Wrapping here keeps the index valid for applyPresetAt, which throws past the last
            // preset.
            nextPreset = (nextPreset + 1) % lightFilter.presets.size();
            // Assigned directly rather than through setPhoto, so unfiltered survives for the next
            // press.
            photo = filtered;
            photoView.setImageBitmap(photo);
        }
    }

    void showTool(Fragment fragment) {
        tool = fragment;
        // commit only schedules the add; the fragment's views exist once the main looper runs it
        // or executePendingTransactions is called.
        getSupportFragmentManager().beginTransaction().add(R.id.tool_container, fragment).commit();
    }

    void closeTool() {
        // With no tool open, this only clears the field.
        if (tool != null)
            getSupportFragmentManager().beginTransaction().remove(tool).commit();
        tool = null;
    }

    /**
     * A tool's result; the next Filter press starts from it.
     */
    void setPhoto(Bitmap bitmap) {
        photo = bitmap;
        // Clearing it makes the next Filter press start from this result instead of the photo from
        // before the tool.
        unfiltered = null;
        photoView.setImageBitmap(photo);
    }

    @Override
    public void onApply(int left, int top, int right, int bottom) {
        // CropView clamps its positions at 0 only; display rounding can put the far edges a pixel
        // or more past the photo
        right = Math.min(right, photo.getWidth());
        // Example: a bottom of 1505 on a photo 1504 px high becomes 1504, so createBitmap stays
        // inside the photo.
        bottom = Math.min(bottom, photo.getHeight());
        // createBitmap takes a width and height, hence the differences.
        setPhoto(Bitmap.createBitmap(photo, left, top, right - left, bottom - top));
        closeTool();
    }

    @Override
    public void onCancel() {
        // The photo is left as it was.
        closeTool();
    }

    @Override
    public void onConfirm(TiltConfig config) {
        // Kept so the next tilt opening highlights this mode again.
        tiltConfig = config;
        TiltFragment tilt = (TiltFragment) tool;
        // Draws offscreen without layout, because TiltView fixes its bounds in the constructor;
        // with the photo's own size given, the fit scale is 1 when the input has that size.
        TiltView view = new TiltView(this, tilt.inputBitmap, tilt.overlayBitmap, photo.getWidth(), photo.getHeight(), config);
        Bitmap result = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        // View.draw calls onDraw, which paints the input and the masked overlay into result.
        view.draw(new Canvas(result));
        setPhoto(result);
        closeTool();
    }

    /**
     * Draws the stickers onto a copy of the photo, side by side from the top-left corner.
     */
    @Override
    public void onStickersSelected(Sticker[] stickers) {
        // A mutable copy, so the current photo is never drawn on.
        Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        int x = 0;
        for (Sticker sticker : stickers) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), sticker.resId);
            canvas.drawBitmap(bitmap, x, 0, null);
            // Each sticker starts where the last one ended, and anything past the right edge is
            // clipped by the canvas. An empty array still yields a copy and resets unfiltered.
            x += bitmap.getWidth();
        }
        setPhoto(result);
        // Added after drawing, so the count spans all openings.
        placedStickers += stickers.length;
        closeTool();
    }

    /**
     * Shows the placed total in the gallery again; the cast needs the sticker gallery to be the
     * open tool.
     */
    @Override
    public void onSelectionCleared() {
        ((StickerGalleryFragment) tool).updateSelectedCount(placedStickers);
    }
}
