/*
 * Shows a splash picture over the engine's activity from start until engineUp. Each boot attempt's
 * stages and outcome go to a BootPreloadStore, and the attempt is marked timed out unless stable
 * arrives within the timeout. The public entry points and the timeout share the static store,
 * splash and executor under the BootPreload.class lock. They are meant to be called in the order
 * start, libsLoaded, engineUp, stable, with wentBackground from onStop. Picture decoding runs on a
 * per-start single-thread executor, while view removal and the timeout run on the main looper.
 */
package com.zalsavio.boot;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Точки входа для активности движка: показ картинки загрузки поверх активности
// до поднятия движка и протокол попытки в BootPreloadStore.
public final class BootPreload {

    // Сколько ждать стабильного старта, прежде чем попытка считается зависшей.
    private static final long TIMEOUT_MS = 30000;

    /**
     * Bound to the main looper, so the timeout and the view removal run on the UI thread whatever
     * thread calls in.
     */
    private static final Handler sMain = new Handler(Looper.getMainLooper());

    /**
     * Null until the first start, so stage calls made before it record nothing.
     */
    private static BootPreloadStore sStore;
    /**
     * Cleared by removeSplash, so a second removal, from engineUp after a timeout for instance,
     * does nothing.
     */
    private static BootSplashView sSplash;
    private static ExecutorService sExecutor;

    private static final Runnable sTimeout = new Runnable() {
        @Override
        public void run() {
            // Static synchronized methods lock BootPreload.class, so this block shares their lock.
            synchronized (BootPreload.class) {
                // stable() снимает таймаут, так что сюда попадает только незавершённая попытка.
                sStore.markTimedOut();
                removeSplash();
            }
        }
    };

    private BootPreload() {
    }

    // Из onCreate активности движка.
    public static synchronized void start(Activity activity, String trigger) {
        BootPreloadStore store = new BootPreloadStore(activity);
        sStore = store;
        store.prepareQueuedWork();
        store.clearStaleDisable();
        // Resolved before the disable check because resolving a failed previous attempt can raise
        // the fail count and disable this version. This is how the third failed launch in the
        // tests already shows no splash.
        int previousOutcome = store.resolvePreviousAttempt(activity);
        int count = BootSplashView.countImages(activity);
        if (store.decision() == 0 || store.isDisabledForThisVersion() || count == 0) {
            return;
        }
        // Read before beginAttempt replaces it; it is only used in the debug text.
        String previousTrigger = store.attemptTrigger();
        store.beginAttempt(activity, store.decision() < 0, trigger);

        final ExecutorService executor = Executors.newSingleThreadExecutor();
        final BootSplashView splash = BootSplashView.create(activity, executor);
        // addContentView places the splash above the existing content, filling it.
        activity.addContentView(splash, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sExecutor = executor;
        sSplash = splash;

        // The store avoids repeating the previous index when there is more than one image.
        final int index = store.nextImageIndex(count);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (splash.decodePicture(activity, index)) {
                    splash.scalePicture();
                }
            }
        });
        // Posted only once a splash is shown; stable removes it, and otherwise it fires after
        // TIMEOUT_MS.
        sMain.postDelayed(sTimeout, TIMEOUT_MS);

        if ((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            splash.setDebugText("trigger " + previousTrigger + ", outcome " + previousOutcome
                    + ", fails " + store.failCount());
        }
    }

    public static synchronized void libsLoaded() {
        if (sStore != null) {
            sStore.advanceStage(BootPreloadStore.STAGE_LIBS_LOADED);
        }
    }

    public static synchronized void engineUp() {
        if (sStore != null) {
            sStore.advanceStage(BootPreloadStore.STAGE_ENGINE_UP);
        }
        // Runs even when sStore is null; removeSplash returns early if no splash is attached.
        removeSplash();
    }

    public static synchronized void stable() {
        if (sStore != null) {
            sStore.markStable();
        }
        // The splash stays attached if engineUp has not come yet, since only the timeout and
        // engineUp remove it.
        sMain.removeCallbacks(sTimeout);
    }

    // Из onStop активности движка.
    public static synchronized void wentBackground() {
        if (sStore != null) {
            sStore.markWentBackground();
        }
    }

    // Решение rollout действует со следующего запуска.
    public static void setDecision(Context context, boolean defaultOn, int percentA) {
        // Not synchronized: it works on a fresh store for the context and leaves the static fields
        // alone.
        new BootPreloadStore(context).setDecision(defaultOn, percentA);
    }

    // Снимает картинку в UI-потоке; движок может звать engineUp из своего потока.
    private static void removeSplash() {
        // Copied to locals before sSplash is cleared, because the posted runnable runs later,
        // possibly after another start has replaced the fields. Callers hold the class lock.
        final BootSplashView splash = sSplash;
        final ExecutorService executor = sExecutor;
        if (splash == null) {
            return;
        }
        sSplash = null;
        sMain.post(new Runnable() {
            @Override
            public void run() {
                ViewParent parent = splash.getParent();
                // The splash may already be detached, so it is removed only while it still has a
                // ViewGroup parent.
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(splash);
                }
                splash.release();
                // После release новых заказов скалировки нет; начатые доработают.
                executor.shutdown();
            }
        });
    }
}
