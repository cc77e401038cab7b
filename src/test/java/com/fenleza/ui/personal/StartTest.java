package com.fenleza.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
        launch();
        waitFor("the deal", () -> handSize() == 17);
        assertEquals(View.GONE, ((View) get("waitingView")).getVisibility());
        assertEquals(3, ((ViewGroup) view(R.id.dizhucard)).getChildCount());
        String right = ((TextView) view(R.id.playTextView2)).getText().toString();
        assertTrue(right.length() > 0);
        assertNotEquals(right, ((TextView) view(R.id.playTextView3)).getText().toString());
        assertEquals("17", ((TextView) view(R.id.play2_surplus_count)).getText().toString());
        assertEquals("17", ((TextView) view(R.id.play3_surplus_count)).getText().toString());
        assertEquals("2.0" + activity.getString(R.string.wan), ((TextView) view(R.id.presonal_bean)).getText().toString());
        assertEquals(activity.getString(R.string.title_2), ((TextView) view(R.id.playTextView1)).getText().toString());
        Calendar now = Calendar.getInstance();
        waitFor("the clock", () -> ((TextView) view(R.id.tv_time)).getText().toString()
                .startsWith(now.get(Calendar.HOUR_OF_DAY) + ":"));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(new File("target", "screenshot.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
