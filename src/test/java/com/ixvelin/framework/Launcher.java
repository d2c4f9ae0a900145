/*
 * Starts the game as a new player, or with -Dlevels levels won, lets it run, saves a PNG of the
 * whole window, then stops the run.
 */
package com.ixvelin.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part only. Starts the stand-in server and MainActivity, runs the
 * frame loop for -Dseconds (default 5), then writes the screen to -Dshot (default target/screen.png).
 * Run with: mvn test -Pstart -Dseconds=5
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
    /**
     * NATIVE graphics mode makes Robolectric really draw the views. The qualifiers fix a 360 by
     * 640 dp screen at xhdpi, which is 720 by 1280 pixels.
     */
    @Test
    public void run() throws Exception {
        GameRun game = GameRun.start(Integer.getInteger("levels", 0));
        game.run(Double.parseDouble(System.getProperty("seconds", "5")));
        View screen = game.activity.getWindow().getDecorView();
        // The bitmap takes the size of the decor view, which is the whole window. PNG is lossless,
        // so the quality of 100 is ignored.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File shot = new File(System.getProperty("shot", "target/screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + shot);
        game.stop();
    }
}
