/*
 * Runs the nested Launch class through JUnitCore so that the app starts inside Robolectric's
 * Android environment, prints each failure's trace, and exits with 0 only when the run succeeds.
 * Launch starts the station server, builds HomeActivityNew, and steps the main looper until the
 * first tab's list has rows. It then prints the toolbar title, the tab titles and the listed
 * station names. Finally it draws the decor view into a bitmap while stepping the looper, and
 * saves the bitmap as a PNG.
 */
package com.belnolix.allooradios;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.belnolix.allooradios.Activity.HomeActivityNew;
import com.belnolix.allooradios.stubs.StationServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here: the stand-in station server, then HomeActivityNew launched in
 * Robolectric, its host. Prints what the screen shows once the first tab's list has loaded and
 * writes a screenshot to target/start.png.
 */
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Native graphics mode makes Canvas drawing produce real pixels, which the screenshot needs.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {

        @Test
        public void launch() throws Exception {
            StationServer.start();
            HomeActivityNew activity = Robolectric.buildActivity(HomeActivityNew.class).setup().get();

            RecyclerView genres = null;
            // Each pass steps the main looper by 50 ms of its own clock and sleeps 50 ms of real
            // time, so that background loads can finish and post their results. The loop gives up
            // after 20 s; genres may then be null or empty, which the listing loop below allows
            // for.
            for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                genres = activity.findViewById(R.id.container).findViewById(R.id.recycler_pager);
                if (genres != null && genres.getAdapter() != null && genres.getChildCount() > 0) break;
            }

            Toolbar toolbar = activity.findViewById(R.id.toolbar);
            System.out.println("Toolbar: " + toolbar.getTitle());
            TabLayout tabs = activity.findViewById(R.id.tabs);
            StringBuilder titles = new StringBuilder();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                // The separator goes only between titles, so three tabs print as "A | B | C".
                titles.append(i == 0 ? "" : " | ").append(tabs.getTabAt(i).getText());
            }
            System.out.println("Tabs: " + titles);
            System.out.println("Listed in the first tab:");
            for (int i = 0; genres != null && i < genres.getChildCount(); i++) {
                TextView name = genres.getChildAt(i).findViewById(R.id.tv_station_name);
                System.out.println("  " + name.getText());
            }

            View root = activity.getWindow().getDecorView();
            // createBitmap throws on a zero width or height, so the decor view must already have
            // been laid out.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // the list's images fade in over their placeholders once loaded and drawn
            for (int i = 0; i < 20; i++, Thread.sleep(50)) {
                // Each pass draws a frame and then advances the looper by 50 ms; the 20 passes
                // cover about one second of the images' fade-in.
                root.draw(new android.graphics.Canvas(bitmap));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            // A last draw after the final step, so the bitmap holds the latest state.
            root.draw(new android.graphics.Canvas(bitmap));
            File png = new File("target/start.png");
            // FileOutputStream throws if the target folder is missing; try-with-resources closes
            // the file even when compress fails.
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        }
    }
}
