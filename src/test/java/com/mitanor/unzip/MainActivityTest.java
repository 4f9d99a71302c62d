/*
 * Robolectric tests for MainActivity. Launching unpacks the bundled zip, writes game data to the
 * obb folder and the APK to the private folder, fills in the version, size and tip texts, and
 * starts the system installer. Other tests cover a failed unzip, the install button, the
 * customer-service link with its fallback, and double-back to exit. launch polls the main looper
 * because the copy reports from another thread.
 */
package com.mitanor.unzip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitanor.unzip.utils.FileUtils;
import com.zalsavio.carparking.multyplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The two tip texts that end a copy; launch waits for either one.
     */
    static final String READY = "资源准备完毕，请安装程序。";
    static final String ERROR = "数据异常，请联系客服！";
    /**
     * Relative to the SD card root; the last segment is the app's package name.
     */
    static final String OBB = "Android/obb/com.zalsavio.carparking.multyplayer/";

    /** Starts MainActivity and runs the main looper until the copy thread has reported its end. */
    public static MainActivity launch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView tip = activity.findViewById(R.id.cop_tip);
        // Up to 250 rounds of 20 ms, about five seconds. If neither text appears, the activity is
        // returned anyway and the asserts decide.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String text = tip.getText().toString();
            if (text.equals(READY) || text.equals(ERROR)) {
                break;
            }
            Thread.sleep(20);
        }
        return activity;
    }

    public static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Checks that the intent starts the system installer, and gives the APK's path. */
    private static String installerPath(Intent intent) {
        // Mirrors FileUtils.install: a view action, the package-archive type and the new-task
        // flag.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return intent.getData().getPath();
    }

    @Test
    public void launchUnpacksTheZipAndStartsTheInstaller() throws Exception {
        // 524288 available blocks at the shadow's default 4096-byte block size make 2147483648
        // bytes. That reduces to "2GB" in the size text below.
        ShadowStatFs.registerStats(FileUtils.SD_CARD_PATH, 1048576, 524288, 524288);
        MainActivity activity = launch();

        assertEquals("版 本：  v1.0", text(activity, R.id.app_version));
        assertEquals("游戏大小：1KB/当前剩余2GB", text(activity, R.id.install_space));
        assertEquals(READY, text(activity, R.id.cop_tip));
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progress_bar)).getProgress());
        assertTrue(activity.findViewById(R.id.app_install).isClickable());

        File data = new File(FileUtils.SD_CARD_PATH, OBB + "main.1.com.zalsavio.carparking.multyplayer.obb");
        assertEquals("placeholder game data\n", new String(Files.readAllBytes(data.toPath()), "UTF-8"));
        String apk = FileUtils.getAppPrivateFilePath(activity) + File.separator + "game.apk";
        assertTrue(new File(apk).isFile());
        // The APK must land only in the private folder, not at the SD card root.
        assertFalse(new File(FileUtils.SD_CARD_PATH, "game.apk").exists());

        assertEquals(apk, installerPath(shadowOf(activity).getNextStartedActivity()));
        // Exactly one activity, the installer, is started by a successful launch.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unzipFailureShowsTheErrorTip() throws Exception {
        // A folder where the APK entry belongs: it cannot be written.
        new File(FileUtils.getAppPrivateFilePath(RuntimeEnvironment.getApplication()), "game.apk").mkdirs();

        // The copy's error path shows the error tip, leaves install unclickable and starts
        // nothing.
        MainActivity activity = launch();

        assertEquals(ERROR, text(activity, R.id.cop_tip));
        assertFalse(activity.findViewById(R.id.app_install).isClickable());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void installButtonStartsTheInstallerForEachApk() throws Exception {
        MainActivity activity = launch();
        // Discards the installer intent from the launch so only the click's intents are counted.
        shadowOf(activity).getNextStartedActivity();
        String dir = FileUtils.getAppPrivateFilePath(activity);
        new File(dir, "extra.apk").createNewFile();
        // A non-APK file is added to show the button skips it.
        new File(dir, "notes.txt").createNewFile();

        activity.findViewById(R.id.app_install).performClick();

        // Sorted set, so the assertion ignores the order of the intents.
        Set<String> apks = new TreeSet<>();
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            apks.add(installerPath(intent));
        }
        // Android paths use "/", so these strings match the intent paths.
        assertEquals(new TreeSet<>(Arrays.asList(dir + "/extra.apk", dir + "/game.apk")), apks);
    }

    @Test
    public void customerServiceOpensThePinnedBrowser() throws Exception {
        MainActivity activity = launch();
        shadowOf(activity).getNextStartedActivity();

        activity.findViewById(R.id.customer_service).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://h5.unzip-app.example/apps/kefu?from=android", intent.getDataString());
        assertEquals("com.android.browser", intent.getComponent().getPackageName());
        assertEquals("com.android.browser.BrowserActivity", intent.getComponent().getClassName());

        // Without that browser, another app that views the link opens it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, intent.getData()), browser);

        activity.findViewById(R.id.customer_service).performClick();

        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://h5.unzip-app.example/apps/kefu?from=android", intent.getDataString());
        // The fallback has no component, so any app that views the link can take it.
        assertNull(intent.getComponent());
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() throws Exception {
        MainActivity activity = launch();
        // The same event is sent twice with no looper time advanced between the presses, so the
        // second falls inside the two-second window.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // The first press only shows the toast and keeps the activity open.
        assertFalse(activity.isFinishing());

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(activity.isFinishing());
    }
}
