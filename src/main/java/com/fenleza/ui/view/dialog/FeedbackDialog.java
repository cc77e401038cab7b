/*
 * Shows a feedback overlay inside the personal game activity. create() inflates the feedback
 * layout and routes clicks from its OK and quit buttons here, show() attaches the view to the
 * activity's doudizhuLayout at full size, and hide() detaches it. Whether it is showing is read
 * from whether the view has a parent, so no separate flag has to be kept in sync. create() must
 * run before the other methods, since they all read dialogView.
 */
package com.fenleza.ui.view.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.enjoyhappy.landlordlite.R;
import com.fenleza.common.util.ScreenManager;
import com.fenleza.config.GameConfig;
import com.fenleza.ui.personal.PersonnalDoudizhuActivity;

public class FeedbackDialog implements View.OnClickListener {
    private PersonnalDoudizhuActivity activity;
    private View dialogView;

    public FeedbackDialog(PersonnalDoudizhuActivity activity) {
        this.activity = activity;
    }

    public void create() {
        dialogView = View.inflate(activity, R.layout.feedback, null);
        ScreenManager.getInstance().adapt(dialogView);
        bindClick(dialogView.findViewById(R.id.common_ok));
        bindClick(dialogView.findViewById(R.id.tv_quit));
    }

    public void show() {
        // The parent check turns a repeated show() into a no-op instead of adding the same view
        // twice, which ViewGroup.addView refuses with an exception.
        if (dialogView.getParent() == null) {
            activity.doudizhuLayout.addView(dialogView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
            ScreenManager.getInstance().adapt(dialogView);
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

    private void bindClick(View view) {
        view.setOnClickListener(this);
        view.setOnTouchListener(GameConfig.buttonTouchListener);
    }

    @Override
    public void onClick(View v) {
        try {
            // Only OK confirms the feedback, and tv_quit just closes. If sendFeedback throws,
            // the error is printed and hide() is skipped, so the overlay stays up.
            if (v.getId() == R.id.common_ok)
                activity.sendFeedback();

            hide();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

}
