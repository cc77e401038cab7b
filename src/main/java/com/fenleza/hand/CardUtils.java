package com.fenleza.hand;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import com.fenleza.card.Card;

/**
 * The rules of a play: its type, its main rank and what beats what.
 * Type codes: 0 invalid, 1 single, 2 pair, 3 three, 4 three with a single, 5 three with a pair,
 * 6 bomb, 7 four with two singles, 8 four with two pairs, 9 straight, 10 plane, 11 plane with
 * singles, 12 plane with pairs, 13 rocket, 14 pair straight. Values: 3 to 13, A 14, 2 15, small
 * joker 16, big joker 17.
 */
public class CardUtils {

    // the highest value a chain may reach (A)
    private static final int CHAIN_TOP = 14;

    /**
     * Returns the deck indexes ordered by card value, highest first; equal values keep their order.
     */
    public static int[] sortIndexes(int[] indexes, final Card[] deck) {
        if (indexes == null) {
            return new int[0];
        }
        Integer[] boxed = new Integer[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            boxed[i] = indexes[i];
        }
        // Arrays.sort on objects is stable
        Arrays.sort(boxed, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return deck[b].getValue() - deck[a].getValue();
            }
        });
        int[] sorted = new int[boxed.length];
        for (int i = 0; i < boxed.length; i++) {
            sorted[i] = boxed[i];
        }
        return sorted;
    }

    public static int getCardType(List<Card> cards) {
        return analyze(toValues(cards))[0];
    }

    /**
     * The main rank: the value of the single, pair, triple or four, or the lowest value of a
     * chain (of its triples for a plane with wings). 0 for an invalid play.
     */
    public static int getTypeLevel(int type, List<Card> cards) {
        if (type == 0) {
            return 0;
        }
        return analyze(toValues(cards))[1];
    }

    public static int[] toValues(List<Card> cards) {
        if (cards == null) {
            return new int[0];
        }
        int[] values = new int[cards.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = cards.get(i).getValue();
        }
        return values;
    }

    /**
     * The rocket beats everything, a bomb beats any other type; otherwise the type and length must
     * match and the main rank be higher.
     */
    public static boolean canBeat(int lastType, int type, int[] lastValues, int[] values, int lastLen, int len) {
        if (type == 0 || lastType == 13) {
            return false;
        }
        if (type == 13) {
            return true;
        }
        if (type == 6 && lastType != 6) {
            return true;
        }
        if (type != lastType || len != lastLen) {
            return false;
        }
        return analyze(values)[1] > analyze(lastValues)[1];
    }

    /**
     * Returns {type, level} of the values.
     */
    static int[] analyze(int[] values) {
        int n = values.length;
        int[] counts = new int[18];
        for (int value : values) {
            if (value < 3 || value > 17) {
                return new int[]{0, 0};
            }
            counts[value]++;
        }
        if (n == 0) {
            return new int[]{0, 0};
        }
        if (n == 2 && counts[16] == 1 && counts[17] == 1) {
            return new int[]{13, 17};
        }
        int distinct = 0;
        int low = 0;
        int high = 0;
        int maxCount = 0;
        int maxValue = 0;
        for (int v = 3; v <= 17; v++) {
            if (counts[v] == 0) {
                continue;
            }
            distinct++;
            if (low == 0) {
                low = v;
            }
            high = v;
            // the highest value among those of the largest count
            if (counts[v] >= maxCount) {
                maxCount = counts[v];
                maxValue = v;
            }
        }
        if (distinct == 1 && n <= 4) {
            int[] types = {0, 1, 2, 3, 6};
            return new int[]{types[n], low};
        }
        if (n == 4 && maxCount == 3) {
            return new int[]{4, maxValue};
        }
        if (n == 5 && maxCount == 3 && distinct == 2) {
            return new int[]{5, maxValue};
        }
        // chains: every value the same count, consecutive, no 2 or jokers
        if (n == distinct * maxCount && high - low + 1 == distinct && high <= CHAIN_TOP) {
            if (maxCount == 1 && distinct >= 5) {
                return new int[]{9, low};
            }
            if (maxCount == 2 && distinct >= 3) {
                return new int[]{14, low};
            }
            if (maxCount == 3 && distinct >= 2) {
                return new int[]{10, low};
            }
        }
        if (n == 6 && maxCount == 4) {
            return new int[]{7, maxValue};
        }
        if (n == 8 && maxCount == 4) {
            for (int v = 15; v >= 3; v--) {
                if (counts[v] == 4 && restEven(counts, v, 1, 4)) {
                    return new int[]{8, v};
                }
            }
        }
        if (n % 4 == 0 && n >= 8) {
            int start = findRun(counts, n / 4);
            if (start > 0) {
                return new int[]{11, start};
            }
        }
        if (n % 5 == 0 && n >= 10) {
            int k = n / 5;
            for (int start = CHAIN_TOP - k + 1; start >= 3; start--) {
                if (isRun(counts, start, k) && restEven(counts, start, k, 3)) {
                    return new int[]{12, start};
                }
            }
        }
        return new int[]{0, 0};
    }

    // the start of the highest run of k consecutive values (up to A) with three cards or more
    private static int findRun(int[] counts, int k) {
        for (int start = CHAIN_TOP - k + 1; start >= 3; start--) {
            if (isRun(counts, start, k)) {
                return start;
            }
        }
        return 0;
    }

    private static boolean isRun(int[] counts, int start, int k) {
        for (int v = start; v < start + k; v++) {
            if (counts[v] < 3) {
                return false;
            }
        }
        return true;
    }

    // true when, taking `each` cards off the k values from start, every other count is even
    private static boolean restEven(int[] counts, int start, int k, int each) {
        for (int v = 3; v <= 17; v++) {
            int left = v >= start && v < start + k ? counts[v] - each : counts[v];
            if (left % 2 != 0) {
                return false;
            }
        }
        return true;
    }
}
