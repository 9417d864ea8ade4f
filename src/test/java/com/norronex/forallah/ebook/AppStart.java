/*
 * Renders the tab that MainActivity opens on into a PNG and prints the titles of the phrase list,
 * so the start screen can be looked at without a device. Ui.start has already run setup and idled
 * the main looper, so the tab has its laid-out size, and the bitmap is sized from that.
 */
package com.norronex.forallah.ebook;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabHost;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host does: launches MainActivity, draws the tab it opens on into
 * target/start.png and prints the titles that the phrase list shows. Surefire leaves it out;
 * the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        MainActivity activity = Ui.start();

        // Robolectric's TabHost keeps every tab's content shown, so the open tab is drawn alone.
        View tab = ((TabHost) activity.findViewById(R.id.tabHost)).getCurrentView();
        // ARGB_8888 keeps full colour. The native graphics mode set on the class is what makes
        // draw produce real pixels in the bitmap.
        Bitmap picture = Bitmap.createBitmap(tab.getWidth(), tab.getHeight(), Bitmap.Config.ARGB_8888);
        tab.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value of 100 is ignored. The target folder must
            // already exist, or FileOutputStream throws before anything is written.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Categories tab drawn to target/start.png");

        for (String title : Ui.titles(activity, R.id.list)) {
            System.out.println(title);
        }
    }
}
