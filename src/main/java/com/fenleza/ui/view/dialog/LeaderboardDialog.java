/*
 * Displays the player's record as an overlay over the personal game activity: honor title, best
 * winning streak and win rate. The constructor casts the context to PersonnalDoudizhuActivity and
 * inflates the layout, create() looks up the three text views and the quit button, and show()
 * fills the texts from the activity and attaches the view to doudizhuLayout. The texts are rebuilt
 * on each show that actually attaches, so reopening the overlay picks up new values.
 */
package com.fenleza.ui.view.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.enjoyhappy.landlordlite.R;
import com.fenleza.common.util.ScreenManager;
import com.fenleza.config.GameConfig;
import com.fenleza.ui.personal.PersonnalDoudizhuActivity;

public class LeaderboardDialog implements View.OnClickListener {
    private boolean firstShow = true;
    private PersonnalDoudizhuActivity activity;
    private View dialogView;
    private TextView coinText;
    private TextView winRateText;
    private TextView continueWinText;

    public LeaderboardDialog(Context context) {
        this.activity = (PersonnalDoudizhuActivity) context;
        dialogView = View.inflate(context, R.layout.leaderboards, null);

    }

    public void create() {
        ScreenManager.getInstance().adapt(dialogView);

        bindClick(dialogView.findViewById(R.id.tv_quit));
        coinText = (TextView) dialogView.findViewById(R.id.tv_best_coin);
        winRateText = (TextView) dialogView.findViewById(R.id.tv_shenglv);
        continueWinText = (TextView) dialogView.findViewById(R.id.tv_best_continue_win);
    }

    private void bindClick(View view) {
        view.setOnClickListener(this);
        view.setOnTouchListener(GameConfig.buttonTouchListener);
    }

    public void show() {
        if (dialogView.getParent() == null) {
            // Each text is a label resource followed by its value; the honor line joins them with
            // a full-width colon, while the other two append the value directly, for example the
            // streak label followed by 5.
            coinText.setText(activity.getString(R.string.honor_title)
                    + "：" + activity.getString(PersonnalDoudizhuActivity.levelTitleRes));
            continueWinText.setText(activity.getString(R.string.best_continue_win)
                    + PersonnalDoudizhuActivity.bestContinueWin);
            winRateText.setText(activity.getString(R.string.shenglv)
                    + activity.getWinRateText());
            activity.doudizhuLayout.addView(dialogView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
            // adapt runs once at create() and once more on the first attach only. Later shows
            // reuse the already adjusted view.
            if (firstShow) {
                ScreenManager.getInstance().adapt(dialogView);
                firstShow = false;
            }
        }
    }

    public void hide() {
        ViewGroup parent = (ViewGroup) dialogView.getParent();
        if (parent != null) {
            parent.removeView(dialogView);
        }
    }

    public boolean isShowing() {
        return dialogView.getParent() != null;
    }

    @Override
    public void onClick(View v) {
        // Only tv_quit is bound to this listener, so this check matches every click it receives.
        if (v.getId() == R.id.tv_quit) {
            hide();
        }
    }
}
