/*
 * Drives the unzip installer, the boot splash and the radio player under Robolectric, printing
 * each state instead of asserting. It reuses MainActivityTest's launch and text helpers and
 * BootPreloadTest's splash lookup and centre colour.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.mitanor.unzip.MainActivity;
import com.mitanor.unzip.MainActivityTest;
import com.mitanor.unzip.utils.FileUtils;
import com.zalsavio.boot.BootPreload;
import com.zalsavio.boot.BootPreloadTest;
import com.zalsavio.carparking.multyplayer.R;
import com.zalsavio.radio.RadioStreamPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/**
 * Starts the app under Robolectric, doing the device's and the game engine's part, and prints what it shows.
 * Not a test: `mvn test` leaves it out; the README gives the commands.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void installer() throws Exception {
        // Returns once the tip shows the ready or error text, or after its polling limit.
        MainActivity activity = MainActivityTest.launch();
        System.out.println(MainActivityTest.text(activity, R.id.app_version));
        System.out.println(MainActivityTest.text(activity, R.id.install_space));
        System.out.println(MainActivityTest.text(activity, R.id.cop_tip));
        System.out.println("progress " + ((ProgressBar) activity.findViewById(R.id.progress_bar)).getProgress());
        // Lists where the unzip writes: game data into the obb folder and the APK into the private
        // folder.
        for (File file : new File(FileUtils.getObbPath(activity)).listFiles()) {
            System.out.println("unpacked " + file);
        }
        for (File file : new File(FileUtils.getAppPrivateFilePath(activity)).listFiles()) {
            System.out.println("unpacked " + file);
        }
        // getNextStartedActivity removes each intent it returns, so this drains every activity the
        // launch started.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("started " + intent.getAction() + " " + intent.toUri(0));
        }
    }

    @Test
    public void boot() throws Exception {
        // Calls BootPreload in the engine's order on one activity and prints the splash and store
        // state after each step.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BootPreload.start(activity, "cold");
        printBoot("start", activity);
        BootPreload.libsLoaded();
        printBoot("libsLoaded", activity);
        BootPreload.engineUp();
        printBoot("engineUp", activity);
        BootPreload.stable();
        printBoot("stable", activity);
    }

    private static void printBoot(String step, Activity activity) throws InterruptedException {
        // Runs the posted splash removal before the splash is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View splash = BootPreloadTest.splash(activity);
        // The same preferences file the store writes. Missing keys print as 0.
        SharedPreferences store = activity.getSharedPreferences("boot_preload", Activity.MODE_PRIVATE);
        // centreColour polls until the decoded picture is drawn, so the colour reflects the chosen
        // image and not the black background.
        System.out.println(step + ": splash " + (splash == null ? "not attached" : "attached, "
                + splash.getWidth() + "x" + splash.getHeight() + " picture, colour #"
                + Integer.toHexString(BootPreloadTest.centreColour(splash)))
                + "; stage " + store.getInt("stage", 0) + ", outcome " + store.getInt("last_outcome", 0)
                + ", fails " + store.getInt("fail_count", 0));
    }

    @Test
    public void radio() {
        String url = "http://localhost/radio.mp3";
        // Registers the URL with a 600000 ms duration and no preparation delay, so preparation
        // completes when the looper idles.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 0));
        RadioStreamPlayer.play(url);
        printRadio("play");
        // Delivers the prepared callback, moving the state from connecting to playing.
        shadowOf(Looper.getMainLooper()).idle();
        printRadio("prepared");
        // Out-of-range volumes are clamped, so 2f plays at full volume.
        RadioStreamPlayer.setVolume(2f);
        RadioStreamPlayer.setVolume(0.5f);
        RadioStreamPlayer.stop();
        printRadio("stop");
        // An unregistered source cannot be opened, so this prints FAILED.
        RadioStreamPlayer.play("http://localhost/missing.mp3");
        printRadio("play unregistered");
    }

    private static void printRadio(String step) {
        // Indexed by getState, which returns 0 to 3 in this order.
        String[] states = {"STOPPED", "CONNECTING", "PLAYING", "FAILED"};
        System.out.println(step + ": " + states[RadioStreamPlayer.getState()]);
    }
}
