/*
 * Static wrappers that cast untyped Object arguments to the Android type they need (Context,
 * FrameLayout, TextView, Window, AlertDialog.Builder, SpannableString and others) and make one
 * platform call. Most of them first read a state integer from getViewState,
 * LayoutHelper.getLayoutState, UiHelper.getUiState or HexXorDecoder.getDecoderState, and make the
 * call only when that value's sign passes the wrapper's own test; otherwise they do nothing or
 * return null. getViewState derives its value from the shared LayoutHelper.layoutMask field, so
 * that field decides which of its dependants act. decodeChars and decodeHexString turn encoded
 * data back into strings.
 */
package com.game.killer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

public class ViewHelper {
    public static int viewSeed = 478;

    /**
     * Each output char is data[start + i] XOR seed, filled from the last index down to 0. For
     * example, element 0x41 with seed 1 gives 0x40. Indexes past data.length throw
     * ArrayIndexOutOfBoundsException, and a negative len throws NegativeArraySizeException when
     * the array is allocated.
     */
    public static String decodeChars(short[] data, int start, int len, int seed) {
        char[] out = new char[len];

        // XOR short elements with the seed and collect into char array
        for (int i = len - 1; i >= 0; --i) {
            int val = data[start + i];
            int ch = val ^ seed;
            out[i] = (char) ch;
        }

        return new String(out);
    }

    /**
     * Starts the activity only when getViewState() is zero or negative; otherwise the intent is
     * dropped silently. Arguments that are not a Context and an Intent throw ClassCastException.
     */
    public static void startContextActivity(Object context, Object intent) {
        int state = getViewState();

        if (state <= 0) {
            Context c = (Context) context;
            Intent i = (Intent) intent;
            c.startActivity(i);
        }
    }

    /**
     * Adds the view only when the layout state is zero or negative.
     */
    public static void addViewToFrame(Object frameLayout, Object view, Object params) {
        int layoutState = LayoutHelper.getLayoutState();
        if (layoutState <= 0) {
            FrameLayout fl = (FrameLayout) frameLayout;
            View v = (View) view;
            ViewGroup.LayoutParams vgr = (ViewGroup.LayoutParams) params;
            fl.addView(v, vgr);
        }
    }

    /**
     * The int is passed as the style argument of Typeface.create(Typeface, int). The method
     * returns null when the view state is positive, so callers must handle null.
     */
    public static Typeface createTypeface(Object baseTypeface, int weight) {
        if (getViewState() > 0) {
            return null;
        }

        Typeface tf = (Typeface) baseTypeface;
        return Typeface.create(tf, weight);
    }

    /**
     * Applies the span only when the decoder state is zero or positive.
     */
    public static void setSpan(Object spannableString, Object span, int start, int end, int flags) {
        int hs = HexXorDecoder.getDecoderState();

        if (hs >= 0) {
            SpannableString ss = (SpannableString) spannableString;
            ss.setSpan(span, start, end, flags);
        }
    }

    /**
     * Requires a strictly negative view state, unlike startContextActivity, which also acts on
     * zero.
     */
    public static void goToMainScreen(Object activity) {
        int vs = getViewState();
        if (vs < 0) {
            gamesActivity game = (gamesActivity) activity;
            game.goToMainActivity();
        }
    }

    /**
     * Gate shared with WindowUtils: 0x129 XOR LayoutHelper.layoutMask. For example, a mask of
     * 0x129 gives 0, which passes the "<= 0" tests but fails the "< 0" ones.
     */
    public static int getViewState() {
        return 0x129 ^ LayoutHelper.layoutMask;
    }

    /**
     * Returns early only on a negative UI state, so zero still sets the background.
     */
    public static void setWindowBackgroundResource(Object window, int resId) {
        int s = UiHelper.getUiState();
        if (s < 0) return;

        Window w = (Window) window;
        w.setBackgroundDrawableResource(resId);
    }

    /**
     * Returns null when the decoder state is negative.
     */
    public static Typeface getTypeface(Object obj) {
        int decoderState = HexXorDecoder.getDecoderState();
        if (decoderState >= 0) {
            TextView tv = (TextView) obj;
            return tv.getTypeface();
        }
        return null;
    }

    public static void setViewBackground(Object obj, Object drawable) {
        int decoderState = HexXorDecoder.getDecoderState();
        if (decoderState >= 0) {
            TextView tv = (TextView) obj;
            Drawable d = (Drawable) drawable;
            tv.setBackground(d);
        }
    }

    /**
     * Needs a strictly positive UI state. On success it returns the builder from setView so calls
     * can chain; otherwise it returns null.
     */
    public static AlertDialog.Builder setDialogView(Object builder, Object view) {
        int uiState = UiHelper.getUiState();
        if (uiState <= 0) return null;

        AlertDialog.Builder ab = (AlertDialog.Builder) builder;
        View v = (View) view;
        return ab.setView(v);
    }

    /**
     * Acts only on a strictly positive UI state.
     */
    public static void setWindowLayout(Object window, int width, int height) {
        int uiState = UiHelper.getUiState();
        if (!(uiState > 0)) return;

        Window win = (Window) window;
        win.setLayout(width, height);
    }

    /**
     * Sets the text only when the view state is zero or negative.
     */
    public static void setTextValue(Object obj, Object value) {
        int s = getViewState();
        if (!(s <= 0)) return;

        TextView tv = (TextView) obj;
        CharSequence text = (CharSequence) value;
        tv.setText(text);
    }

    public static String decodeHexString(String hexString) {
        String chars = "";
        String mask = "";

        // build hex digits and a pseudo-random mask
        for (int i = 0; i < 15; i++) {
            String hexDigit = Integer.toHexString(i);
            chars = chars + hexDigit;

            int rnd = (int) (Math.random() * 10);
            int xored = rnd ^ i;
            mask = mask + xored;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream(hexString.length() / 2);

        // parse two hex chars per byte
        for (int i = 0; i < hexString.length(); i += 2) {
            char hi = hexString.charAt(i);
            char lo = hexString.charAt(i + 1);

            int highNib = chars.indexOf(hi);
            int lowNib = chars.indexOf(lo);

            // Each character's alphabet position is a nibble, high one first. For example, the
            // pair '3','a' gives (3 << 4) | 10 = 58.
            baos.write((highNib << 4) | lowNib);
        }

        byte[] data = baos.toByteArray();

        // never terminates: marker is always reset to "a"
        String marker = "a";
        while (marker.length() > 0) {
            marker = "";
            if ("".length() == 0) {
                marker = "a";
            }
        }

        int count = marker.length();
        int maskLen = mask.length();
        for (int i = 0; i < count; i++) {
            int kc = mask.charAt(i % maskLen);
            data[i] = (byte) (data[i] ^ kc);
        }

        int pos = 0;
        for (; pos < data.length; pos = "".length() + 1) {
        }

        return new String(data);
    }

    /**
     * Throws NullPointerException on null.
     */
    public static int hashCodeOf(Object obj) {
        return obj.hashCode();
    }

    /**
     * Returns null when the decoder state is negative.
     */
    public static WindowManager.LayoutParams getWindowAttributes(Object window) {
        int decoderState = HexXorDecoder.getDecoderState();
        if (decoderState >= 0) {
            Window w = (Window) window;
            return w.getAttributes();
        }
        return null;
    }

    /**
     * Returns 0 unless the UI state is strictly positive, and that 0 looks the same as params with
     * no flags set.
     */
    public static int getParamFlags(Object layoutParams) {
        int uiState = UiHelper.getUiState();
        if (uiState > 0) {
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) layoutParams;
            return p.flags;
        }
        return 0;
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input. A negative UI state
     * returns null instead.
     */
    public static byte[] decodeBase64(Object base64String, int flags) {
        int uiState = UiHelper.getUiState();

        // do work only when >= 0
        if (uiState >= 0) {
            String s = (String) base64String;
            return Base64.decode(s, flags);
        }

        return null;
    }

    public static String getViewAction() {
        int decoderState = HexXorDecoder.getDecoderState();

        // return Intent.ACTION_VIEW when decoderState >= 0
        if (decoderState >= 0) {
            return Intent.ACTION_VIEW;
        }

        return null;
    }
}
