package com.fenleza.ui.personal.game;

import java.util.ArrayList;
import java.util.List;

/**
 * One seat in the bidding: its call and the deck indexes dealt to it.
 */
public class BidState {
    private int seat;
    private int score;
    private List<Integer> cards = new ArrayList<>();

    public int getSeat() {
        return seat;
    }

    public void setSeat(int seat) {
        this.seat = seat;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Returns the live list.
     */
    public List<Integer> getCards() {
        return cards;
    }
}
