/*
 * Drives the game screen's side features through its real views and through reflection on the
 * activity: the card recorder, the three settings toggle groups, the leaderboard, feedback and
 * exit dialogs, the saved statistics and the rewarded-ad gate. Each test launches through
 * GameTestBase. Tests that check persistence save, scramble the in-memory values, then relaunch,
 * so only values the new activity loads can pass. The helpers get and set reach private fields
 * such as winHistory and adCount, and the After hook here runs alongside the base's stopGame.
 */
package com.fenleza.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.enjoyhappy.landlordlite.R;
import com.fenleza.card.Card;
import com.unity3d.ads.UnityAds;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The card recorder, the settings, leaderboard, feedback and exit dialogs, the saved stats and the
 * rewarded ad, each through the game screen.
 */
public class DialogsTest extends GameTestBase {
    /**
     * Recorder count views in value order: index i holds the count for card value i + 3, so value
     * 3 is index 0 and the last two entries take values 16 and 17, the two single cards of the
     * deck.
     */
    private static final int[] COUNTS = {R.id.pork_3, R.id.pork_4, R.id.pork_5, R.id.pork_6, R.id.pork_7,
            R.id.pork_8, R.id.pork_9, R.id.pork_10, R.id.pork_J, R.id.pork_Q, R.id.pork_K, R.id.pork_A,
            R.id.pork_2, R.id.pork_kings, R.id.pork_kingb};

    // Leaves the rewarded video consumed, whatever a test did with it.
    @After
    public void consumeAd() {
        // After the ad is shown, isReady reports false, so no test starts with a ready video left
        // by another.
        UnityAds.show(null, "rewardedVideo");
    }

    // The base stops only the last launch, so the running one is stopped before the next.
    private void relaunch() {
        stopGame();
        launch();
    }

    // A ToggleButton has no click listener, so performClick returns false for it.
    private void click(int id) {
        // The boolean from performClick is dropped, so buttons and toggles go through the same
        // helper.
        view(id).performClick();
    }

    private boolean checked(int id) {
        // The cast lets any checkable view be read; an id of another view type throws
        // ClassCastException.
        return ((CompoundButton) view(id)).isChecked();
    }

    private void back() {
        // Goes straight to onKeyDown rather than dispatching, and asserts the key is reported
        // handled, so every back press also checks that it was consumed.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    private boolean showing(String dialog) {
        Object d = get(dialog);
        try {
            // isShowing is looked up on the runtime class, so the field's declared type does not
            // matter; a field still null counts as not showing, which covers dialogs never built.
            return d != null && (boolean) d.getClass().getMethod("isShowing").invoke(d);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void recorderShowsAndHidesTheCardsStillOut() {
        // Your hand must be dealt before the expected counts can be worked out.
        waitForDeal();
        View panel = view(R.id.layout_jipaiqi);
        assertNotEquals(View.VISIBLE, panel.getVisibility());
        // Starts from a full deck, four of each value 3 to 2 and one of each of the last two.
        // Subtracting your cards gives what the recorder should show; holding two 7s leaves out[4]
        // at 2.
        int[] out = {4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 1, 1};
        ViewGroup hand = view(R.id.play_cards);
        for (int i = 0; i < hand.getChildCount(); i++) {
            out[((Card) hand.getChildAt(i)).getValue() - 3]--;
        }
        click(R.id.btn_jipaiqi);
        assertEquals(View.VISIBLE, panel.getVisibility());
        for (int i = 0; i < COUNTS.length; i++) {
            // The message carries the card value, so a failure names which count differs.
            assertEquals("value " + (i + 3), String.valueOf(out[i]), text(COUNTS[i]));
        }
        click(R.id.btn_jipaiqi);
        assertNotEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void settingsChangeAndAreKeptForTheNextLaunch() {
        launch();
        click(R.id.game_set);
        // Defaults on a fresh install: red background, music on, male voice.
        assertTrue(checked(R.id.tb_bg_red) && checked(R.id.tb_music_on) && checked(R.id.tb_voice_male));
        click(R.id.tb_bg_blue);
        click(R.id.tb_music_off);
        click(R.id.tb_voice_female);
        // The activity's fields change at the click, and each group behaves as a radio group:
        // choosing one clears the others in it.
        assertFalse(activity.bgRed || activity.bgMusicOn);
        assertEquals("1", activity.gender);
        assertFalse(checked(R.id.tb_bg_red) || checked(R.id.tb_music_on) || checked(R.id.tb_voice_male));
        // Tapping the selected toggle keeps it selected.
        click(R.id.tb_voice_female);
        assertTrue(checked(R.id.tb_voice_female));
        click(R.id.tb_voice_off);
        assertEquals("3", activity.gender);
        assertFalse(checked(R.id.tb_voice_female));

        // The new activity must read the saved choices both into its fields and into which toggles
        // are checked.
        relaunch();
        assertFalse(activity.bgRed || activity.bgMusicOn);
        assertEquals("3", activity.gender);
        click(R.id.game_set);
        assertTrue(checked(R.id.tb_bg_blue) && checked(R.id.tb_music_off) && checked(R.id.tb_voice_off));
        assertFalse(checked(R.id.tb_bg_red) || checked(R.id.tb_music_on) || checked(R.id.tb_voice_male));
    }

    @Test
    public void leaderboardShowsTitleBestStreakAndWinRate() {
        launch();
        // Set after launch but before the click, so the dialog reads them when it opens: 7 becomes
        // "…7" and 73 becomes "73%".
        PersonnalDoudizhuActivity.bestContinueWin = 7;
        PersonnalDoudizhuActivity.winRate = 73;
        click(R.id.ib_leaderboard);
        // The honour line joins honor_title and title_2 with a full-width colon.
        assertEquals(activity.getString(R.string.honor_title) + "：" + activity.getString(R.string.title_2),
                text(R.id.tv_best_coin));
        assertEquals(activity.getString(R.string.best_continue_win) + "7", text(R.id.tv_best_continue_win));
        assertEquals(activity.getString(R.string.shenglv) + "73%", text(R.id.tv_shenglv));
        click(R.id.tv_quit);
        // Once closed, the dialog's views are no longer found from the activity.
        assertNull(activity.findViewById(R.id.tv_shenglv));
    }

    @Test
    public void feedbackMailsTheSubjectOrShowsTheErrorAndCloses() {
        launch();
        // With checkActivities on, startActivity fails when nothing resolves the intent, so this
        // first OK press takes the error-toast path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.iv_feedback);
        click(R.id.common_ok);
        assertEquals(activity.getString(R.string.mail_err_tip), ShadowToast.getTextOfLatestToast());
        // The dialog closes even when sending fails.
        assertNull(activity.findViewById(R.id.tv_quit));

        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, filter);
        click(R.id.iv_feedback);
        click(R.id.common_ok);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("mailto", sent.getData().getScheme());
        // The subject is feedback text, underscore, app name, then "_1".
        assertEquals(activity.getString(R.string.feedback) + "_" + activity.getString(R.string.app_name) + "_1",
                sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNull(activity.findViewById(R.id.tv_quit));

        click(R.id.iv_feedback);
        click(R.id.tv_quit);
        assertNull(activity.findViewById(R.id.tv_quit));
        // getNextStartedActivity consumes what it returns, so null here means closing with tv_quit
        // started nothing new.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backClosesTheOpenDialogElseTogglesTheExitDialog() {
        launch();
        // Parallel arrays: each button opens the dialog held in the field at the same index.
        int[] buttons = {R.id.game_set, R.id.ib_leaderboard, R.id.iv_feedback};
        String[] dialogs = {"settingDialog", "leaderboardDialog", "feedbackDialog"};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertTrue(showing(dialogs[i]));
            back();
            assertFalse(dialogs[i], showing(dialogs[i]));
        }
        // Back presses that only close another dialog never build the exit dialog.
        assertNull(get("gameMenuDialog"));

        // With nothing else open, back toggles the exit dialog: the first press opens it and the
        // second closes it.
        back();
        assertTrue(showing("gameMenuDialog"));
        back();
        assertFalse(showing("gameMenuDialog"));
        back();
        // Cancel closes the dialog and keeps the activity; OK below finishes it.
        click(R.id.common_cancel);
        assertFalse(showing("gameMenuDialog"));
        assertFalse(activity.isFinishing());
        back();
        click(R.id.common_ok);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void statsAreKeptAcrossLaunches() {
        launch();
        PersonnalDoudizhuActivity.beanCount = 123456;
        PersonnalDoudizhuActivity.bestCoin = 150000;
        set("winHistory", "");
        activity.recordGameResult(true);
        activity.recordGameResult(true);
        activity.recordGameResult(false);
        // Win, win, loss is 2 of 3, or 66.7%, which is stored as 67, so the rate is rounded, not
        // truncated.
        assertEquals(67, PersonnalDoudizhuActivity.winRate);
        set("adCount", 2);
        activity.savePrefs();
        // Scrambles every saved value so that only what relaunch loads can satisfy the checks
        // below.
        PersonnalDoudizhuActivity.beanCount = PersonnalDoudizhuActivity.bestCoin = 0;
        PersonnalDoudizhuActivity.bestContinueWin = PersonnalDoudizhuActivity.continueWin = 9;
        PersonnalDoudizhuActivity.winRate = PersonnalDoudizhuActivity.totalGames = 0;
        set("winHistory", "");

        relaunch();
        assertEquals(123456, PersonnalDoudizhuActivity.beanCount);
        // 123456 beans show as 12.3 of the wan unit: 12.3456 is cut to one decimal.
        assertEquals("12.3" + activity.getString(R.string.wan), text(R.id.presonal_bean));
        assertEquals(150000, PersonnalDoudizhuActivity.bestCoin);
        assertEquals(0, PersonnalDoudizhuActivity.continueWin);
        // The two wins before the loss give a best streak of 2 and a current streak of 0,
        // replacing the 9s set above.
        assertEquals(2, PersonnalDoudizhuActivity.bestContinueWin);
        assertEquals(67, PersonnalDoudizhuActivity.winRate);
        assertEquals(3, PersonnalDoudizhuActivity.totalGames);
        // Results are kept oldest first, 1 for a win and 0 for a loss.
        assertEquals("110", get("winHistory"));
        assertEquals(2, (int) get("adCount"));
    }

    @Test
    public void rewardedAdAfterMoreThanThreeGames() {
        // A saved count of 3 is not more than three, so launch leaves the SDK off, and the first
        // maybeShowAd starts it without a ready ad.
        RuntimeEnvironment.getApplication().getSharedPreferences("doudizhu", Context.MODE_PRIVATE)
                .edit().putInt("adCount", 3).commit();
        launch();
        assertFalse((boolean) get("unityAdsInited"));
        activity.maybeShowAd();
        assertTrue((boolean) get("unityAdsInited"));
        assertFalse(UnityAds.isReady("rewardedVideo"));
        set("lastGameWon", false);
        activity.maybeShowAd();
        assertFalse(UnityAds.isReady("rewardedVideo"));
        set("lastGameWon", true);
        activity.maybeShowAd();
        assertTrue(UnityAds.isReady("rewardedVideo"));
        assertEquals(6, (int) get("adCount"));
        // This call shows the ad: it is no longer ready, the count restarts at 0 and skipResume is
        // set.
        activity.maybeShowAd();
        assertFalse(UnityAds.isReady("rewardedVideo"));
        assertEquals(0, (int) get("adCount"));
        assertTrue((boolean) get("skipResume"));

        // A launch after more than three saved games starts the SDK at once.
        set("adCount", 4);
        activity.savePrefs();
        relaunch();
        assertTrue((boolean) get("unityAdsInited"));
    }
}
