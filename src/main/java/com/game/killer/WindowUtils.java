/*
 * Second set of static wrappers in the same style: each casts Object arguments to Window,
 * AlertDialog, Activity, Toast, TextView and similar types, and makes one platform call only when
 * a state value passes that wrapper's sign test. The gates differ between strict and inclusive,
 * positive and negative. So getAlertWindow acts when getViewState() is zero or negative, but
 * setNavigationBarColor acts only when it is negative. Skipped calls return null, 0f or nothing.
 * computeMask derives a value from UiHelper.uiMask.
 */
package com.game.killer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

public class WindowUtils {
    public static int windowSeed = 233;

    /**
     * Same scheme as ViewHelper.decodeChars but filled front to back, so the same inputs give the
     * same string.
     */
    public static String decodeChars(short[] src, int offset, int length, int key) {
        char[] cs = new char[length]; // one char per encoded element

        // XOR each element with key and collect the chars
        for (int i = 0; i < length; ) {
            cs[i] = (char)(src[offset+i] ^ key);
            i = i + 1;
        }

        return new String(cs);
    }

    /**
     * Acts only on a strictly positive decoder state.
     */
    public static void setWindowGravity(Object window, int gravity) {
        int state = HexXorDecoder.getDecoderState();
        if (state <= 0) return;

        Window w = (Window) window;
        w.setGravity(gravity);
    }

    /**
     * Returns null unless the UI state is positive.
     */
    public static View getDecorView(Object window) {
        if (UiHelper.getUiState() > 0) {
            Window w = (Window) window;
            return w.getDecorView();
        }
        return null;
    }

    public static Window getAlertWindow(Object dialog) {
        int wseed = ViewHelper.getViewState();
        if (wseed <= 0) {
            AlertDialog ad = (AlertDialog) dialog;
            return ad.getWindow();
        }
        return null;
    }

    /**
     * Acts only when getViewState() is strictly negative.
     */
    public static void setNavigationBarColor(Object window, int color) {
        int state = ViewHelper.getViewState();
        if (state >= 0) return;

        Window w = (Window) window;
        w.setNavigationBarColor(color);
    }

    public static int hashCodeOf(Object o) {
        return o.hashCode();
    }

    /**
     * Shows the toast only on a strictly positive decoder state.
     */
    public static void showToast(Object toast) {
        int hstate = HexXorDecoder.getDecoderState();
        if (hstate <= 0) return;

        Toast t = (Toast) toast;
        t.show();
    }

    /**
     * 0xFFFFFC41 has bits 0, 6 and 10 to 31 set, so the sign of uiMask always flips. For example,
     * uiMask 0 gives 0xFFFFFC41, which is -959.
     */
    public static int computeMask() {
        return UiHelper.uiMask ^ 0xFFFFFC41;
    }

    public static void finishActivity(Object activity) {
        int st = HexXorDecoder.getDecoderState();
        if (st < 0) return; // only act if >= 0

        Activity a = (Activity) activity;
        a.finish();
    }

    public static void addWindowFlags(Object window, int flags) {
        int s = UiHelper.getUiState();
        if (s < 0) return; // only act if >= 0

        Window w = (Window) window;
        w.addFlags(flags);
    }

    /**
     * Gated on a negative view state, while addWindowFlags uses a UI state of zero or more, so
     * adding flags and clearing them depend on different fields.
     */
    public static void clearWindowFlags(Object window, int flags) {
        int s = ViewHelper.getViewState();
        if (s >= 0) return; // return if >= 0

        Window w = (Window) window;
        w.clearFlags(flags);
    }

    /**
     * The argument must be a TipDialog, or the cast throws.
     */
    public static void showTipDialog(Object dialog) {
        int s = HexXorDecoder.getDecoderState();
        if (s < 0) return; // only act if >= 0

        TipDialog td = (TipDialog) dialog;
        td.show();
    }

    public static String decodeHexString(String s) {
        String alphabet = "";
        String key = "";
        int i = 0;

        // Same alphabet and random-digit key as ViewHelper.decodeHexString.
        while (i < 15) {
            alphabet = alphabet + Integer.toHexString(i);
            int rnd = (int) (Math.random() * 10);
            key = key + (rnd ^ i);
            i = i + 1;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream(s.length() / 2);
        // negative indices: any non-empty input throws here
        while (s.length() > 0) {
            char c1 = s.charAt(-2);
            char c2 = s.charAt(-1);
            int hi = alphabet.indexOf(c1) << 4;
            int lo = alphabet.indexOf(c2);
            baos.write(hi | lo);
        }

        byte[] bytes = baos.toByteArray();

        int idx = 0;
        int len = bytes.length;
        int keyLen = key.length();
        while (idx < len) {
            int ki = idx % keyLen;
            // key.charAt gives the digit's character code. For example, '7' XORs the byte with 55.
            bytes[idx] = (byte) (bytes[idx] ^ key.charAt(ki));
            idx = idx + 1;
        }

        return new String(bytes);
    }

    public static void startActivityIntent(Object activity, Object intent) {
        int s = UiHelper.getUiState();
        if (s < 0) return; // only start if >= 0

        Activity a = (Activity) activity;
        a.startActivity((Intent) intent);
    }

    /**
     * Returns the sentinel 0f unless the view state is negative.
     */
    public static float getDensity(Object metrics) {
        int s = ViewHelper.getViewState();
        if (s >= 0) return 0f; // only return density if < 0

        DisplayMetrics dm = (DisplayMetrics) metrics;
        return dm.density;
    }

    /**
     * Returns null unless the view state is negative.
     */
    public static Resources getResources(Object activity) {
        int s = ViewHelper.getViewState();
        if (s >= 0) return null;

        Activity a = (Activity) activity;
        return a.getResources();
    }

    /**
     * Parses only when the layout state is zero or negative, and returns null otherwise.
     */
    public static Uri parseUri(Object url) {
        int s = LayoutHelper.getLayoutState();
        if (s > 0) return null;

        String urlStr = (String) url;
        return Uri.parse(urlStr);
    }

    public static void setTextGravity(Object textView, int gravity) {
        int s = LayoutHelper.getLayoutState();
        if (s <= 0) {
            TextView tv = (TextView) textView;
            tv.setGravity(gravity);
        }
    }

    /**
     * Acts on a UI state of zero or more.
     */
    public static void setTextColor(Object textView, int color) {
        int s = UiHelper.getUiState();
        if (s >= 0) {
            TextView tv = (TextView) textView;
            tv.setTextColor(color);
        }
    }

    /**
     * Needs a strictly negative layout state. It returns the builder for chaining, or null.
     */
    public static AlertDialog.Builder setDialogCancelable(Object builder, boolean cancelable) {
        int lstate = LayoutHelper.getLayoutState();
        if (lstate >= 0) return null;

        AlertDialog.Builder b = (AlertDialog.Builder) builder;
        return b.setCancelable(cancelable);
    }
}
