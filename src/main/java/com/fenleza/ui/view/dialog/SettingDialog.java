/*
 * Lets the player pick the table background (red or blue), the voice (male, female or off) and
 * whether background music plays, using groups of toggle buttons that act like radio groups. Each
 * choice is written to the activity through its setters, and the toggles are then redrawn from the
 * activity's fields. create() inflates the view and finds the toggles but does not attach the
 * check listener; refresh(), or one of the update methods, must run afterwards before a tap
 * changes anything. show() and hide() attach and detach the view on doudizhuLayout.
 */
package com.fenleza.ui.view.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.enjoyhappy.landlordlite.R;
import com.fenleza.common.util.ScreenManager;
import com.fenleza.common.util.SoundManager;
import com.fenleza.config.GameConfig;
import com.fenleza.ui.personal.PersonnalDoudizhuActivity;

public class SettingDialog implements View.OnClickListener {
    private boolean firstShow = true;
    private PersonnalDoudizhuActivity activity;
    private View dialogView;
    private ToggleButton redBgToggle, blueBgToggle;
    private ToggleButton maleVoiceToggle, femaleVoiceToggle, voiceOffToggle;
    private ToggleButton musicOnToggle, musicOffToggle;

    public SettingDialog(Context context) {
        this.activity = (PersonnalDoudizhuActivity) context;

    }

    /**
     * Unlike the other overlays, create() here never calls adapt, so the first attach is the only
     * time this view is passed to ScreenManager.
     */
    public void show() {
        if (dialogView.getParent() == null) {
            activity.doudizhuLayout.addView(dialogView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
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

    /**
     * Shared by all seven toggles and attached only by the update methods. Each case calls the
     * activity setter only when the stored value differs, then re-syncs its group, which also
     * undoes a tap that unchecks the selected button: with bgRed false, tapping the checked blue
     * toggle turns it off, no setter runs, and updateBgToggles checks it again.
     */
    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.tb_bg_blue:
                    if (activity.bgRed) {
                        activity.setBgRed(false);
                    }
                    updateBgToggles();
                    break;
                case R.id.tb_bg_red:
                    if (!activity.bgRed) {
                        activity.setBgRed(true);
                    }
                    updateBgToggles();
                    break;
                case R.id.tb_music_on:
                    if (!activity.bgMusicOn) {
                        activity.setBgMusicOn(true);
                        // Music is started or stopped only on an actual change, so tapping the
                        // option that is already selected does not restart it.
                        SoundManager.getInstance().playBgMusic(false);
                    }
                    updateMusicToggles();
                    break;
                case R.id.tb_music_off:
                    if (activity.bgMusicOn) {
                        activity.setBgMusicOn(false);
                        SoundManager.getInstance().stopBgMusic();
                    }
                    updateMusicToggles();
                    break;
                case R.id.tb_voice_male:
                    // The gender field doubles as the voice choice: "0" is male, "1" female and
                    // "3" voice off.
                    if (!"0".equals(activity.gender)) {
                        activity.setGender("0");
                    }
                    updateVoiceToggles();
                    break;
                case R.id.tb_voice_female:
                    if (!"1".equals(activity.gender)) {
                        activity.setGender("1");
                    }
                    updateVoiceToggles();
                    break;
                case R.id.tb_voice_off:
                    if (!"3".equals(activity.gender)) {
                        activity.setGender("3");
                    }
                    updateVoiceToggles();
                    break;
            }
        }
    };

    private void updateMusicToggles() {
        // Listeners are detached while setChecked runs, because otherwise each programmatic change
        // would re-enter checkListener and trigger the update again.
        musicOnToggle.setOnCheckedChangeListener(null);
        musicOffToggle.setOnCheckedChangeListener(null);
        musicOnToggle.setChecked(activity.bgMusicOn);
        musicOffToggle.setChecked(!activity.bgMusicOn);
        musicOffToggle.setOnCheckedChangeListener(checkListener);
        musicOnToggle.setOnCheckedChangeListener(checkListener);
    }

    public void create() {
        dialogView = View.inflate(activity, R.layout.setting_tip, null);
        redBgToggle = (ToggleButton) dialogView.findViewById(R.id.tb_bg_red);
        blueBgToggle = (ToggleButton) dialogView.findViewById(R.id.tb_bg_blue);
        maleVoiceToggle = (ToggleButton) dialogView.findViewById(R.id.tb_voice_male);
        femaleVoiceToggle = (ToggleButton) dialogView.findViewById(R.id.tb_voice_female);
        voiceOffToggle = (ToggleButton) dialogView.findViewById(R.id.tb_voice_off);
        musicOnToggle = (ToggleButton) dialogView.findViewById(R.id.tb_music_on);
        musicOffToggle = (ToggleButton) dialogView.findViewById(R.id.tb_music_off);

        // Toggles get only the shared touch listener here; their check behavior comes from
        // checkListener, and tv_quit alone gets onClick.
        redBgToggle.setOnTouchListener(GameConfig.buttonTouchListener);
        blueBgToggle.setOnTouchListener(GameConfig.buttonTouchListener);
        maleVoiceToggle.setOnTouchListener(GameConfig.buttonTouchListener);
        femaleVoiceToggle.setOnTouchListener(GameConfig.buttonTouchListener);
        voiceOffToggle.setOnTouchListener(GameConfig.buttonTouchListener);
        musicOnToggle.setOnTouchListener(GameConfig.buttonTouchListener);
        musicOffToggle.setOnTouchListener(GameConfig.buttonTouchListener);

        bindClick(dialogView.findViewById(R.id.tv_quit));
    }

    private void bindClick(View view) {
        view.setOnClickListener(this);
        view.setOnTouchListener(GameConfig.buttonTouchListener);
    }

    /**
     * Syncs every toggle group from the activity and, as a side effect, attaches checkListener to
     * all seven toggles, so it has to run after create() for the toggles to respond.
     */
    public void refresh() {
        updateBgToggles();
        updateMusicToggles();
        updateVoiceToggles();
    }

    private void updateVoiceToggles() {
        maleVoiceToggle.setOnCheckedChangeListener(null);
        femaleVoiceToggle.setOnCheckedChangeListener(null);
        voiceOffToggle.setOnCheckedChangeListener(null);
        // Any gender other than "3" or "1", including null, shows the male toggle checked.
        if ("3".equals(activity.gender)) {
            maleVoiceToggle.setChecked(false);
            femaleVoiceToggle.setChecked(false);
            voiceOffToggle.setChecked(true);
        } else {
            if ("1".equals(activity.gender)) {
                maleVoiceToggle.setChecked(false);
                femaleVoiceToggle.setChecked(true);
                voiceOffToggle.setChecked(false);
            } else {
                maleVoiceToggle.setChecked(true);
                femaleVoiceToggle.setChecked(false);
                voiceOffToggle.setChecked(false);
            }
        }
        femaleVoiceToggle.setOnCheckedChangeListener(checkListener);
        maleVoiceToggle.setOnCheckedChangeListener(checkListener);
        voiceOffToggle.setOnCheckedChangeListener(checkListener);
    }

    private void updateBgToggles() {
        redBgToggle.setOnCheckedChangeListener(null);
        blueBgToggle.setOnCheckedChangeListener(null);
        redBgToggle.setChecked(activity.bgRed);
        blueBgToggle.setChecked(!activity.bgRed);
        blueBgToggle.setOnCheckedChangeListener(checkListener);
        redBgToggle.setOnCheckedChangeListener(checkListener);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_quit) {
            hide();
        }
    }
}
