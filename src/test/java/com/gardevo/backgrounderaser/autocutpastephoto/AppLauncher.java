package com.gardevo.backgrounderaser.autocutpastephoto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.gardevo.backgrounderaser.autocutpastephoto.Activites.SplashActivity;
import com.gardevo.backgrounderaser.autocutpastephoto.Activites.StartActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import appsserver.AppsServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of the start command (README): Robolectric launches the splash with the apps
 * server stand-in up, lets 2.5 s pass, starts the home screen the splash asked for and writes a
 * picture of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // The server is started before the splash is built, so both screens find it up when they
        // load.
        AppsServer.start(new File("stubs/appsserver"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Two idles of 1250 ms make the 2.5 s; the splash is captured halfway, while it still
        // shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1250));
        screenshot(splash, "splash");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1250));
        // Robolectric does not launch the next screen by itself, so the home screen is built from
        // the intent the splash started.
        StartActivity home = Robolectric.buildActivity(StartActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // the apps list and its icons arrive over the network
        for (int i = 0; i < 60; i++) {
            // A real sleep lets the network threads deliver, and idle() then runs what they posted
            // to the paused main looper; 60 × 50 ms gives about 3 s.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        screenshot(home, "home");
    }

    static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero size, so this needs the decor view laid out by setup().
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
