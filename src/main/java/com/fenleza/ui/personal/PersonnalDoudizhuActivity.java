/*
 * Runs a three-seat landlord card game on one screen, with the player always at seat 1 and
 * computer players at seats 2 and 3. A single main-thread Handler is the meeting point: worker
 * threads, TaskScheduler tasks and countdown tasks post small integer codes to it, and its cases
 * update views and move the game on. A deal runs in a fixed order: dealNewGame posts message 0,
 * then calling moves through onCall, nextCaller, BidTurnTask and onCallMade until message 2 names
 * the landlord. After that, takeBottomCards and turns alternate between the player (playCards,
 * pass, autoPlay) and the computer seats (nextAiTurn, AiPlayTask, onOtherPlayed) until settleGame
 * posts message 4 for the result screen. Much of the state is shared across these steps: pokeViews
 * is indexed by card number, lastPlayedIndexes being null means a free lead, and turnSeat,
 * lastPlaySeat, highestCall and multiplier carry the game along, while the trackers exist only
 * once a landlord is known.
 */
package com.fenleza.ui.personal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.enjoyhappy.landlordlite.R;
import com.fenleza.card.Card;
import com.fenleza.common.anim.AnimUtils;
import com.fenleza.common.anim.CardTypeEffects;
import com.fenleza.common.listener.CardTouchListener;
import com.fenleza.common.task.DelayedTask;
import com.fenleza.common.task.TaskScheduler;
import com.fenleza.common.util.DrawableLoader;
import com.fenleza.common.util.PrefsManager;
import com.fenleza.common.util.SoundManager;
import com.fenleza.common.util.ViewAnims;
import com.fenleza.config.GameConfig;
import com.fenleza.hand.CardSplitter;
import com.fenleza.hand.CardUtils;
import com.fenleza.hand.DeckFactory;
import com.fenleza.ui.base.BaseActivity;
import com.fenleza.ui.personal.game.BidState;
import com.fenleza.ui.personal.game.DealRound;
import com.fenleza.ui.personal.game.Dealer;
import com.fenleza.ui.personal.game.HandTracker;
import com.fenleza.ui.personal.game.PlayRecord;
import com.fenleza.ui.view.TouchRelativeLayout;
import com.fenleza.ui.view.WaitingView;
import com.fenleza.ui.view.dialog.FeedbackDialog;
import com.fenleza.ui.view.dialog.GameDialog;
import com.fenleza.ui.view.dialog.LeaderboardDialog;
import com.fenleza.ui.view.dialog.SettingDialog;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for every bound button and as the card-touch listener of the hand
 * layout. mySeat is never reassigned, so seat 1 is the player, seat 2 is nextPlayer(1) and seat 3
 * is previousSeat(1).
 */
@SuppressLint({"HandlerLeak", "UseSparseArrays"})
public class PersonnalDoudizhuActivity extends BaseActivity
        implements View.OnClickListener, CardTouchListener {

    // The player's statistics are static, so they outlive any single activity instance; loadPrefs
    // fills them from shared preferences and savePrefs writes them back after every result.
    public static long beanCount;
    // A whole percentage from 0 to 100, recomputed from winHistory by recordGameResult.
    public static long winRate;
    public static long totalGames;
    public static long bestCoin;
    public static long bestContinueWin;
    // The current run of wins; updateContinueWin resets it to 0 on a loss, and a positive value
    // doubles the player's winnings in settleGame.
    public static long continueWin;
    // A string resource chosen by GameConfig from beanCount in updateBeans, shown as the player's
    // name text.
    public static int levelTitleRes;
    // Built from a random prefix and suffix resource by randomizeOpponentNames, and rebuilt for
    // every new table.
    public static String player2Name;
    public static String player3Name;
    // recent results, '1' for a win and '0' for a loss, at most 100 entries
    private static String winHistory;
    // single card voices: [male, female][card value - 3]
    public static int[][] singleSounds = {{R.raw.m_1_3, R.raw.m_1_4, R.raw.m_1_5, R.raw.m_1_6, R.raw.m_1_7,
            R.raw.m_1_8, R.raw.m_1_9, R.raw.m_1_10, R.raw.m_1_11, R.raw.m_1_12, R.raw.m_1_13, R.raw.m_1_14,
            R.raw.m_1_15, R.raw.m_1_16, R.raw.m_1_17},
            {R.raw.w_1_3, R.raw.w_1_4, R.raw.w_1_5, R.raw.w_1_6, R.raw.w_1_7, R.raw.w_1_8, R.raw.w_1_9,
            R.raw.w_1_10, R.raw.w_1_11, R.raw.w_1_12, R.raw.w_1_13, R.raw.w_1_14, R.raw.w_1_15, R.raw.w_1_16,
            R.raw.w_1_17}};
    // pair voices: [male, female][card value - 3]
    public static int[][] pairSounds = {{R.raw.m_2_3, R.raw.m_2_4, R.raw.m_2_5, R.raw.m_2_6, R.raw.m_2_7,
            R.raw.m_2_8, R.raw.m_2_9, R.raw.m_2_10, R.raw.m_2_11, R.raw.m_2_12, R.raw.m_2_13, R.raw.m_2_14,
            R.raw.m_2_15},
            {R.raw.w_2_3, R.raw.w_2_4, R.raw.w_2_5, R.raw.w_2_6, R.raw.w_2_7, R.raw.w_2_8, R.raw.w_2_9,
            R.raw.w_2_10, R.raw.w_2_11, R.raw.w_2_12, R.raw.w_2_13, R.raw.w_2_14, R.raw.w_2_15}};

    private TouchRelativeLayout handLayout;
    private ImageView landlordTipView;
    private RelativeLayout gameBgLayout;
    private LinearLayout buttonBar;
    private TextView clockText;
    // The one running countdown, for calling or for playing; each start method cancels the
    // previous task first, so only one time text counts down at a time.
    private DelayedTask countdownTask;
    private Button passButton;
    private Button hintButton;
    private Button playButton;
    private TextView cancelTuoguanText;
    private TextView player3CountText;
    // Holds the last result of CardUtils.sortIndexes; both showHandCards and toCardList overwrite
    // it.
    private int[] sortedIndexes;
    private ImageView planeAnimView;
    private RelativeLayout currentPassLayout;
    // The seat whose call comes next; nextCaller advances it, and BidTurnTask reads it when it
    // runs, not when it is created.
    private int callTurnSeat;
    // The computer hands as Card views taken from pokeViews; the bottom cards are added when that
    // seat becomes landlord, and nextAiTurn removes what the seat plays.
    private List<Card> player3Cards;
    private List<Card> player2Cards;
    // The cards the computer seats must beat, set by rememberLastCards; nextAiTurn drops them when
    // the turn returns to the seat that played them, which turns that seat's move into a lead.
    private List<Card> lastCards;
    private int lastCardsSeat;
    // The CardUtils type of lastCards, passed to choosePlay together with it.
    private int lastCardsType;
    // Strategy state of the computer seats, created in takeBottomCards; both stay null while
    // calling, and startTuoguan uses a null tracker2 to tell calling from playing.
    private HandTracker tracker3;
    private HandTracker tracker2;
    // The scheduled publication of a computed computer move; nextAiTurn cancels it before
    // scheduling a new one.
    private DelayedTask aiPlayTask;
    // The computer seat whose move nextAiTurn computes; it is 0 before the first play, and
    // AiPlayTask moves it to the following seat before posting.
    private int turnSeat;
    // The seat that last acted in nextAiTurn, or 1 after the player plays; settleGame decides
    // whether the landlord won by comparing it with landlordSeat.
    private int lastPlaySeat;
    private TextView beanText;
    private TextView play1TimeText;
    private TextView play3TimeText;
    private ImageView avatar1;
    private ImageView avatar3;
    private TextView multipleText;
    private ImageView overlay1;
    private ImageView overlay3;
    private SettingDialog settingDialog;
    private LeaderboardDialog leaderboardDialog;
    private TextView player1NameText;
    private TextView player3NameText;
    private TextView player1ResultText;
    private TextView player2ResultText;
    private TextView player3ResultText;
    private RelativeLayout pass1Layout;
    private RelativeLayout pass2Layout;
    private RelativeLayout pass3Layout;
    private ImageView bombImage;
    private ImageView rocketImage;
    private ImageView streakImage;
    // Counts finished games towards the rewarded video; it is persisted, so the count carries over
    // between launches.
    private int adCount;
    // A template with one BidState per seat that is handed to Dealer.deal; dealNewGame empties its
    // bottom cards and every seat's card list before each deal.
    private DealRound dealRound;
    private ClockTickThread clockThread;
    private GameDialog gameMenuDialog;
    private FeedbackDialog feedbackDialog;
    private View landlordMark1;
    private View landlordMark2;
    private View landlordMark3;
    // One shared marker card; every place that shows it removes it from its old parent first,
    // because a view can have only one parent.
    private Card dizhuTipCard;
    // Three distinct values in 0 to 7, drawn again by pickRandomIndexes at every table reset.
    private int randomIndex1;
    private int randomIndex2;
    private int randomIndex3;
    private boolean iAmLandlord;
    // Set by updateBestCoin; a nonzero value makes the result dialog show a title with it.
    private int recordGain;
    private RelativeLayout tuoguanLayout;
    // Guards message 2, so only the first landlord decision of a deal is acted on; nextCaller
    // posts one message 2 for every seat whose score equals highestCall.
    private boolean landlordDecided;
    // While set, the player's turns run through autoPlay and the player's calls are answered with
    // 0.
    private boolean tuoguanMode;
    private Button recorderButton;
    private View recorderPanel;
    private TextView bigJokerCount;
    private TextView smallJokerCount;
    private TextView count2;
    private TextView countA;
    private TextView countK;
    private TextView countQ;
    private TextView countJ;
    private TextView count10;
    private TextView count9;
    private TextView count8;
    private TextView count7;
    private TextView count6;
    private TextView count5;
    private TextView count4;
    private TextView count3;
    private GameEndDialog resultDialog;
    public boolean bgRed;
    public RelativeLayout doudizhuLayout;
    public boolean bgMusicOn;
    // These codes share the handler with the codes -3 to 6, 20, 25, 26 and 1111, so every new
    // message code must stay distinct from all of them.
    private final int turnMsgId = 899;
    private final int hideTuoguanMsgId = 910;
    private final int clockMsgId = 920;
    public String gender = "0";
    // Set by startMyTurn; while true, the player's play timer passes automatically when it runs
    // out, and the shake warning is not shown.
    private boolean cannotBeat = false;
    private Handler uiHandler = null;
    // The whole deck, created once in initViews; a card's number is its index here, so index
    // arrays and Card.getNumber both point into this array.
    private Card[] pokeViews = null;
    // The 17 card numbers dealt to the player; takeBottomCards copies them into a 20-entry array
    // if the player becomes landlord.
    private int[] dealtIndexes = null;
    private Button callThreeButton = null;
    private TextView player2CountText = null;
    // The cards in the player's hand, in display order, because showHandCards appends them after
    // sorting.
    private List<Card> handCards = new ArrayList<>();
    private List<Card> selectedCards = new ArrayList<>();
    private List<Card> checkCards = new ArrayList<>();
    private List<Card> lastPlayedCards = new ArrayList<>();
    // The card numbers the player must beat; null means a free lead. onOtherPlayed sets it, and a
    // successful play by the player clears it.
    private int[] lastPlayedIndexes = null;
    // Type and level of the player's attempted play as given by CardUtils; type 0 marks cards that
    // form no valid combination.
    private int playType = 0;
    private int playLevel = -1;
    private int lastPlayType = 0;
    private int mySeat = 1;
    // The horizontal step between hand cards in design units, before ScreenUtils scales it: 710
    // divided by one less than the card count, capped at 50.
    private int cardSpacing = 37;
    // True when the player's play need not beat anything; playCards then accepts any valid
    // combination.
    private boolean freeLead = true;
    private TextView play2TimeText = null;
    private ImageView avatar2 = null;
    private ImageView overlay2 = null;
    private int landlordSeat = 0;
    private TextView player2NameText = null;
    private RelativeLayout dizhuCardLayout = null;
    private PersonnalDoudizhuActivity selfActivity = null;
    private WaitingView waitingView = null;
    private boolean isMyTurn = true;
    // The computer seats already warned for holding three cards or fewer, so each seat is warned
    // once per game; resetTable turns their count texts white again.
    private Map<Integer, Boolean> warnedSeats = new HashMap<>();
    // Set to the winning call score in onLandlordDecided and doubled by applyMultiplier for each
    // bomb or rocket.
    private int multiplier = 1;
    // The position in hintGroups of the hint last raised; -1 means none yet, so the next hint
    // starts at 0.
    private int hintIndex = -1;
    private DealRound currentDeal = null;
    // The landlord's hand size after its first play, which is 20 minus the cards played; if the
    // farmers win while the landlord still holds that many, settleGame scores a spring.
    private boolean landlordFirstPlayed = false;
    private int landlordCountAfterFirst = 0;
    // Counts the calls made in this deal; the fourth visit to nextCaller ends the calling.
    private int callRound = 0;
    private int highestCall = 0;
    private List<BidState> bidStates = new ArrayList<>();
    // Only the first onResume deals a game; later resumes just leave managed mode.
    private boolean firstResume = true;
    // Set just before the rewarded video is shown, so the onResume that follows its close does
    // nothing.
    private boolean skipResume = false;
    private boolean lastGameWon = true;
    private boolean recorderOn = false;
    // Maps a card value from 3 to 17 to the copies the player has not yet seen, for the card
    // recorder panel.
    private HashMap<Integer, Integer> cardCounts = new HashMap<>();
    // Candidate plays for the hint button, built on the first press of a turn; hideButtons sets it
    // to null so the next turn builds it again.
    private List<List<Card>> hintGroups = null;
    private String unityGameId = "YOUR_UNITY_GAME_ID";
    private String unityAdPlacement = "rewardedVideo";
    // Allows only one call from the player per deal; resetTable clears it.
    private boolean callSent = false;
    // The card numbers that were raised when hint was pressed; selectNextHint compares them with
    // the hint it is about to show.
    private HashMap<Integer, Boolean> raisedBeforeHint = new HashMap<>();
    private boolean unityAdsInited = false;
    // The same three result records are used for every game in seat order; settleGame overwrites
    // their scores and cards, and the result dialog reads this list.
    private List<PlayRecord> seatResults = new ArrayList<>();
    PlayRecord seat1Result = new PlayRecord();
    PlayRecord seat2Result = new PlayRecord();
    PlayRecord seat3Result = new PlayRecord();

    // Binds each reused result record to its seat once, for the lifetime of the activity.
    public PersonnalDoudizhuActivity() {
        seat1Result.setSeat(1);
        seat2Result.setSeat(2);
        seat3Result.setSeat(3);
        seatResults.add(seat1Result);
        seatResults.add(seat2Result);
        seatResults.add(seat3Result);
    }

    // Formats local time as hour, colon and minute, padding only the minute: at 9:05 the minute 5
    // gets ":0", which gives "9:05", while the hour is never padded.
    private void updateClock() {
        Calendar calendar = Calendar.getInstance();
        int minute = calendar.get(Calendar.MINUTE);
        clockText.setText(new StringBuilder().append(calendar.get(Calendar.HOUR_OF_DAY)).append(minute > 9 ? ":" : ":0")
                .append(minute).toString());
    }

    // The navigation bar is hidden again on every system UI visibility change. Unity Ads is set up
    // here only when the saved adCount is already above 3; otherwise maybeShowAd does it later.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideBottomUIMenu(getWindow().getDecorView());
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                hideBottomUIMenu(getWindow().getDecorView());
            }
        });
        setContentView(R.layout.doudizhu_gameview);
        // Must run before the adCount check, because loadPrefs inside initGame is what sets
        // adCount.
        initGame();
        if (adCount > 3) {
            initUnityAds();
            unityAdsInited = true;
        }
    }

    // The order matters here: uiHandler exists before anything posts to it, views exist before
    // loadPrefs results are shown, and the bid states exist before the first deal, which onResume
    // starts.
    private void initGame() {
        selfActivity = this;
        SoundManager.enabled = true;
        cardSpacing = ScreenUtils.scaleWidth(37);
        // keep the screen on while playing
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        waitingView = new WaitingView(this);
        doudizhuLayout = (RelativeLayout) findViewById(R.id.doudizhu_layout);
        doudizhuLayout.addView(waitingView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // Setting a click listener makes the full-screen waiting view clickable, so while it is
        // shown it takes the taps meant for the table beneath it.
        waitingView.setOnClickListener(null);
        waitingView.startLoading();
        initHandler();
        initViews();
        loadPrefs();
        updateBeans();
        initBidStates();
        initListeners();
        randomizeOpponentNames();
        showBackCards();
    }

    // Creates the bid states in seat order, so later code reads seat 1 at index 0, seat 2 at index
    // 1 and seat 3 at index 2 of the dealt players.
    private void initBidStates() {
        BidState state1 = new BidState();
        state1.setSeat(1);
        BidState state2 = new BidState();
        state2.setSeat(2);
        BidState state3 = new BidState();
        state3.setSeat(3);
        bidStates.add(state1);
        bidStates.add(state2);
        bidStates.add(state3);
        dealRound = new DealRound();
        dealRound.setPlayers(bidStates);
    }

    // Only the opponents' cards are counted here; the own hand is counted when it is dealt.
    public void onCardsPlayed(int seat, List<Card> cards) {
        // For each card one copy of its value is subtracted; for example, a pair of 7s played by
        // seat 2 lowers the count for 7 by two. The panel repaints only while the recorder is
        // shown.
        if (cards != null && seat <= 3 && seat >= 2) {
            for (Card card : cards) {
                int value = card.getValue();
                cardCounts.put(value, cardCounts.get(value) - 1);
            }
            if (recorderOn) {
                refreshRecorder();
            }
            return;
        }
    }

    // The panel's visibility, not recorderOn, decides the toggle; setRecorderVisible keeps the two
    // in step.
    private void toggleRecorder() {
        if (recorderPanel.getVisibility() == View.VISIBLE) {
            setRecorderVisible(false);
        } else {
            setRecorderVisible(true);
        }
    }

    // The argument holds deck indexes, so each value is looked up through pokeViews. It is called
    // with the 17 dealt indexes and later with the 3 bottom cards.
    private void countOwnCards(int[] indexes) {
        for (int index : indexes) {
            int value = pokeViews[index].getValue();
            cardCounts.put(value, cardCounts.get(value) - 1);
        }
        if (recorderOn) {
            refreshRecorder();
        }
    }

    // refreshRecorder runs before the panel appears, because counts are not repainted while
    // recorderOn is false.
    public void setRecorderVisible(boolean visible) {
        if (visible) {
            recorderOn = true;
            refreshRecorder();
            recorderPanel.setVisibility(View.VISIBLE);
            recorderButton.setBackgroundResource(R.drawable.button_card_record_down);
        } else {
            recorderOn = false;
            recorderPanel.setVisibility(View.INVISIBLE);
            recorderButton.setBackgroundResource(R.drawable.button_card_record_normal);
        }
    }

    // Values 3 to 15 are the thirteen ranks with four copies each, and 16 and 17 are single cards,
    // which gives 13 × 4 + 2 = 54 cards.
    public void resetCardCounts() {
        for (int value = 3; value < 16; value++) {
            cardCounts.put(value, 4);
        }
        cardCounts.put(16, 1);
        cardCounts.put(17, 1);
    }

    // Each value goes to its own text; the code maps values 11 to 15 to the J, Q, K, A and 2
    // views, and 16 and 17 to the small and big joker views.
    public void refreshRecorder() {
        setCountText(count3, cardCounts.get(3));
        setCountText(count4, cardCounts.get(4));
        setCountText(count5, cardCounts.get(5));
        setCountText(count6, cardCounts.get(6));
        setCountText(count7, cardCounts.get(7));
        setCountText(count8, cardCounts.get(8));
        setCountText(count9, cardCounts.get(9));
        setCountText(count10, cardCounts.get(10));
        setCountText(countJ, cardCounts.get(11));
        setCountText(countQ, cardCounts.get(12));
        setCountText(countK, cardCounts.get(13));
        setCountText(countA, cardCounts.get(14));
        setCountText(count2, cardCounts.get(15));
        setCountText(smallJokerCount, cardCounts.get(16));
        setCountText(bigJokerCount, cardCounts.get(17));
    }

    // Colour follows the count: 0 uses jpq_c0, 1 to 3 use jpq_c1 and 4 uses jpq_c4; for example, a
    // count dropping from 4 to 3 changes both the digit and the colour.
    private void setCountText(TextView view, int count) {
        CharSequence text = view.getText();
        // Repainting is skipped when the view already shows this single digit. Counts never
        // exceed 4, so one digit always suffices.
        if (text != null && text.length() == 1 && text.charAt(0) - '0' == count) {
            return;
        }
        if (count > 0) {
            if (count < 4) {
                view.setTextColor(getResources().getColor(R.color.jpq_c1));
            } else {
                view.setTextColor(getResources().getColor(R.color.jpq_c4));
            }
        } else {
            view.setTextColor(getResources().getColor(R.color.jpq_c0));
        }
        view.setText(String.valueOf(count));
    }

    // Changing the view id changes which onClick case the button triggers, which lets one Button
    // object be "no call" while calling and "pass" while playing.
    private void setupButton(Button button, int id, int textRes) {
        button.setId(id);
        button.setText(textRes);
        if (button.getVisibility() != View.VISIBLE) {
            button.setVisibility(View.VISIBLE);
        }
    }

    // The same four buttons serve for calling the landlord and for playing cards.
    private void showCallButtons(boolean calling) {
        // In play mode the fourth button is hidden, and the other three get the ids that onClick
        // sends to pass, showHint and playSelected.
        if (calling) {
            setupButton(passButton, R.id.bujiaoButton, R.string.bt_bujiao);
            setupButton(hintButton, R.id.fen1Button, R.string.bt_1fen);
            setupButton(playButton, R.id.fen2Button, R.string.bt_2fen);
            setupButton(callThreeButton, R.id.fen3Button, R.string.bt_3fen);
        } else {
            setupButton(passButton, R.id.pass_button, R.string.bt_buchu);
            setupButton(hintButton, R.id.tishi_button, R.string.bt_tishi);
            setupButton(playButton, R.id.chupai_button, R.string.bt_chupai);
            callThreeButton.setVisibility(View.GONE);
        }
    }

    // Handles the player's own call from 0 to 3, at most once per deal. A call of 3 ends calling
    // at once: it posts message 2 with the player as landlord and skips the bubble and nextCaller.
    // Any lower call that does not beat highestCall is stored as 0; for example, pressing 1 after
    // someone called 2 records 0.
    private void onCall(int score) {
        if (callSent) {
            return;
        }
        callSent = true;
        buttonBar.setVisibility(View.GONE);
        showCallButtons(false);
        // Hides the player's call timer and resets it to 20 before the next seat's timer starts.
        stopCallCountdown(0);
        ImageView view = new ImageView(selfActivity);
        if (score == 0) {
            if ("1".equals(gender)) {
                SoundManager.getInstance().play(R.raw.nv_bujiao);
            } else if ("0".equals(gender)) {
                SoundManager.getInstance().play(R.raw.nan_bujiao);
            }
            view.setBackgroundDrawable(DrawableLoader.getDrawable(R.drawable.call_bujiao, true));
        } else if (score == 1) {
            if ("1".equals(gender)) {
                SoundManager.getInstance().play(R.raw.nv_1fen);
            } else if ("0".equals(gender)) {
                SoundManager.getInstance().play(R.raw.nan_1fen);
            }
            view.setBackgroundDrawable(DrawableLoader.getDrawable(R.drawable.callone, true));
        } else if (score == 2) {
            if ("1".equals(gender)) {
                SoundManager.getInstance().play(R.raw.nv_2fen);
            } else if ("0".equals(gender)) {
                SoundManager.getInstance().play(R.raw.nan_2fen);
            }
            view.setBackgroundDrawable(DrawableLoader.getDrawable(R.drawable.calltwo, true));
        } else if (score == 3) {
            if ("1".equals(gender)) {
                SoundManager.getInstance().play(R.raw.nv_3fen);
            } else if ("0".equals(gender)) {
                SoundManager.getInstance().play(R.raw.nan_3fen);
            }
            highestCall = 3;
            Message message = Message.obtain();
            message.what = 2;
            message.arg1 = mySeat;
            message.arg2 = score;
            uiHandler.sendMessage(message);
            return;
        }
        if (score != 3) {
            pass1Layout.removeAllViews();
            pass1Layout.addView(view, ScreenUtils.centeredParams(view));
            ViewAnims.showPopAnim(pass1Layout, selfActivity);
        }
        // Storing 0 for a call that is not higher matters, because nextCaller later picks the
        // landlord by matching stored scores to highestCall.
        if (score > highestCall) {
            highestCall = score;
        } else {
            score = 0;
        }
        // Index 0 holds seat 1, the player.
        currentDeal.getPlayers().get(0).setScore(score);
        if (score < 3) {
            // Flag 1 is play2TimeText, the timer of seat 2, which calls after the player.
            startCallCountdown(1);
        }
        // callTurnSeat already names the seat after the player, set when nextCaller handled the
        // player's turn, so the calling passes on to it.
        nextCaller(callTurnSeat);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (skipResume) {
            skipResume = false;
            return;
        }
        // Resume work runs on a new thread; on the first resume dealNewGame builds the deal there
        // and posts message 0, so the views change only inside the handler.
        new Thread() {
            @Override
            public void run() {
                playBgMusic(false);
                if (firstResume) {
                    firstResume = false;
                    dealNewGame(true);
                } else if (tuoguanMode) {
                    requestHideTuoguan();
                }
            }
        }.start();
    }

    // Posting keeps hideTuoguan on the main thread, because onResume calls this from its worker
    // thread.
    public void requestHideTuoguan() {
        uiHandler.sendEmptyMessage(hideTuoguanMsgId);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag mutes sounds while the screen is in the background; playBgMusic sets
        // it again.
        SoundManager.enabled = false;
        SoundManager.getInstance().pauseBgMusic();
        SoundManager.getInstance().stopEffects();
    }

    // A false restart flag is passed on resume and true from resetTable; with music off, the
    // background track is stopped instead.
    private void playBgMusic(boolean restart) {
        SoundManager.enabled = true;
        if (!bgMusicOn) {
            SoundManager.getInstance().stopBgMusic();
        } else {
            SoundManager.getInstance().playBgMusic(restart);
        }
    }

    // Back closes the first open layer in this order: managed mode, settings, feedback,
    // leaderboard. Only when none is open does it toggle the game menu, which is created the first
    // time it is needed.
    private void handleBack() {
        if (tuoguanMode) {
            hideTuoguan();
            return;
        }
        if (settingDialog != null && settingDialog.isShowing()) {
            settingDialog.hide();
            return;
        }
        if (feedbackDialog != null && feedbackDialog.isShowing()) {
            feedbackDialog.hide();
            return;
        }
        if (leaderboardDialog != null && leaderboardDialog.isShowing()) {
            leaderboardDialog.hide();
            return;
        }
        if (gameMenuDialog == null) {
            gameMenuDialog = new GameDialog(this);
            gameMenuDialog.create();
        }
        if (gameMenuDialog.isShowing()) {
            gameMenuDialog.hide();
        } else {
            gameMenuDialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means holding the back key toggles the menu once, not on every
        // repeat.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (clockThread != null) {
            clockThread.stopTicking();
        }
        // Ends the whole process once the clock thread is stopped, so the static statistics are
        // read from preferences again at the next start.
        System.exit(0);
    }

    public void showHint() {
        // Lowers any raised cards and remembers them, then raises the next hint. On a free lead
        // the hints are all groups from both splits; otherwise only groups that beat the last
        // play. The list is built once per turn, so repeated presses cycle through it.
        raisedBeforeHint.clear();
        for (int i = 0; i < handCards.size(); i++) {
            if (pokeViews[handCards.get(i).getNumber()].selected) {
                raisedBeforeHint.put(handCards.get(i).getNumber(), true);
                pokeViews[handCards.get(i).getNumber()].params.topMargin = Card.restMargin;
                pokeViews[handCards.get(i).getNumber()].setLayoutParams(pokeViews[handCards.get(i).getNumber()].params);
                pokeViews[handCards.get(i).getNumber()].selected = false;
            }
        }
        int[] lastIndexes = lastPlayedIndexes;
        if (lastIndexes == null) {
            if (hintGroups == null) {
                CardSplitter chainSplitter = new CardSplitter(handCards);
                CardSplitter groupSplitter = new CardSplitter(handCards);
                chainSplitter.splitByChains();
                hintGroups = chainSplitter.getGroups();
                groupSplitter.splitByGroups();
                List<List<Card>> groups = groupSplitter.getGroups();
                hintGroups = mergeHints(hintGroups, groups);
            }
            if (hintGroups.size() == 0) {
                return;
            }
            selectNextHint();
        } else {
            if (hintGroups == null) {
                // lastPlayedCards is rebuilt before each findBeating call, so each search starts
                // from a freshly sorted copy of the cards to beat.
                loadLastPlayed(lastIndexes);
                CardSplitter chainSplitter = new CardSplitter(handCards);
                CardSplitter groupSplitter = new CardSplitter(handCards);
                chainSplitter.splitByChains();
                hintGroups = chainSplitter.findBeating(lastPlayedCards);
                loadLastPlayed(lastPlayedIndexes);
                groupSplitter.splitByGroups();
                List<List<Card>> groups = groupSplitter.findBeating(lastPlayedCards);
                hintGroups = mergeHints(hintGroups, groups);
            }
            // When nothing beats the last play, pressing hint passes for the player.
            if (hintGroups.size() == 0) {
                pass();
                resetHintIndex();
                return;
            }
            selectNextHint();
        }
        updateLandlordTip();
    }

    // If the cards raised before the press are exactly the next hint, it moves one step further.
    // For example, if the player raised hint 0 by hand and presses hint with hintIndex at -1,
    // index 0 matches and hint 1 is raised instead; with a single hint the skip wraps back to it.
    private void selectNextHint() {
        nextHintIndex();
        List<Card> hint = hintGroups.get(hintIndex);
        boolean sameAsRaised;
        // The sizes must match first, and then every hint card must be among the raised ones.
        if (raisedBeforeHint.size() == hint.size()) {
            int k = 0;
            while (true) {
                if (k >= hint.size()) {
                    sameAsRaised = true;
                    break;
                }
                if (raisedBeforeHint.get(hint.get(k).getNumber()) == null) {
                    sameAsRaised = false;
                    break;
                }
                k++;
            }
        } else {
            sameAsRaised = false;
        }
        // the raised cards already were this hint, so move on to the next one
        if (sameAsRaised) {
            nextHintIndex();
            hint = hintGroups.get(hintIndex);
        }
        for (int k = 0; k < hint.size(); k++) {
            pokeViews[hint.get(k).getNumber()].params.topMargin = 0;
            pokeViews[hint.get(k).getNumber()].setLayoutParams(pokeViews[hint.get(k).getNumber()].params);
            pokeViews[hint.get(k).getNumber()].selected = true;
        }
    }

    // True only when there is a play to beat and neither split finds a beating group; a free lead
    // or an empty index array gives false. If only the group search returns null, the chain
    // results alone decide.
    public boolean cannotBeatLast() {
        int[] lastIndexes = lastPlayedIndexes;
        if (lastIndexes != null && lastIndexes.length > 0) {
            loadLastPlayed(lastIndexes);
            CardSplitter chainSplitter = new CardSplitter(handCards);
            CardSplitter groupSplitter = new CardSplitter(handCards);
            chainSplitter.splitByChains();
            List<List<Card>> hints = chainSplitter.findBeating(lastPlayedCards);
            loadLastPlayed(lastPlayedIndexes);
            groupSplitter.splitByGroups();
            List<List<Card>> groupHints = groupSplitter.findBeating(lastPlayedCards);
            if (hints != null && groupHints != null) {
                hints = mergeHints(hints, groupHints);
            }
            if (hints == null || hints.size() == 0) {
                return true;
            }
        }
        return false;
    }

    private void showCannotBeatToast() {
        // The countdown starts at 20, and after the toast its text is set to 5. Because cannotBeat
        // is true, the tick after 0 passes for the player, about six seconds later.
        startPlayCountdown(1);
        View view = getLayoutInflater().inflate(R.layout.my_toast, null);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setMargin(0.0F, 0.1F);
        toast.setView(view);
        toast.show();
        getTimeText(1).setText("5");
    }

    // Rebuilds the hand from deck indexes: it sorts them, gives each view id 100 plus its position
    // and a left margin of spacing times position, and appends it to handCards, which the caller
    // must clear first. Spacing is 710 / (n − 1) capped at 50: 17 cards give 44, 20 give 37, and
    // 10 would give 78 and are capped at 50.
    public void showHandCards(int[] indexes) {
        handLayout.removeAllViews();
        sortedIndexes = CardUtils.sortIndexes(indexes, pokeViews);
        for (int i = 0; i < sortedIndexes.length; i++) {
            Card card = pokeViews[sortedIndexes[i]];
            card.getPokeImage().setImageDrawable(DrawableLoader.getDrawable(card.getBitmapResID(), true));
            card.setId(i + 100);
            cardSpacing = indexes != null && indexes.length > 1 ? 710 / (indexes.length - 1) : cardSpacing;
            if (cardSpacing > 50) {
                cardSpacing = 50;
            }
            handLayout.setDistance(ScreenUtils.scaleWidth(cardSpacing));
            card.params.leftMargin = ScreenUtils.scaleWidth(cardSpacing * i);
            card.params.topMargin = Card.restMargin;
            card.getInnerLayout().setBackgroundDrawable(DrawableLoader.getDrawable(R.drawable.poker_div, true));
            card.getInnerLayout().setVisibility(View.GONE);
            card.setClickable(false);
            // The view may still sit in a pass layout from an earlier trick, and it must leave
            // that parent before it is added here.
            ViewGroup parent = (ViewGroup) card.getParent();
            if (parent != null) {
                parent.removeView(card);
            }
            handLayout.addView(card, card.params);
            handCards.add(card);
        }
    }

    // Every button shares onClick and the one touch listener from GameConfig. The bindings hold
    // the Button objects, so they stay in place when showCallButtons changes the ids.
    private void initListeners() {
        bindClick(passButton);
        bindClick(hintButton);
        bindClick(playButton);
        bindClick(callThreeButton);
        bindClick(findViewById(R.id.ib_leaderboard));
        bindClick(findViewById(R.id.iv_feedback));
        bindClick(findViewById(R.id.game_set));
        bindClick(findViewById(R.id.game_robot));
        bindClick(cancelTuoguanText);
        bindClick(recorderButton);
    }

    private void bindClick(View view) {
        view.setOnClickListener(this);
        view.setOnTouchListener(GameConfig.buttonTouchListener);
    }

    // Creates the deck views and finds the layout views; the button bar starts with the calling
    // ids from the layout, which showCallButtons swaps later. The NUM.ttf font is applied to the
    // card-count and score texts.
    private void initViews() {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/NUM.ttf");
        pokeViews = DeckFactory.createDeck(this);
        beanText = (TextView) findViewById(R.id.presonal_bean);
        clockText = (TextView) findViewById(R.id.tv_time);
        buttonBar = (LinearLayout) findViewById(R.id.ll_bt);
        passButton = (Button) buttonBar.findViewById(R.id.bujiaoButton);
        hintButton = (Button) buttonBar.findViewById(R.id.fen1Button);
        playButton = (Button) buttonBar.findViewById(R.id.fen2Button);
        callThreeButton = (Button) buttonBar.findViewById(R.id.fen3Button);
        landlordMark1 = findViewById(R.id.iv_c1);
        landlordMark2 = findViewById(R.id.iv_c2);
        landlordMark3 = findViewById(R.id.iv_c3);
        player2CountText = (TextView) findViewById(R.id.play2_surplus_count);
        player3CountText = (TextView) findViewById(R.id.play3_surplus_count);
        player2CountText.setTypeface(typeface);
        player3CountText.setTypeface(typeface);
        play1TimeText = (TextView) findViewById(R.id.play1Time);
        play2TimeText = (TextView) findViewById(R.id.play2Time);
        play3TimeText = (TextView) findViewById(R.id.play3Time);
        handLayout = (TouchRelativeLayout) findViewById(R.id.play_cards);
        handLayout.setListener(this);
        handLayout.setDistance(ScreenUtils.scaleWidth(cardSpacing));
        landlordTipView = (ImageView) findViewById(R.id.iv_dizhu_tips);
        pass1Layout = (RelativeLayout) findViewById(R.id.play1_pass_card);
        pass2Layout = (RelativeLayout) findViewById(R.id.play2pass_card);
        pass3Layout = (RelativeLayout) findViewById(R.id.play3_pass_card);
        dizhuCardLayout = (RelativeLayout) findViewById(R.id.dizhucard);
        gameBgLayout = (RelativeLayout) findViewById(R.id.doudizhugame_relative);
        avatar1 = (ImageView) findViewById(R.id.playimageView1);
        overlay1 = (ImageView) findViewById(R.id.zhezhao1);
        overlay1.setVisibility(View.GONE);
        avatar2 = (ImageView) findViewById(R.id.playimageView2);
        overlay2 = (ImageView) findViewById(R.id.zhezhao2);
        overlay2.setVisibility(View.GONE);
        avatar3 = (ImageView) findViewById(R.id.playimageView3);
        overlay3 = (ImageView) findViewById(R.id.zhezhao3);
        overlay3.setVisibility(View.GONE);
        player1NameText = (TextView) findViewById(R.id.playTextView1);
        player2NameText = (TextView) findViewById(R.id.playTextView2);
        player3NameText = (TextView) findViewById(R.id.playTextView3);
        player1ResultText = (TextView) findViewById(R.id.play1_winners_or_losers_tv);
        player2ResultText = (TextView) findViewById(R.id.play2_winners_or_losers_tv);
        player3ResultText = (TextView) findViewById(R.id.play3_winners_or_losers_tv);
        player1ResultText.setVisibility(View.GONE);
        player2ResultText.setVisibility(View.GONE);
        player3ResultText.setVisibility(View.GONE);
        player1ResultText.setTypeface(typeface);
        player2ResultText.setTypeface(typeface);
        player3ResultText.setTypeface(typeface);
        multipleText = (TextView) findViewById(R.id.tv_beishu);
        bombImage = (ImageView) findViewById(R.id.zhadan_iv);
        streakImage = (ImageView) findViewById(R.id.play_anim_layout_liandui);
        planeAnimView = (ImageView) findViewById(R.id.play_anim_layout_feiji);
        rocketImage = (ImageView) findViewById(R.id.play_anim_layout_wangzha);
        tuoguanLayout = (RelativeLayout) findViewById(R.id.tuo_guan_layout);
        cancelTuoguanText = (TextView) tuoguanLayout.findViewById(R.id.tv_tuoguan_cancel);
        // The red background is the default when nothing is saved.
        bgRed = PrefsManager.getInstance().getPreferences().getBoolean("isBgRed", true);
        updateBackground();
        resetPlayers();
        recorderButton = (Button) findViewById(R.id.btn_jipaiqi);
        recorderPanel = findViewById(R.id.layout_jipaiqi);
        initRecorderViews();
        resetCardCounts();
        ScreenUtils.adaptLayout(doudizhuLayout, false);
        dizhuTipCard = new Card(this);
        dizhuTipCard.getPokeImage().setImageResource(R.drawable.dizhu_tip2);
    }

    // Binds the fifteen recorder texts that refreshRecorder fills.
    public void initRecorderViews() {
        bigJokerCount = (TextView) findViewById(R.id.pork_kingb);
        smallJokerCount = (TextView) findViewById(R.id.pork_kings);
        count2 = (TextView) findViewById(R.id.pork_2);
        countA = (TextView) findViewById(R.id.pork_A);
        countK = (TextView) findViewById(R.id.pork_K);
        countQ = (TextView) findViewById(R.id.pork_Q);
        countJ = (TextView) findViewById(R.id.pork_J);
        count10 = (TextView) findViewById(R.id.pork_10);
        count9 = (TextView) findViewById(R.id.pork_9);
        count8 = (TextView) findViewById(R.id.pork_8);
        count7 = (TextView) findViewById(R.id.pork_7);
        count6 = (TextView) findViewById(R.id.pork_6);
        count5 = (TextView) findViewById(R.id.pork_5);
        count4 = (TextView) findViewById(R.id.pork_4);
        count3 = (TextView) findViewById(R.id.pork_3);
    }

    // Picks gamebg2 when bgRed is set and gamebg otherwise, loaded through DrawableLoader.
    public void updateBackground() {
        if (bgRed) {
            gameBgLayout.setBackgroundDrawable(DrawableLoader.getDrawable(R.drawable.gamebg2, false));
        } else {
            gameBgLayout.setBackgroundDrawable(DrawableLoader.getDrawable(R.drawable.gamebg, false));
        }
    }

    // The tip image sits over the last, rightmost card of the landlord's hand and is raised or
    // lowered with it to stay aligned; once the hand is empty the tip is hidden.
    public void updateLandlordTip() {
        if (iAmLandlord) {
            if (handCards.size() > 0) {
                List<Card> cards = handCards;
                raiseLandlordTip(cards.get(cards.size() - 1).selected);
            } else if (landlordTipView.getVisibility() != View.GONE) {
                landlordTipView.setVisibility(View.GONE);
            }
        }
    }

    // Raised uses a top margin of 0, the same as a selected card; otherwise it uses
    // Card.restMargin.
    private void raiseLandlordTip(boolean raised) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) landlordTipView.getLayoutParams();
        if (raised) {
            layoutParams.topMargin = 0;
        } else {
            layoutParams.topMargin = Card.restMargin;
        }
        landlordTipView.setLayoutParams(layoutParams);
    }

    // picks three different numbers below 8
    private void pickRandomIndexes() {
        // Draws again until the values differ; at most two of the eight values are refused for the
        // third draw.
        randomIndex1 = GameConfig.random.nextInt(8);
        randomIndex2 = GameConfig.random.nextInt(8);
        while (randomIndex2 == randomIndex1) {
            randomIndex2 = GameConfig.random.nextInt(8);
        }
        randomIndex3 = GameConfig.random.nextInt(8);
        while (randomIndex3 == randomIndex1 || randomIndex3 == randomIndex2) {
            randomIndex3 = GameConfig.random.nextInt(8);
        }
    }

    // Puts every avatar back to the farmer image and both opponents' counts to 17, and clears
    // lastPlayedIndexes so the first turn is a free lead.
    private void resetPlayers() {
        pickRandomIndexes();
        avatar1.setImageDrawable(DrawableLoader.getDrawable(R.drawable.nongmin, true));
        avatar2.setImageDrawable(DrawableLoader.getDrawable(R.drawable.nongmin, true));
        avatar3.setImageDrawable(DrawableLoader.getDrawable(R.drawable.nongmin, true));
        player2CountText.setText("17");
        player3CountText.setText("17");
        lastPlayedIndexes = null;
    }

    // Shows the formatted bean total and the title that GameConfig derives from it.
    public void updateBeans() {
        beanText.setText(GameConfig.formatBeans(beanCount, this));
        levelTitleRes = GameConfig.getLevelTitle(beanCount);
        player1NameText.setText(levelTitleRes);
    }

    // Seat 2 takes prefix indexes[0] and suffix indexes[2], and seat 3 takes prefix indexes[1] and
    // suffix indexes[3].
    public void randomizeOpponentNames() {
        int[] indexes = GameConfig.randomNameIndexes();
        player2Name = getString(GameConfig.namePrefixes[indexes[0]]) + getString(GameConfig.nameSuffixes[indexes[2]]);
        player3Name = getString(GameConfig.namePrefixes[indexes[1]]) + getString(GameConfig.nameSuffixes[indexes[3]]);
        player2NameText.setText(player2Name);
        player3NameText.setText(player3Name);
    }

    private void initHandler() {
        // Created on the main thread in onCreate, so every message handled here runs on the main
        // thread no matter which thread or task posted it.
        uiHandler = new Handler() {
            // Lets the hand area height and the landlord tip size be set from the Card dimensions
            // only once, at the first deal.
            private boolean firstDeal = true;

            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                int what = message.what;
                // Code 20 acts like the back key.
                if (what == 20) {
                    handleBack();
                } else if (what == turnMsgId) {
                    // the player's turn to play
                    if (tuoguanMode) {
                        autoPlay();
                    } else {
                        startMyTurn();
                    }
                } else if (what == hideTuoguanMsgId) {
                    hideTuoguan();
                } else if (what == clockMsgId) {
                    updateClock();
                } else if (what == 1111) {
                    resetTable();
                } else {
                    // Only case 5 uses this; it stays 0 for the other cases.
                    int remaining = 0;
                    switch (what) {
                        // Codes -1 to -3 are score animation steps from animateScore, with what
                        // set to minus the seat; positive values get a plus sign, and zero or
                        // negative values are shown as they are.
                        case -3:
                            if (message.arg1 > 0) {
                                player3ResultText.setText("+" + message.arg1);
                                break;
                            }
                            player3ResultText.setText("" + message.arg1);
                            break;
                        case -2:
                            if (message.arg1 > 0) {
                                player2ResultText.setText("+" + message.arg1);
                                break;
                            }
                            player2ResultText.setText("" + message.arg1);
                            break;
                        case -1:
                            if (message.arg1 > 0) {
                                player1ResultText.setText("+" + message.arg1);
                                break;
                            }
                            player1ResultText.setText("" + message.arg1);
                            break;
                        // Deal arrived. The hand is shown before the recorder subtracts it, and
                        // the seat numbers written to the time texts are replaced by 20 when a
                        // countdown starts on that text.
                        case 0:
                            {
                                // cards are dealt
                                cancelCountdown();
                                hideWaiting();
                                handCards.clear();
                                if (firstDeal) {
                                    handLayout.getLayoutParams().height = Card.cardHeight + Card.restMargin;
                                    ViewGroup.LayoutParams layoutParams = landlordTipView.getLayoutParams();
                                    layoutParams.width = Card.cardWidth;
                                    layoutParams.height = Card.cardHeight;
                                    firstDeal = false;
                                }
                                showHandCards(dealtIndexes);
                                countOwnCards(dealtIndexes);
                                play1TimeText.setText(String.valueOf(mySeat));
                                int nextSeat = nextPlayer(mySeat);
                                play2TimeText.setText(String.valueOf(nextSeat));
                                int previousSeat = previousSeat(mySeat);
                                play3TimeText.setText(String.valueOf(previousSeat));
                                // onCallTurn starts the first caller's timer, and nextCaller then
                                // handles that seat: it shows buttons for the player or schedules
                                // a computer bid.
                                onCallTurn(currentDeal.getFirstSeat());
                                nextCaller(currentDeal.getFirstSeat());
                                break;
                            }
                        // A computer bid is due. arg1 is the seat whose turn comes next and arg2
                        // the score just called. When the next seat is the player, the caller was
                        // seat 3, whose timer is flag -1; otherwise flag 1, seat 2's timer, is
                        // stopped.
                        case 1:
                            if (message.arg1 == mySeat) {
                                isMyTurn = true;
                                stopCallCountdown(-1);
                            } else {
                                isMyTurn = false;
                                stopCallCountdown(1);
                            }
                            onCallMade(message.arg1, message.arg2);
                            break;
                        // Only the first message 2 of a deal counts; resetTable clears the flag
                        // for the next one.
                        case 2:
                            if (!landlordDecided) {
                                landlordDecided = true;
                                onLandlordDecided(message);
                            }
                            break;
                        // A computer move published by AiPlayTask; the seat that moved is the one
                        // before the record's next seat, and its remaining card count is shown.
                        case 3:
                            {
                                hideButtons();
                                PlayRecord record = (PlayRecord) message.obj;
                                onOtherPlayed(record, false);
                                updateCardCount(record.getCardCount(), previousSeat(record.getNextSeat()));
                                break;
                            }
                        // settleGame has filled seatResults; the recorder is closed before the
                        // final hands are shown.
                        case 4:
                            {
                                setRecorderVisible(false);
                                hideButtons();
                                showGameResult(seatResults);
                                break;
                            }
                        // Call countdown tick. Only the player's timer acts at zero, by calling 0
                        // for the player; an opponent's timer stays at 1 until its bid message
                        // arrives. The warning sound plays when 6 is reached, unless the gender
                        // code is "3", so a text of 7 ticking to 6 sounds it.
                        case 5:
                            {
                                // call countdown tick
                                int seatFlag = message.arg1;
                                if (seatFlag == 0) {
                                    if (play1TimeText != null) {
                                        remaining = Integer.parseInt(play1TimeText.getText().toString()) - 1;
                                        if (remaining == 0) {
                                            onCall(0);
                                            return;
                                        }
                                        play1TimeText.setText(String.valueOf(remaining));
                                    }
                                } else if (seatFlag == 1) {
                                    if (play2TimeText != null) {
                                        remaining = Integer.parseInt(play2TimeText.getText().toString()) - 1;
                                        if (remaining != 0) {
                                            play2TimeText.setText(String.valueOf(remaining));
                                        }
                                    }
                                } else if (seatFlag == -1 && play3TimeText != null) {
                                    remaining = Integer.parseInt(play3TimeText.getText().toString()) - 1;
                                    if (remaining != 0) {
                                        play3TimeText.setText(String.valueOf(remaining));
                                    }
                                }
                                if (remaining == 6 && !"3".equals(gender)) {
                                    SoundManager.getInstance().play(R.raw.warn);
                                }
                                break;
                            }
                        // Play countdown tick. It counts from 20 down to 0, and on the next tick
                        // it cancels itself and resets the text to 20. Only the player's seat
                        // passes automatically, and only when cannotBeat is set; in every other
                        // case the timer just stops. At 5 the text shakes while the button bar is
                        // visible and a play is possible.
                        case 6:
                            {
                                // play countdown tick
                                TextView view = getTimeText(message.arg1);
                                if (view != null) {
                                    int left = Integer.parseInt(view.getText().toString()) - 1;
                                    if (left != -1) {
                                        view.setText(String.valueOf(left));
                                        if (buttonBar.getVisibility() == View.VISIBLE && !cannotBeat && left == 5) {
                                            view.startAnimation(AnimationUtils.loadAnimation(selfActivity, R.anim.shake));
                                        }
                                        break;
                                    }
                                    cancelCountdown();
                                    view.setText(String.valueOf(20));
                                    if (message.arg1 == 1 && cannotBeat) {
                                        pass();
                                    }
                                }
                                break;
                            }
                        // Code 25 leaves the game and 26 starts a new one; uiHandler is given to
                        // GameEndDialog, so the result dialog can post into this handler.
                        default:
                            switch (what) {
                                case 25:
                                    exitGame();
                                    break;
                                case 26:
                                    restartGame();
                                    break;
                                default:
                                    break;
                            }
                            break;
                    }
                }
            }

            // Shows the waiting view and resets the recorder counts, then posts 1111 from a short
            // thread, so resetTable runs in a later handler message rather than inside this one.
            private void restartGame() {
                showWaiting();
                resetCardCounts();
                new Thread() {
                    @Override
                    public void run() {
                        uiHandler.sendEmptyMessage(1111);
                    }
                }.start();
            }

            // Returns every per-deal field and view to its starting state, then deals after a
            // delay. currentDeal and both trackers become null, so nothing may use them until the
            // next deal and landlord decision create them again.
            private void resetTable() {
                callSent = false;
                showCallButtons(true);
                landlordDecided = false;
                // Only seats 2 and 3 have count texts, and only the warned ones had turned red.
                for (int seat = 2; seat < 4; seat++) {
                    if (warnedSeats.containsKey(seat)) {
                        getCountText(seat).setTextColor(getResources().getColor(R.color.white));
                    }
                }
                warnedSeats.clear();
                landlordTipView.setVisibility(View.GONE);
                if (landlordMark1.getVisibility() != View.INVISIBLE) {
                    landlordMark1.setVisibility(View.INVISIBLE);
                }
                if (landlordMark2.getVisibility() != View.INVISIBLE) {
                    landlordMark2.setVisibility(View.INVISIBLE);
                }
                if (landlordMark3.getVisibility() != View.INVISIBLE) {
                    landlordMark3.setVisibility(View.INVISIBLE);
                }
                showBackCards();
                randomizeOpponentNames();
                multipleText.setText("1");
                if (hintButton.getVisibility() != View.VISIBLE) {
                    hintButton.setVisibility(View.VISIBLE);
                }
                freeLead = true;
                hintIndex = -1;
                currentDeal = null;
                callTurnSeat = 0;
                player3Cards = null;
                player2Cards = null;
                tracker3 = null;
                tracker2 = null;
                lastCards = null;
                landlordFirstPlayed = false;
                landlordCountAfterFirst = 0;
                callRound = 0;
                highestCall = 0;
                turnSeat = 0;
                lastPlaySeat = 0;
                handLayout.removeAllViews();
                pass1Layout.removeAllViews();
                pass3Layout.removeAllViews();
                pass2Layout.removeAllViews();
                player1ResultText.setVisibility(View.GONE);
                player2ResultText.setVisibility(View.GONE);
                player3ResultText.setVisibility(View.GONE);
                resetCardSizes();
                handCards.clear();
                selectedCards.clear();
                lastPlayedCards.clear();
                checkCards.clear();
                resetPlayers();
                SoundManager.enabled = true;
                playBgMusic(true);
                dealNewGame(false);
            }

            private void showWaiting() {
                if (waitingView != null) {
                    waitingView.setVisibility(View.VISIBLE);
                    waitingView.startLoading();
                }
            }

            private void hideWaiting() {
                if (waitingView != null) {
                    waitingView.setVisibility(View.GONE);
                    waitingView.stopLoading();
                }
            }

            // arg1 is the landlord seat and arg2 the winning score, which becomes the starting
            // multiplier. The bubble for the deciding call is drawn here when highestCall is 3 or
            // callRound is 3, since no message 1 drew it.
            private void onLandlordDecided(Message message) {
                buttonBar.setVisibility(View.GONE);
                landlordSeat = message.arg1;
                markLandlord(landlordSeat);
                iAmLandlord = mySeat == landlordSeat;
                if (iAmLandlord) {
                    landlordTipView.setVisibility(View.VISIBLE);
                    updateLandlordTip();
                }
                if (highestCall == 3 || callRound == 3) {
                    int score = message.arg2;
                    showCallResult(score, previousSeat(callTurnSeat));
                }
                // Each branch stops the call timer of the landlord's own seat: flag 0 for the
                // player, flag -1 for seat 3 (the seat the player follows) and flag 1 for seat 2.
                isMyTurn = false;
                if (landlordSeat == mySeat) {
                    isMyTurn = true;
                    stopCallCountdown(0);
                } else {
                    if (nextPlayer(landlordSeat) == mySeat) {
                        stopCallCountdown(-1);
                    } else {
                        stopCallCountdown(1);
                    }
                }
                // getCountText returns null for seat 1, so only a computer landlord's count text
                // is set to 20.
                if (!isMyTurn) {
                    getCountText(landlordSeat).setText("20");
                }
                multiplier = message.arg2;
                multipleText.setText(String.valueOf(multiplier));
                // The landlord's hand grows to 20, and for a computer landlord its first move is
                // scheduled; startLandlordTurn then shows that seat's play timer.
                takeBottomCards(currentDeal.getBottomCards(), message.arg1);
                startLandlordTurn();
            }
        };
    }

    // onOtherPlayed shrinks the card views it shows in the pass layouts, and the same views are
    // reused next hand, so their size and selection must be restored.
    private void resetCardSizes() {
        for (int i = 0; i < pokeViews.length; i++) {
            pokeViews[i].params.width = Card.cardWidth;
            pokeViews[i].params.height = Card.cardHeight;
            pokeViews[i].selected = false;
        }
    }

    // Hides the settings and leaderboard dialogs if they have been created.
    private void dismissDialogs() {
        if (settingDialog != null) {
            settingDialog.hide();
        }
        if (leaderboardDialog != null) {
            leaderboardDialog.hide();
        }
    }

    // Shows the three bottom cards face down, overlapping 13 scaled units apart, until
    // takeBottomCards turns them face up.
    private void showBackCards() {
        dizhuCardLayout.removeAllViews();
        for (int i = 0; i < 3; i++) {
            Card card = new Card(selfActivity);
            card.getPokeImage().setImageDrawable(DrawableLoader.getDrawable(R.drawable.pukes, true));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Card.smallWidth, Card.smallHeight);
            params.leftMargin = ScreenUtils.scaleWidth(i * 13);
            dizhuCardLayout.addView(card, params);
            freeLead = false;
        }
    }

    // Lowers any raised cards and tells the computer side that the player passed, with the
    // player's card count. The cards still to beat are attached as lastCards only when seat 3 made
    // the last play.
    private void pass() {
        try {
            cannotBeat = false;
            for (int i = 0; i < handCards.size(); i++) {
                if (pokeViews[handCards.get(i).getNumber()].selected) {
                    pokeViews[handCards.get(i).getNumber()].params.topMargin = Card.restMargin;
                    pokeViews[handCards.get(i).getNumber()].setLayoutParams(pokeViews[handCards.get(i).getNumber()].params);
                    pokeViews[handCards.get(i).getNumber()].selected = false;
                }
            }
            resetHintIndex();
            if (followingSeat(lastPlaySeat) == 1 && lastPlayedIndexes != null && lastPlayedIndexes.length > 0) {
                PlayRecord record = new PlayRecord();
                record.setLastCards(toCards(lastPlayedIndexes));
                record.setCardCount(handCards.size());
                nextAiTurn(record);
            } else {
                PlayRecord record = new PlayRecord();
                record.setCardCount(handCards.size());
                nextAiTurn(record);
            }
            ImageView view = new ImageView(selfActivity);
            view.setBackgroundDrawable(DrawableLoader.getDrawable(R.drawable.play_buchu, true));
            pass1Layout.removeAllViews();
            pass1Layout.addView(view, ScreenUtils.centeredParams(view));
            ViewAnims.showPopAnim(pass1Layout, selfActivity);
            stopCallCountdown(0);
            // Seat 2 acts after the player, so its play timer starts.
            startPlayCountdown(nextPlayer(mySeat));
            if ("1".equals(gender)) {
                SoundManager.getInstance().play(R.raw.nv_pass);
            } else if ("0".equals(gender)) {
                SoundManager.getInstance().play(R.raw.nan_pass);
            }
            // The overlay marks seats that are not acting: the player's is shown and seat 2's
            // hidden, and seat 2's old bubble is cleared.
            overlay1.setVisibility(View.VISIBLE);
            getOverlay(nextPlayer(mySeat)).setVisibility(View.GONE);
            getPassLayout(nextPlayer(mySeat)).removeAllViews();
            hideButtons();
            updateLandlordTip();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playSelected(boolean fromTouch) {
        playCards(fromTouch, null);
    }

    // Plays either the given cards or the raised ones. Type 0 shows the rule toast. When
    // following, loadLastPlayed refreshes the cards to beat and canBeat decides; on a free lead
    // any valid type is accepted. Accepted cards go to pass1Layout, into both trackers' played
    // lists, and to nextAiTurn with the new hand size, and the player's next turn becomes a free
    // lead until an opponent plays.
    private void playCards(boolean fromTouch, List<Card> cards) {
        playLevel = -1;
        selectedCards.clear();
        if (cards != null) {
            for (int i = 0; i < cards.size(); i++) {
                selectedCards.add(cards.get(i));
            }
        } else {
            for (Card card : handCards) {
                if (card.selected) {
                    selectedCards.add(card);
                }
            }
        }
        resetHintIndex();
        int[] lastIndexes = lastPlayedIndexes;
        boolean accepted = true;
        // Only a null lastPlayedIndexes sets freeLead here; otherwise it keeps the value that
        // onOtherPlayed or showBackCards left.
        if (lastIndexes == null) {
            freeLead = true;
        }
        if (selectedCards.size() != 0) {
            checkCards.clear();
            for (Card card : selectedCards) {
                checkCards.add(card);
            }
            playType = CardUtils.getCardType(checkCards);
            playLevel = CardUtils.getTypeLevel(playType, checkCards);
            if (playType == 0) {
                showRuleToast(fromTouch);
                return;
            }
            if (!freeLead) {
                lastPlayType = loadLastPlayed(lastPlayedIndexes);
                if (CardUtils.canBeat(lastPlayType, playType, CardUtils.toValues(lastPlayedCards),
                        CardUtils.toValues(selectedCards), lastPlayedIndexes.length, selectedCards.size())) {
                    removePlayedCards(selectedCards, false);
                    resetHintIndex();
                    if (selectedCards != null && selectedCards.size() > 0) {
                        lastPlaySeat = 1;
                        PlayRecord record = new PlayRecord();
                        record.setCards(selectedCards);
                        tracker2.playedCards.addAll(selectedCards);
                        tracker3.playedCards.addAll(selectedCards);
                        record.setCardCount(handCards.size());
                        nextAiTurn(record);
                    }
                    hideButtons();
                    freeLead = true;
                    lastPlayedIndexes = null;
                    // Checked before the voice and effect, so a bomb or rocket raises the
                    // displayed multiplier at the moment it is played.
                    applyMultiplier(playType);
                    playCardSound(playType, playLevel, gender, mySeat == landlordSeat);
                    CardTypeEffects.playEffect(playType, gameBgLayout);
                    if (handLayout.getChildCount() > 0) {
                        overlay1.setVisibility(View.VISIBLE);
                        getOverlay(nextPlayer(mySeat)).setVisibility(View.GONE);
                        getPassLayout(nextPlayer(mySeat)).removeAllViews();
                    }
                } else {
                    showRuleToast(fromTouch);
                    accepted = false;
                }
            } else {
                applyMultiplier(playType);
                removePlayedCards(selectedCards, false);
                resetHintIndex();
                lastPlaySeat = 1;
                PlayRecord record = new PlayRecord();
                record.setCards(selectedCards);
                tracker2.playedCards.addAll(selectedCards);
                tracker3.playedCards.addAll(selectedCards);
                record.setCardCount(handCards.size());
                // For example, a landlord who opens with a five-card chain keeps 15; if the
                // farmers win while the landlord still holds 15, settleGame doubles the score as a
                // spring.
                if (!landlordFirstPlayed && mySeat == landlordSeat) {
                    landlordFirstPlayed = true;
                    landlordCountAfterFirst = 20 - record.getCards().size();
                }
                nextAiTurn(record);
                hideButtons();
                freeLead = true;
                lastPlayedIndexes = null;
                playCardSound(playType, playLevel, gender, mySeat == landlordSeat);
                CardTypeEffects.playEffect(playType, gameBgLayout);
                if (handLayout.getChildCount() > 0) {
                    overlay1.setVisibility(View.VISIBLE);
                    getOverlay(nextPlayer(mySeat)).setVisibility(View.GONE);
                    getPassLayout(nextPlayer(mySeat)).removeAllViews();
                }
            }
            // A play made by touch resets the hand layout's touch state, whether or not it was
            // accepted.
            if (fromTouch) {
                handLayout.resetTouch();
            }
            if (accepted) {
                if (selectedCards != null) {
                    onCardsPlayed(mySeat, selectedCards);
                }
            }
            updateLandlordTip();
            return;
        }
        showRuleToast(fromTouch);
    }

    // A custom toast near the bottom of the screen, shown for an invalid selection or one that
    // does not beat the last play.
    private void showRuleToast(boolean fromTouch) {
        if (fromTouch) {
            handLayout.resetTouch();
        }
        View view = getLayoutInflater().inflate(R.layout.my_toast_rule, null);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setMargin(0.0F, 0.1F);
        toast.setView(view);
        toast.show();
    }

    // bombs (6) and the rocket (13) double the multiplier
    public void applyMultiplier(int type) {
        // For example, a call of 2 followed by a bomb and then a rocket gives 2, 4 and then 8.
        // Both the player's plays and the opponents' plays pass through here.
        if (type == 6 || type == 13) {
            multiplier *= 2;
            multipleText.setText(String.valueOf(multiplier));
        }
    }

    // Stops sounds and timers, then lays out every seat's remaining cards: the player's with
    // showHandCards and the opponents' face up in their pass layouts. It also starts the score
    // count-ups. After 3000 ms the result dialog appears on the main thread, then statistics are
    // saved and the ad check runs.
    public void showGameResult(final List<PlayRecord> records) {
        SoundManager.getInstance().stopEffects();
        SoundManager.getInstance().pauseBgMusic();
        cancelCountdown();
        dismissDialogs();
        if (!"3".equals(gender)) {
            SoundManager.getInstance().play(R.raw.get_glod);
        }
        for (PlayRecord record : records) {
            List<Card> cards = record.getCards();
            // The seat after the player, seat 2, is drawn in pass2Layout; the other computer seat
            // is drawn in pass3Layout.
            int rightSeat = nextPlayer(mySeat);
            if (record.getSeat() == mySeat) {
                int[] indexes = new int[cards.size()];
                for (int k = 0; k < cards.size(); k++) {
                    indexes[k] = cards.get(k).getNumber();
                }
                handCards.clear();
                showHandCards(indexes);
                animateScore(1, record.getScore());
                continue;
            }
            if (record.getSeat() == rightSeat) {
                if (cards.size() > 0) {
                    showPlayedCards(cards, pass2Layout, landlordSeat == 2);
                }
                animateScore(2, record.getScore());
                continue;
            }
            if (cards.size() > 0) {
                showPlayedCards(cards, pass3Layout, landlordSeat == 3);
            }
            animateScore(3, record.getScore());
        }
        TaskScheduler.schedule(new DelayedTask() {
            @Override
            public void run() {
                // runOnUiThread keeps the dialog work on the main thread, whatever thread the
                // scheduler runs the task on.
                selfActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialogs();
                        if (resultDialog == null) {
                            resultDialog = new GameEndDialog(selfActivity, mySeat, uiHandler);
                            resultDialog.initViews();
                        }
                        resultDialog.setPlayers(records);
                        resultDialog.addToScreen();
                        resultDialog.showResults();
                        if (recordGain != 0) {
                            resultDialog.showTitle(recordGain);
                        } else {
                            resultDialog.hideTitle();
                        }
                        updateBeans();
                        savePrefs();
                        maybeShowAd();
                    }
                });
            }
        }, 3000L);
    }

    // Appends each extra group that hints does not already contain, comparing with List.equals
    // (same cards in the same order), and returns the grown hints list. When hints is empty it
    // returns extraHints itself, so the result may be either argument; neither may be null.
    public List<List<Card>> mergeHints(List<List<Card>> hints, List<List<Card>> extraHints) {
        if (hints.size() == 0) {
            hints = extraHints;
        } else {
            for (int i = 0; i < extraHints.size(); i++) {
                if (!hints.contains(extraHints.get(i))) {
                    hints.add(extraHints.get(i));
                }
            }
        }
        return hints;
    }

    // Opens a mail app with a SENDTO intent; the subject joins the feedback text, app name and
    // version code with underscores. If no app can handle it, startActivity throws and a toast
    // reports it.
    public void sendFeedback() {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse(getString(R.string.mailaddress)));
            intent.putExtra(Intent.EXTRA_SUBJECT,
                    getString(R.string.feedback) + "_" + getString(R.string.app_name) + "_" + getVersionCode(this));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, R.string.mail_err_tip, Toast.LENGTH_SHORT).show();
        }
    }

    // Returns 0 when the package cannot be found.
    public static int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        int versionCode = 0;
        try {
            versionCode = packageManager.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    // ends the game screen, as the exit dialog's OK does
    public void exitGame() {
        // finish leads to onDestroy, which stops the clock and ends the process.
        finish();
    }

    // Uses the game id held in unityGameId.
    private void initUnityAds() {
        UnityAds.initialize(this, unityGameId);
    }

    // after more than three games, a rewarded video is shown following a win
    public void maybeShowAd() {
        // Grows by one for each result. The first time it passes 3 without Unity Ads set up, that
        // call only sets it up. After a win with the ad ready, the count goes back to 0 and
        // skipResume keeps the returning onResume idle; if the ad is not ready, a load is
        // requested and the next won game tries again.
        adCount++;
        if (adCount > 3) {
            if (!unityAdsInited) {
                initUnityAds();
                unityAdsInited = true;
            } else if (lastGameWon) {
                if (UnityAds.isReady(unityAdPlacement)) {
                    adCount = 0;
                    skipResume = true;
                    UnityAds.show(this, unityAdPlacement);
                } else {
                    UnityAds.load(unityAdPlacement);
                }
            }
        }
    }

    // counts the score text of a seat up to its final value in 200 steps at most
    private void animateScore(final int seat, final int score) {
        // Scores of 0 or more are red and negative ones green. A worker thread posts what = -seat
        // about every 10 ms, and the handler writes each value.
        TextView resultText;
        switch (seat) {
            case 1:
                resultText = player1ResultText;
                break;
            case 2:
                resultText = player2ResultText;
                break;
            case 3:
                resultText = player3ResultText;
                break;
            default:
                resultText = null;
                break;
        }
        if (resultText != null) {
            resultText.setVisibility(View.VISIBLE);
            if (score >= 0) {
                resultText.setTextColor(selfActivity.getResources().getColor(R.color.red));
            } else {
                resultText.setTextColor(selfActivity.getResources().getColor(R.color.green));
            }
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        int abs = Math.abs(score);
                        int step = 1;
                        int steps = 200;
                        int increment;
                        int current;
                        // From 200 up it starts at the remainder and adds abs/200 in each of 200
                        // steps: 1300 starts at 100 and adds 6, ending at 100 + 6 × 200 = 1300.
                        // Below 200 it counts by one, so 150 takes 150 steps, and 0 posts a single
                        // 0.
                        if (abs >= 200) {
                            increment = abs / 200;
                            current = abs % 200;
                        } else {
                            steps = abs;
                            current = 0;
                            increment = 1;
                        }
                        Message message = Message.obtain();
                        message.what = -seat;
                        message.arg1 = score > 0 ? current : -current;
                        uiHandler.sendMessage(message);
                        for (; step <= steps; step++) {
                            sleep(10L);
                            current += increment;
                            Message stepMessage = Message.obtain();
                            stepMessage.what = -seat;
                            if (score > 0) {
                                stepMessage.arg1 = current;
                            } else {
                                stepMessage.arg1 = -current;
                            }
                            uiHandler.sendMessage(stepMessage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    @Override
    protected void onStart() {
        // A new clock thread per start, because onStop stops the old one and drops it.
        super.onStart();
        clockThread = new ClockTickThread();
        clockThread.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        clockThread.stopTicking();
        clockThread = null;
    }

    // Shows cards face up, sorted, in the given pass layout, 20 scaled units apart with nine per
    // row; the tenth card starts a second row at scaled height 54. For the landlord, the marker
    // card takes the last card's params so it lies over that card.
    public void showPlayedCards(List<Card> cards, RelativeLayout layout, boolean landlord) {
        try {
            int[] indexes = new int[cards.size()];
            for (int k = 0; k < cards.size(); k++) {
                indexes[k] = cards.get(k).getNumber();
            }
            layout.removeAllViews();
            int[] sorted = CardUtils.sortIndexes(indexes, pokeViews);
            RelativeLayout.LayoutParams params = null;
            for (int i = 0; i < sorted.length; i++) {
                params = new RelativeLayout.LayoutParams(Card.smallWidth, Card.smallHeight);
                Card card = pokeViews[sorted[i]];
                card.getPokeImage().setImageDrawable(DrawableLoader.getDrawable(card.getBitmapResID(), true));
                // nine cards per row
                if (i < 9) {
                    params.topMargin = Card.restMargin;
                    params.leftMargin = ScreenUtils.scaleWidth(i * 20);
                } else {
                    params.topMargin = ScreenUtils.scaleHeight(54);
                    params.leftMargin = ScreenUtils.scaleWidth((i - 9) * 20);
                }
                card.setLayoutParams(params);
                layout.addView(pokeViews[sorted[i]]);
            }
            if (params != null && landlord) {
                ViewGroup parent = (ViewGroup) dizhuTipCard.getParent();
                if (parent != null) {
                    parent.removeView(dizhuTipCard);
                }
                dizhuTipCard.setLayoutParams(params);
                layout.addView(dizhuTipCard);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // For a computer seat, pops a call bubble in its pass layout; getCallImage plays no voice for
    // a 3, so the 3-point voice is played here instead.
    public void showCallResult(int score, int seat) {
        ImageView view = new ImageView(this);
        view.setBackgroundDrawable(DrawableLoader.getDrawable(getCallImage(score, seat), true));
        if (seat != mySeat) {
            if (3 == score) {
                if ("1".equals(gender)) {
                    SoundManager.getInstance().play(R.raw.nv_3fen);
                } else if ("0".equals(gender)) {
                    SoundManager.getInstance().play(R.raw.nan_3fen);
                }
                RelativeLayout layout = getPassLayout(seat);
                if (layout != null) {
                    layout.removeAllViews();
                    layout.addView(view, ScreenUtils.centeredParams(view));
                    ViewAnims.showPopAnim(layout, selfActivity);
                }
            } else {
                RelativeLayout layout = getPassLayout(seat);
                if (layout != null) {
                    layout.removeAllViews();
                    layout.addView(view, ScreenUtils.centeredParams(view));
                    ViewAnims.showPopAnim(layout, selfActivity);
                }
            }
        }
    }

    // returns the image of a call and plays its voice, except for three points
    public int getCallImage(int score, int seat) {
        // An unknown score gives 0 as the resource id, and gender "3" hears nothing, since neither
        // voice branch matches it.
        int imageRes;
        switch (score) {
            case 0:
                imageRes = R.drawable.call_bujiao;
                if ("1".equals(gender)) {
                    SoundManager.getInstance().play(R.raw.nv_bujiao);
                    break;
                }
                if ("0".equals(gender)) {
                    SoundManager.getInstance().play(R.raw.nan_bujiao);
                }
                break;
            case 1:
                imageRes = R.drawable.callone;
                if ("1".equals(gender)) {
                    SoundManager.getInstance().play(R.raw.nv_1fen);
                    break;
                }
                if ("0".equals(gender)) {
                    SoundManager.getInstance().play(R.raw.nan_1fen);
                }
                break;
            case 2:
                imageRes = R.drawable.calltwo;
                if ("1".equals(gender)) {
                    SoundManager.getInstance().play(R.raw.nv_2fen);
                    break;
                }
                if ("0".equals(gender)) {
                    SoundManager.getInstance().play(R.raw.nan_2fen);
                }
                break;
            case 3:
                imageRes = R.drawable.callthree;
                break;
            default:
                imageRes = 0;
                break;
        }
        return imageRes;
    }

    // fills the last played cards and returns their type
    public int loadLastPlayed(int[] indexes) {
        // Adds the cards in sorted order; canBeat, findBeating and the multiplier check for
        // opponents' plays all read this list.
        int[] sorted = CardUtils.sortIndexes(indexes, pokeViews);
        lastPlayedCards.clear();
        for (int i = 0; i < sorted.length; i++) {
            lastPlayedCards.add(pokeViews[sorted[i]]);
        }
        return CardUtils.getCardType(lastPlayedCards);
    }

    // For each played card, it draws a new small copy in pass1Layout 20 units apart, hands the
    // hand view's drawable to DrawableLoader.recycle, and removes the view from the hand. It then
    // spreads the remaining cards again, so 19 cards left use 710 / 18 = 39. Each round of the
    // loop also stops the player's timer and, unless auto, restarts seat 2's; when the hand is
    // empty every timer is cancelled.
    public void removePlayedCards(List<Card> cards, boolean auto) {
        pass1Layout.removeAllViews();
        RelativeLayout.LayoutParams params = null;
        for (int i = 0; i < cards.size(); i++) {
            params = new RelativeLayout.LayoutParams(ScreenUtils.scaleWidth(50), ScreenUtils.scaleWidth(68));
            Card card = new Card(this);
            card.getPokeImage().setImageDrawable(DrawableLoader.getDrawable(cards.get(i).getBitmapResID(), true));
            params.leftMargin = ScreenUtils.scaleWidth(i * 20);
            pass1Layout.addView(card, params);
            DrawableLoader.recycle(cards.get(i).getPokeImage().getDrawable());
            handCards.remove(cards.get(i));
            handLayout.removeView(cards.get(i));
            // spread the remaining cards again
            for (int k = 0; k < handCards.size(); k++) {
                if (handCards.size() > 1) {
                    cardSpacing = 710 / (handCards.size() - 1);
                    if (cardSpacing > 50) {
                        cardSpacing = 50;
                    }
                } else {
                    cardSpacing = 50;
                }
                handLayout.setDistance(ScreenUtils.scaleWidth(cardSpacing));
                handCards.get(k).params.leftMargin = ScreenUtils.scaleWidth(cardSpacing * k);
            }
            stopCallCountdown(0);
            if (!auto) {
                startPlayCountdown(nextPlayer(mySeat));
            }
        }
        // For the landlord, the marker takes the last copy's params and covers that card.
        if (params != null && iAmLandlord) {
            ViewGroup parent = (ViewGroup) dizhuTipCard.getParent();
            if (parent != null) {
                parent.removeView(dizhuTipCard);
            }
            dizhuTipCard.setLayoutParams(params);
            pass1Layout.addView(dizhuTipCard);
        }
        if (handLayout.getChildCount() == 0) {
            cancelCountdown();
        }
    }

    // Returns null for seat 1, which has no count text.
    private TextView getCountText(int seat) {
        switch (seat) {
            case 2:
                return player2CountText;
            case 3:
                return player3CountText;
            default:
                return null;
        }
    }

    // The first time a computer seat drops to three cards or fewer, it plays a warning sound
    // (unless silent), turns the text red and runs a scale animation; warnedSeats makes this
    // happen once per seat per game.
    public void updateCardCount(int count, int seat) {
        if (seat != mySeat) {
            TextView view = getCountText(seat);
            view.setText(String.valueOf(count));
            if (count <= 3 && !warnedSeats.containsKey(seat)) {
                warnedSeats.put(seat, true);
                if (!"3".equals(gender)) {
                    SoundManager.getInstance().play(R.raw.audio_warn);
                }
                view.setTextColor(getResources().getColor(R.color.red));
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.my_scale_action);
                view.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {}

                    @Override
                    public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationStart(Animation animation) {}
                });
            }
        }
    }

    // The player's bubble goes to pass1Layout, which callers use directly; any seat other than 2
    // or 3 returns null.
    public RelativeLayout getPassLayout(int seat) {
        switch (seat) {
            case 2:
                return pass2Layout;
            case 3:
                return pass3Layout;
            default:
                return null;
        }
    }

    // Any seat outside 1 to 3 returns null.
    public TextView getTimeText(int seat) {
        switch (seat) {
            case 1:
                return play1TimeText;
            case 2:
                return play2TimeText;
            case 3:
                return play3TimeText;
            default:
                return null;
        }
    }

    // Only the computer seats 2 and 3 have overlays here; seat 1's is used as overlay1.
    private ImageView getOverlay(int seat) {
        switch (seat) {
            case 2:
                return overlay2;
            case 3:
                return overlay3;
            default:
                return null;
        }
    }

    // Must run after beanCount changes and before the result dialog reads recordGain; on a new
    // best, GameConfig works out recordGain from the new and old best, and otherwise it is 0.
    public void updateBestCoin() {
        if (beanCount > bestCoin) {
            recordGain = GameConfig.calcRecordGain(beanCount, bestCoin);
            bestCoin = beanCount;
        } else {
            recordGain = 0;
        }
    }

    // For example, with a streak and best both at 3, a win makes both 4; a loss sets the streak to
    // 0 and leaves the best.
    public void updateContinueWin(boolean won) {
        if (won) {
            continueWin += 1L;
            if (continueWin > bestContinueWin) {
                bestContinueWin = continueWin;
            }
        } else {
            continueWin = 0L;
        }
    }

    // the win rate is taken over the last 100 games
    public void recordGameResult(boolean won) {
        // Adds one character per game and keeps the last 100 characters. A history of "110" gives
        // 2 × 100 / 3 = 66.67, which rounds to 67.
        updateContinueWin(won);
        totalGames += 1L;
        if (won) {
            winHistory = winHistory + "1";
        } else {
            winHistory = winHistory + "0";
        }
        if (winHistory.length() >= 100) {
            winHistory = winHistory.substring(winHistory.length() - 100);
        }
        float wins = 0.0F;
        for (int i = 0; i < winHistory.length(); i++) {
            if (winHistory.charAt(i) == '1') {
                wins += 1.0F;
            }
        }
        winRate = Math.round(wins * 100.0F / winHistory.length());
    }

    // Starts at 20000 beans and a best of 20000, a win rate of 100, male voice "0" and music on.
    // The keys must match savePrefs and the setters exactly.
    private void loadPrefs() {
        SharedPreferences preferences = PrefsManager.getInstance().getPreferences();
        bestCoin = preferences.getLong("bestCoin", 20000L);
        continueWin = preferences.getLong("continueWin", 0L);
        bestContinueWin = preferences.getLong("bestContinueWin", 0L);
        beanCount = preferences.getLong("gamebeancount", 20000L);
        winRate = preferences.getLong("localShenglv", 100L);
        totalGames = preferences.getLong("localZongjushu", 0L);
        winHistory = preferences.getString("shenglvData", "");
        gender = preferences.getString("strGender", "0");
        bgMusicOn = preferences.getBoolean("bgmusic", true);
        adCount = preferences.getInt("adCount", 0);
    }

    // commit writes synchronously; gender, background and music are saved by their own setters,
    // not here.
    public void savePrefs() {
        PrefsManager.getInstance().getEditor().putLong("bestCoin", bestCoin).putLong("continueWin", continueWin)
                .putLong("bestContinueWin", bestContinueWin).putLong("gamebeancount", beanCount)
                .putLong("localShenglv", winRate).putLong("localZongjushu", totalGames)
                .putString("shenglvData", winHistory).putInt("adCount", adCount).commit();
    }

    // Applies the background at once and saves the choice under the key that initViews reads.
    public void setBgRed(boolean bgRed) {
        this.bgRed = bgRed;
        updateBackground();
        PrefsManager.getInstance().getEditor().putBoolean("isBgRed", this.bgRed).commit();
    }

    // playCardSound and the call voices read this code: "0" male, "1" female, "3" silent.
    public void setGender(String gender) {
        this.gender = gender;
        PrefsManager.getInstance().getEditor().putString("strGender", this.gender).commit();
    }

    // Only saves the flag; playBgMusic reads it the next time it runs.
    public void setBgMusicOn(boolean bgMusicOn) {
        this.bgMusicOn = bgMusicOn;
        PrefsManager.getInstance().getEditor().putBoolean("bgmusic", this.bgMusicOn).commit();
    }

    // This starts the countdown on the caller's side: 0 for the player, 1 for the right opponent
    // and -1 for the left.
    public void onCallTurn(int seat) {
        // Seat 2 is nextPlayer(mySeat) and gets flag 1; seat 3 gets -1.
        if (seat == mySeat) {
            isMyTurn = true;
            startCallCountdown(0);
        } else {
            isMyTurn = false;
            if (seat == nextPlayer(mySeat)) {
                startCallCountdown(1);
            } else {
                startCallCountdown(-1);
            }
        }
    }

    // seat is the next caller and score what the previous caller called. If the next caller is the
    // player in managed mode, it declines at once; otherwise the player's timer starts and calls
    // not above the current one are hidden: score 1 hides the 1-point button, and score 2 hides
    // the 1- and 2-point buttons. The bubble goes to the seat that actually called.
    public void onCallMade(int seat, int score) {
        if (highestCall < score) {
            highestCall = score;
        }
        if (seat == mySeat) {
            if (tuoguanMode) {
                onCall(0);
            } else {
                startCallCountdown(0);
                // only higher calls are allowed
                if (score == 1) {
                    hintButton.setVisibility(View.GONE);
                } else if (score == 2) {
                    hintButton.setVisibility(View.GONE);
                    playButton.setVisibility(View.GONE);
                }
            }
        } else if (seat != mySeat) {
            startCallCountdown(-1);
        }
        showCallResult(score, previousSeat(seat));
        nextCaller(callTurnSeat);
    }

    // Switches the landlord's avatar and shows its landlord mark; the marks are hidden again in
    // resetTable.
    public void markLandlord(int seat) {
        switch (seat) {
            case 1:
                ViewAnims.markLandlordAvatar(avatar1, true);
                landlordMark1.setVisibility(View.VISIBLE);
                break;
            case 2:
                ViewAnims.markLandlordAvatar(avatar2, true);
                landlordMark2.setVisibility(View.VISIBLE);
                break;
            case 3:
                ViewAnims.markLandlordAvatar(avatar3, true);
                landlordMark3.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    // A computer landlord's play timer starts here; a player who is landlord gets play buttons
    // from takeBottomCards instead.
    public void startLandlordTurn() {
        if (mySeat != landlordSeat) {
            startPlayCountdown(landlordSeat);
        }
    }

    // seatFlag: 0 for the player, 1 for the right and -1 for the left opponent
    public void startCallCountdown(int seatFlag) {
        // The previous task is cancelled first. The new task's constructor shows its text at 20,
        // and the scheduler runs it every 1000 ms, each run posting message 5.
        if (countdownTask != null) {
            countdownTask.cancel(true);
            countdownTask = null;
        }
        countdownTask = new CallCountdownTask(seatFlag);
        TaskScheduler.scheduleRepeat(countdownTask, 1000L);
    }

    // Same pattern as the call countdown, but each run posts message 6 for a seat number from 1 to
    // 3.
    public void startPlayCountdown(int seat) {
        if (countdownTask != null) {
            countdownTask.cancel(true);
            countdownTask = null;
        }
        countdownTask = new PlayCountdownTask(seat);
        TaskScheduler.scheduleRepeat(countdownTask, 1000L);
    }

    // Cancels the shared task and hides the named flag's text with 20 written back; any other flag
    // only cancels.
    public void stopCallCountdown(int seatFlag) {
        cancelCountdown();
        if (seatFlag == 0) {
            play1TimeText.setVisibility(View.GONE);
            play1TimeText.setText(String.valueOf(20));
        } else if (seatFlag == 1) {
            play2TimeText.setVisibility(View.GONE);
            play2TimeText.setText(String.valueOf(20));
        } else if (seatFlag == -1) {
            play3TimeText.setVisibility(View.GONE);
            play3TimeText.setText(String.valueOf(20));
        }
    }

    // Like stopCallCountdown, but takes a seat number rather than a flag.
    public void stopPlayCountdown(int seat) {
        cancelCountdown();
        TextView view = getTimeText(seat);
        if (view != null) {
            view.setVisibility(View.GONE);
            view.setText(String.valueOf(20));
        }
    }

    // For the player, it merges the 17 dealt indexes and 3 bottom ones into 20, redraws the hand,
    // counts only the 3 new cards, and shows play buttons without pass, since the landlord leads.
    // For a computer seat, it adds the bottom cards to that hand and starts its first move through
    // nextAiTurn. Both paths show the bottom cards face up and build fresh trackers from the
    // current hands.
    public void takeBottomCards(List<Integer> bottomCards, int seat) {
        if (seat == mySeat) {
            // Positions 17 to 19 hold the bottom cards, which assumes 17 dealt cards and 3 bottom
            // cards.
            int[] indexes = new int[20];
            System.arraycopy(dealtIndexes, 0, indexes, 0, dealtIndexes.length);
            for (int k = 0; k < bottomCards.size(); k++) {
                indexes[k + 17] = bottomCards.get(k);
            }
            handLayout.removeAllViews();
            handCards.clear();
            showHandCards(indexes);
            for (Card card : handCards) {
                card.resetState();
            }
            // The 17 dealt cards were counted at the deal, so only the last three are subtracted
            // now.
            countOwnCards(Arrays.copyOfRange(indexes, 17, 20));
            dizhuCardLayout.removeAllViews();
            for (int k = 0; k < 3; k++) {
                Card card = new Card(this);
                card.getPokeImage()
                        .setImageDrawable(DrawableLoader.getDrawable(pokeViews[bottomCards.get(k)].getBitmapResID(), true));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Card.smallWidth, Card.smallHeight);
                params.leftMargin = ScreenUtils.scaleWidth(k * 13);
                dizhuCardLayout.addView(card, params);
                freeLead = false;
            }
            pass1Layout.removeAllViews();
            buttonBar.setVisibility(View.GONE);
            showPlayButtons(true);
            tracker2 = new HandTracker(player2Cards);
            tracker3 = new HandTracker(player3Cards);
        } else {
            getCountText(seat).setText("20");
            dizhuCardLayout.removeAllViews();
            for (int i = 0; i < 3; i++) {
                Card card = new Card(this);
                card.getPokeImage()
                        .setImageDrawable(DrawableLoader.getDrawable(pokeViews[bottomCards.get(i)].getBitmapResID(), true));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Card.smallWidth, Card.smallHeight);
                params.leftMargin = ScreenUtils.scaleWidth(i * 13);
                dizhuCardLayout.addView(card, params);
            }
            if (seat == 2) {
                player2Cards.addAll(toCardList(bottomCards));
            } else if (seat == 3) {
                player3Cards.addAll(toCardList(bottomCards));
            }
            // turnSeat is set to the landlord seat, so nextAiTurn computes the landlord's opening
            // move.
            this.turnSeat = seat;
            tracker2 = new HandTracker(player2Cards);
            tracker3 = new HandTracker(player3Cards);
            PlayRecord record = new PlayRecord();
            record.setCardCount(handCards.size());
            nextAiTurn(record);
        }
    }

    // Handles a computer seat's move posted by AiPlayTask. Played cards move from the deck views
    // into that seat's pass layout at small size; they are counted, voiced, and become the cards
    // the player must beat, with their type fed to applyMultiplier. A pass shows the pass bubble
    // instead. Then the game settles, the player's turn starts, or the next computer seat moves.
    public void onOtherPlayed(PlayRecord record, boolean delayed) {
        int playerSeat = previousSeat(record.getNextSeat());
        this.currentPassLayout = getPassLayout(playerSeat);
        int remaining = record.getCardCount();
        // While cards remain, the seat that moved has its timer stopped and its avatar masked; at
        // 0 every timer is cancelled, because the game ends below.
        if (remaining > 0) {
            if (playerSeat == mySeat) {
                stopPlayCountdown(1);
                overlay1.setVisibility(View.VISIBLE);
            } else {
                stopPlayCountdown(playerSeat);
                getOverlay(playerSeat).setVisibility(View.VISIBLE);
            }
            if (currentPassLayout != null && currentPassLayout.getChildCount() != 0) {
                this.currentPassLayout.removeAllViews();
            }
        } else {
            cancelCountdown();
        }
        if (record.getCards() != null && record.getCards().size() != 0) {
            freeLead = false;
            List<Card> played = new ArrayList<>();
            RelativeLayout.LayoutParams params = null;
            for (int k = 0; k < record.getCards().size(); k++) {
                Card card = this.pokeViews[record.getCards().get(k).getNumber()];
                card.getPokeImage().setImageDrawable(DrawableLoader.getDrawable(card.getBitmapResID(), true));
                params = card.params;
                params.leftMargin = ScreenUtils.scaleWidth(20) * k;
                params.topMargin = 0;
                params.height = ScreenUtils.scaleWidth(68);
                params.width = ScreenUtils.scaleWidth(50);
                if (card.getParent() != null) {
                    ((RelativeLayout) card.getParent()).removeView(card);
                }
                this.currentPassLayout.addView(card, params);
                played.add(card);
            }
            if (params != null && playerSeat == landlordSeat) {
                ViewGroup parent = (ViewGroup) dizhuTipCard.getParent();
                if (parent != null) {
                    parent.removeView(dizhuTipCard);
                }
                dizhuTipCard.setLayoutParams(params);
                this.currentPassLayout.addView(dizhuTipCard);
            }
            // record.getSeat is the seat that played, set in nextAiTurn.
            onCardsPlayed(record.getSeat(), played);
            int type = CardUtils.getCardType(played);
            playCardSound(type, CardUtils.getTypeLevel(type, played), gender, record.getSeat() == landlordSeat);
            CardTypeEffects.playEffect(type, gameBgLayout);
            // The player's previous play is cleared from the table when the turn comes back to the
            // player.
            if (record.getCardCount() > 0 && record.getNextSeat() == mySeat) {
                pass1Layout.removeAllViews();
            }
            int[] indexes = new int[record.getCards().size()];
            for (int k = 0; k < record.getCards().size(); k++) {
                indexes[k] = record.getCards().get(k).getNumber();
            }
            // A computer pass skips this block, so lastPlayedIndexes keeps the earlier cards
            // unless the lastCards branch below replaces them.
            lastPlayedIndexes = indexes;
            applyMultiplier(loadLastPlayed(lastPlayedIndexes));
        } else {
            if ("1".equals(gender)) {
                SoundManager.getInstance().play(R.raw.nv_pass);
            } else if ("0".equals(gender)) {
                SoundManager.getInstance().play(R.raw.nan_pass);
            }
            ImageView view = new ImageView(selfActivity);
            view.setBackgroundDrawable(DrawableLoader.getDrawable(R.drawable.play_buchu, true));
            this.currentPassLayout.addView(view, ScreenUtils.centeredParams(view));
            ViewAnims.showPopAnim(this.currentPassLayout, selfActivity);
        }
        // The final cards are shown first, and then the game settles.
        if (record.getCardCount() == 0) {
            settleGame(record);
            return;
        }
        if (record.getNextSeat() == mySeat) {
            isMyTurn = true;
            overlay1.setVisibility(View.GONE);
            pass1Layout.removeAllViews();
            // after a pass the cards to beat are the ones passed on
            if ((record.getCards() == null || record.getCards().size() == 0) && record.getLastCards() != null
                    && record.getLastCards().size() > 0) {
                int[] indexes = new int[record.getLastCards().size()];
                for (int i = 0; i < record.getLastCards().size(); i++) {
                    indexes[i] = record.getLastCards().get(i).getNumber();
                }
                lastPlayedIndexes = indexes;
            }
            // In managed mode the automatic play waits 2000 ms, through turnMsgId, before it
            // happens.
            if (tuoguanMode) {
                uiHandler.sendEmptyMessageDelayed(turnMsgId, 2000L);
            } else {
                startMyTurn();
            }
        } else {
            // The next seat is a computer: its timer starts, its mask and old bubble are cleared,
            // and its move is computed.
            isMyTurn = false;
            startPlayCountdown(record.getNextSeat());
            getOverlay(record.getNextSeat()).setVisibility(View.GONE);
            getPassLayout(record.getNextSeat()).removeAllViews();
            nextAiTurn(record);
        }
    }

    // On a free lead, it shows the buttons without pass. Otherwise, if nothing beats the last
    // play, only pass is shown, with the toast that shortens the timer; else pass, hint and play
    // are all shown.
    private void startMyTurn() {
        pass1Layout.removeAllViews();
        startPlayCountdown(mySeat);
        if (lastPlayedIndexes == null) {
            showPlayButtons(true);
        } else {
            cannotBeat = cannotBeatLast();
            if (cannotBeat) {
                showPassOnly();
            } else {
                showPlayButtons(false);
            }
        }
    }

    // genderCode: "0" male, "1" female, "3" silent
    public void playCardSound(int type, int level, String genderCode, boolean landlord) {
        // Singles and pairs pick a voice by level. Other types play fixed voices, and types 6, 9,
        // 10 to 12, 13 and 14 also run a frame animation; types without a case, including 0, play
        // the generic card sound. Any gender code other than "1" or "3" speaks male.
        if ("3".equals(genderCode)) {
            return;
        }
        switch (type) {
            case 1:
                if (level > 0) {
                    int index = level - 3;
                    // Level 3 maps to column 0; out-of-range levels stay silent instead of
                    // indexing past the row.
                    if (index >= 0 && index < singleSounds[0].length) {
                        SoundManager.getInstance().play(singleSounds["1".equals(genderCode) ? 1 : 0][index]);
                    }
                }
                break;
            case 2:
                if (level > 0) {
                    int index = level - 3;
                    if (index >= 0 && index < pairSounds[0].length) {
                        SoundManager.getInstance().play(pairSounds["1".equals(genderCode) ? 1 : 0][index]);
                    }
                }
                break;
            case 3:
                if ("1".equals(genderCode)) {
                    SoundManager.getInstance().play(R.raw.nv_3dai0);
                    break;
                }
                SoundManager.getInstance().play(R.raw.nan_3dai0);
                break;
            case 4:
                if ("1".equals(genderCode)) {
                    SoundManager.getInstance().play(R.raw.nv_3dai1);
                    break;
                }
                SoundManager.getInstance().play(R.raw.nan_3dai1);
                break;
            case 5:
                if ("1".equals(genderCode)) {
                    SoundManager.getInstance().play(R.raw.nv_3dai2);
                    break;
                }
                SoundManager.getInstance().play(R.raw.nan_3dai2);
                break;
            case 6:
                bombImage.setVisibility(View.VISIBLE);
                AnimUtils.playFrames(bombImage, DrawableLoader.getFrames("bomb"), 1500L);
                if ("1".equals(genderCode)) {
                    SoundManager.getInstance()
                            .playSequence(new Integer[]{R.raw.nv_bomb, R.raw.boombeffect});
                    break;
                }
                SoundManager.getInstance()
                        .playSequence(new Integer[]{R.raw.nan_bomb, R.raw.boombeffect});
                break;
            case 7:
                if ("1".equals(genderCode)) {
                    SoundManager.getInstance().play(R.raw.nv_4dai2);
                    break;
                }
                SoundManager.getInstance().play(R.raw.nan_4dai2);
                break;
            case 8:
                if ("1".equals(genderCode)) {
                    SoundManager.getInstance().play(R.raw.nv_4dai22);
                    break;
                }
                SoundManager.getInstance().play(R.raw.nan_4dai22);
                break;
            case 9:
                if ("1".equals(genderCode)) {
                    SoundManager.getInstance().play(R.raw.nv_shunzi);
                } else {
                    SoundManager.getInstance().play(R.raw.nan_shunzi);
                }
                AnimUtils.playFrames(streakImage, DrawableLoader.getFrames("shunz"), 1500L);
                playOutAnimation(streakImage, R.anim.shunzi_out, 11106);
                break;
            case 10:
            case 11:
            case 12:
                if ("1".equals(genderCode)) {
                    SoundManager.getInstance()
                            .playSequence(new Integer[]{R.raw.nv_feiji, R.raw.planeeffect});
                } else {
                    SoundManager.getInstance()
                            .playSequence(new Integer[]{R.raw.nan_feiji, R.raw.planeeffect});
                }
                // The landlord flag picks between two plane frame sets.
                if (landlord) {
                    AnimUtils.playFrames(planeAnimView, DrawableLoader.getFrames("feijid"), 2000L);
                } else {
                    AnimUtils.playFrames(planeAnimView, DrawableLoader.getFrames("feijin"), 2000L);
                }
                playOutAnimation(planeAnimView, R.anim.feiji_out, 11102);
                break;
            case 13:
                if ("1".equals(genderCode)) {
                    SoundManager.getInstance()
                            .playSequence(new Integer[]{R.raw.nv_wangzha, R.raw.boombeffect});
                } else {
                    SoundManager.getInstance()
                            .playSequence(new Integer[]{R.raw.nan_wangzha, R.raw.boombeffect});
                }
                AnimUtils.playFrames(rocketImage, DrawableLoader.getFrames("wanBomb"), 2000L);
                playOutAnimation(rocketImage, R.anim.wangzha_out, 11103);
                break;
            case 14:
                if ("1".equals(genderCode)) {
                    SoundManager.getInstance().play(R.raw.nv_liandui);
                } else {
                    SoundManager.getInstance().play(R.raw.nan_liandui);
                }
                AnimUtils.playFrames(streakImage, DrawableLoader.getFrames("double_lian"), 1500L);
                playOutAnimation(streakImage, R.anim.shunzi_out, 11106);
                break;
            default:
                SoundManager.getInstance().play(R.raw.outcard);
                break;
        }
    }

    // The three time texts are hidden only when a task was actually running.
    public void cancelCountdown() {
        if (countdownTask != null) {
            countdownTask.cancel(true);
            countdownTask = null;
            play1TimeText.setVisibility(View.GONE);
            play2TimeText.setVisibility(View.GONE);
            play3TimeText.setVisibility(View.GONE);
        }
    }

    // Wraps from the last hint back to 0, so with three hints the index runs 0, 1, 2, 0. Callers
    // check first that hintGroups is not empty.
    public void nextHintIndex() {
        hintIndex++;
        if (hintIndex > hintGroups.size() - 1) {
            hintIndex = 0;
        }
    }

    // -1 makes the next nextHintIndex call land on the first hint.
    public void resetHintIndex() {
        hintIndex = -1;
    }

    // Touching a card raises the first hint that contains a card of the same value.
    @Override
    public boolean onCardTouched(Card touched, int position) {
        // Replaces the selection with the first beating hint that holds a card of the touched
        // value, and returns true only when it does. It does nothing and returns false on a free
        // lead, when the last play was a single card, or when a card of that value is already
        // raised.
        int size = handCards.size();
        boolean handled = false;
        boolean sameValueRaised = false;
        for (int i = 0; i < size; i++) {
            if (handCards.get(i).selected && touched.getValue() == handCards.get(i).getValue()) {
                sameValueRaised = true;
                break;
            }
        }
        int[] lastIndexes = lastPlayedIndexes;
        if (lastIndexes != null && 1 != lastIndexes.length && !sameValueRaised) {
            loadLastPlayed(lastIndexes);
            CardSplitter chainSplitter = new CardSplitter(handCards);
            CardSplitter groupSplitter = new CardSplitter(handCards);
            chainSplitter.splitByChains();
            List<List<Card>> hints = chainSplitter.findBeating(lastPlayedCards);
            loadLastPlayed(lastPlayedIndexes);
            groupSplitter.splitByGroups();
            List<List<Card>> groupHints = groupSplitter.findBeating(lastPlayedCards);
            if (hints != null && groupHints != null) {
                hints = mergeHints(hints, groupHints);
            }
            if (hints != null && hints.size() > 0) {
                int hintCount = hints.size();
                int found = -1;
                // Chain hints come before group hints in the merged list, so a chain holding the
                // value is chosen over a group holding it.
                search:
                for (int g = 0; g < hintCount; g++) {
                    int hintSize = hints.get(g).size();
                    for (int k = 0; k < hintSize; k++) {
                        if (hints.get(g).get(k).getValue() == touched.getValue()) {
                            found = g;
                            break search;
                        }
                    }
                }
                if (found != -1) {
                    for (int k = 0; k < handCards.size(); k++) {
                        if (this.pokeViews[handCards.get(k).getNumber()].selected) {
                            this.pokeViews[handCards.get(k).getNumber()].params.topMargin = Card.restMargin;
                            this.pokeViews[handCards.get(k).getNumber()].setLayoutParams(this.pokeViews[handCards.get(k).getNumber()].params);
                            this.pokeViews[handCards.get(k).getNumber()].selected = false;
                        }
                    }
                    List<Card> hint = hints.get(found);
                    for (int k = 0; k < hint.size(); k++) {
                        this.pokeViews[hint.get(k).getNumber()].params.topMargin = 0;
                        this.pokeViews[hint.get(k).getNumber()].setLayoutParams(this.pokeViews[hint.get(k).getNumber()].params);
                        this.pokeViews[hint.get(k).getNumber()].selected = true;
                    }
                    handled = true;
                }
                return handled;
            }
        }
        return handled;
    }

    // Clearing hintGroups makes showHint build fresh hints for the next turn.
    private void hideButtons() {
        buttonBar.setVisibility(View.GONE);
        hintGroups = null;
    }

    // on a free lead passing is not allowed
    private void showPlayButtons(boolean freeLeadTurn) {
        // Hint and play are always shown; pass is shown only when the turn must follow a play.
        buttonBar.setVisibility(View.VISIBLE);
        if (freeLeadTurn) {
            if (passButton.getVisibility() != View.GONE) {
                passButton.setVisibility(View.GONE);
            }
        } else if (passButton.getVisibility() != View.VISIBLE) {
            passButton.setVisibility(View.VISIBLE);
        }
        if (hintButton.getVisibility() != View.VISIBLE) {
            hintButton.setVisibility(View.VISIBLE);
        }
        if (playButton.getVisibility() != View.VISIBLE) {
            playButton.setVisibility(View.VISIBLE);
        }
    }

    // The toast it ends with also sets the player's timer to 5.
    private void showPassOnly() {
        buttonBar.setVisibility(View.VISIBLE);
        if (passButton.getVisibility() != View.VISIBLE) {
            passButton.setVisibility(View.VISIBLE);
        }
        if (hintButton.getVisibility() != View.GONE) {
            hintButton.setVisibility(View.GONE);
        }
        if (playButton.getVisibility() != View.GONE) {
            playButton.setVisibility(View.GONE);
        }
        showCannotBeatToast();
    }

    // The animated view is set to gone when its out-animation ends.
    private void playOutAnimation(final View view, int animRes, int tag) {
        Animation animation = AnimationUtils.loadAnimation(selfActivity, animRes);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation endedAnimation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {}
        });
    }

    // Empties the shared dealRound, deals, and builds the opponents' hands from the second and
    // third dealt states. immediately=true posts the deal message now, which happens on the first
    // resume; false waits 2000 ms, which is used for a new table and for a redeal when nobody
    // called.
    private void dealNewGame(boolean immediately) {
        dealRound.getBottomCards().clear();
        for (int i = 0; i < bidStates.size(); i++) {
            bidStates.get(i).getCards().clear();
        }
        currentDeal = Dealer.deal(dealRound);
        player2Cards = toCardList(currentDeal.getPlayers().get(1).getCards());
        player3Cards = toCardList(currentDeal.getPlayers().get(2).getCards());
        if (immediately) {
            startDealNow();
        } else {
            startDealDelayed();
        }
    }

    private void startDealDelayed() {
        setMyCards(currentDeal.getPlayers().get(0).getCards());
        callTurnSeat = currentDeal.getFirstSeat();
        TaskScheduler.schedule(new StartDealTask(), 2000L);
    }

    private void startDealNow() {
        setMyCards(currentDeal.getPlayers().get(0).getCards());
        callTurnSeat = currentDeal.getFirstSeat();
        sendDealMessage();
    }

    // Passes the call to the next seat; the computer players call one point from the second round on.
    private void nextCaller(int seat) {
        // Computer bids are fixed: seat 2 and seat 3 each bid 1 from callRound 2 on and 0 before,
        // and a bid not above highestCall is stored as 0. For example, with seat 2 first: it bids
        // 0 in round 1, seat 3 bids 1 in round 2, the player declines in round 3, and in round 4
        // seat 3 becomes landlord with 1.
        int aiScore = 1;
        callRound++;
        callTurnSeat = followingSeat(seat);
        int calledScore = 0;
        if (callRound > 3) {
            if (highestCall > 0) {
                for (int k = 0; k < 3; k++) {
                    if (currentDeal.getPlayers().get(k).getScore() == highestCall) {
                        Message message = Message.obtain();
                        message.what = 2;
                        message.arg1 = currentDeal.getPlayers().get(k).getSeat();
                        message.arg2 = highestCall;
                        uiHandler.sendMessage(message);
                    }
                }
            } else {
                // nobody called, deal again
                this.callRound = 0;
                // Reset together with callRound so the redealt game starts calling from scratch.
                callTurnSeat = 0;
                dealNewGame(false);
            }
        } else {
            // For the player, this only shows the buttons; the choice continues in onCall.
            if (seat == 1) {
                isMyTurn = true;
                buttonBar.setVisibility(View.VISIBLE);
            } else if (seat == 2) {
                isMyTurn = false;
                int bid;
                if (callRound >= 2) {
                    bid = 1;
                } else {
                    bid = 0;
                }
                if (bid > highestCall) {
                    highestCall = bid;
                    calledScore = bid;
                }
                currentDeal.getPlayers().get(1).setScore(calledScore);
            } else if (seat == 3) {
                isMyTurn = false;
                if (callRound < 2) {
                    aiScore = 0;
                }
                if (aiScore > highestCall) {
                    highestCall = aiScore;
                    calledScore = aiScore;
                }
                currentDeal.getPlayers().get(2).setScore(calledScore);
            }
            // A computer bid is reported after 2000 ms by BidTurnTask as message 1; a highest call
            // of 3 would instead decide the landlord at once.
            if (!isMyTurn) {
                if (highestCall != 3) {
                    TaskScheduler.schedule(new BidTurnTask(calledScore), 2000L);
                } else {
                    Message message = Message.obtain();
                    message.what = 2;
                    message.arg1 = seat;
                    message.arg2 = highestCall;
                    uiHandler.sendMessage(message);
                }
            }
        }
    }

    // Returns the deck views for the given indexes, sorted.
    public List<Card> toCards(int[] indexes) {
        List<Card> cards = new ArrayList<>();
        int[] sorted = CardUtils.sortIndexes(indexes, pokeViews);
        for (int i = 0; i < sorted.length; i++) {
            cards.add(pokeViews[sorted[i]]);
        }
        return cards;
    }

    // Stores the player's dealt indexes for message 0 and for takeBottomCards.
    public int[] setMyCards(List<Integer> cardIndexes) {
        dealtIndexes = new int[cardIndexes.size()];
        for (int i = 0; i < cardIndexes.size(); i++) {
            dealtIndexes[i] = cardIndexes.get(i);
        }
        return dealtIndexes;
    }

    // Returns the views for a dealt index list, sorted; it also overwrites sortedIndexes.
    public List<Card> toCardList(List<Integer> cardIndexes) {
        List<Card> cards = new ArrayList<>();
        int[] indexes = new int[cardIndexes.size()];
        for (int k = 0; k < cardIndexes.size(); k++) {
            indexes[k] = cardIndexes.get(k);
        }
        sortedIndexes = CardUtils.sortIndexes(indexes, pokeViews);
        for (int i = 0; i < sortedIndexes.length; i++) {
            cards.add(pokeViews[sortedIndexes[i]]);
        }
        return cards;
    }

    // Null or empty plays are ignored, so a pass leaves the earlier cards as the ones to beat.
    private void rememberLastCards(int seat, List<Card> cards) {
        if (cards != null && cards.size() > 0) {
            this.lastCards = cards;
            this.lastCardsSeat = seat;
            lastCardsType = CardUtils.getCardType(cards);
        }
    }

    // Lets the computer player whose turn it is choose cards and plays them after a delay.
    public void nextAiTurn(PlayRecord record) {
        // Computes the move of the computer seat in turnSeat and schedules AiPlayTask to publish
        // it. A count of 0 means the hand that just acted is empty, so the game settles instead.
        // When turnSeat is 0 (no play yet) or 1 (the player just acted), the player's cards become
        // lastCards and seat 2 moves next.
        if (record.getCardCount() == 0) {
            settleGame(record);
            return;
        }
        if (turnSeat == 1 || turnSeat == 0) {
            rememberLastCards(1, record.getCards());
            this.turnSeat = 2;
        }
        PlayRecord aiRecord = new PlayRecord();
        List<Card> cards;
        if (turnSeat == 2) {
            // The tracker gets its own seat, the landlord seat and the last player, and, depending
            // on those, the card count of the player's hand or the other computer hand.
            tracker2.setLandlordSeat(this.landlordSeat);
            tracker2.setSeat(2);
            tracker2.setLastPlaySeat(lastPlaySeat);
            if (lastPlaySeat == tracker2.getSeat()) {
                if (this.landlordSeat == 1) {
                    tracker2.setLeaderCount(handCards.size());
                } else {
                    tracker2.setLeaderCount(player3Cards.size());
                }
            }
            if (this.turnSeat == this.landlordSeat) {
                if (handCards.size() < player3Cards.size()) {
                    tracker2.setOpponentCount(handCards.size());
                } else {
                    tracker2.setOpponentCount(player3Cards.size());
                }
            }
            if (turnSeat != landlordSeat && lastPlaySeat != landlordSeat) {
                if (landlordSeat != 1) {
                    tracker2.setOpponentCount(handCards.size());
                } else {
                    tracker2.setOpponentCount(player3Cards.size());
                }
            }
            // No seat has played over these cards since this seat played them, so lastCards is
            // dropped and choosePlay leads freely.
            if (this.turnSeat == lastCardsSeat) {
                lastCards = null;
            }
            cards = tracker2.choosePlay(lastCards, lastCardsType);
            List<Card> sorted = new ArrayList<>();
            if (cards != null && cards.size() != 0) {
                // order the chosen cards from the highest value down
                for (int value = 17; value > 2; value--) {
                    for (int k = 0; k < cards.size(); k++) {
                        if (cards.get(k).getValue() == value) {
                            sorted.add(cards.get(k));
                        }
                    }
                }
                // A choice that forms no valid type is emptied, which makes the seat pass.
                dropInvalid(sorted);
                tracker2.removeCards(sorted);
                cards = sorted;
            }
            aiRecord.setNextSeat(followingSeat(this.turnSeat));
            aiRecord.setSeat(this.turnSeat);
            if (cards != null && cards.size() > 0) {
                lastPlaySeat = this.turnSeat;
                // Played cards leave this hand and are reported to the other computer seat's
                // tracker.
                player2Cards.removeAll(cards);
                tracker3.playedCards.addAll(cards);
            }
            aiRecord.setCards(cards);
            // The remaining count comes from the tracker, and a count of 0 ends the game when the
            // record is handled.
            aiRecord.setCardCount(tracker2.getCardCount());
        } else if (turnSeat == 3) {
            tracker3.setLandlordSeat(this.landlordSeat);
            tracker3.setSeat(3);
            tracker3.setLastPlaySeat(lastPlaySeat);
            if (lastPlaySeat == tracker3.getSeat()) {
                if (this.landlordSeat == 1) {
                    tracker3.setLeaderCount(handCards.size());
                } else {
                    tracker3.setLeaderCount(player3Cards.size());
                }
            }
            if (this.turnSeat == this.landlordSeat) {
                if (handCards.size() < player2Cards.size()) {
                    tracker3.setOpponentCount(handCards.size());
                } else {
                    tracker3.setOpponentCount(player2Cards.size());
                }
            }
            if (turnSeat != landlordSeat && lastPlaySeat != landlordSeat) {
                if (landlordSeat != 1) {
                    tracker3.setOpponentCount(handCards.size());
                } else {
                    tracker3.setOpponentCount(player2Cards.size());
                }
            }
            if (this.turnSeat == lastCardsSeat) {
                lastCards = null;
            }
            cards = tracker3.choosePlay(lastCards, lastCardsType);
            List<Card> sorted = new ArrayList<>();
            if (cards != null && cards.size() != 0) {
                for (int value = 17; value > 2; value--) {
                    for (int k = 0; k < cards.size(); k++) {
                        if (cards.get(k).getValue() == value) {
                            sorted.add(cards.get(k));
                        }
                    }
                }
                dropInvalid(sorted);
                tracker3.removeCards(sorted);
                cards = sorted;
            }
            aiRecord.setNextSeat(followingSeat(this.turnSeat));
            aiRecord.setSeat(this.turnSeat);
            if (cards != null && cards.size() > 0) {
                lastPlaySeat = this.turnSeat;
                player3Cards.removeAll(cards);
                tracker2.playedCards.addAll(cards);
            }
            aiRecord.setCards(cards);
            aiRecord.setCardCount(tracker3.getCardCount());
        } else {
            cards = null;
        }
        // Keeps the computer seat's cards as the next cards to beat, unless it passed.
        rememberLastCards(this.turnSeat, cards);
        // Only one computer play is pending at a time, and a newer one replaces it. AiPlayTask
        // moves turnSeat on after 2000 ms and then posts the record.
        if (this.turnSeat != 1) {
            if (aiPlayTask != null) {
                aiPlayTask.cancel(true);
                aiPlayTask = null;
            }
            lastPlaySeat = this.turnSeat;
            this.aiPlayTask = new AiPlayTask(aiRecord);
            TaskScheduler.schedule(this.aiPlayTask, 2000L);
        }
    }

    // Empties the list in place, so callers keep working with the same list object.
    private void dropInvalid(List<Card> cards) {
        if (cards != null && cards.size() > 0 && CardUtils.getCardType(cards) == 0) {
            cards.clear();
        }
    }

    // Message 0 shows the player's hand and starts the calling.
    private void sendDealMessage() {
        Message message = Message.obtain();
        message.what = 0;
        uiHandler.sendMessage(message);
    }

    // Computes the scores of all seats when a hand is empty; a spring doubles them.
    private void settleGame(PlayRecord record) {
        // Leaves managed mode, then scores. The landlord side wins when lastPlaySeat is the
        // landlord. A spring doubles everything: the landlord wins while both farmers still hold
        // 17, or the farmers win while the landlord still holds its count after its first play.
        hideTuoguan();
        if (record.getCardCount() == 0) {
            // For example, a call of 2 with one bomb gives a multiplier of 4 and a base score of 4
            // / 2 = 2; with no call the base is 0.
            int baseScore = highestCall != 0 ? multiplier / highestCall : 0;
            boolean landlordWon = this.landlordSeat == lastPlaySeat;
            int spring;
            if (landlordWon) {
                if (landlordSeat == 1) {
                    if (tracker2.getCardCount() == 17 && tracker3.getCardCount() == 17) {
                        spring = 2;
                    } else {
                        spring = 1;
                    }
                } else if (landlordSeat == 2) {
                    if (handCards.size() == 17 && tracker3.getCardCount() == 17) {
                        spring = 2;
                    } else {
                        spring = 1;
                    }
                } else if (landlordSeat == 3 && handCards.size() == 17 && tracker2.getCardCount() == 17) {
                    spring = 2;
                } else {
                    spring = 1;
                }
            } else if (this.landlordSeat == 1 && handCards.size() == landlordCountAfterFirst) {
                spring = 2;
            } else if (this.landlordSeat == 2 && tracker2.getCardCount() == landlordCountAfterFirst) {
                spring = 2;
            } else if (this.landlordSeat == 3 && tracker3.getCardCount() == landlordCountAfterFirst) {
                spring = 2;
            } else {
                spring = 1;
            }
            seat1Result.setLandlord(this.landlordSeat == 1);
            seat2Result.setLandlord(this.landlordSeat == 2);
            seat3Result.setLandlord(this.landlordSeat == 3);
            seat1Result.setCards(handCards);
            seat1Result.setMultiple(multiplier * spring);
            seat1Result.setSpring(spring);
            // For example, multiplier 2 with no spring gives a unit of 1200. A farmer player with
            // no streak who beats seat 2 as landlord gets +1200, seat 3 also gets +1200, and seat
            // 2 gets −2400. A player who wins as landlord gets 2400, doubled to 4800 on a streak,
            // and each farmer loses half of that.
            int unit = seat1Result.getMultiple() * 600;
            if (landlordWon) {
                if (this.landlordSeat == mySeat) {
                    landlordTipView.setVisibility(View.GONE);
                    int gain = unit * 2;
                    if (continueWin > 0L) {
                        gain *= 2;
                    }
                    seat1Result.setScore(gain);
                    seat2Result.setScore(-gain / 2);
                    seat3Result.setScore(seat2Result.getScore());
                } else {
                    int loss = -unit;
                    seat1Result.setScore(loss);
                    if (seat2Result.isLandlord()) {
                        seat2Result.setScore(unit * 2);
                        seat3Result.setScore(loss);
                    } else {
                        seat2Result.setScore(loss);
                        seat3Result.setScore(unit * 2);
                    }
                }
            } else if (seat1Result.isLandlord()) {
                seat1Result.setScore(unit * -2);
                seat2Result.setScore(unit);
                seat3Result.setScore(unit);
            } else {
                int gain;
                if (continueWin > 0L) {
                    gain = unit * 2;
                } else {
                    gain = unit;
                }
                seat1Result.setScore(gain);
                if (seat2Result.isLandlord()) {
                    seat2Result.setScore(-gain - unit);
                    seat3Result.setScore(unit);
                } else {
                    seat2Result.setScore(unit);
                    seat3Result.setScore(-gain - unit);
                }
            }
            // Only seat 1's score changes the bean total; lastGameWon feeds the ad check.
            beanCount += seat1Result.getScore();
            updateBestCoin();
            lastGameWon = seat1Result.getScore() > 0;
            recordGameResult(lastGameWon);
            seat1Result.setBaseScore(baseScore);
            seat1Result.setCardCount(handCards.size());
            seat1Result.setCallScore(this.highestCall);
            seat2Result.setCards(player2Cards);
            seat3Result.setCards(player3Cards);
            // Message 4 shows the results on the main thread.
            Message message = Message.obtain();
            message.what = 4;
            uiHandler.sendMessage(message);
        }
    }

    // For example, 67 becomes "67%".
    public String getWinRateText() {
        return winRate + "%";
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the current view id, so the first three buttons act as calling or play
        // buttons, depending on the last showCallButtons call.
        switch (view.getId()) {
            case R.id.btn_jipaiqi:
                toggleRecorder();
                break;
            case R.id.bujiaoButton:
                onCall(0);
                break;
            case R.id.chupai_button:
                playSelected(false);
                break;
            case R.id.fen1Button:
                onCall(1);
                break;
            case R.id.fen2Button:
                onCall(2);
                break;
            case R.id.fen3Button:
                onCall(3);
                break;
            case R.id.game_robot:
                if (tuoguanMode) {
                    cancelTuoguan();
                    break;
                }
                startTuoguan();
                break;
            case R.id.game_set:
                if (settingDialog == null) {
                    settingDialog = new SettingDialog(this);
                    settingDialog.create();
                }
                settingDialog.refresh();
                settingDialog.show();
                break;
            case R.id.ib_leaderboard:
                if (leaderboardDialog == null) {
                    leaderboardDialog = new LeaderboardDialog(this);
                    leaderboardDialog.create();
                }
                leaderboardDialog.show();
                break;
            case R.id.iv_feedback:
                showFeedbackDialog();
                break;
            case R.id.pass_button:
                pass();
                break;
            case R.id.tishi_button:
                showHint();
                break;
            case R.id.tv_tuoguan_cancel:
                cancelTuoguan();
                break;
            default:
                break;
        }
    }

    // Creates the feedback dialog the first time it is needed.
    private void showFeedbackDialog() {
        if (feedbackDialog == null) {
            feedbackDialog = new FeedbackDialog(this);
            feedbackDialog.create();
        }
        feedbackDialog.show();
    }

    // Leaves managed mode with an animated hide; hideTuoguan does the same at once, without
    // animation.
    public void cancelTuoguan() {
        tuoguanMode = false;
        AnimUtils.hideWithAnim(tuoguanLayout, selfActivity);
    }

    private void hideTuoguan() {
        tuoguanMode = false;
        tuoguanLayout.setVisibility(View.GONE);
    }

    // plays automatically for the player while managed mode is on
    public void autoPlay() {
        // Lowers any raised cards. On a free lead it plays findLeadCards directly; auto=true keeps
        // removePlayedCards from starting timers, so seat 2's timer starts here only if cards
        // remain. When following, it raises the first beating hint and plays it through
        // playSelected, or passes when there is none.
        for (int i = 0; i < handCards.size(); i++) {
            if (this.pokeViews[handCards.get(i).getNumber()].selected) {
                this.pokeViews[handCards.get(i).getNumber()].params.topMargin = Card.restMargin;
                this.pokeViews[handCards.get(i).getNumber()].setLayoutParams(this.pokeViews[handCards.get(i).getNumber()].params);
                this.pokeViews[handCards.get(i).getNumber()].selected = false;
            }
        }
        int[] lastIndexes = lastPlayedIndexes;
        if (lastIndexes == null) {
            if (handCards.size() != 0) {
                // Hides the player's timer before the automatic lead.
                stopCallCountdown(0);
                List<Card> lead = findLeadCards();
                int type = CardUtils.getCardType(lead);
                applyMultiplier(type);
                removePlayedCards(lead, true);
                lastPlaySeat = 1;
                PlayRecord record = new PlayRecord();
                record.setCards(lead);
                tracker2.playedCards.addAll(lead);
                tracker3.playedCards.addAll(lead);
                record.setCardCount(handCards.size());
                if (!landlordFirstPlayed && mySeat == landlordSeat) {
                    landlordFirstPlayed = true;
                    // Same first-play rule as in playCards, so a spring is judged the same way in
                    // managed mode.
                    landlordCountAfterFirst = 20 - record.getCards().size();
                }
                nextAiTurn(record);
                playCardSound(type, CardUtils.getTypeLevel(type, lead), gender, mySeat == landlordSeat);
                CardTypeEffects.playEffect(type, gameBgLayout);
                if (handLayout.getChildCount() > 0) {
                    startPlayCountdown(nextPlayer(mySeat));
                    resetHintIndex();
                    overlay1.setVisibility(View.VISIBLE);
                    getOverlay(nextPlayer(mySeat)).setVisibility(View.GONE);
                    getPassLayout(nextPlayer(mySeat)).removeAllViews();
                }
            }
        } else {
            loadLastPlayed(lastIndexes);
            CardSplitter chainSplitter = new CardSplitter(handCards);
            CardSplitter groupSplitter = new CardSplitter(handCards);
            chainSplitter.splitByChains();
            List<List<Card>> hints = chainSplitter.findBeating(lastPlayedCards);
            loadLastPlayed(lastPlayedIndexes);
            groupSplitter.splitByGroups();
            List<List<Card>> groupHints = groupSplitter.findBeating(lastPlayedCards);
            if (hints != null && groupHints != null) {
                hints = mergeHints(hints, groupHints);
            }
            if (hints == null || hints.size() == 0) {
                pass();
                return;
            }
            // The first hint comes from the chain split when that split found any.
            List<Card> hint = hints.get(0);
            if (hint == null) {
                pass();
                return;
            }
            for (int i = 0; i < hint.size(); i++) {
                this.pokeViews[hint.get(i).getNumber()].params.topMargin = 0;
                this.pokeViews[hint.get(i).getNumber()].setLayoutParams(this.pokeViews[hint.get(i).getNumber()].params);
                this.pokeViews[hint.get(i).getNumber()].selected = true;
            }
            resetHintIndex();
            playSelected(false);
        }
        hideButtons();
    }

    // prefers a group that empties the hand, else the first group; lowest cards first
    private List<Card> findLeadCards() {
        // Uses chain groups first and then group splits not already present. If the first group
        // does not empty the hand, the first group with as many cards as the hand is chosen
        // instead. That group is reversed in place, so the lowest cards come first. The hand must
        // not be empty.
        CardSplitter chainSplitter = new CardSplitter(handCards);
        CardSplitter groupSplitter = new CardSplitter(handCards);
        chainSplitter.splitByChains();
        List<List<Card>> groups = chainSplitter.getGroups();
        groupSplitter.splitByGroups();
        List<List<Card>> merged = mergeHints(groups, groupSplitter.getGroups());
        int index = 0;
        if (merged.get(0).size() < handCards.size()) {
            for (int k = 1; k < merged.size(); k++) {
                if (merged.get(k).size() == handCards.size()) {
                    index = k;
                    break;
                }
            }
        }
        Collections.reverse(merged.get(index));
        return merged.get(index);
    }

    public void startTuoguan() {
        // With the button bar up, the player is acting now: a null tracker2 means calling, so the
        // player declines; otherwise the player plays automatically. Later turns arrive through
        // turnMsgId in onOtherPlayed.
        tuoguanMode = true;
        tuoguanLayout.setVisibility(View.VISIBLE);
        AnimUtils.showWithAnim(tuoguanLayout, selfActivity);
        if (buttonBar.getVisibility() == View.VISIBLE) {
            // still calling the landlord when no trackers exist yet
            if (tracker2 == null) {
                onCall(0);
            } else {
                autoPlay();
            }
        }
    }

    // API levels 12 to 18 hide only the navigation bar, while 19 and above add full screen with
    // sticky immersive mode.
    public void hideBottomUIMenu(View view) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // hide the navigation bar
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // hide the navigation bar, full screen, immersive
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    // Cycles 1 → 2 → 3 → 1, the same mapping as nextPlayer.
    private int followingSeat(int seat) {
        int next = seat + 1;
        return next > 3 ? 1 : next;
    }

    // The reverse cycle: 1 → 3 → 2 → 1.
    public int previousSeat(int seat) {
        return seat == 1 ? 3 : seat - 1;
    }

    public int nextPlayer(int seat) {
        return seat != 3 ? 1 + seat : 1;
    }

    // Publishes a computer bid as message 1 after its delay; callTurnSeat is read at run time,
    // when it names the seat whose turn comes next.
    class BidTurnTask extends DelayedTask {
        private int score;

        public BidTurnTask(int score) {
            this.score = score;
        }

        @Override
        public void run() {
            Message message = Message.obtain();
            message.what = 1;
            message.arg1 = callTurnSeat;
            message.arg2 = score;
            uiHandler.sendMessage(message);
        }
    }

    // Posts the deal message once the 2000 ms delay ends.
    class StartDealTask extends DelayedTask {
        @Override
        public void run() {
            sendDealMessage();
        }
    }

    // Publishes one computed computer move as message 3; the landlord's first-play count is
    // recorded at publication, in the same way playCards and autoPlay record it for the player.
    class AiPlayTask extends DelayedTask {
        private PlayRecord record;

        public AiPlayTask(PlayRecord record) {
            this.record = record;
        }

        @Override
        public void run() {
            if (!landlordFirstPlayed && record.getSeat() == landlordSeat) {
                landlordFirstPlayed = true;
                landlordCountAfterFirst = 20 - record.getCards().size();
            }
            // turnSeat advances before the record is posted, so the next computer turn that the
            // handler starts reads the next seat. The handler takes the playing seat from the
            // record, not from turnSeat.
            turnSeat = followingSeat(turnSeat);
            Message message = Message.obtain();
            message.what = 3;
            message.obj = record;
            uiHandler.sendMessage(message);
        }
    }

    // The constructor runs on the calling thread and shows the seat's text at 20; the seat must be
    // from 1 to 3, because getTimeText returns null otherwise.
    class PlayCountdownTask extends DelayedTask {
        private int seat = 0;

        public PlayCountdownTask(int seat) {
            this.seat = seat;
            TextView view = getTimeText(seat);
            view.setVisibility(View.VISIBLE);
            view.setText(String.valueOf(20));
        }

        @Override
        public void run() {
            Message message = Message.obtain();
            message.what = 6;
            message.arg1 = seat;
            uiHandler.sendMessage(message);
        }
    }

    // Any flag other than 0, 1 or -1 shows no text, but its ticks are still posted.
    class CallCountdownTask extends DelayedTask {
        private int seatFlag;

        public CallCountdownTask(int seatFlag) {
            this.seatFlag = seatFlag;
            if (seatFlag == 0) {
                play1TimeText.setVisibility(View.VISIBLE);
                play1TimeText.setText(String.valueOf(20));
            } else if (seatFlag == 1) {
                play2TimeText.setVisibility(View.VISIBLE);
                play2TimeText.setText(String.valueOf(20));
            } else if (seatFlag == -1) {
                play3TimeText.setVisibility(View.VISIBLE);
                play3TimeText.setText(String.valueOf(20));
            }
        }

        @Override
        public void run() {
            Message message = Message.obtain();
            message.arg1 = seatFlag;
            message.what = 5;
            uiHandler.sendMessage(message);
        }
    }

    // refreshes the clock once a minute
    private class ClockTickThread extends Thread {
        /**
         * stopTicking only clears this flag; the loop notices after its current sleep, up to about
         * a minute later, and then posts no more ticks.
         */
        private boolean running = true;

        public void stopTicking() {
            running = false;
        }

        @Override
        public void run() {
            // The first tick is posted at once, so the clock is right as soon as the screen
            // starts.
            while (running) {
                uiHandler.sendEmptyMessage(clockMsgId);
                // For example, 45000 ms into a minute it sleeps 15033 ms and wakes 33 ms past the
                // next full minute.
                try {
                    // wake up just after the next full minute
                    Thread.sleep(60033L - System.currentTimeMillis() % 60000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
