/*
 * Plays whole hands in managed mode and checks the game's messages as they reach the screen. The
 * first test wraps uiHandler so that each play message (what 3) is checked before and after the
 * real handler runs, each count-up step (what -1) is collected, and deals (what 0) are counted.
 * The fields hand, last, lastBy and lastSeat carry the table state from one message to the next. A
 * seeded GameConfig.random fixes the deal, and the saved beans, streak and history fix the settled
 * numbers. The second test ends managed mode three ways.
 */
package com.fenleza.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.enjoyhappy.landlordlite.R;
import com.fenleza.card.Card;
import com.fenleza.common.util.DrawableLoader;
import com.fenleza.common.util.PrefsManager;
import com.fenleza.config.GameConfig;
import com.fenleza.hand.CardUtils;
import com.fenleza.ui.personal.game.PlayRecord;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Plays a known deal in managed mode to the result screen, and ends managed mode while calling.
 */
public class GameFlowTest extends GameTestBase {
    /**
     * Your hand as of the previous play message, used to work out which cards you played since.
     */
    private final List<Card> hand = new ArrayList<>();
    /**
     * A set, so one animation seen on several messages counts once.
     */
    private final Set<Animation> warnings = new HashSet<>();
    private final List<Integer> shownScores = new ArrayList<>();
    /**
     * The last play that was not a pass, and its seat; seat 1 is you.
     */
    private List<Card> last;
    private int lastBy;
    /**
     * Seat of the previous play message; consecutive messages must come from different seats.
     */
    private int lastSeat;
    private int deals;

    @Test
    public void computerPlayersPlayInTurnAndTheGameSettles() {
        // seat 3 calls first, seat 2 becomes the landlord and seat 3 ends the game after a bomb
        GameConfig.random = new Random(41);
        // 49500 beans with a win streak of 1 and one lost game: a win gives a streak of 2 and a
        // 50% rate, and 49500 + 2400 = 51900 is saved.
        PrefsManager.getInstance().getEditor().putLong("gamebeancount", 49500).putLong("bestCoin", 49500)
                .putLong("continueWin", 1).putString("shenglvData", "0").commit();
        launch();
        // The real handler, kept so every message is still forwarded to it.
        Handler game = get("uiHandler");
        set("uiHandler", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // The count is read before the real handler lowers it.
                int before = message.what == 3 ? checkPlay((PlayRecord) message.obj) : 0;
                game.handleMessage(message);
                if (message.what == 3) {
                    checkCount((PlayRecord) message.obj, before);
                } else if (message.what == -1) {
                    shownScores.add(message.arg1);
                } else if (message.what == 0) {
                    deals++;
                }
            }
        });
        waitFor("the deal", () -> handSize() == 17);
        // Managed mode makes your seat play for itself, so your hand shrinks as well.
        view(R.id.game_robot).performClick();
        waitFor("a computer player at three cards", () -> !warnings.isEmpty());
        waitFor("the result screen", () -> get("resultDialog") != null);

        assertEquals(2, warnings.size());
        assertTrue(handSize() < 17);
        waitFor("the count-up", () -> text(R.id.play1_winners_or_losers_tv).equals("+2400"));
        // Count-up steps rise strictly from 0 to the final score, in more than two steps.
        for (int i = 1; i < shownScores.size(); i++) {
            assertTrue(shownScores.get(i - 1) < shownScores.get(i));
        }
        assertTrue(shownScores.size() > 2);
        assertEquals(0, shownScores.get(0).intValue());
        // Compared by ConstantState, so the same drawable resource matches even though the
        // instances differ.
        assertSame(DrawableLoader.getDrawable(R.drawable.game_end_dialog_win_text, true).getConstantState(),
                view(R.id.dzed_lose_win).getBackground().getConstantState());
        // The three scores sum to zero: 2400 - 3600 + 1200.
        assertEquals("2400", text(R.id.dzed_zhidou_1));
        assertEquals("-3600", text(R.id.dzed_zhidou_2));
        assertEquals("1200", text(R.id.dzed_zhidou_3));
        ViewGroup rows = view(R.id.ll_beishu);
        assertEquals(2, rows.getChildCount());
        assertEquals(activity.getString(R.string.zhadan) + "  x 2", row(rows, 0));
        assertEquals(activity.getString(R.string.continue_win) + "  x 2", row(rows, 1));
        // The bomb's x2 and the streak's x2 give a total of 4.
        assertEquals("4", text(R.id.dzed_zongbeishu));
        assertEquals("50%", text(R.id.tv_shenglv));
        assertEquals(View.VISIBLE, view(R.id.ll_chenghao).getVisibility());
        assertEquals(activity.getString(R.string.title_3), text(R.id.tv_chenghao));
        // 51900 beans show as 5.1 of the wan unit, so 5.19 is cut, not rounded.
        assertEquals("5.1" + activity.getString(R.string.wan), text(R.id.presonal_bean));
        SharedPreferences prefs = PrefsManager.getInstance().getPreferences();
        assertEquals(51900, prefs.getLong("gamebeancount", 0));
        assertEquals(51900, prefs.getLong("bestCoin", 0));
        assertEquals(2, prefs.getLong("continueWin", 0));
        assertEquals(50, prefs.getLong("localShenglv", 0));

        // Reset so that only the deal started by the button below is counted.
        deals = 0;
        view(R.id.dzed_again).performClick();
        waitFor("a new deal", () -> deals == 1);
        // The result dialog's views are gone once it closes.
        assertNull(view(R.id.dzed_again));
        assertEquals(17, handSize());
        assertEquals("17", count(3).getText().toString());
        assertEquals(activity.getColor(R.color.white), count(3).getCurrentTextColor());
    }

    @Test
    public void managedModeCallsForYouUntilCancelBackOrResumeEndsIt() {
        // seat 1 calls first
        GameConfig.random = new Random(1);
        waitForDeal();
        View managed = view(R.id.tuo_guan_layout);
        view(R.id.game_robot).performClick();
        assertEquals(View.VISIBLE, managed.getVisibility());
        assertEquals(View.GONE, view(R.id.ll_bt).getVisibility());
        // Managed mode calls for you at once, leaving your call on the table.
        assertEquals(1, ((ViewGroup) view(R.id.play1_pass_card)).getChildCount());
        view(R.id.tv_tuoguan_cancel).performClick();
        assertEquals(View.GONE, managed.getVisibility());
        assertFalse((Boolean) get("tuoguanMode"));

        view(R.id.game_robot).performClick();
        // Back ends managed mode and is consumed by it, so no exit dialog is built.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, managed.getVisibility());
        assertNull(get("gameMenuDialog"));

        view(R.id.game_robot).performClick();
        assertEquals(View.VISIBLE, managed.getVisibility());
        // The end comes after pause and resume only once the looper runs, hence the wait.
        controller.pause().resume();
        waitFor("managed mode to end", () -> managed.getVisibility() == View.GONE);
    }

    // Each computer seat follows the other; it leads when both others passed, else passes or beats
    // the last play. Returns the seat's count before the play.
    private int checkPlay(PlayRecord record) {
        List<Card> now = get("handCards");
        // Cards held at the previous message but gone now are the ones you played in between.
        hand.removeAll(now);
        if (!hand.isEmpty()) {
            last = new ArrayList<>(hand);
            lastBy = 1;
        }
        hand.clear();
        hand.addAll(now);
        int seat = record.getSeat();
        assertNotEquals(lastSeat, seat);
        lastSeat = seat;
        List<Card> cards = record.getCards();
        // A seat leads when nothing has been played yet, or when its own play is still the last
        // one, meaning both others passed.
        boolean lead = last == null || lastBy == seat;
        if (cards.isEmpty()) {
            assertFalse(lead);
        } else {
            // Type 0 marks a combination that is not a legal play.
            int type = CardUtils.getCardType(cards);
            assertTrue(lead ? type != 0 : CardUtils.canBeat(CardUtils.getCardType(last), type,
                    CardUtils.toValues(last), CardUtils.toValues(cards), last.size(), cards.size()));
            last = cards;
            lastBy = seat;
        }
        // Parsed from the count view before the real handler updates it.
        return Integer.parseInt(count(seat).getText().toString());
    }

    // The count falls by the cards played; at three or fewer it turns red with a warning.
    private void checkCount(PlayRecord record, int before) {
        TextView count = count(record.getSeat());
        assertEquals(String.valueOf(before - record.getCards().size()), count.getText().toString());
        // The warning check uses the record's card count, not the count shown.
        if (record.getCardCount() <= 3) {
            assertEquals(activity.getColor(R.color.red), count.getCurrentTextColor());
            if (count.getAnimation() != null) {
                warnings.add(count.getAnimation());
            }
        }
    }

    private TextView count(int seat) {
        // Seat 2 reads the play2 count and every other seat the play3 count.
        return view(seat == 2 ? R.id.play2_surplus_count : R.id.play3_surplus_count);
    }

    static String row(ViewGroup rows, int i) {
        // Reads the multiplier text of the i-th row of the result screen.
        return ((TextView) rows.getChildAt(i).findViewById(R.id.tv_ratio)).getText().toString();
    }
}
