package com.fenleza.ui.personal.game;

import com.fenleza.config.GameConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Deals the 54 deck indexes: 17 to each seat, 3 to the bottom.
 */
public class Dealer {

    /**
     * Fills the round's hands and bottom cards, which the caller has emptied, clears the calls and
     * picks a random first seat from 1 to 3. Returns the same round.
     */
    public static DealRound deal(DealRound round) {
        List<BidState> players = round.getPlayers();
        List<Integer> deck = new ArrayList<>();
        for (int i = 0; i < 54; i++) {
            deck.add(i);
        }
        Collections.shuffle(deck, GameConfig.random);
        for (int p = 0; p < 3; p++) {
            BidState state = players.get(p);
            state.setScore(0);
            state.getCards().addAll(deck.subList(p * 17, p * 17 + 17));
        }
        round.getBottomCards().addAll(deck.subList(51, 54));
        round.setFirstSeat(GameConfig.random.nextInt(3) + 1);
        return round;
    }
}
