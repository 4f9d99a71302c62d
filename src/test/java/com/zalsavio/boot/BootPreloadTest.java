/*
 * Robolectric tests for BootPreload and BootPreloadStore: the splash is drawn and then removed at
 * engineUp. The tests also cover how the previous attempt's outcome is derived, failed boots
 * turning the splash off, the timeout, clearing a stale disable, the bucketed rollout decision,
 * image rotation and forward-only stages. They read the "boot_preload" preferences directly to see
 * what the store wrote. Native graphics mode makes the splash draw real pixels for centreColour.
 */
package com.zalsavio.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class BootPreloadTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same file BootPreloadStore writes. Robolectric gives each test a fresh application, so
     * it starts empty.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("boot_preload", Context.MODE_PRIVATE);

    /** The splash over the activity's content, or null. */
    public static View splash(Activity activity) {
        // addContentView puts the splash among the direct children of the content frame, so only
        // those are scanned.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof BootSplashView) {
                return content.getChildAt(i);
            }
        }
        return null;
    }

    /** The splash's centre as drawn, once its picture has been decoded (black until then). */
    public static int centreColour(View splash) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap out = Bitmap.createBitmap(splash.getWidth(), splash.getHeight(), Bitmap.Config.ARGB_8888);
        // Decoding runs on the splash's executor thread, so this redraws up to 250 times, 20 ms
        // apart, until the centre is no longer black. It then returns the last pixel either way.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            splash.draw(new Canvas(out));
            if (out.getPixel(out.getWidth() / 2, out.getHeight() / 2) != Color.BLACK) {
                break;
            }
            Thread.sleep(20);
        }
        return out.getPixel(out.getWidth() / 2, out.getHeight() / 2);
    }

    /** One launch of the engine's activity: whether it shows the splash. */
    private static boolean launchShowsSplash() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // stable is never called, so the next launch resolves this one as a failed boot.
        BootPreload.start(activity, "cold");
        return splash(activity) != null;
    }

    @Test
    public void splashShowsAPictureUntilTheEngineIsUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BootPreload.start(activity, "cold");
        View splash = splash(activity);
        assertNotNull(splash);
        assertNotEquals(Color.BLACK, centreColour(splash));

        BootPreload.libsLoaded();
        BootPreload.engineUp();
        // engineUp only posts the removal; idling runs it before the parent is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(splash.getParent());
        assertEquals(BootPreloadStore.STAGE_ENGINE_UP, prefs.getInt("stage", 0));
    }

    @Test
    public void previousAttemptOutcomeTimeoutThenStableThenBackgroundOrCrash() {
        // Traces each outcome: stable then timed out gives TIMEOUT. A second resolve gives NONE
        // because the attempt is already consumed. Stable then background gives SUCCESS,
        // background without stable gives BACKGROUND, and an attempt with neither gives CRASH.
        BootPreloadStore store = new BootPreloadStore(context);
        store.beginAttempt(context, false, "cold");
        store.advanceStage(BootPreloadStore.STAGE_STABLE);
        store.markTimedOut();
        assertEquals(BootPreloadStore.OUTCOME_TIMEOUT, store.resolvePreviousAttempt(context));
        assertEquals(BootPreloadStore.OUTCOME_NONE, store.resolvePreviousAttempt(context));

        store.beginAttempt(context, false, "cold");
        store.advanceStage(BootPreloadStore.STAGE_STABLE);
        store.markWentBackground();
        assertEquals(BootPreloadStore.OUTCOME_SUCCESS, store.resolvePreviousAttempt(context));

        store.beginAttempt(context, false, "cold");
        store.markWentBackground();
        assertEquals(BootPreloadStore.OUTCOME_BACKGROUND, store.resolvePreviousAttempt(context));

        store.beginAttempt(context, false, "cold");
        assertEquals(BootPreloadStore.OUTCOME_CRASH, store.resolvePreviousAttempt(context));
    }

    @Test
    public void repeatedFailedBootsTurnTheSplashOff() {
        // Decided on: each launch that never becomes stable counts as a crash on the next one.
        BootPreload.setDecision(context, true, 100);
        // The first launch shows and leaves its attempt open. The second resolves the first as a
        // crash, so the count becomes 1 and the splash still shows.
        assertTrue(launchShowsSplash());
        assertTrue(launchShowsSplash());
        assertEquals(1, new BootPreloadStore(context).failCount());
        // The third resolves the second, reaching FAILS_TO_DISABLE, which disables this version
        // before any splash is made.
        assertFalse(launchShowsSplash());
        assertEquals(BootPreloadStore.FAILS_TO_DISABLE, new BootPreloadStore(context).failCount());
        assertTrue(new BootPreloadStore(context).isDisabledForThisVersion());
    }

    @Test
    public void aFailedBootByDefaultTurnsTheSplashOffAtOnce() {
        // With no decision stored, one failed boot is enough to turn the next splash off.
        assertTrue(launchShowsSplash());
        assertFalse(launchShowsSplash());
    }

    @Test
    public void timeoutTakesTheSplashDownUnlessTheBootIsStable() {
        Activity stable = Robolectric.buildActivity(Activity.class).setup().get();
        BootPreload.start(stable, "cold");
        BootPreload.stable();
        // Thirty seconds reaches the timeout, but stable already removed the callback, so the
        // splash stays.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertNotNull(splash(stable));

        Activity hung = Robolectric.buildActivity(Activity.class).setup().get();
        BootPreload.start(hung, "cold");
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertNull(splash(hung));
        // The hung attempt was marked timed out, so the next resolve reports TIMEOUT.
        assertEquals(BootPreloadStore.OUTCOME_TIMEOUT, new BootPreloadStore(context).resolvePreviousAttempt(context));
    }

    @Test
    public void staleDisableIsClearedForAnotherVersionOnly() {
        // As the asserts show, the store treats 1 as the running version and 99 as another, for
        // which it clears both the disable and the fail count.
        prefs.edit().putLong("disabled_ver", 1).putInt("fail_count", 2).commit();
        BootPreloadStore store = new BootPreloadStore(context);
        store.clearStaleDisable();
        assertTrue(store.isDisabledForThisVersion());
        assertEquals(2, store.failCount());

        prefs.edit().putLong("disabled_ver", 99).commit();
        store.clearStaleDisable();
        assertFalse(store.isDisabledForThisVersion());
        assertEquals(0, store.failCount());
        assertTrue(launchShowsSplash());
    }

    @Test
    public void decisionFollowsTheBucketAndZeroShowsNoSplash() {
        // With bucket 37, percentA 38 gives decision 1 and percentA 37 gives 0, so the bucket must
        // be below the percentage. defaultOn false gives 0 regardless.
        prefs.edit().putInt("bucket", 37).commit();
        BootPreload.setDecision(context, true, 38);
        assertEquals(1, new BootPreloadStore(context).decision());
        BootPreload.setDecision(context, false, 100);
        assertEquals(0, new BootPreloadStore(context).decision());
        BootPreload.setDecision(context, true, 37);
        assertEquals(0, new BootPreloadStore(context).decision());
        // setDecision keeps an existing bucket instead of drawing a new one.
        assertEquals(37, prefs.getInt("bucket", -1));
        assertFalse(launchShowsSplash());
    }

    @Test
    public void imageIndexNeverRepeatsTheLastOne() {
        BootPreloadStore store = new BootPreloadStore(context);
        int last = store.nextImageIndex(3);
        // Fifty draws over three images never repeat the previous index, and stay within 0 to 2.
        for (int i = 0; i < 50; i++) {
            int next = store.nextImageIndex(3);
            assertTrue(next >= 0 && next < 3);
            assertNotEquals(last, next);
            last = next;
        }
        // With one image the only index, 0, is returned even though it repeats.
        assertEquals(0, store.nextImageIndex(1));
    }

    @Test
    public void stagesOnlyMoveForwardInAnOpenAttempt() {
        BootPreloadStore store = new BootPreloadStore(context);
        // Without beginAttempt there is no open attempt, so nothing is written.
        store.advanceStage(BootPreloadStore.STAGE_LIBS_LOADED);
        assertEquals(BootPreloadStore.STAGE_NONE, prefs.getInt("stage", 0));

        store.beginAttempt(context, false, "cold");
        store.advanceStage(BootPreloadStore.STAGE_ENGINE_UP);
        // A lower stage after a higher one is ignored.
        store.advanceStage(BootPreloadStore.STAGE_LIBS_LOADED);
        assertEquals(BootPreloadStore.STAGE_ENGINE_UP, prefs.getInt("stage", 0));
    }
}
