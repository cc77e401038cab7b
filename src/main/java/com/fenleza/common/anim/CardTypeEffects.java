package com.fenleza.common.anim;

import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.enjoyhappy.landlordlite.R;

/**
 * Effects on the whole table for a played card type.
 */
public class CardTypeEffects {

    // a bomb (6) or the rocket (13) shakes the table
    public static void playEffect(int type, RelativeLayout table) {
        if (type == 6 || type == 13) {
            table.startAnimation(AnimationUtils.loadAnimation(table.getContext(), R.anim.shake));
        }
    }
}
