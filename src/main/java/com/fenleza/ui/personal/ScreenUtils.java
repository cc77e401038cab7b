package com.fenleza.ui.personal;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenleza.common.util.ScreenManager;

/**
 * Design sizes of the game screen on this screen's scale.
 */
public class ScreenUtils {

    public static int scaleWidth(int designWidth) {
        return Math.round(designWidth * ScreenManager.getInstance().getScaleX());
    }

    public static int scaleHeight(int designHeight) {
        return Math.round(designHeight * ScreenManager.getInstance().getScaleY());
    }

    /**
     * Params that center a view in a RelativeLayout, sized by its background's design size.
     */
    public static RelativeLayout.LayoutParams centeredParams(View view) {
        Drawable background = view.getBackground();
        RelativeLayout.LayoutParams params = background == null
                ? new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT)
                : new RelativeLayout.LayoutParams(scaleWidth(background.getIntrinsicWidth()),
                        scaleWidth(background.getIntrinsicHeight()));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return params;
    }

    /**
     * Scales a layout tree to this screen, at once or, with afterLayout, once it has been laid out.
     */
    public static void adaptLayout(final View view, boolean afterLayout) {
        if (afterLayout) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    ScreenManager.getInstance().adapt(view);
                }
            });
        } else {
            ScreenManager.getInstance().adapt(view);
        }
    }
}
