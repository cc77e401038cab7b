package com.fenleza.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.enjoyhappy.landlordlite.R;
import com.fenleza.card.Card;
import com.fenleza.config.GameConfig;
import com.fenleza.ui.personal.game.DealRound;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Bidding and your turns on known deals. Seed 142 lets you call first; with the bottom cards your
 * hand is 2 2 A K Q J J 10 10 10 10 9 9 8 8 7 6 6 3 3 (positions 0 to 19), no joker.
 */
public class PlayTest extends GameTestBase {
    private static final int[] FOURS = {3, 16};
    private static final int[] ROCKET = {52, 53};

    @After
    public void unseed() {
        GameConfig.random = new Random();
    }

    // Calls 3: you are the landlord, on lead.
    private void lead() {
        GameConfig.random = new Random(142);
        waitForDeal();
        view(R.id.fen3Button).performClick();
        waitFor("the bottom cards", () -> handSize() == 20);
    }

    // Your turn to beat a play, as an opponent's play leaves it: your last turn had reset the
    // hints, the play hid the buttons.
    private void toBeat(int... indexes) {
        call("resetHintIndex");
        call("hideButtons");
        set("freeLead", false);
        set("lastPlayedIndexes", indexes);
        call("startMyTurn");
    }

    private List<Card> hand() {
        return get("handCards");
    }

    // a tap (from == to) or a slide over the hand positions
    private void touch(int from, int to) {
        View layout = view(R.id.play_cards);
        long time = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int action : actions) {
            Card card = hand().get(action == MotionEvent.ACTION_DOWN ? from : to);
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time, action, card.params.leftMargin + 1, 10, 0));
        }
    }

    // the values of the raised cards; raised ones sit at the top, the others rest
    private String raised() {
        StringBuilder values = new StringBuilder();
        for (Card card : hand()) {
            assertEquals(card.selected ? 0 : Card.restMargin, card.params.topMargin);
            values.append(card.selected ? card.getValue() + " " : "");
        }
        return values.toString().trim();
    }

    private void assertToast(int textRes) {
        ViewGroup toast = (ViewGroup) ShadowToast.getLatestToast().getView();
        assertEquals(activity.getString(textRes), ((TextView) toast.getChildAt(0)).getText().toString());
        ShadowToast.reset();
    }

    // your "pass" is on the table and the right seat's timer runs
    private void assertPassed() {
        ViewGroup table = view(R.id.play1_pass_card);
        assertEquals(1, table.getChildCount());
        assertFalse(table.getChildAt(0) instanceof Card);
        assertEquals(View.GONE, view(R.id.ll_bt).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.play2Time).getVisibility());
    }

    @Test
    public void computersCallInTurnAndYourTimerPassesForYouToALandlord() {
        GameConfig.random = new Random(6); // the right seat calls first
        waitForDeal();
        View right = view(R.id.play2Time);
        View left = view(R.id.play3Time);
        assertEquals(View.VISIBLE, right.getVisibility());
        waitFor("the left seat's call", () -> left.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, right.getVisibility());
        assertEquals(1, ((ViewGroup) view(R.id.play2pass_card)).getChildCount());
        // the left seat calls 1, so only 2 and 3 are offered, and your timer runs
        waitFor("your call", () -> view(R.id.ll_bt).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, left.getVisibility());
        assertEquals(View.GONE, view(R.id.fen1Button).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.fen3Button).getVisibility());
        TextView timer = view(R.id.play1Time);
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertEquals("20", timer.getText().toString());
        // its last seconds: at zero you call 0, and the left seat's 1 makes it the landlord
        timer.setText("2");
        waitFor("your call at zero", () -> view(R.id.ll_bt).getVisibility() == View.GONE);
        ViewGroup yours = view(R.id.play1_pass_card);
        assertEquals(1, yours.getChildCount());
        assertFalse(yours.getChildAt(0) instanceof Card);
        waitFor("the landlord", () -> view(R.id.iv_c3).getVisibility() == View.VISIBLE);
        assertEquals("20", text(R.id.play3_surplus_count));
        assertEquals("1", text(R.id.tv_beishu));
        assertEquals(17, handSize());
        List<Integer> bottom = this.<DealRound>get("currentDeal").getBottomCards();
        ViewGroup shown = view(R.id.dizhucard);
        for (int i = 0; i < 3; i++) {
            Card card = this.<Card[]>get("pokeViews")[bottom.get(i)];
            ImageView face = ((Card) shown.getChildAt(i)).getPokeImage();
            assertEquals(card.getBitmapResID(), shadowOf(face.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void touchRaisesAndLowersCardsAndRaisesAPlayThatBeats() {
        lead();
        touch(19, 19);
        assertEquals("3", raised());
        touch(19, 19);
        assertEquals("", raised());
        touch(0, 2);
        assertEquals("15 15 14", raised());
        // a pair is to be beaten: touching a 9 raises the pair of 9s alone
        toBeat(FOURS);
        touch(12, 12);
        assertEquals("9 9", raised());
    }

    @Test
    public void aPlayMustBeLegalAndBeatTheLastAndABombDoubles() {
        lead();
        assertEquals("3", text(R.id.tv_beishu));
        toBeat(1); // a single 2
        View play = view(R.id.chupai_button);
        touch(16, 16);
        touch(18, 18);
        play.performClick();
        assertToast(R.string.toast_rule);
        assertEquals("6 3", raised());
        touch(16, 16);
        play.performClick();
        assertToast(R.string.toast_rule);
        assertEquals("3", raised());
        touch(18, 18);
        touch(7, 10);
        play.performClick();
        assertEquals(16, handSize());
        assertEquals("", raised());
        for (Card card : hand()) {
            assertTrue(card.getValue() != 10);
        }
        // the four 10s and the landlord's mark
        assertEquals(5, ((ViewGroup) view(R.id.play1_pass_card)).getChildCount());
        assertEquals(View.VISIBLE, view(R.id.zhadan_iv).getVisibility());
        assertEquals("6", text(R.id.tv_beishu));
    }

    @Test
    public void managedModeLeadsYourLastBombAndItDoubles() {
        lead();
        List<Card> others = new ArrayList<>(hand());
        others.removeIf(card -> card.getValue() == 10);
        call("removePlayedCards", others, true);
        view(R.id.game_robot).performClick();
        // the four 10s end the game: 3 doubled, and the table shakes
        assertEquals(0, handSize());
        assertEquals("6", text(R.id.tv_beishu));
        assertNotNull(view(R.id.doudizhugame_relative).getAnimation());
    }

    @Test
    public void passingLowersTheCardsAndHandsTheTurnOn() {
        GameConfig.random = new Random(142);
        waitForDeal();
        // you call first, and your timer runs
        assertEquals("20", text(R.id.play1Time));
        view(R.id.bujiaoButton).performClick();
        // the right seat becomes the landlord and leads, the left one follows
        waitFor("your turn", () -> view(R.id.ll_bt).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, view(R.id.pass_button).getVisibility());
        touch(0, 0);
        view(R.id.pass_button).performClick();
        assertEquals("", raised());
        assertEquals(17, handSize());
        assertPassed();
    }

    @Test
    public void hintRaisesTheNextPlayAndPassesWhenNothingBeats() {
        lead();
        View hint = view(R.id.tishi_button);
        hint.performClick();
        assertEquals("3 3", raised());
        hint.performClick();
        assertEquals("6 6", raised());
        // the raised 6 6 already beat a pair of 4s, so the first press moves on to 8 8
        toBeat(FOURS);
        hint.performClick();
        assertEquals("8 8", raised());
        hint.performClick();
        assertEquals("9 9", raised());
        // nothing beats a rocket: the hint (hidden then) passes
        toBeat(ROCKET);
        hint.performClick();
        assertEquals("", raised());
        assertPassed();
    }

    @Test
    public void yourTimerRunsAndCannotBeatPassesWhenItEnds() {
        lead();
        toBeat(FOURS);
        TextView timer = view(R.id.play1Time);
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertEquals("20", timer.getText().toString());
        // the last seconds: at 5 the timer shakes and still shows
        timer.setText("6");
        waitFor("5 seconds left", () -> Integer.parseInt(timer.getText().toString()) <= 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, timer.getVisibility());
        toBeat(ROCKET);
        assertToast(R.string.toast_cannot_beat);
        assertEquals("5", timer.getText().toString());
        waitFor("the pass", () -> view(R.id.ll_bt).getVisibility() == View.GONE);
        assertEquals(20, handSize());
        assertPassed();
    }
}
