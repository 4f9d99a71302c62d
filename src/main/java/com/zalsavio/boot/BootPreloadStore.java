/*
 * Keeps, across process launches and in a private SharedPreferences file, three things: the
 * rollout decision for the boot preview, a record of the attempt now running, and the outcome of
 * the previous attempt. A launch resolves the last attempt with resolvePreviousAttempt before
 * calling beginAttempt, because beginAttempt reopens the attempt and clears its flags. After that,
 * advanceStage, markWentBackground, markTimedOut and markStable update the open attempt. An
 * attempt still open when its process died is classified from the exit history (API 30+), matched
 * by its attempt id, and repeated failures mark the current version code as disabled. Every method
 * that touches the preferences is synchronized on the instance.
 */
package com.zalsavio.boot;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Random;

// Кросс-запусковое состояние загрузочной превью-анимации: решение rollout,
// протокол текущей попытки и атрибуция исхода предыдущей.
final class BootPreloadStore {

    private static final String TAG = "BootPreload";

    // Сколько неудачных попыток подряд выключают превью для текущей версии.
    static final int FAILS_TO_DISABLE = 2;
    /**
     * Used when the attempt was started by default, as recorded in K_ATTEMPT_BY_DEFAULT, so a
     * single failure disables the preview.
     */
    static final int FAILS_TO_DISABLE_BY_DEFAULT = 1;

    /**
     * The number of recent exit records requested when looking for the previous attempt.
     */
    private static final int EXIT_HISTORY_SIZE = 8;

    /**
     * Stored under K_LAST_OUTCOME and returned by resolvePreviousAttempt; BACKGROUND and NONE
     * leave the fail count unchanged.
     */
    static final int OUTCOME_NONE = 0;
    static final int OUTCOME_SUCCESS = 1;
    static final int OUTCOME_CRASH = 2;
    static final int OUTCOME_BACKGROUND = 3;
    static final int OUTCOME_TIMEOUT = 4;

    /**
     * Within one attempt the stage only increases; stages below ENGINE_UP change how exit reasons
     * are judged, and STABLE means success.
     */
    static final int STAGE_NONE = 0;
    static final int STAGE_STARTED = 1;
    static final int STAGE_LIBS_LOADED = 2;
    static final int STAGE_ENGINE_UP = 3;
    static final int STAGE_STABLE = 4;

    private static final String FILE = "boot_preload";

    private static final String K_DECISION = "enabled";               // −1 неизвестно, 0 выкл, 1 вкл
    private static final String K_BUCKET = "bucket";                   // A/B-бакет установки, 0..99
    private static final String K_ATTEMPT_OPEN = "attempt_open";       // флаг текущей попытки
    private static final String K_ATTEMPT_ID = "attempt_id";           // монотонный номер, пишется в process state summary
    private static final String K_STAGE = "stage";
    private static final String K_WENT_BACKGROUND = "went_background";
    private static final String K_TIMED_OUT = "timed_out";
    private static final String K_ATTEMPT_BY_DEFAULT = "attempt_by_default";
    private static final String K_ATTEMPT_START = "attempt_start_ms";  // время начала попытки
    private static final String K_ATTEMPT_TRIGGER = "attempt_trigger"; // триггер старта попытки
    private static final String K_FAIL_COUNT = "fail_count";
    private static final String K_DISABLED_VER = "disabled_ver";      // versionCode, для которого превью выключено
    private static final String K_LAST_IMAGE = "last_image";         // последний показанный образ
    private static final String K_LAST_OUTCOME = "last_outcome";      // атрибуция предыдущей попытки

    private final SharedPreferences mPrefs;
    /**
     * Zero when the version could not be read; then no disable is ever recorded and
     * isDisabledForThisVersion is false.
     */
    private final long mVersionCode;

    BootPreloadStore(Context context) {
        mPrefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        mVersionCode = readVersionCode(context);
    }

    // Бакет выбирается один раз на установку; превью включено, если бакет ниже процента.
    synchronized void setDecision(boolean defaultOn, int percentA) {
        // A value of -1 means no bucket has been drawn for this install yet.
        int bucket = mPrefs.getInt(K_BUCKET, -1);
        SharedPreferences.Editor edit = mPrefs.edit();
        if (bucket < 0) {
            // Gives 0..99, so with percentA 30 the buckets 0..29 are enabled (about 30% of
            // installs); 0 enables none and 100 enables all.
            bucket = new Random().nextInt(100);
            edit.putInt(K_BUCKET, bucket);
        }
        // The decision is recomputed from the stored bucket on every call, so a changed percentage
        // moves installs without redrawing their bucket; defaultOn false always stores 0.
        edit.putInt(K_DECISION, defaultOn && bucket < percentA ? 1 : 0).commit();
    }

    synchronized int decision() {
        return mPrefs.getInt(K_DECISION, -1);
    }

    synchronized boolean isDisabledForThisVersion() {
        // With disabled_ver 57 and current version 57 this is true; after an update to 58 it is
        // false until clearStaleDisable drops the record.
        return mVersionCode != 0 && mPrefs.getLong(K_DISABLED_VER, 0) == mVersionCode;
    }

    // Выключение, записанное для другой версии, снимается вместе со счётчиком падений.
    synchronized void clearStaleDisable() {
        long disabledVer = mPrefs.getLong(K_DISABLED_VER, 0);
        // A stored 0 means nothing was disabled.
        if (disabledVer != 0 && disabledVer != mVersionCode) {
            // Resetting the count means the new version must reach the threshold again from zero.
            mPrefs.edit().remove(K_DISABLED_VER).putInt(K_FAIL_COUNT, 0).commit();
        }
    }

    synchronized void markWentBackground() {
        // Only the first move to background is written, and only while an attempt is open.
        if (mPrefs.getBoolean(K_ATTEMPT_OPEN, false) && !mPrefs.getBoolean(K_WENT_BACKGROUND, false)) {
            mPrefs.edit().putBoolean(K_WENT_BACKGROUND, true).commit();
        }
    }

    // Случайный образ, по возможности не совпадающий с прошлым показанным.
    synchronized int nextImageIndex(int count) {
        // count must be positive, since nextInt(0) throws.
        int index = new Random().nextInt(count);
        int last = mPrefs.getInt(K_LAST_IMAGE, -1);
        // With count 3, last 2 and a draw of 2, the index becomes 0; with count 1 a repeat cannot
        // be avoided.
        if (count > 1 && index == last) {
            index = (index + 1) % count;
        }
        // apply rather than commit: losing this value only risks showing the same image twice.
        mPrefs.edit().putInt(K_LAST_IMAGE, index).apply();
        return index;
    }

    // Пустой apply() заранее запускает поток очереди фоновой записи.
    synchronized void prepareQueuedWork() {
        try {
            mPrefs.edit().apply();
        } catch (Throwable t) {
            // A failure is only logged; nothing later depends on this call.
            Log.w(TAG, "queued work thread not started", t);
        }
    }

    // Закрывает незавершённую попытку прошлого запуска, определяет её исход и
    // при достижении порога падений выключает превью для текущей версии.
    synchronized int resolvePreviousAttempt(Context context) {
        // An attempt that is not open was either never begun or was already closed by markStable
        // or an earlier resolve.
        if (!mPrefs.getBoolean(K_ATTEMPT_OPEN, false)) {
            return OUTCOME_NONE;
        }

        int outcome;
        // A timeout is checked before the stage, so a timed-out attempt counts as a failure even
        // if it later advanced.
        if (mPrefs.getBoolean(K_TIMED_OUT, false)) {
            outcome = OUTCOME_TIMEOUT;
        } else if (mPrefs.getInt(K_STAGE, STAGE_NONE) >= STAGE_STABLE) {
            outcome = OUTCOME_SUCCESS;
        } else {
            boolean wentBackground = mPrefs.getBoolean(K_WENT_BACKGROUND, false);
            // True for STARTED and LIBS_LOADED.
            boolean beforeEngine = mPrefs.getInt(K_STAGE, STAGE_NONE) < STAGE_ENGINE_UP;
            outcome = outcomeFromExitHistory(context, mPrefs.getLong(K_ATTEMPT_ID, 0),
                    wentBackground, beforeEngine);
            if (outcome == OUTCOME_NONE) {
                // Истории выхода нет: уход в фон считается нейтральным, иначе — падением.
                outcome = wentBackground ? OUTCOME_BACKGROUND : OUTCOME_CRASH;
            }
        }

        // Success resets the count, crash and timeout add one, and the other outcomes keep it. For
        // example, with threshold 2, a count of 1 plus a crash gives 2 and disables the preview.
        int fails = mPrefs.getInt(K_FAIL_COUNT, 0);
        if (outcome == OUTCOME_SUCCESS) {
            fails = 0;
        } else if (outcome == OUTCOME_CRASH || outcome == OUTCOME_TIMEOUT) {
            fails++;
        }

        // Closing the attempt in the same commit means a second call in this launch returns
        // OUTCOME_NONE and cannot count the failure twice.
        SharedPreferences.Editor edit = mPrefs.edit()
                .putBoolean(K_ATTEMPT_OPEN, false)
                .putInt(K_FAIL_COUNT, fails)
                .putInt(K_LAST_OUTCOME, outcome);

        // Без известной версии выключение не записывается.
        int threshold = mPrefs.getBoolean(K_ATTEMPT_BY_DEFAULT, false)
                ? FAILS_TO_DISABLE_BY_DEFAULT : FAILS_TO_DISABLE;
        // Attempts started by default disable after 1 failure, others after 2; each later failure
        // rewrites the same version.
        if (fails >= threshold && mVersionCode != 0) {
            edit.putLong(K_DISABLED_VER, mVersionCode);
            Log.w(TAG, "preload disabled for version " + mVersionCode
                    + " after " + fails + " failed attempts");
        }
        edit.commit();
        return outcome;
    }

    synchronized void beginAttempt(Context context, boolean attemptedByDefault, String trigger) {
        // Ids start at 1 and only grow, so each launch's summary identifies a single attempt.
        long id = mPrefs.getLong(K_ATTEMPT_ID, 0) + 1;
        // commit writes synchronously, so the attempt is already open on disk if the process dies
        // right after.
        mPrefs.edit()
                .putBoolean(K_ATTEMPT_OPEN, true)
                .putLong(K_ATTEMPT_ID, id)
                .putLong(K_ATTEMPT_START, System.currentTimeMillis())
                .putInt(K_STAGE, STAGE_STARTED)
                .putBoolean(K_WENT_BACKGROUND, false)
                .putBoolean(K_TIMED_OUT, false)
                .putBoolean(K_ATTEMPT_BY_DEFAULT, attemptedByDefault)
                .putString(K_ATTEMPT_TRIGGER, trigger)
                .commit();
        // setProcessStateSummary needs API 30; the 8 bytes are big-endian, the ByteBuffer default,
        // which is the order outcomeFromExitHistory reads back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Номер попытки попадает в ApplicationExitInfo и позволяет найти её после смерти процесса.
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                    .setProcessStateSummary(ByteBuffer.allocate(Long.BYTES).putLong(id).array());
        }
    }

    synchronized void advanceStage(int stage) {
        // A lower or equal stage is ignored, as is any call with no open attempt.
        if (mPrefs.getBoolean(K_ATTEMPT_OPEN, false) && mPrefs.getInt(K_STAGE, STAGE_NONE) < stage) {
            mPrefs.edit().putInt(K_STAGE, stage).commit();
        }
    }

    synchronized void markTimedOut() {
        // The flag stays set until the next beginAttempt, and the next resolve reports TIMEOUT.
        if (mPrefs.getBoolean(K_ATTEMPT_OPEN, false)) {
            mPrefs.edit().putBoolean(K_TIMED_OUT, true).commit();
        }
    }

    synchronized void markStable() {
        // This closes the attempt and records success itself, so the next launch's resolve returns
        // OUTCOME_NONE.
        if (mPrefs.getBoolean(K_ATTEMPT_OPEN, false)) {
            mPrefs.edit()
                    .putBoolean(K_ATTEMPT_OPEN, false)
                    .putInt(K_STAGE, STAGE_STABLE)
                    .putInt(K_FAIL_COUNT, 0)
                    .putInt(K_LAST_OUTCOME, OUTCOME_SUCCESS)
                    .commit();
        }
    }

    synchronized String attemptTrigger() {
        // Empty when no attempt has ever been begun.
        return mPrefs.getString(K_ATTEMPT_TRIGGER, "");
    }

    synchronized int failCount() {
        return mPrefs.getInt(K_FAIL_COUNT, 0);
    }

    private static long readVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // From API 28 the long version code also carries versionCodeMajor in its high bits;
            // older releases only have the int versionCode.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        } catch (Throwable t) {
            Log.w(TAG, "version code unavailable", t);
            // 0 stands for unknown and turns off version-based disabling.
            return 0;
        }
    }

    // Ищет в истории выходов процесса запись с номером попытки и выводит из причины исход.
    private static int outcomeFromExitHistory(Context context, long attemptId,
                                              boolean wentBackground, boolean beforeEngine) {
        // Below API 30 there is no exit history, so the caller falls back to the background flag.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return OUTCOME_NONE;
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ApplicationExitInfo info : am.getHistoricalProcessExitReasons(context.getPackageName(), 0, EXIT_HISTORY_SIZE)) {
                // Skips records from the package's other processes.
                if (!context.getPackageName().equals(info.getProcessName())) {
                    continue;
                }
                byte[] summary = info.getProcessStateSummary();
                // A record whose summary is not exactly this attempt's 8-byte id belongs to
                // another launch.
                if (summary == null || summary.length != Long.BYTES
                        || ByteBuffer.wrap(summary).getLong() != attemptId) {
                    continue;
                }
                int reason = info.getReason();
                // Java- и нативные падения засчитываются всегда.
                if (reason == ApplicationExitInfo.REASON_CRASH
                        || reason == ApplicationExitInfo.REASON_CRASH_NATIVE) {
                    return OUTCOME_CRASH;
                }
                // До поднятия движка и без ухода в фон ANR, сигнал и самостоятельный выход
                // тоже считаются падением; всё прочее — нейтральный уход.
                if (beforeEngine && !wentBackground) {
                    if (reason == ApplicationExitInfo.REASON_ANR
                            || reason == ApplicationExitInfo.REASON_SIGNALED
                            || reason == ApplicationExitInfo.REASON_EXIT_SELF) {
                        return OUTCOME_CRASH;
                    }
                }
                // Any other reason on the matched record, such as a low-memory kill or a user
                // stop, counts as neutral.
                return OUTCOME_BACKGROUND;
            }
        } catch (Throwable t) {
            Log.w(TAG, "exit history unavailable", t);
        }
        // No matching record: the caller decides from the background flag.
        return OUTCOME_NONE;
    }
}
