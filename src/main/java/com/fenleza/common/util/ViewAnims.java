/*
 * Pops the call and pass signs in with a scale animation, and swaps a player's avatar between the
 * dizhu and nongmin images.
 */
package com.fenleza.common.util;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.enjoyhappy.landlordlite.R;

public class ViewAnims {

    // pops a call or pass sign in
    public static void showPopAnim(View view, Context context) {
        view.setVisibility(View.VISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.my_scale_action));
    }

    public static void markLandlordAvatar(ImageView avatar, boolean landlord) {
        // The image is decoded only once through the cache, but each avatar still gets its own
        // Drawable.
        avatar.setImageDrawable(DrawableLoader.getDrawable(landlord ? R.drawable.dizhu : R.drawable.nongmin, true));
    }
}
