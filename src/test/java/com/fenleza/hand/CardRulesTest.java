/*
 * Checks the rules engine, and the game classes built on it, against small hands picked by value
 * from a real deck. The helper cards picks from the first suit up, and more continues from the
 * suits already used, so a last play and a hand can share a value without sharing a card. The
 * tests cover play types and levels, which play may follow which, the two splits and their hints,
 * the deal, and the computer player's lead, beat and pass. Robolectric supplies the application
 * the deck is built from.
 */
package com.fenleza.hand;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenleza.card.Card;
import com.fenleza.ui.personal.game.BidState;
import com.fenleza.ui.personal.game.DealRound;
import com.fenleza.ui.personal.game.Dealer;
import com.fenleza.ui.personal.game.HandTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Card types, what beats what, splits and hints, the deal and the computer player's choice.
 */
@RunWith(RobolectricTestRunner.class)
public class CardRulesTest {
    /**
     * Card values above 13, as getValue and the type checks use them.
     */
    private static final int A = 14, TWO = 15, SJ = 16, BJ = 17;

    private Card[] deck;
    /**
     * Sized 18 so any value up to BJ (17) can index it; it counts the suits already taken for each
     * value.
     */
    private int[] taken = new int[18];

    @Before
    public void setUp() {
        // Reassigned before every test, so deck indexes always refer to the array this call
        // returns.
        deck = DeckFactory.createDeck(RuntimeEnvironment.getApplication());
    }

    // Picks cards by value from the first suit up: value v is at deck index v - 1 (A 0, 2 1) plus
    // 13 per suit, the jokers at 52 and 53.
    private List<Card> cards(int... values) {
        // Resetting the counts makes every pick start again from the first suit.
        taken = new int[18];
        return more(values);
    }

    // Like cards, but goes on from the suits already picked, so the cards differ from those.
    private List<Card> more(int... values) {
        List<Card> list = new ArrayList<>();
        for (int v : values) {
            int slot = v == A ? 0 : v == TWO ? 1 : v - 1;
            // Jokers are one card each and do not advance taken, so picking one twice returns the
            // same Card. Any other value takes the next suit: two 7s give indexes 6 and 19. A
            // fifth pick of one value before cards resets would leave the four suits.
            list.add(deck[v >= SJ ? v + 36 : slot + 13 * taken[v]++]);
        }
        return list;
    }

    private static boolean beats(List<Card> last, List<Card> play) {
        // The last play's type, values and size go first, then the candidate's, so beats(last,
        // play) is true when play may follow last.
        return CardUtils.canBeat(CardUtils.getCardType(last), CardUtils.getCardType(play), CardUtils.toValues(last),
                CardUtils.toValues(play), last.size(), play.size());
    }

    @Test
    public void typesAndLevels() {
        // Each row holds the expected type, then the values. A 0 marks a set that is no play, such
        // as two unequal singles, a run of four, a straight or plane reaching a 2, or a plane with
        // one pair and one single as wings.
        int[][] cases = {
                {1, 3}, {1, BJ}, {2, 5, 5}, {0, 5, 6}, {0, 3, BJ}, {13, SJ, BJ}, {3, 7, 7, 7},
                {4, 7, 7, 7, 3}, {5, 7, 7, 7, 3, 3}, {0, 7, 7, 7, 3, 4}, {6, 9, 9, 9, 9},
                {7, 9, 9, 9, 9, 3, 4}, {8, 9, 9, 9, 9, 3, 3, 4, 4}, {0, 9, 9, 9, 9, 3, 3, 4, 5},
                {9, 3, 4, 5, 6, 7}, {9, 10, 11, 12, 13, A}, {0, 11, 12, 13, A, TWO}, {0, 12, 13, A, TWO, SJ},
                {0, 3, 4, 5, 6}, {10, 5, 5, 5, 6, 6, 6}, {0, A, A, A, TWO, TWO, TWO},
                {11, 5, 5, 5, 6, 6, 6, 3, 9}, {12, 5, 5, 5, 6, 6, 6, 3, 3, 9, 9}, {0, 5, 5, 5, 6, 6, 6, 3, 3, 9},
                {14, 3, 3, 4, 4, 5, 5}, {0, 3, 3, 4, 4}, {0, 13, 13, A, A, TWO, TWO}};
        for (int[] c : cases) {
            List<Card> play = cards(Arrays.copyOfRange(c, 1, c.length));
            assertEquals(Arrays.toString(c), c[0], CardUtils.getCardType(play));
        }
        // A level is the value of the deciding part, not of the wings: the lower triple of the
        // plane (5), the four (9) and the triple (7).
        assertEquals(5, CardUtils.getTypeLevel(11, cards(5, 5, 5, 6, 6, 6, 3, 9)));
        assertEquals(9, CardUtils.getTypeLevel(7, cards(9, 9, 9, 9, 3, 4)));
        assertEquals(7, CardUtils.getTypeLevel(5, cards(7, 7, 7, 3, 3)));
        // toValues keeps the given order rather than sorting.
        assertArrayEquals(new int[]{7, 5, 5}, CardUtils.toValues(cards(7, 5, 5)));
        // values 3, 14, 17, 3: highest first, the two 3s in their given order
        assertArrayEquals(new int[]{53, 0, 2, 15}, CardUtils.sortIndexes(new int[]{2, 0, 53, 15}, deck));
    }

    @Test
    public void whatBeatsWhat() {
        assertTrue(beats(cards(3), more(4)));
        // An equal single does not beat; only a strictly higher one follows.
        assertFalse(beats(cards(4), more(4)));
        assertFalse(beats(cards(5), more(4)));
        assertTrue(beats(cards(3, 4, 5, 6, 7), more(4, 5, 6, 7, 8)));
        // A straight must match the length of the last one: six cards cannot follow five.
        assertFalse(beats(cards(3, 4, 5, 6, 7), more(4, 5, 6, 7, 8, 9)));
        // Three with one cannot answer three with a pair, even with a higher triple.
        assertFalse(beats(cards(3, 3, 3, 4, 4), more(5, 5, 5, 6)));
        // Planes with singles compare by their triples (6-7 over 4-5), and the wings are ignored.
        assertTrue(beats(cards(4, 4, 4, 5, 5, 5, 3, 9), more(6, 6, 6, 7, 7, 7, 3, 8)));
        // A bomb beats any non-bomb, even a single 2.
        assertTrue(beats(cards(TWO), more(3, 3, 3, 3)));
        assertTrue(beats(cards(3, 3, 3, 3), more(4, 4, 4, 4)));
        assertFalse(beats(cards(4, 4, 4, 4), more(3, 3, 3, 3)));
        // The rocket beats the highest bomb, and no bomb beats the rocket.
        assertTrue(beats(cards(TWO, TWO, TWO, TWO), more(SJ, BJ)));
        assertFalse(beats(cards(SJ, BJ), more(TWO, TWO, TWO, TWO)));
    }

    @Test
    public void splitsCoverTheHandOnce() {
        List<Card> hand = cards(4, 5, 6, 7, 8, 8, 10, 12, 12, 12, 12, SJ, BJ);
        List<Card> copy = new ArrayList<>(hand);
        CardSplitter chains = new CardSplitter(hand);
        CardSplitter groups = new CardSplitter(hand);
        chains.splitByChains();
        groups.splitByGroups();
        List<List<Card>> chainGroups = chains.getGroups();
        // The chain split takes the straight 4 to 8 as its first group.
        assertEquals(9, CardUtils.getCardType(chainGroups.get(0)));
        assertEquals(5, chainGroups.size());
        assertEquals(8, groups.getGroups().size());
        for (List<List<Card>> split : Arrays.asList(chainGroups, groups.getGroups())) {
            List<Card> all = new ArrayList<>();
            for (List<Card> play : split) {
                assertTrue(CardUtils.getCardType(play) != 0);
                all.addAll(play);
            }
            // Equal size and equal sets together prove that every card appears exactly once across
            // the groups.
            assertEquals(hand.size(), all.size());
            assertEquals(new HashSet<>(hand), new HashSet<>(all));
        }
        // Splitting must neither reorder nor change the caller's list, nor leave any card marked
        // used.
        assertEquals(copy, hand);
        for (Card card : hand) {
            assertFalse(card.isUsed());
        }
    }

    @Test
    public void findBeatingGivesBeatingPlays() {
        List<Card> hand = cards(3, 5, 5, 7, 7, 7, 9, 9, 9, 9, 13, TWO, SJ, BJ);
        CardSplitter splitter = new CardSplitter(hand);
        splitter.splitByGroups();
        List<Card> six = more(6);
        List<List<Card>> hints = splitter.findBeating(six);
        // K and 2 as they are, then 7 out of the triple, the bomb, the rocket
        assertEquals(5, hints.size());
        assertEquals(13, hints.get(0).get(0).getValue());
        assertEquals(7, hints.get(2).get(0).getValue());
        assertEquals(6, CardUtils.getCardType(hints.get(3)));
        assertEquals(13, CardUtils.getCardType(hints.get(4)));
        // These last plays come from more, so they hold other suits than the hand.
        List<Card> threeWithOne = more(4, 4, 4, 10);
        List<Card> threeWithPair = more(6, 6, 6, 10, 10);
        List<Card> bomb = more(8, 8, 8, 8);
        for (List<Card> last : Arrays.asList(six, threeWithOne, threeWithPair, bomb)) {
            for (List<Card> play : splitter.findBeating(last)) {
                // Every hint must be a legal answer to its last play and be made only of cards
                // from the hand.
                assertTrue(play + " vs " + last, beats(last, play) && hand.containsAll(play));
            }
        }
        // The triple of 7s takes the 3 as its single wing, and the pair of 5s when a pair is
        // needed.
        assertEquals(Arrays.asList(7, 7, 7, 3), values(splitter.findBeating(threeWithOne).get(0)));
        assertEquals(Arrays.asList(7, 7, 7, 5, 5), values(splitter.findBeating(threeWithPair).get(0)));
        // Against a bomb of 8s only the 9s bomb and the rocket remain.
        assertEquals(2, splitter.findBeating(bomb).size());
        assertTrue(splitter.findBeating(more(SJ, BJ)).isEmpty());

        CardSplitter chains = new CardSplitter(cards(4, 5, 6, 7, 8, 8, 10));
        chains.splitByChains();
        // Against 3 to 7, the straight 4 to 8 is the only answer, listed from its highest card
        // down.
        List<List<Card>> straights = chains.findBeating(more(3, 4, 5, 6, 7));
        assertEquals(1, straights.size());
        assertEquals(Arrays.asList(8, 7, 6, 5, 4), values(straights.get(0)));
        CardSplitter weak = new CardSplitter(cards(3, 4, 4));
        weak.splitByGroups();
        // With no 2, joker or bomb in hand, nothing can follow a single 2.
        assertTrue(weak.findBeating(more(TWO)).isEmpty());
    }

    private static List<Integer> values(List<Card> cards) {
        List<Integer> values = new ArrayList<>();
        for (Card card : cards) {
            values.add(card.getValue());
        }
        return values;
    }

    @Test
    public void dealGivesSeventeenEachAndThreeBottom() {
        DealRound round = new DealRound();
        List<BidState> players = new ArrayList<>();
        for (int seat = 1; seat <= 3; seat++) {
            BidState state = new BidState();
            state.setSeat(seat);
            players.add(state);
        }
        round.setPlayers(players);
        // deal fills the round it is given and returns that same object.
        assertSame(round, Dealer.deal(round));
        Set<Integer> all = new HashSet<>(round.getBottomCards());
        for (BidState state : players) {
            assertEquals(17, state.getCards().size());
            all.addAll(state.getCards());
        }
        assertEquals(3, round.getBottomCards().size());
        // Hands and bottom hold 54 distinct indexes, and with 0 and 53 both present the whole deck
        // 0 to 53 was dealt, none twice.
        assertEquals(54, all.size());
        assertTrue(all.contains(0) && all.contains(53));
        assertTrue(round.getFirstSeat() >= 1 && round.getFirstSeat() <= 3);
    }

    @Test
    public void trackerLeadsBeatsOrPasses() {
        // 6, 6, 6 and 4 form one play (three with one), so the lead is the whole hand.
        assertEquals(4, new HandTracker(cards(6, 6, 6, 4)).choosePlay(null, 0).size());
        HandTracker tracker = new HandTracker(cards(3, 5, 5, 7, 7, 7, 13));
        tracker.setSeat(2);
        // The tracker is the landlord, so the rule of leaving a partner's play alone never
        // applies.
        tracker.setLandlordSeat(2);
        tracker.setLastPlaySeat(1);
        List<Card> lead = tracker.choosePlay(null, 0);
        assertTrue(CardUtils.getCardType(lead) != 0);
        List<Card> four = more(4);
        List<Card> play = tracker.choosePlay(four, 1);
        assertTrue(beats(four, play));
        // No pair, bomb or rocket in this hand tops a pair of 2s, so it passes.
        assertTrue(tracker.choosePlay(more(TWO, TWO), 2).isEmpty());
        tracker.removeCards(play);
        // choosePlay leaves the hand as it is; only removeCards takes out the single that was
        // played, leaving 6 of the 7 cards.
        assertEquals(6, tracker.getCardCount());

        // a bomb is held back until an opponent is low on cards
        HandTracker bomber = new HandTracker(cards(3, 5, 9, 9, 9, 9));
        bomber.setSeat(2);
        bomber.setLandlordSeat(2);
        // Only the 9s bomb beats the 2. Playing it would leave 3 and 5, which are not one play,
        // and the opponent count defaults to 20, so the tracker passes.
        assertTrue(bomber.choosePlay(more(TWO), 1).isEmpty());
        bomber.setOpponentCount(2);
        // An opponent with 2 cards is within the limit of 4, so the bomb is played.
        assertEquals(6, CardUtils.getCardType(bomber.choosePlay(more(TWO), 1)));
    }
}
