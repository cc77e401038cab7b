package com.fenleza.common.listener;

import com.fenleza.card.Card;

/**
 * Asked first when a touch lands on a card of the hand; returning true leaves the cards to it.
 */
public interface CardTouchListener {
    boolean onCardTouched(Card card, int position);
}
