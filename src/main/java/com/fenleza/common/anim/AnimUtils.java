/*
 * Helpers that show and hide views with animation: a one-shot frame animation that hides its view
 * when it ends, plus the platform's stock fade in and fade out.
 */
package com.fenleza.common.anim;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class AnimUtils {

    /**
     * Shows the frames once, spread evenly over the given time, then hides the view.
     */
    public static void playFrames(final ImageView view, Drawable[] frames, long ms) {
        // Returning here also keeps the per-frame time below from dividing by zero.
        if (frames.length == 0) {
            return;
        }
        AnimationDrawable animation = new AnimationDrawable();
        for (Drawable frame : frames) {
            // Integer division: 1000 ms over 3 frames gives 333 ms each, so the frames end 1 ms
            // before the view is hidden.
            animation.addFrame(frame, (int) (ms / frames.length));
        }
        animation.setOneShot(true);
        view.setImageDrawable(animation);
        view.setVisibility(View.VISIBLE);
        animation.start();
        // The hide is posted on the view's own thread after the full time and does not wait on the
        // animation itself.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        }, ms);
    }

    public static void showWithAnim(View view, Context context) {
        view.setVisibility(View.VISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
    }

    // The view fades out while already gone.
    public static void hideWithAnim(View view, Context context) {
        view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
        view.setVisibility(View.GONE);
    }
}
