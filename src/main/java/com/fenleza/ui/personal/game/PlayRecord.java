/*
 * Stores one play or one seat's end-of-game result as plain fields, each with a getter and a
 * setter. Nothing is checked or derived: each getter returns what its setter last stored. The int
 * and boolean fields read 0 and false until they are set. The card lists are kept by reference,
 * not copied, so a list changed after setCards or setLastCards changes the record as well.
 */
package com.fenleza.ui.personal.game;

import java.util.List;

import com.fenleza.card.Card;

/**
 * One play (its seat, the next seat, the cards, what was passed on and the cards left), or one
 * seat's result at the end of a game.
 */
public class PlayRecord {
    private int seat;
    /**
     * An Integer rather than an int, so it stays null until set; a reader must check for null
     * before unboxing it.
     */
    private Integer nextSeat;
    /**
     * Null until set, like lastCards; the record neither copies nor checks the list it is given.
     */
    private List<Card> cards;
    private List<Card> lastCards;
    private int cardCount;
    private boolean landlord;
    private int multiple;
    private int spring;
    private int score;
    private int baseScore;
    private int callScore;

    public int getSeat() {
        return seat;
    }

    public void setSeat(int seat) {
        this.seat = seat;
    }

    public Integer getNextSeat() {
        return nextSeat;
    }

    public void setNextSeat(Integer nextSeat) {
        this.nextSeat = nextSeat;
    }

    public List<Card> getCards() {
        return cards;
    }

    public void setCards(List<Card> cards) {
        this.cards = cards;
    }

    public List<Card> getLastCards() {
        return lastCards;
    }

    public void setLastCards(List<Card> lastCards) {
        this.lastCards = lastCards;
    }

    public int getCardCount() {
        return cardCount;
    }

    public void setCardCount(int cardCount) {
        this.cardCount = cardCount;
    }

    public boolean isLandlord() {
        return landlord;
    }

    public void setLandlord(boolean landlord) {
        this.landlord = landlord;
    }

    public int getMultiple() {
        return multiple;
    }

    public void setMultiple(int multiple) {
        this.multiple = multiple;
    }

    public int getSpring() {
        return spring;
    }

    public void setSpring(int spring) {
        this.spring = spring;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * The doubling from bombs and the rocket alone: the multiplier divided by the call.
     */
    public int getBaseScore() {
        return baseScore;
    }

    public void setBaseScore(int baseScore) {
        this.baseScore = baseScore;
    }

    public int getCallScore() {
        return callScore;
    }

    public void setCallScore(int callScore) {
        this.callScore = callScore;
    }
}
