/*
 * Waits for the first deal, then checks the table it leaves: the waiting view hidden, three cards
 * in the landlord card row, two opponent names that differ, 17 cards left for each opponent, the
 * bean count shown as 2.0 followed by the wan string, and the second title. It then draws the
 * whole window into a bitmap and writes it as a PNG.
 */
package com.fenleza.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.enjoyhappy.landlordlite.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;

/**
 * Starts the game and writes a screenshot of the first deal to target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends GameTestBase {

    @Test
    public void startsWithTheFirstDeal() throws Exception {
        waitForDeal();
        assertEquals(View.GONE, ((View) get("waitingView")).getVisibility());
        assertEquals(3, ((ViewGroup) view(R.id.dizhucard)).getChildCount());
        String right = text(R.id.playTextView2);
        assertTrue(right.length() > 0);
        assertNotEquals(right, text(R.id.playTextView3));
        assertEquals("17", text(R.id.play2_surplus_count));
        assertEquals("17", text(R.id.play3_surplus_count));
        assertEquals("2.0" + activity.getString(R.string.wan), text(R.id.presonal_bean));
        assertEquals(activity.getString(R.string.title_2), text(R.id.playTextView1));
        Calendar now = Calendar.getInstance();
        // Only the hour prefix is compared, so the clock text still matches while the minutes move
        // on during the wait.
        waitFor("the clock", () -> text(R.id.tv_time)
                .startsWith(now.get(Calendar.HOUR_OF_DAY) + ":"));

        View screen = activity.getWindow().getDecorView();
        // In NATIVE graphics mode draw renders real pixels, so the bitmap holds an actual picture
        // of the screen.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream does not create the target directory, so it must already exist.
        try (OutputStream out = new FileOutputStream(new File("target", "screenshot.png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
