/*
 * Plays one network audio stream at a time through a single static MediaPlayer and reports a
 * simple state code. play releases any earlier player, then prepares the new one without blocking.
 * Its listener callbacks go back through synchronized handlers that ignore any player that is no
 * longer current, so late events from a replaced player cannot change the state. Errors and
 * completion both end in FAILED, while stop ends in STOPPED. The volume is kept across streams and
 * applied when playback starts.
 */
package com.zalsavio.radio;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.util.Log;

public final class RadioStreamPlayer {
    private static final String TAG = "RadioStreamPlayer";

    /**
     * State codes returned by getState; FAILED also covers a stream that finished normally, since
     * completion goes through onPlayerEnded.
     */
    private static final int STOPPED = 0;
    private static final int CONNECTING = 1;
    private static final int PLAYING = 2;
    private static final int FAILED = 3;

    private static MediaPlayer player;
    private static int state = STOPPED;
    private static float volume = 1f;
    /**
     * True only between a successful start and the next release, so setVolume touches the player
     * only when it exists and has started.
     */
    private static boolean started;

    private RadioStreamPlayer() {
    }

    public static synchronized void play(String url) {
        release();
        state = CONNECTING;

        MediaPlayer player = new MediaPlayer();
        // Stored before setup so the callbacks' identity checks match this player; if setup fails,
        // the catch block releases it.
        RadioStreamPlayer.player = player;
        try {
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    onPlayerPrepared(mediaPlayer);
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    Log.w(TAG, "Stream error " + what + "/" + extra);
                    onPlayerEnded(mediaPlayer);
                    // Returning true marks the error as handled, so the completion listener is not
                    // also called for it.
                    return true;
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    onPlayerEnded(mediaPlayer);
                }
            });
            player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                    onPlayerInfo(mediaPlayer, what);
                    return false;
                }
            });
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "Cannot open stream", e);
            release();
            state = FAILED;
        }
    }

    public static synchronized void stop() {
        release();
        state = STOPPED;
    }

    public static synchronized void setVolume(float level) {
        // Clamped to the range 0 to 1, so 1.4 becomes 1 and -0.2 becomes 0; the value is kept even
        // while no stream plays and is applied at the next start.
        volume = Math.max(0f, Math.min(1f, level));
        if (started) {
            player.setVolume(volume, volume);
        }
    }

    public static synchronized int getState() {
        return state;
    }

    private static synchronized void onPlayerPrepared(MediaPlayer mediaPlayer) {
        if (mediaPlayer != player) {
            return;
        }
        try {
            mediaPlayer.setVolume(volume, volume);
            mediaPlayer.start();
            started = true;
            state = PLAYING;
        } catch (IllegalStateException e) {
            Log.w(TAG, "Cannot start stream", e);
            release();
            state = FAILED;
        }
    }

    private static synchronized void onPlayerEnded(MediaPlayer mediaPlayer) {
        if (mediaPlayer != player) {
            return;
        }
        release();
        state = FAILED;
    }

    private static synchronized void onPlayerInfo(MediaPlayer mediaPlayer, int what) {
        if (mediaPlayer != player) {
            return;
        }
        // While playing, buffering switches the state back to CONNECTING until it ends. Before the
        // player has started, the state stays CONNECTING until onPlayerPrepared.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            state = CONNECTING;
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && started) {
            state = PLAYING;
        }
    }

    /**
     * Not synchronized itself, but every caller holds the class lock. The field is cleared before
     * the reset, so no callback treats the old player as current.
     */
    private static void release() {
        started = false;
        MediaPlayer oldPlayer = player;
        if (oldPlayer == null) {
            return;
        }
        player = null;
        try {
            oldPlayer.reset();
        } catch (IllegalStateException e) {
            // ignored; the player is released below either way
        }
        oldPlayer.release();
    }
}
