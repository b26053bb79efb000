/*
 * Launches the app in native graphics mode, so that drawing the window yields real pixels rather
 * than a blank bitmap. The startup provider has to run before the activity is built, and the
 * looper has to idle before the list is checked. The screenshot is taken only after the first
 * destination and its rows are confirmed.
 */
package com.seldaza.shader_mod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part (the manifest provider Robolectric leaves alone), launches
 * MainActivity and writes a picture of its window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Runs the androidx.startup provider under this authority, which must match the manifest
        // entry, so the app's initializers have run before MainActivity is created.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.seldaza.shader_mod.androidx-startup");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navHostFragment);
        assertEquals(R.id.modsListFragment, host.getNavController().getCurrentDestination().getId());
        RecyclerView list = activity.findViewById(R.id.contentView);
        // At least one child means the adapter had data and the list was laid out after the idle.
        assertTrue(list.getChildCount() > 0);

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view; a zero width or height would make
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // A relative path resolves against the working directory; if the target folder is missing,
        // FileOutputStream throws FileNotFoundException.
        File out = new File("target/start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect here.
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Picture of the start: " + out.getAbsolutePath());
    }
}
