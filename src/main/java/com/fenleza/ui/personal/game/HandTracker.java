package com.fenleza.ui.personal.game;

import java.util.ArrayList;
import java.util.List;

import com.fenleza.card.Card;
import com.fenleza.hand.CardSplitter;
import com.fenleza.hand.CardUtils;

/**
 * A computer player's hand and its choice of play.
 */
public class HandTracker {

    // cards seen played by the other seats
    public List<Card> playedCards = new ArrayList<>();

    private List<Card> cards;
    private Integer seat;
    private Integer landlordSeat;
    private int lastPlaySeat;
    // reported by the activity; the choice does not read it
    private int leaderCount;
    // the fewest cards an opponent holds, as the activity reports it; unknown counts as many
    private int opponentCount = 20;

    public HandTracker(List<Card> cards) {
        this.cards = new ArrayList<>(cards);
        CardSplitter.sortByValue(this.cards);
    }

    public Integer getSeat() {
        return seat;
    }

    public void setSeat(int seat) {
        this.seat = seat;
    }

    public void setLandlordSeat(Integer landlordSeat) {
        this.landlordSeat = landlordSeat;
    }

    public void setLastPlaySeat(int lastPlaySeat) {
        this.lastPlaySeat = lastPlaySeat;
    }

    public void setLeaderCount(int leaderCount) {
        this.leaderCount = leaderCount;
    }

    public void setOpponentCount(int opponentCount) {
        this.opponentCount = opponentCount;
    }

    public void removeCards(List<Card> played) {
        cards.removeAll(played);
    }

    public int getCardCount() {
        return cards.size();
    }

    /**
     * A lead when lastCards is null or empty, else the weakest play that beats lastCards, or an
     * empty list to pass. The hand is left as it is; the caller removes what is played.
     */
    public List<Card> choosePlay(List<Card> lastCards, int lastType) {
        if (cards.isEmpty()) {
            return new ArrayList<>();
        }
        if (lastCards == null || lastCards.isEmpty()) {
            return chooseLead();
        }
        return chooseBeat(lastCards);
    }

    private List<Card> chooseLead() {
        if (CardUtils.getCardType(cards) != 0) {
            return new ArrayList<>(cards);
        }
        CardSplitter splitter = new CardSplitter(cards);
        splitter.splitByChains();
        List<List<Card>> groups = splitter.getGroups();
        List<Card> lead = groups.get(0);
        if (lead.size() == 1 && opponentCount == 1) {
            // a single would let the opponent out: lead anything else, or the highest single
            for (List<Card> group : groups) {
                if (group.size() > 1) {
                    lead = group;
                    break;
                }
                lead = group;
            }
        }
        int type = CardUtils.getCardType(lead);
        if (type == 3 || type == 10) {
            lead = withWings(lead, groups);
        }
        return new ArrayList<>(lead);
    }

    // adds one low single (or else one low pair) per triple, when the split has enough of them
    private List<Card> withWings(List<Card> lead, List<List<Card>> groups) {
        int triples = lead.size() / 3;
        for (int size = 1; size <= 2; size++) {
            List<Card> play = new ArrayList<>(lead);
            int added = 0;
            for (List<Card> group : groups) {
                if (added < triples && group.size() == size && group.get(0).getValue() < 15) {
                    play.addAll(group);
                    added++;
                }
            }
            if (added == triples && CardUtils.getCardType(play) != 0) {
                return play;
            }
        }
        return lead;
    }

    private List<Card> chooseBeat(List<Card> lastCards) {
        CardSplitter chainSplitter = new CardSplitter(cards);
        CardSplitter groupSplitter = new CardSplitter(cards);
        chainSplitter.splitByChains();
        List<List<Card>> options = chainSplitter.findBeating(lastCards);
        groupSplitter.splitByGroups();
        for (List<Card> play : groupSplitter.findBeating(lastCards)) {
            if (!options.contains(play)) {
                options.add(play);
            }
        }
        if (options.isEmpty()) {
            return new ArrayList<>();
        }
        int lastType = CardUtils.getCardType(lastCards);
        for (List<Card> play : options) {
            if (play.size() == cards.size()) {
                return play;
            }
        }
        // a farmer leaves its partner's play alone unless it is a low single or pair
        boolean partnerPlayed = landlordSeat != null && seat != null && !landlordSeat.equals(seat)
                && lastPlaySeat != landlordSeat && lastPlaySeat != seat
                && lastPlaySeat >= 1 && lastPlaySeat <= 3;
        if (partnerPlayed && (lastType > 2 || CardUtils.getTypeLevel(lastType, lastCards) >= 14)) {
            return new ArrayList<>();
        }
        // options of the last type come first, those keeping the split whole before the others;
        // the first is taken unless it spends a 2 or a joker where a lower play would do
        List<Card> choice = null;
        int choiceLevel = 0;
        for (List<Card> play : options) {
            int type = CardUtils.getCardType(play);
            if (type == 6 || type == 13) {
                break;
            }
            int level = CardUtils.getTypeLevel(type, play);
            if (choice == null || (choiceLevel >= 15 && level < choiceLevel)) {
                choice = play;
                choiceLevel = level;
            }
        }
        if (choice != null) {
            return partnerPlayed && choiceLevel >= 15 ? new ArrayList<Card>() : choice;
        }
        // then bombs and the rocket: held back unless an opponent is low or they win the hand
        List<Card> bomb = options.get(0);
        if (partnerPlayed || !(opponentCount <= 4 || canFinishAfter(bomb))) {
            return new ArrayList<>();
        }
        return bomb;
    }

    // true when the cards left after play form one play
    private boolean canFinishAfter(List<Card> play) {
        List<Card> rest = new ArrayList<>(cards);
        rest.removeAll(play);
        return CardUtils.getCardType(rest) != 0;
    }
}
