package com.fenleza.hand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.fenleza.card.Card;

/**
 * Splits a hand into plays, and finds the plays of the hand that beat a given one. The hand list
 * itself is never changed; the used flags of its cards are cleared before and after each split.
 * Every play lists its cards from the highest value down.
 */
public class CardSplitter {

    private static final int SEAT = 0;

    private List<Card> hand;
    // one group per value, indexed by value (3 to 17)
    private CardGroup[] byValue;
    private List<List<Card>> groups;

    public CardSplitter(List<Card> hand) {
        this.hand = hand;
    }

    /**
     * Keeps the rocket and bombs whole, takes planes, pair straights and straights, then splits
     * the rest by value.
     */
    public void splitByChains() {
        split(true);
    }

    /**
     * Splits by value: the rocket, bombs, triples, pairs and singles.
     */
    public void splitByGroups() {
        split(false);
    }

    /**
     * The plays of the last split: chains, then the other groups from the lowest value up, then
     * bombs and the rocket.
     */
    public List<List<Card>> getGroups() {
        List<List<Card>> copy = new ArrayList<>();
        if (groups != null) {
            for (List<Card> play : groups) {
                copy.add(new ArrayList<>(play));
            }
        }
        return copy;
    }

    /**
     * Every play of the hand that beats last: those of its type, the ones that keep the split's
     * groups whole first, each from the lowest rank up; then the bombs and the rocket.
     */
    public List<List<Card>> findBeating(List<Card> last) {
        if (groups == null) {
            splitByGroups();
        }
        List<List<Card>> result = new ArrayList<>();
        if (last == null || last.isEmpty()) {
            return getGroups();
        }
        int lastType = CardUtils.getCardType(last);
        if (lastType == 0 || lastType == 13) {
            return result;
        }
        int[] lastValues = CardUtils.toValues(last);
        int lastLevel = CardUtils.getTypeLevel(lastType, last);
        resetGroups();
        boolean rocket = hasRocket();
        int[] shape = shapeOf(lastType, last.size());
        List<List<Card>> broken = new ArrayList<>();
        int k = shape[0];
        int top = k > 1 || lastType >= 9 ? 14 : 17;
        for (int start = lastLevel + 1; start + k - 1 <= top; start++) {
            List<Card> main = takeMain(start, shape, rocket);
            if (main == null) {
                continue;
            }
            List<Card> play = new ArrayList<>(main);
            if (shape[2] > 0) {
                List<Card> extra = takeAttachments(shape[2], shape[3], rocket);
                if (extra == null) {
                    clearUsed();
                    continue;
                }
                play.addAll(extra);
                sortByValue(play);
            }
            clearUsed();
            if (CardUtils.canBeat(lastType, CardUtils.getCardType(play), lastValues, CardUtils.toValues(play),
                    last.size(), play.size())) {
                if (isSplitPlay(main)) {
                    result.add(play);
                } else {
                    broken.add(play);
                }
            }
        }
        result.addAll(broken);
        List<Card> rocketPlay = null;
        for (List<Card> play : groups) {
            int type = CardUtils.getCardType(play);
            if (type == 6 && lastType != 6) {
                result.add(new ArrayList<>(play));
            } else if (type == 13) {
                rocketPlay = new ArrayList<>(play);
            }
        }
        if (rocketPlay != null) {
            result.add(rocketPlay);
        }
        return result;
    }

    private void split(boolean chains) {
        resetGroups();
        List<List<Card>> chainPlays = new ArrayList<>();
        List<List<Card>> rest = new ArrayList<>();
        List<List<Card>> bombs = new ArrayList<>();
        List<Card> rocket = null;
        if (hasRocket()) {
            // HintFinder's two-group form of a bomb is the rocket
            rocket = take(6, 17, 2);
        }
        for (int v = 3; v <= 15; v++) {
            if (byValue[v].countPlayable() == 4) {
                bombs.add(take(6, v, 1));
            }
        }
        if (chains) {
            takeRuns(chainPlays, 3, 2, 10);
            takeRuns(chainPlays, 2, 3, 14);
            takeRuns(chainPlays, 1, 5, 9);
        }
        for (int v = 3; v <= 17; v++) {
            int count = byValue[v].countPlayable();
            if (count > 0) {
                rest.add(take(count, v, 1));
            }
        }
        groups = new ArrayList<>();
        groups.addAll(chainPlays);
        groups.addAll(rest);
        groups.addAll(bombs);
        if (rocket != null) {
            groups.add(rocket);
        }
        clearUsed();
    }

    // takes the longest runs of values (up to A) with m cards each, while they reach minLength
    private void takeRuns(List<List<Card>> out, int m, int minLength, int type) {
        while (true) {
            int bestStart = 0;
            int bestLength = 0;
            int length = 0;
            for (int v = 3; v <= 14; v++) {
                length = byValue[v].countPlayable() >= m ? length + 1 : 0;
                if (length > bestLength) {
                    bestLength = length;
                    bestStart = v - length + 1;
                }
            }
            if (bestLength < minLength) {
                return;
            }
            out.add(take(type, bestStart + bestLength - 1, bestLength));
        }
    }

    /**
     * Takes a shape's cards through HintFinder from `length` values going down from `high`, and
     * marks them used.
     */
    private List<Card> take(int type, int high, int length) {
        HintFinder finder = new HintFinder(SEAT, type);
        for (int v = high; v > high - length; v--) {
            finder.addGroup(byValue[v]);
        }
        return markUsed(finder.getMinimalHints());
    }

    private static List<Card> markUsed(List<Card> cards) {
        for (Card card : cards) {
            card.setUsed(true);
        }
        return cards;
    }

    // {main values, cards per value, attachments, cards per attachment, HintFinder type}
    private static int[] shapeOf(int type, int size) {
        switch (type) {
            case 1:
                return new int[]{1, 1, 0, 0, 1};
            case 2:
                return new int[]{1, 2, 0, 0, 2};
            case 3:
                return new int[]{1, 3, 0, 0, 3};
            case 4:
                return new int[]{1, 3, 1, 1, 3};
            case 5:
                return new int[]{1, 3, 1, 2, 3};
            case 6:
                return new int[]{1, 4, 0, 0, 6};
            case 7:
                return new int[]{1, 4, 2, 1, 6};
            case 8:
                return new int[]{1, 4, 2, 2, 6};
            case 9:
                return new int[]{size, 1, 0, 0, 9};
            case 10:
                return new int[]{size / 3, 3, 0, 0, 10};
            case 11:
                return new int[]{size / 4, 3, size / 4, 1, 10};
            case 12:
                return new int[]{size / 5, 3, size / 5, 2, 10};
            default:
                return new int[]{size / 2, 2, 0, 0, 14};
        }
    }

    // the main cards of a shape from start up, or null; bombs and the rocket are not broken
    private List<Card> takeMain(int start, int[] shape, boolean rocket) {
        int m = shape[1];
        for (int v = start; v < start + shape[0]; v++) {
            int count = byValue[v].getCount();
            if (count < m || (m < 4 && count == 4) || (rocket && v >= 16)) {
                return null;
            }
        }
        List<Card> main = take(shape[4], start + shape[0] - 1, shape[0]);
        if (main.size() != shape[0] * m) {
            clearUsed();
            return null;
        }
        return main;
    }

    // the lowest spare singles or pairs, those that break the fewest cards first
    private List<Card> takeAttachments(int count, int each, boolean rocket) {
        List<CardGroup> spare = new ArrayList<>();
        for (int v = 3; v <= 17; v++) {
            CardGroup group = byValue[v];
            int playable = group.countPlayable();
            if (playable >= each && group.getCount() < 4 && !(rocket && v >= 16)) {
                spare.add(group);
            }
        }
        // stable, so equal counts stay from the lowest value up
        Collections.sort(spare, new Comparator<CardGroup>() {
            @Override
            public int compare(CardGroup a, CardGroup b) {
                return a.countPlayable() - b.countPlayable();
            }
        });
        List<Card> extra = new ArrayList<>();
        int needed = count * each;
        for (CardGroup group : spare) {
            if (extra.size() == needed) {
                break;
            }
            int n = each == 1 ? Math.min(group.countPlayable(), needed - extra.size()) : 2;
            extra.addAll(markUsed(group.takePlayable(n)));
        }
        return extra.size() == needed ? extra : null;
    }

    private boolean isSplitPlay(List<Card> main) {
        for (List<Card> play : groups) {
            if (play.size() == main.size() && play.containsAll(main)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasRocket() {
        return byValue[16].getCount() == 1 && byValue[17].getCount() == 1;
    }

    private void resetGroups() {
        clearUsed();
        byValue = new CardGroup[18];
        for (int v = 0; v < byValue.length; v++) {
            byValue[v] = new CardGroup(v);
        }
        for (Card card : hand) {
            int value = card.getValue();
            if (value >= 3 && value <= 17) {
                byValue[value].tryAdd(card);
            }
        }
    }

    private void clearUsed() {
        for (Card card : hand) {
            card.setUsed(false);
        }
    }

    // highest value first; equal values keep their order
    public static void sortByValue(List<Card> cards) {
        Collections.sort(cards, new Comparator<Card>() {
            @Override
            public int compare(Card a, Card b) {
                return b.getValue() - a.getValue();
            }
        });
    }
}
