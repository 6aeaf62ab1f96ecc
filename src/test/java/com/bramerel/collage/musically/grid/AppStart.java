/*
 * Copies the photo into the app folder before the activity starts, since onCreate loads from
 * there. It then resolves each pressed name to an id at run time and clicks it through
 * MainActivityTest.click, so pending work runs. Finally it draws the whole decor view into a
 * bitmap.
 */
package com.bramerel.collage.musically.grid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.bramerel.collage.musically.grid.storage.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Starts the app under Robolectric on the photo given by -Dphoto, presses the buttons named by
 * -Dpress (resource ids, comma separated) and saves the screen to target/screen.png. Not part of
 * the test suite: run it with -Dtest=AppStart (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        File photo = new File(System.getProperty("photo"));
        File dir = new File(StoragePaths.buildDirectoryPath(RuntimeEnvironment.getApplication()));
        dir.mkdirs();
        // Files.copy without options throws if the target already exists; without -Dphoto, the
        // File constructor above receives null.
        Files.copy(photo.toPath(), new File(dir, photo.getName()).toPath());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The default empty string splits into one empty name, which the check below skips.
        for (String name : System.getProperty("press", "").split(",")) {
            if (!name.isEmpty())
                MainActivityTest.click(activity, activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        FileOutputStream out = new FileOutputStream("target/screen.png");
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Reads the activity's package-private photo field, reachable because this class is in the
        // same package.
        System.out.println("Showing a " + activity.photo.getWidth() + "x" + activity.photo.getHeight()
                + " photo; screen saved to target/screen.png");
    }
}
