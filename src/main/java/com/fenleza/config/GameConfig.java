package com.fenleza.config;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.enjoyhappy.landlordlite.R;

import java.util.Random;

public class GameConfig {
    public static Random random = new Random();

    // Bean counts from which each honor title holds, lowest first.
    private static final long[] levelBeans = {0, 10000, 50000, 100000, 200000, 500000, 1000000, 5000000};
    private static final int[] levelTitles = {R.string.title_1, R.string.title_2, R.string.title_3, R.string.title_4,
            R.string.title_5, R.string.title_6, R.string.title_7, R.string.title_8};

    public static int[] namePrefixes = {R.string.name_prefix_1, R.string.name_prefix_2, R.string.name_prefix_3,
            R.string.name_prefix_4, R.string.name_prefix_5, R.string.name_prefix_6, R.string.name_prefix_7,
            R.string.name_prefix_8};
    public static int[] nameSuffixes = {R.string.name_suffix_1, R.string.name_suffix_2, R.string.name_suffix_3,
            R.string.name_suffix_4, R.string.name_suffix_5, R.string.name_suffix_6, R.string.name_suffix_7,
            R.string.name_suffix_8};

    // A pressed button is dimmed until the touch ends; the click itself is left to the view.
    public static View.OnTouchListener buttonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                view.setAlpha(0.6F);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                view.setAlpha(1.0F);
            }
            return false;
        }
    };

    // Example: 8500 shows as 8500 and 123456 as 12.3万.
    public static String formatBeans(long beans, Context context) {
        if (Math.abs(beans) < 10000) {
            return String.valueOf(beans);
        }
        return beans / 10000 + "." + Math.abs(beans % 10000 / 1000) + context.getString(R.string.wan);
    }

    private static int levelOf(long beans) {
        int level = 0;
        while (level + 1 < levelBeans.length && beans >= levelBeans[level + 1]) {
            level++;
        }
        return level;
    }

    // the string resource of the honor title
    public static int getLevelTitle(long beans) {
        return levelTitles[levelOf(beans)];
    }

    /**
     * The title a new best reaches when it is above the old best's title, else 0.
     */
    public static int calcRecordGain(long beans, long best) {
        return levelOf(beans) > levelOf(best) ? getLevelTitle(beans) : 0;
    }

    /**
     * Name parts for the two opponents: the prefixes of seats 2 and 3, then their suffixes. The
     * prefixes differ, so the names do.
     */
    public static int[] randomNameIndexes() {
        int prefix2 = random.nextInt(namePrefixes.length);
        int prefix3 = random.nextInt(namePrefixes.length - 1);
        if (prefix3 >= prefix2) {
            prefix3++;
        }
        return new int[]{prefix2, prefix3, random.nextInt(nameSuffixes.length), random.nextInt(nameSuffixes.length)};
    }
}
