package com.fenleza.ui.personal;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.enjoyhappy.landlordlite.R;
import com.fenleza.card.Card;
import com.fenleza.config.GameConfig;
import com.fenleza.ui.personal.game.HandTracker;
import com.fenleza.ui.personal.game.PlayRecord;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Scores by call, bombs, spring and streak: unit 600 times the multiple, the landlord wins or
 * loses two units, each farmer one. Then the win rate and the title of a new best.
 */
public class ScoringTest extends GameTestBase {

    @Test
    public void landlordWinsTwiceTheUnitFromEachFarmer() {
        launch();
        // call 2 and a bomb: multiple 4, unit 2400
        assertScores(settle(0, 1, 1, 2, 4, 17, 0, 10, 12), 4800, -2400, -2400);
        assertEquals(24800, PersonnalDoudizhuActivity.beanCount);
        assertScores(settle(0, 2, 2, 1, 1, 19, 5, 0, 8), -600, 1200, -600);
        assertScores(settle(0, 3, 3, 3, 3, 18, 5, 8, 0), -1800, -1800, 3600);
    }

    @Test
    public void landlordLosesTwiceTheUnitToEachFarmer() {
        launch();
        assertScores(settle(0, 1, 2, 2, 2, 17, 5, 0, 4), -2400, 1200, 1200);
        assertScores(settle(0, 2, 1, 1, 1, 19, 0, 9, 8), 600, -1200, 600);
        assertScores(settle(0, 3, 2, 1, 1, 19, 3, 0, 9), 600, 600, -1200);
    }

    @Test
    public void springDoublesTheMultiple() {
        launch();
        // the landlord wins before either farmer plays
        assertScores(settle(0, 1, 1, 1, 1, 19, 0, 17, 17), 2400, -1200, -1200);
        assertScores(settle(0, 2, 2, 1, 1, 19, 17, 0, 17), -1200, 2400, -1200);
        assertScores(settle(0, 3, 3, 1, 1, 19, 17, 17, 0), -1200, -1200, 2400);
        // the farmers win while the landlord holds what its first play left
        assertScores(settle(0, 1, 3, 1, 1, 17, 17, 10, 0), -2400, 1200, 1200);
        assertScores(settle(0, 2, 3, 1, 2, 18, 14, 18, 0), 2400, -4800, 2400);
        assertScores(settle(0, 3, 1, 1, 1, 16, 0, 8, 16), 1200, 1200, -2400);
    }

    @Test
    public void streakDoublesThePlayersWin() {
        launch();
        assertScores(settle(1, 1, 1, 1, 1, 19, 0, 10, 10), 2400, -1200, -1200);
        assertScores(settle(2, 2, 1, 1, 1, 19, 0, 9, 9), 1200, -1800, 600);
        assertEquals(3, PersonnalDoudizhuActivity.continueWin);
        assertScores(settle(3, 2, 2, 1, 1, 19, 5, 0, 9), -600, 1200, -600);
        assertEquals(0, PersonnalDoudizhuActivity.continueWin);
    }

    @Test
    public void winRateIsTakenOverTheLast100Games() {
        launch();
        set("winHistory", "11");
        call("recordGameResult", false);
        assertEquals(67, PersonnalDoudizhuActivity.winRate);
        set("winHistory", "0" + "1".repeat(99));
        call("recordGameResult", true);
        assertEquals(100, PersonnalDoudizhuActivity.winRate);
        call("recordGameResult", false);
        assertEquals(99, PersonnalDoudizhuActivity.winRate);
        assertEquals(3, PersonnalDoudizhuActivity.totalGames);
    }

    @Test
    public void aNewBestGivesTheTitleOfALevelItCrosses() {
        assertEquals(R.string.title_2, GameConfig.calcRecordGain(10000, 9999));
        assertEquals(R.string.title_3, GameConfig.calcRecordGain(50000, 20000));
        assertEquals(0, GameConfig.calcRecordGain(99999, 50000));
        assertEquals(R.string.title_8, GameConfig.calcRecordGain(5000000, 20000));
    }

    @Test
    public void resultScreenListsCallBombAndSpringAndBackLeavesTheGame() {
        // seat 1 calls first, so only your call timer runs, and the result screen stops it
        GameConfig.random = new Random(1);
        waitForDeal();
        // call 3, two bombs, spring: multiple 24
        settle(0, 1, 1, 3, 12, 17, 0, 17, 17);
        waitFor("the result screen", () -> get("resultDialog") != null);
        ViewGroup rows = view(R.id.ll_beishu);
        assertEquals(3, rows.getChildCount());
        assertEquals(activity.getString(R.string.jiaofen) + "  x 3", GameFlowTest.row(rows, 0));
        assertEquals(activity.getString(R.string.zhadan) + "  x 4", GameFlowTest.row(rows, 1));
        assertEquals(activity.getString(R.string.chuntian) + "  x 2", GameFlowTest.row(rows, 2));
        assertEquals("24", text(R.id.dzed_zongbeishu));
        assertEquals("28800", text(R.id.dzed_zhidou_1));
        view(R.id.dzed_back).performClick();
        waitFor("the game to finish", () -> activity.isFinishing());
    }

    // Settles after a streak: the landlord's seat, the winner's, the call, the multiplier, the
    // landlord's cards after its first play and the cards of seats 1 to 3.
    private PlayRecord[] settle(long streak, int landlord, int winner, int call, int multiplier, int afterFirst,
            int... hands) {
        List<Card> deck = Arrays.asList((Card[]) get("pokeViews"));
        PersonnalDoudizhuActivity.continueWin = streak;
        set("landlordSeat", landlord);
        set("lastPlaySeat", winner);
        set("highestCall", call);
        set("multiplier", multiplier);
        set("landlordCountAfterFirst", afterFirst);
        set("handCards", new ArrayList<>(deck.subList(0, hands[0])));
        set("tracker2", new HandTracker(deck.subList(0, hands[1])));
        set("tracker3", new HandTracker(deck.subList(0, hands[2])));
        call("settleGame", new PlayRecord());
        return new PlayRecord[]{activity.seat1Result, activity.seat2Result, activity.seat3Result};
    }

    private void assertScores(PlayRecord[] results, int... scores) {
        for (int i = 0; i < 3; i++) {
            assertEquals(scores[i], results[i].getScore());
        }
    }
}
