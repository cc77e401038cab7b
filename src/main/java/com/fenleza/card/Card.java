package com.fenleza.card;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenleza.ui.personal.ScreenUtils;

/**
 * The view of one card: its face image with an overlay on top that marks the cards a touch slides
 * over. A raised card has top margin 0 in the hand, a resting one restMargin.
 */
public class Card extends RelativeLayout {

    public static int cardWidth;
    public static int cardHeight;
    public static int smallWidth;
    public static int smallHeight;
    public static int restMargin;

    public boolean selected;
    public RelativeLayout.LayoutParams params;

    private int style;
    private int number;
    private int value;
    private int bitmapResID;
    private boolean used;
    private ImageView pokeImage;
    private FrameLayout innerLayout;

    public Card(Context context) {
        super(context);
        // Sizes are taken from the design sizes on this screen's scale.
        cardWidth = ScreenUtils.scaleWidth(76);
        cardHeight = ScreenUtils.scaleWidth(104);
        smallWidth = ScreenUtils.scaleWidth(50);
        smallHeight = ScreenUtils.scaleWidth(68);
        restMargin = ScreenUtils.scaleHeight(20);
        pokeImage = new ImageView(context);
        pokeImage.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(pokeImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        innerLayout = new FrameLayout(context);
        innerLayout.setVisibility(View.GONE);
        addView(innerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        params = new RelativeLayout.LayoutParams(cardWidth, cardHeight);
        params.topMargin = restMargin;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getBitmapResID() {
        return bitmapResID;
    }

    public void setBitmapResID(int bitmapResID) {
        this.bitmapResID = bitmapResID;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public ImageView getPokeImage() {
        return pokeImage;
    }

    public FrameLayout getInnerLayout() {
        return innerLayout;
    }

    /**
     * Lowers the card to its resting place and clears the touch overlay.
     */
    public void resetState() {
        selected = false;
        innerLayout.setVisibility(View.GONE);
        params.topMargin = restMargin;
        setLayoutParams(params);
    }
}
