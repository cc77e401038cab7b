/*
 * Builds and shows the end-of-round result panel inside the activity's doudizhuLayout. initViews
 * must run first to inflate the layout and bind its views. After that, setPlayers and showResults
 * fill in names, scores, multiplier rows, win or lose images and sound, and addToScreen attaches
 * the panel. The again and back buttons detach it, clear SoundManager.endDialogActive and send
 * message 26 or 25 to the activity's handler. Player names, the level title and the win streak
 * come from static fields of PersonnalDoudizhuActivity.
 */
package com.fenleza.ui.personal;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.enjoyhappy.landlordlite.R;
import com.fenleza.common.util.DrawableLoader;
import com.fenleza.common.util.ScreenManager;
import com.fenleza.common.util.SoundManager;
import com.fenleza.common.util.ViewAnims;
import com.fenleza.config.GameConfig;
import com.fenleza.ui.personal.game.PlayRecord;

import java.util.List;

@SuppressLint("HandlerLeak")
public class GameEndDialog implements View.OnClickListener {

    private PersonnalDoudizhuActivity activity;
    private View rootView;
    private ImageView head1;
    private ImageView head2;
    private ImageView head3 = null;
    private TextView nickname1;
    private TextView nickname2;
    private TextView nickname3 = null;
    private TextView score1;
    private TextView score2;
    private TextView score3 = null;

    private TextView winRate;
    private TextView totalMultiple;
    private TextView roundCount;
    private Button againButton;
    private Button backButton;

    private View resultBanner;
    private View resultTopIcon;
    private LinearLayout multipleLayout;
    private TextView continueWinText;

    private View titleLayout;
    private TextView titleText;

    /**
     * Must be set through setPlayers before showResults, which iterates it directly.
     */
    private List<PlayRecord> players = null;
    private int mySeat;
    private Handler handler;

    /**
     * Set to false after the first attach, so later attaches skip the adapt pass; initViews runs
     * one adapt pass of its own.
     */
    private boolean firstShow = true;
    /**
     * Public copy of the local player's score, written by showSelfResult.
     */
    public int scoreChange;

    public GameEndDialog(PersonnalDoudizhuActivity activity, int mySeat, Handler handler) {
        this.activity = activity;
        this.mySeat = mySeat;
        this.handler = handler;
    }

    public void setPlayers(List<PlayRecord> players) {
        this.players = players;
    }

    public void onBack() {
        resetFlag();
        // The handler passed to the constructor acts on code 25 here and on 26 in onAgain.
        handler.sendEmptyMessage(25);
        removeFromScreen();
    }

    public void addToScreen() {
        // Adding a view that already has a parent throws IllegalStateException, so repeated calls
        // attach it only once.
        if (rootView.getParent() == null) {
            activity.doudizhuLayout.addView(rootView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            if (firstShow) {
                //把单机结算页面的所有控件适配
                ScreenManager.getInstance().adapt(rootView);
                firstShow = false;
            }
        }
    }

    /**
     * Does nothing when the panel has no parent.
     */
    public void removeFromScreen() {
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
    }

    public void onAgain() {
        removeFromScreen();
        resetFlag();
        // Clears the multiplier rows so the next showResults starts with an empty list.
        multipleLayout.removeAllViews();
        handler.sendEmptyMessage(26);
    }

    public void initViews() {
        // Inflated with no parent, so the layout params come from addToScreen when the panel is
        // attached.
        rootView = View.inflate(activity, R.layout.doudizhu_end, null);
        //适配结算页面的控件
        ScreenManager.getInstance().adapt(rootView);
        head1 = (ImageView) rootView.findViewById(R.id.dzed_head_1);
        head2 = (ImageView) rootView.findViewById(R.id.dzed_head_2);
        head3 = (ImageView) rootView.findViewById(R.id.dzed_head_3);
        nickname1 = (TextView) rootView.findViewById(R.id.dzed_nickname_1);
        nickname2 = (TextView) rootView.findViewById(R.id.dzed_nickname_2);
        nickname3 = (TextView) rootView.findViewById(R.id.dzed_nickname_3);
        score1 = (TextView) rootView.findViewById(R.id.dzed_zhidou_1);
        score2 = (TextView) rootView.findViewById(R.id.dzed_zhidou_2);
        score3 = (TextView) rootView.findViewById(R.id.dzed_zhidou_3);
        winRate = (TextView) rootView.findViewById(R.id.tv_shenglv);
        totalMultiple = (TextView) rootView.findViewById(R.id.dzed_zongbeishu);
        roundCount = (TextView) rootView.findViewById(R.id.dzed_dishu);
        multipleLayout = (LinearLayout) rootView.findViewById(R.id.ll_beishu);

        againButton = (Button) rootView.findViewById(R.id.dzed_again);
        backButton = (Button) rootView.findViewById(R.id.dzed_back);
        setupButton(againButton);
        setupButton(backButton);

        resultBanner = rootView.findViewById(R.id.dzed_lose_win);
        resultTopIcon = rootView.findViewById(R.id.dzed_lose_win_top_iv);

        continueWinText = (TextView) rootView.findViewById(R.id.continue_win);

        titleLayout = rootView.findViewById(R.id.ll_chenghao);

        // The close control inside the title area shares this listener; onClick hides the title
        // for it.
        setupButton(titleLayout.findViewById(R.id.tv_quit));
        titleText = (TextView) titleLayout.findViewById(R.id.tv_chenghao);
    }

    private void setupButton(View button) {
        button.setOnClickListener(this);
        button.setOnTouchListener(GameConfig.buttonTouchListener);
    }

    /**
     * Routes each record by seat. The record matching mySeat fills the first slot, seat 2
     * otherwise fills the second slot, and any other seat fills the third. For example, with
     * mySeat 1, seat 2 goes to slot 2 and seat 3 to slot 3.
     */
    public void showResults() {
        for (PlayRecord player : players) {
            if (player.getSeat() == mySeat) {
                showSelfResult(player);
            } else if (player.getSeat() == 2) {
                showRightPlayer(player);
            } else {
                showLeftPlayer(player);
            }
        }
        winRate.setText(activity.getWinRateText());
    }

    private void setScoreView(TextView nicknameTextView, TextView scoreTextView, int score) {
        final int color;
        // A negative score is shown in green; zero and positive scores are shown in red.
        if (score < 0) {
            color = activity.getResources().getColor(R.color.green);
        } else {
            color = activity.getResources().getColor(R.color.red);
        }

        nicknameTextView.setTextColor(color);
        scoreTextView.setTextColor(color);
        scoreTextView.setText(String.valueOf(score));
    }

    private void showSelfResult(PlayRecord player) {
        //显示自身结算页面的积分
        scoreChange = player.getScore();
        setScoreView(nickname1, score1, scoreChange);

        nickname1.setText(PersonnalDoudizhuActivity.levelTitleRes);

        // endDialogShown is true only while this method runs, whereas endDialogActive stays true
        // until resetFlag runs from a button.
        SoundManager.endDialogShown = true;
        SoundManager.endDialogActive = true;
        // A factor below 2 adds no row, so a call score of 1, for example, leaves no call-score
        // entry.
        addBonusItem(player.getCallScore(), R.string.jiaofen);
        addBonusItem(player.getBaseScore(), R.string.zhadan);
        addBonusItem(player.getSpring(), R.string.chuntian);
        int multiple = player.getMultiple();
        // A score of exactly 0 takes the lose branch.
        if (player.getScore() > 0) {
            //分数大于0显示赢的图片
            resultBanner.setBackgroundDrawable(DrawableLoader.getDrawable(R.drawable.game_end_dialog_win_text, true));
            resultTopIcon.setBackgroundDrawable(DrawableLoader.getDrawable(R.drawable.iq_grade_dialog_win_bg, true));
            // Sound is skipped when activity.gender equals "3".
            if (!"3".equals(activity.gender)) {
                //赢了播放赢的音乐
                SoundManager.getInstance().play(R.raw.win);
            }
            if (PersonnalDoudizhuActivity.continueWin > 1) {
                //倍数添加连赢倍数
                addBonusItem(2, R.string.continue_win);
                multiple *= 2;
                if (continueWinText.getVisibility() != View.VISIBLE) {
                    continueWinText.setVisibility(View.VISIBLE);
                }
                if (PersonnalDoudizhuActivity.continueWin > 2) {
                    //超过两连赢时在文字前加上连赢次数
                    continueWinText.setText(PersonnalDoudizhuActivity.continueWin + activity.getString(R.string.continue_win));
                } else {
                    continueWinText.setText(R.string.continue_win);
                }
            }
        } else {
            //输了显示输的图片
            resultBanner.setBackgroundDrawable(DrawableLoader.getDrawable(R.drawable.game_end_dialog_lose_text, true));
            resultTopIcon.setBackgroundDrawable(DrawableLoader.getDrawable(R.drawable.iq_grade_dialog_lose_bg, true));

            if (!"3".equals(activity.gender)) {
                //播放输的音乐
                SoundManager.getInstance().play(R.raw.lose);
            }
            if (continueWinText.getVisibility() != View.GONE) {
                continueWinText.setVisibility(View.GONE);
            }
        }
        totalMultiple.setText(String.valueOf(multiple));
        //无论如何此局结算都是600底数
        roundCount.setText("600");
        ViewAnims.markLandlordAvatar(head1, player.isLandlord());

        SoundManager.endDialogShown = false;
    }

    /**
     * titleId is a string resource; the title stays shown until hideTitle runs or its close
     * control is clicked.
     */
    public void showTitle(int titleId) {
        titleLayout.setVisibility(View.VISIBLE);
        titleText.setText(titleId);
    }

    private void showLeftPlayer(PlayRecord player) {
        setScoreView(nickname3, score3, player.getScore());
        nickname3.setText(PersonnalDoudizhuActivity.player3Name);
        ViewAnims.markLandlordAvatar(head3, player.isLandlord());
    }

    private void showRightPlayer(PlayRecord player) {
        setScoreView(nickname2, score2, player.getScore());
        nickname2.setText(PersonnalDoudizhuActivity.player2Name);
        ViewAnims.markLandlordAvatar(head2, player.isLandlord());
    }

    private void resetFlag() {
        SoundManager.endDialogActive = false;
    }

    @Override
    public void onClick(View v) {
        // Views with any other id fall through and do nothing.
        switch (v.getId()) {
            case R.id.dzed_again:
                onAgain();
                break;
            case R.id.dzed_back:
                onBack();
                break;
            case R.id.tv_quit:
                hideTitle();
                break;
        }
    }

    public void hideTitle() {
        if (titleLayout.getVisibility() != View.GONE) {
            titleLayout.setVisibility(View.GONE);
        }
    }

    //叫分、炸弹等倍数列表项
    class ListItemHolder {
        View view;
        ImageView icon;
        TextView ratio;
    }

    private ListItemHolder leftHolder;
    private ListItemHolder rightHolder;

    /**
     * Inflates one multiplier row and caches its icon and ratio views.
     */
    private ListItemHolder createHolder() {
        ListItemHolder holder = new ListItemHolder();
        holder.view = View.inflate(activity, R.layout.game_end_dialog_left_list_item, null);
        holder.icon = (ImageView) holder.view.findViewById(R.id.iv_icon);
        holder.ratio = (TextView) holder.view.findViewById(R.id.tv_ratio);
        return holder;
    }

    /**
     * Indexes 0 and 1 build their cached row on first use and then reuse it; any other index gets
     * a new row.
     */
    private ListItemHolder getHolder(int holderIndex) {
        switch (holderIndex) {
            case 0:
                if (leftHolder == null) {
                    leftHolder = createHolder();
                }
                return leftHolder;
            case 1:
                if (rightHolder == null) {
                    rightHolder = createHolder();
                }
                return rightHolder;
            default:
                return createHolder();
        }
    }

    //下一个倍数列表项的序号，前两个列表项会被复用
    private int holderIndex = 0;

    /**
     * Called with the call score, base score, spring factor and streak, in that order. holderIndex
     * only increases and is not reset in onAgain, so every row after the first two qualifying ones
     * is newly inflated, in this round or a later one.
     */
    private void addBonusItem(int bonus, int resId) {
        if (bonus < 2) {
            return;
        }
        ListItemHolder holder = getHolder(holderIndex++);
        // Only the three factor strings get an icon; any other string, such as the streak label,
        // hides it.
        switch (resId) {
            case R.string.chuntian:
                holder.icon.setImageResource(R.drawable.game_end_spring);
                setIconVisible(holder.icon, true);
                break;
            case R.string.jiaofen:
                holder.icon.setImageResource(R.drawable.game_end_jiaofen);
                setIconVisible(holder.icon, true);
                break;
            case R.string.zhadan:
                holder.icon.setImageResource(R.drawable.game_end_zhadan);
                setIconVisible(holder.icon, true);
                break;
            default:
                setIconVisible(holder.icon, false);
                break;
        }
        // Row text is the label, two spaces, x and the factor, so a factor of 3 reads as the label
        // followed by "  x 3".
        holder.ratio.setText(activity.getString(resId) + "  x " + bonus);
        multipleLayout.addView(holder.view);
    }

    private void setIconVisible(View icon, boolean show) {
        if (show) {
            if (icon.getVisibility() != View.VISIBLE) {
                icon.setVisibility(View.VISIBLE);
            }
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so text in rows without an icon
            // stays in the same position.
            if (icon.getVisibility() != View.INVISIBLE) {
                icon.setVisibility(View.INVISIBLE);
            }
        }
    }

}
