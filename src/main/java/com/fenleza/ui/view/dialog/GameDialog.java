/*
 * Asks for confirmation before leaving the game: the OK button finishes the activity, and both OK
 * and cancel then remove the overlay, so cancel only closes it.
 */
package com.fenleza.ui.view.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.enjoyhappy.landlordlite.R;
import com.fenleza.common.util.ScreenManager;
import com.fenleza.config.GameConfig;
import com.fenleza.ui.personal.PersonnalDoudizhuActivity;

/**
 * Full-screen overlay added to the activity's doudizhuLayout instead of a separate window. create()
 * must run before show(), hide() or isShowing(), because those read dialogView.
 */
public class GameDialog implements View.OnClickListener {
    private PersonnalDoudizhuActivity activity;
    private View dialogView;

    public GameDialog(PersonnalDoudizhuActivity activity) {
        this.activity = activity;
    }

    /**
     * Wires common_ok and common_cancel to onClick and to the shared touch listener in GameConfig;
     * adapt runs here and again each time show() attaches the view.
     */
    public void create() {
        dialogView = View.inflate(activity, R.layout.game_dialog, null);
        ScreenManager.getInstance().adapt(dialogView);
        bindClick(dialogView.findViewById(R.id.common_ok));
        bindClick(dialogView.findViewById(R.id.common_cancel));
    }

    public void show() {
        if (dialogView.getParent() == null) {
            activity.doudizhuLayout.addView(dialogView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
            ScreenManager.getInstance().adapt(dialogView);
        }
    }

    public void hide() {
        // Reading the parent, not activity.doudizhuLayout, lets hide() remove the view from
        // wherever it is attached and do nothing when it is detached.
        ViewGroup parent = (ViewGroup) dialogView.getParent();
        if (parent != null) {
            parent.removeView(dialogView);
        }
    }

    public boolean isShowing() {
        return dialogView.getParent() != null;
    }

    private void bindClick(View view) {
        view.setOnClickListener(this);
        view.setOnTouchListener(GameConfig.buttonTouchListener);
    }

    @Override
    public void onClick(View v) {
        try {
            // finish() does not end this method, so hide() still runs after it and the overlay is
            // detached while the activity closes; an exception from either call is only printed.
            if (v.getId() == R.id.common_ok) {
                activity.finish();
            }
            hide();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
