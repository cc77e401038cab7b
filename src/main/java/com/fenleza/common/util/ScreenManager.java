package com.fenleza.common.util;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.enjoyhappy.landlordlite.R;
import com.fenleza.ui.DdzApplication;

/**
 * Scales the layouts, written in pixels for an 800 by 480 landscape screen, to this screen.
 */
public class ScreenManager {
    private static final int DESIGN_WIDTH = 800;
    private static final int DESIGN_HEIGHT = 480;

    private static ScreenManager instance;

    private float scaleX = 1;
    private float scaleY = 1;

    public static ScreenManager getInstance() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    public void init() {
        DisplayMetrics metrics = DdzApplication.getInstance().getResources().getDisplayMetrics();
        // The game runs in landscape, so the long side is the width whatever the current rotation.
        scaleX = (float) Math.max(metrics.widthPixels, metrics.heightPixels) / DESIGN_WIDTH;
        scaleY = (float) Math.min(metrics.widthPixels, metrics.heightPixels) / DESIGN_HEIGHT;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    /**
     * Scales the sizes, margins, paddings and text sizes of a view tree. A view is scaled only
     * once, so adapting the same tree again leaves it as it is.
     */
    public void adapt(View view) {
        if (view.getTag(R.id.adapted) == null) {
            view.setTag(R.id.adapted, Boolean.TRUE);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                if (params.width > 0) {
                    params.width = Math.round(params.width * scaleX);
                }
                if (params.height > 0) {
                    params.height = Math.round(params.height * scaleY);
                }
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                    margins.setMargins(Math.round(margins.leftMargin * scaleX), Math.round(margins.topMargin * scaleY),
                            Math.round(margins.rightMargin * scaleX), Math.round(margins.bottomMargin * scaleY));
                }
                view.setLayoutParams(params);
            }
            view.setPadding(Math.round(view.getPaddingLeft() * scaleX), Math.round(view.getPaddingTop() * scaleY),
                    Math.round(view.getPaddingRight() * scaleX), Math.round(view.getPaddingBottom() * scaleY));
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize() * Math.min(scaleX, scaleY));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                adapt(group.getChildAt(i));
            }
        }
    }
}
