package com.fenleza.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenleza.card.Card;
import com.fenleza.common.listener.CardTouchListener;

/**
 * The player's hand. A tap on a card, or a slide over several, raises the lowered cards among
 * them and lowers the raised ones; the cards under the slide are marked while it lasts. The
 * listener is asked first and keeps the touch when it returns true.
 */
public class TouchRelativeLayout extends RelativeLayout {
    private CardTouchListener listener;
    private int distance;
    private int startIndex = -1;
    private int endIndex = -1;
    private boolean handled;

    public TouchRelativeLayout(Context context) {
        super(context);
    }

    public TouchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(CardTouchListener listener) {
        this.listener = listener;
    }

    // the space between the left edges of two neighbouring cards
    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void resetTouch() {
        for (int i = 0; i < getChildCount(); i++) {
            ((Card) getChildAt(i)).getInnerLayout().setVisibility(View.GONE);
        }
        startIndex = -1;
        endIndex = -1;
        handled = false;
    }

    // The card on top at x: each card shows distance of itself under the next, the last one all.
    private int cardAt(float x) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            Card card = (Card) getChildAt(i);
            if (card.params.leftMargin <= x) {
                int shown = i == getChildCount() - 1 ? card.params.width : distance;
                return x < card.params.leftMargin + shown ? i : -1;
            }
        }
        return -1;
    }

    private void markRange() {
        for (int i = 0; i < getChildCount(); i++) {
            boolean inRange = i >= Math.min(startIndex, endIndex) && i <= Math.max(startIndex, endIndex);
            ((Card) getChildAt(i)).getInnerLayout().setVisibility(inRange ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = cardAt(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                resetTouch();
                if (index < 0) {
                    return false;
                }
                handled = listener != null && listener.onCardTouched((Card) getChildAt(index), index);
                if (!handled) {
                    startIndex = index;
                    endIndex = index;
                    markRange();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!handled && startIndex >= 0 && index >= 0) {
                    endIndex = index;
                    markRange();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!handled && startIndex >= 0) {
                    for (int i = Math.min(startIndex, endIndex); i <= Math.max(startIndex, endIndex); i++) {
                        Card card = (Card) getChildAt(i);
                        card.selected = !card.selected;
                        card.params.topMargin = card.selected ? 0 : Card.restMargin;
                        card.setLayoutParams(card.params);
                    }
                }
                resetTouch();
                return true;
            default:
                resetTouch();
                return true;
        }
    }
}
