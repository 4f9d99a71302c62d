/*
 * Robolectric tests of the static RadioStreamPlayer state machine through ShadowMediaPlayer. They
 * cover playing and stopping, an unopenable source, end of stream and player errors, buffering,
 * callbacks from a replaced player, and volume clamping. playPrepared registers the media,
 * captures the player that play creates and idles the main looper so preparation completes.
 */
package com.zalsavio.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RadioStreamPlayerTest {

    /**
     * Mirror the values getState returns.
     */
    static final int STOPPED = 0;
    static final int CONNECTING = 1;
    static final int PLAYING = 2;
    static final int FAILED = 3;

    static final String URL = "http://localhost/radio.mp3";

    /**
     * Shadow of the player made by the latest playPrepared.
     */
    private ShadowMediaPlayer shadow;

    /** Registers URL's media as the device would have it, and plays it to the end of preparation. */
    private MediaPlayer playPrepared() {
        // 600000 ms duration with zero preparation delay, so one looper idle prepares the player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(600000, 0));
        MediaPlayer[] created = new MediaPlayer[1];
        // Captures the player RadioStreamPlayer creates internally, since it is not exposed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);
        RadioStreamPlayer.play(URL);
        assertEquals(CONNECTING, RadioStreamPlayer.getState());
        shadowOf(Looper.getMainLooper()).idle();
        shadow = shadowOf(created[0]);
        return created[0];
    }

    @Test
    public void playsAStreamAndStops() {
        // Set before play, yet applied once the player is prepared.
        RadioStreamPlayer.setVolume(0.5f);
        playPrepared();
        assertEquals(PLAYING, RadioStreamPlayer.getState());
        assertTrue(shadow.isReallyPlaying());
        assertEquals(0.5f, shadow.getLeftVolume(), 0f);

        RadioStreamPlayer.stop();
        assertEquals(STOPPED, RadioStreamPlayer.getState());
        // Stopping releases the player, so its shadow reaches END.
        assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
    }

    @Test
    public void aSourceThatCannotBeOpenedFails() {
        RadioStreamPlayer.play("http://localhost/none.mp3");
        // Fails at once, with no looper idle, because the unregistered source cannot be opened.
        assertEquals(FAILED, RadioStreamPlayer.getState());
    }

    @Test
    public void endOfStreamAndPlayerErrorFailAndRelease() {
        playPrepared();
        // End of stream counts as a failure, and the player is released in both cases.
        shadow.invokeCompletionListener();
        assertEquals(FAILED, RadioStreamPlayer.getState());
        assertEquals(ShadowMediaPlayer.State.END, shadow.getState());

        playPrepared();
        shadow.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(FAILED, RadioStreamPlayer.getState());
        assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
    }

    @Test
    public void bufferingSwitchesBetweenConnectingAndPlaying() {
        playPrepared();
        shadow.invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertEquals(CONNECTING, RadioStreamPlayer.getState());
        shadow.invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertEquals(PLAYING, RadioStreamPlayer.getState());
    }

    @Test
    public void callbacksOfAReplacedPlayerChangeNothing() {
        MediaPlayer old = playPrepared();
        MediaPlayer.OnPreparedListener prepared = shadow.getOnPreparedListener();
        MediaPlayer.OnCompletionListener completion = shadow.getOnCompletionListener();

        RadioStreamPlayer.play(URL);
        // Callbacks captured from the first player, delivered after it was replaced and after
        // stop, leave the state unchanged.
        prepared.onPrepared(old);
        completion.onCompletion(old);
        assertEquals(CONNECTING, RadioStreamPlayer.getState());

        RadioStreamPlayer.stop();
        prepared.onPrepared(old);
        completion.onCompletion(old);
        assertEquals(STOPPED, RadioStreamPlayer.getState());
    }

    @Test
    public void volumeIsClampedAndAppliedWhenPrepared() {
        RadioStreamPlayer.setVolume(3f);
        playPrepared();
        // 3f is clamped to 1f on both channels.
        assertEquals(1f, shadow.getLeftVolume(), 0f);
        assertEquals(1f, shadow.getRightVolume(), 0f);

        RadioStreamPlayer.setVolume(-1f);
        // Applied to the playing player at once, with -1f clamped to 0f.
        assertEquals(0f, shadow.getLeftVolume(), 0f);
    }
}
