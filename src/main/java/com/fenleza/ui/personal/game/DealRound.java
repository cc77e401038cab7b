package com.fenleza.ui.personal.game;

import java.util.ArrayList;
import java.util.List;

/**
 * One deal: the seats in seat order, the three bottom cards (deck indexes) and the seat that
 * calls first.
 */
public class DealRound {
    private List<BidState> players = new ArrayList<>();
    private List<Integer> bottomCards = new ArrayList<>();
    private int firstSeat;

    public List<BidState> getPlayers() {
        return players;
    }

    public void setPlayers(List<BidState> players) {
        this.players = players;
    }

    /**
     * Returns the live list.
     */
    public List<Integer> getBottomCards() {
        return bottomCards;
    }

    public int getFirstSeat() {
        return firstSeat;
    }

    public void setFirstSeat(int firstSeat) {
        this.firstSeat = firstSeat;
    }
}
