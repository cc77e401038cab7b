package com.fenleza.common.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.fenleza.ui.DdzApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the game's images. A cached image is decoded once; every call still gets its own
 * Drawable, so one image can show in several views at a time.
 */
public class DrawableLoader {
    private static SparseArray<Drawable.ConstantState> cache = new SparseArray<>();

    public static Drawable getDrawable(int resId, boolean cached) {
        Resources resources = DdzApplication.getInstance().getResources();
        if (!cached) {
            return resources.getDrawable(resId, null);
        }
        Drawable.ConstantState state = cache.get(resId);
        if (state == null) {
            state = resources.getDrawable(resId, null).getConstantState();
            cache.put(resId, state);
        }
        return state.newDrawable(resources);
    }

    /**
     * The frames of an animation, the images named prefix_1, prefix_2 and so on (lower case).
     */
    public static Drawable[] getFrames(String prefix) {
        Resources resources = DdzApplication.getInstance().getResources();
        String packageName = DdzApplication.getInstance().getPackageName();
        List<Drawable> frames = new ArrayList<>();
        int resId;
        while ((resId = resources.getIdentifier(prefix.toLowerCase() + "_" + (frames.size() + 1), "drawable",
                packageName)) != 0) {
            frames.add(getDrawable(resId, true));
        }
        return frames.toArray(new Drawable[0]);
    }

    /**
     * Lets go of a drawable no view shows any more.
     */
    public static void recycle(Drawable drawable) {
        if (drawable != null) {
            drawable.setCallback(null);
        }
    }
}
