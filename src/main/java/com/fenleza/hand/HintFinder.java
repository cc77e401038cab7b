/*
 * Picks hint cards for a numbered play type from CardGroups that callers add with addGroup.
 * getMinimalHints reads only cards not marked used, while getAllHints reads every card in the
 * groups. Both switch on type and return an empty list for unmatched types or when the needed
 * counts are absent. Types 1, 2, 3 and 15 draw from the first group only, and 6 draws from one or
 * two groups. Types 9, 10 and 14 draw the same number of cards from each group in turn.
 */
package com.fenleza.hand;

import java.util.ArrayList;
import java.util.List;

import com.fenleza.card.Card;

public class HintFinder {

    private int seat;
    /**
     * Play type number fixed at construction; it selects the switch branch in both hint methods.
     */
    int type;
    private List<CardGroup> groups = new ArrayList<>();

    public HintFinder(int seat, int type) {
        this.seat = seat;
        this.type = type;
    }

    public List<CardGroup> getGroups() {
        return groups;
    }

    public int getSeat() {
        return seat;
    }

    public void addGroup(CardGroup group) {
        groups.add(group);
    }

    // 按牌型编号 type 从各组中取提示牌，跳过已用的牌
    public List<Card> getMinimalHints() {
        // Cases 1 to 3 read groups.get(0) without a size check, so an empty group list throws
        // IndexOutOfBoundsException there instead of returning an empty list.
        List<Card> hints = new ArrayList<>();
        switch (type) {
            case 1:
                if (groups.get(0).countPlayable() < 1) {
                    return new ArrayList<>();
                }
                return groups.get(0).takePlayable(1);

            case 2:
                if (groups.get(0).countPlayable() < 2) {
                    return new ArrayList<>();
                }
                return groups.get(0).takePlayable(2);

            case 3:
                if (groups.get(0).countPlayable() < 3) {
                    return new ArrayList<>();
                }
                return groups.get(0).takePlayable(3);

            case 6:
                // Matches either a single group with exactly four unused cards or two groups with
                // exactly one unused card each. Five unused cards in one group match neither form
                // and yield an empty list.
                if (groups.size() == 1 && groups.get(0).countPlayable() == 4) {
                    return groups.get(0).takePlayable(4);
                }
                if (groups.size() == 2 && groups.get(0).countPlayable() == 1 && groups.get(1).countPlayable() == 1) {
                    hints.add(groups.get(0).firstPlayable());
                    hints.add(groups.get(1).firstPlayable());
                    return hints;
                }
                return new ArrayList<>();

            case 9:
                // Takes one unused card per group, in group order. Any group with none left
                // empties the whole result, and an empty group list gives an empty list.
                for (CardGroup group : groups) {
                    Card currentFirst = group.firstPlayable();
                    if (currentFirst == null) {
                        return new ArrayList<>();
                    }
                    hints.add(currentFirst);
                }
                return hints;

            case 14:
                for (CardGroup group : groups) {
                    // takePlayable returns a shorter list, not null, when a group has fewer than
                    // two unused cards, so that group adds only what it has and the loop goes on.
                    List<Card> currentFirst = group.takePlayable(2);
                    if (currentFirst == null) {
                        return new ArrayList<>();
                    }
                    hints.addAll(currentFirst);
                }
                return hints;

            case 10:
                for (CardGroup group : groups) {
                    List<Card> currentFirst = group.takePlayable(3);
                    if (currentFirst == null) {
                        return new ArrayList<>();
                    }
                    hints.addAll(currentFirst);
                }
                return hints;

            case 15:
                // Unlike case 6, only the one-group, four-card form matches here.
                if (groups.size() == 1 && groups.get(0).countPlayable() == 4) {
                    return groups.get(0).takePlayable(4);
                }
                return new ArrayList<>();

            default:
                return new ArrayList<>();
        }
    }

    // 按牌型编号 type 从各组中取提示牌，不区分是否已用
    public List<Card> getAllHints() {
        // Follows the same branches as getMinimalHints but counts with getCount and takes with
        // takeAny, so cards already used are included.
        List<Card> hints = new ArrayList<>();
        switch (type) {
            case 1:
                if (groups.get(0).getCount() < 1) {
                    return new ArrayList<>();
                }
                return groups.get(0).takeAny(1);

            case 2:
                if (groups.get(0).getCount() < 2) {
                    return new ArrayList<>();
                }
                return groups.get(0).takeAny(2);

            case 3:
                if (groups.get(0).getCount() < 3) {
                    return new ArrayList<>();
                }
                return groups.get(0).takeAny(3);

            case 6:
                if (groups.size() == 1 && groups.get(0).getCount() == 4) {
                    return groups.get(0).takeAny(4);
                }
                if (groups.size() == 2 && groups.get(0).getCount() == 1 && groups.get(1).getCount() == 1) {
                    // Takes each group's first card whether or not it has been used.
                    hints.add(groups.get(0).getCards().get(0));
                    hints.add(groups.get(1).getCards().get(0));
                    return hints;
                }
                return new ArrayList<>();

            case 9:
                for (CardGroup group : groups) {
                    List<Card> currentFirst = group.takeAny(1);
                    if (currentFirst == null) {
                        return new ArrayList<>();
                    }
                    hints.addAll(currentFirst);
                }
                return hints;

            case 10:
                for (CardGroup group : groups) {
                    List<Card> currentFirst = group.takeAny(3);
                    if (currentFirst == null) {
                        return new ArrayList<>();
                    }
                    hints.addAll(currentFirst);
                }
                return hints;

            case 14:
                for (CardGroup group : groups) {
                    List<Card> currentFirst = group.takeAny(2);
                    if (currentFirst == null) {
                        return new ArrayList<>();
                    }
                    hints.addAll(currentFirst);
                }
                return hints;

            case 15:
                if (groups.size() == 1 && groups.get(0).getCount() == 4) {
                    return groups.get(0).takeAny(4);
                }
                return new ArrayList<>();

            default:
                return new ArrayList<>();
        }
    }

}
