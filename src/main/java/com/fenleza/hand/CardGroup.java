/*
 * Collects cards of one value. tryAdd appends a card only when its getValue matches the group's
 * value, so the list keeps insertion order. The count and take methods either skip cards whose
 * isUsed is true or ignore that flag, and HintFinder reads groups through them.
 */
package com.fenleza.hand;

import java.util.ArrayList;
import java.util.List;

import com.fenleza.card.Card;

public class CardGroup {
    private List<Card> cards = new ArrayList<>();
    private int value;

    public CardGroup(int value) {
        this.value = value;
    }

    public boolean tryAdd(Card card) {
        if (card.getValue() != value) {
            return false;
        }
        cards.add(card);
        return true;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns the group's own list, so changes made through it alter the group.
     */
    public List<Card> getCards() {
        return cards;
    }

    public int getCount() {
        return cards.size();
    }

    public int countPlayable() {
        int count = 0;
        for (Card card : cards) {
            if (!card.isUsed()) {
                count++;
            }
        }
        return count;
    }

    public Card firstPlayable() {
        for (Card card : cards) {
            if (!card.isUsed()) {
                return card;
            }
        }
        return null;
    }

    /**
     * Collects unused cards from the front and returns fewer than n when fewer are playable. The
     * size check runs after each card, so an n of 0 never matches and every unused card is
     * returned.
     */
    public List<Card> takePlayable(int n) {
        List<Card> result = new ArrayList<>();
        for (Card card : cards) {
            if (!card.isUsed()) {
                result.add(card);
            }
            if (result.size() == n) {
                break;
            }
        }
        return result;
    }

    public List<Card> takeAny(int n) {
        List<Card> result = new ArrayList<>();
        for (Card card : cards) {
            result.add(card);
            if (result.size() == n) {
                break;
            }
        }
        return result;
    }

}
