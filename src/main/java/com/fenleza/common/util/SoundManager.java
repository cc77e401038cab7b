package com.fenleza.common.util;

import android.media.MediaPlayer;

import com.enjoyhappy.landlordlite.R;
import com.fenleza.ui.DdzApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the game's voices and effects and its background music. Nothing plays while enabled is
 * false. While the result screen is up (endDialogActive) only its own sounds play, those started
 * while it shows its result (endDialogShown), and the background music stays off.
 */
public class SoundManager {
    public static boolean enabled = true;
    public static boolean endDialogShown;
    public static boolean endDialogActive;

    private static SoundManager instance;

    private MediaPlayer bgPlayer;
    private final List<MediaPlayer> effects = new ArrayList<>();

    public static synchronized SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public void play(int rawId) {
        playSequence(new Integer[]{rawId});
    }

    /**
     * Plays the sounds one after the other.
     */
    public synchronized void playSequence(final Integer[] rawIds) {
        if (!enabled || (endDialogActive && !endDialogShown)) {
            return;
        }
        playFrom(rawIds, 0);
    }

    private synchronized void playFrom(final Integer[] rawIds, final int index) {
        if (index >= rawIds.length) {
            return;
        }
        final MediaPlayer player = MediaPlayer.create(DdzApplication.getInstance(), rawIds[index]);
        if (player == null) {
            return;
        }
        effects.add(player);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                release(player);
                playFrom(rawIds, index + 1);
            }
        });
        player.start();
    }

    private synchronized void release(MediaPlayer player) {
        if (effects.remove(player)) {
            player.release();
        }
    }

    /**
     * Starts the background music, or resumes it where it paused; restart plays it from the start.
     */
    public synchronized void playBgMusic(boolean restart) {
        if (!enabled || endDialogActive) {
            return;
        }
        if (bgPlayer == null) {
            bgPlayer = MediaPlayer.create(DdzApplication.getInstance(), R.raw.bg_music);
            if (bgPlayer == null) {
                return;
            }
            bgPlayer.setLooping(true);
        } else if (restart) {
            bgPlayer.seekTo(0);
        }
        if (!bgPlayer.isPlaying()) {
            bgPlayer.start();
        }
    }

    public synchronized void pauseBgMusic() {
        if (bgPlayer != null && bgPlayer.isPlaying()) {
            bgPlayer.pause();
        }
    }

    public synchronized void stopBgMusic() {
        if (bgPlayer != null) {
            bgPlayer.release();
            bgPlayer = null;
        }
    }

    public synchronized void stopEffects() {
        for (MediaPlayer player : effects) {
            player.release();
        }
        effects.clear();
    }
}
