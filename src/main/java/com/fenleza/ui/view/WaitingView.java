/*
 * Draws a dimmed overlay with one spinner centered in it. startLoading and stopLoading show or
 * hide only the spinner, never the overlay or its background.
 */
package com.fenleza.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Covers the table with a spinning indicator while a game is being dealt.
 */
public class WaitingView extends RelativeLayout {
    private ProgressBar progress;

    public WaitingView(Context context) {
        super(context);
        // Black at alpha 160 of 255, so what lies underneath stays faintly visible.
        setBackgroundColor(Color.argb(160, 0, 0, 0));
        progress = new ProgressBar(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(progress, params);
    }

    public void startLoading() {
        progress.setVisibility(View.VISIBLE);
    }

    public void stopLoading() {
        progress.setVisibility(View.GONE);
    }
}
