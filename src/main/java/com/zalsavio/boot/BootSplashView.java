/*
 * Shows one of up to eight bundled loading images, covering the view at a 16:9 aspect and cropped
 * at the centre. decodePicture decodes on its caller's thread and posts onDecoded to the main
 * thread. Scaling to the view size runs on the executor through requestScaled, or to a predicted
 * window size through scalePicture, and both hand their result to onScaled on the main thread.
 * mScaling keeps one scale in flight, and release delays recycling until that scale returns.
 * onDraw uses the exact-size bitmap when it matches the view, otherwise it stretches the decoded
 * image, otherwise it shows only the black background.
 */
package com.zalsavio.boot;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.util.concurrent.Executor;

// Картинка загрузки: декод и скалировка под размер экрана идут на исполнителе,
// результат постится в UI-поток; onDraw рисует готовый битмап или растягивает исходник.
final class BootSplashView extends View {

    private static final String TAG = "BootPreload";

    /**
     * countImages stops at the first missing index, so images must be numbered with no gaps
     * starting at 0.
     */
    private static final int MAX_IMAGES = 8;

    // Ресурсы drawable с именами boot_loading_0, boot_loading_1, …
    private static final String IMAGE_PREFIX = "boot_loading_";

    // Пропорции образов.
    private static final float ASPECT = 16f / 9f;

    private final Handler mMain = new Handler(Looper.getMainLooper());
    /**
     * 0 when no size could be predicted, which makes scalePicture do nothing.
     */
    private final int mPredictedWidth;
    private final int mPredictedHeight;
    /**
     * Filtering smooths the stretched fallback in onDraw.
     */
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Executor mExecutor;

    /**
     * Set by release; decode and scale results that arrive later are recycled instead of shown.
     */
    private boolean mReleased;

    private final RectF mDestination = new RectF();

    /**
     * Created by setDebugText before it sets mDebugText, so onDraw never meets a null paint
     * alongside text.
     */
    private Paint mDebugPaint;

    private String mDebugText;

    /**
     * The decoded image, set on the main thread; it is the same object as mSource.
     */
    private Bitmap mBitmap;

    // Образ, отмасштабированный ровно под размер view.
    private Bitmap mScaled;

    // Исходник для скалировки; читается из потока исполнителя.
    private volatile Bitmap mSource;

    // Ровно один заказ скалировки в полёте.
    private boolean mScaling;

    /**
     * predictedSize is {width, height} or null. When a width is known, mScaling starts true, so
     * requestScaled waits until scalePicture's result reaches onScaled; if scalePicture is never
     * called, scaling to the view size never starts.
     */
    private BootSplashView(Context context, Executor executor, int[] predictedSize) {
        super(context);
        mExecutor = executor;
        mPredictedWidth = predictedSize != null ? predictedSize[0] : 0;
        mPredictedHeight = predictedSize != null ? predictedSize[1] : 0;
        // При известном размере скалировку под него выполняет scalePicture().
        mScaling = mPredictedWidth > 0;
        setBackgroundColor(Color.BLACK);
    }

    static int countImages(Context context) {
        Resources resources = context.getResources();
        int count = 0;
        // If boot_loading_0..2 exist and 3 is missing, this returns 3 even when boot_loading_5
        // exists.
        while (count < MAX_IMAGES && imageId(context, resources, count) != 0) {
            count++;
        }
        return count;
    }

    static BootSplashView create(Activity activity, Executor executor) {
        return new BootSplashView(activity, executor, predictSize(activity));
    }

    private static Bitmap decode(Context context, int index) {
        try {
            Resources resources = context.getResources();
            int imageId = imageId(context, resources, index);
            if (imageId == 0) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 takes 2 bytes per pixel and has no alpha channel.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            return BitmapFactory.decodeResource(resources, imageId, options);
        } catch (Throwable t) {
            Log.w(TAG, "splash image unavailable", t);
            return null;
        }
    }

    // Прямоугольник образа с пропорцией ASPECT, покрывающий область целиком и отцентрованный.
    private static void envelope(float width, float height, RectF out) {
        float contentWidth;
        float contentHeight;
        // For a 1080x2400 view the ratio 0.45 is below 1.78, so the content is 4266.7x2400 with
        // left -1593.3 (sides cropped). For 2400x1080 it is 2400x1350 with top -135.
        if (width / height > ASPECT) {
            contentWidth = width;
            contentHeight = width / ASPECT;
        } else {
            contentWidth = height * ASPECT;
            contentHeight = height;
        }
        float left = (width - contentWidth) / 2f;
        float top = (height - contentHeight) / 2f;
        out.set(left, top, left + contentWidth, top + contentHeight);
    }

    private static boolean fits(Bitmap bitmap, int width, int height) {
        return bitmap != null && bitmap.getWidth() == width && bitmap.getHeight() == height;
    }

    private static int imageId(Context context, Resources resources, int index) {
        return resources.getIdentifier(IMAGE_PREFIX + index, "drawable", context.getPackageName());
    }

    private void onDecoded(Bitmap bitmap) {
        mBitmap = bitmap;
        // Released before the decode arrived: recycle now unless a scale is still reading the
        // bitmap.
        if (mReleased) {
            recycleIfIdle();
            return;
        }
        // If no scale was started (size unknown or already fitting), redraw with the fallback;
        // otherwise wait for onScaled.
        requestScaled();
        if (!mScaling) {
            invalidate();
        }
    }

    private void onScaled(Bitmap scaled) {
        // Cleared first so that recycleIfIdle and requestScaled below are not blocked.
        mScaling = false;
        if (mReleased) {
            if (scaled != null) {
                scaled.recycle();
            }
            recycleIfIdle();
            return;
        }
        // Scaling failed or had no source; redraw using the stretched fallback.
        if (scaled == null) {
            invalidate();
            return;
        }
        if (mScaled != null) {
            mScaled.recycle();
        }
        mScaled = scaled;
        invalidate();
        // Размер мог смениться, пока шла скалировка.
        requestScaled();
    }

    /**
     * Returns null when the size cannot be known: in multi-window mode before API 34, when a
     * dimension is not positive, or when a call throws.
     */
    private static int[] predictSize(Activity activity) {
        try {
            int width;
            int height;
            // From API 34 the current window bounds are used, which also reflect multi-window
            // sizes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                Rect bounds = CurrentWindow.bounds(activity);
                width = bounds.width();
                height = bounds.height();
            } else {
                if (activity.isInMultiWindowMode()) {
                    return null;
                }
                Point size = new Point();
                activity.getWindowManager().getDefaultDisplay().getRealSize(size);
                // Размер дисплея приводится к текущей ориентации.
                int orientation = activity.getResources().getConfiguration().orientation;
                // If the display reports 1080x2400 while the orientation is landscape, the values
                // are swapped to 2400x1080.
                boolean swap = orientation == Configuration.ORIENTATION_LANDSCAPE && size.x < size.y
                        || orientation == Configuration.ORIENTATION_PORTRAIT && size.x > size.y;
                width = swap ? size.y : size.x;
                height = swap ? size.x : size.y;
            }
            return width > 0 && height > 0 ? new int[]{width, height} : null;
        } catch (Throwable t) {
            Log.w(TAG, "splash size unknown", t);
            return null;
        }
    }

    private void recycleIfIdle() {
        // A scale in flight may still be reading mSource, which is the same bitmap as mBitmap, so
        // recycling waits; onScaled calls this again once released.
        if (mScaling) {
            return;
        }
        if (mScaled != null) {
            mScaled.recycle();
            mScaled = null;
        }
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    private void requestScaled() {
        int width = getWidth();
        int height = getHeight();
        // width and height are captured now, and the scale targets exactly these values.
        if (mReleased || mScaling || width <= 0 || height <= 0 || fits(mScaled, width, height)) {
            return;
        }
        mScaling = true;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // mSource is read when the task runs; it is volatile so the executor thread sees
                // the value written in decodePicture.
                final Bitmap scaled = scale(mSource, width, height);
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        onScaled(scaled);
                    }
                });
            }
        });
    }

    private static Bitmap scale(Bitmap source, int width, int height) {
        if (source == null) {
            return null;
        }
        try {
            // DENSITY_NONE makes onDraw's drawBitmap at 0,0 copy pixels one to one, with no
            // density scaling.
            Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            out.setDensity(Bitmap.DENSITY_NONE);
            RectF destination = new RectF();
            envelope(width, height, destination);
            // A null source rectangle draws the whole image into the cropped envelope.
            new Canvas(out).drawBitmap(source, null, destination, new Paint(Paint.FILTER_BITMAP_FLAG));
            return out;
        } catch (Throwable t) {
            Log.w(TAG, "splash scaling failed", t);
            return null;
        }
    }

    /**
     * Returns false when the image is missing or decoding fails. mSource is set before the post,
     * so any scale started from onDecoded can read it.
     */
    boolean decodePicture(Context context, int index) {
        final Bitmap bitmap = decode(context, index);
        if (bitmap == null) {
            return false;
        }
        mSource = bitmap;
        mMain.post(new Runnable() {
            @Override
            public void run() {
                onDecoded(bitmap);
            }
        });
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (fits(mScaled, width, height)) {
            canvas.drawBitmap(mScaled, 0, 0, null);
        } else if (mBitmap != null) {
            envelope(width, height, mDestination);
            canvas.drawBitmap(mBitmap, null, mDestination, mPaint);
        } else {
            // Nothing decoded yet: only the black background shows, and no debug text is drawn.
            return;
        }
        if (mDebugText != null) {
            float size = mDebugPaint.getTextSize();
            // The text is placed 3 text-heights from the left and 2.5 text-heights down.
            canvas.drawText(mDebugText, size * 3f, size * 2.5f, mDebugPaint);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // If a scale is in flight the request is dropped, and onScaled requests again once that
        // scale finishes.
        requestScaled();
    }

    void release() {
        // Later decode and scale results are recycled when they arrive.
        mReleased = true;
        recycleIfIdle();
    }

    void scalePicture() {
        // Scales on the caller's thread; onScaled then clears the mScaling set in the constructor,
        // even when the result is null because mSource was not ready.
        int width = mPredictedWidth;
        if (width <= 0) {
            return;
        }
        final Bitmap bitmap = scale(mSource, width, mPredictedHeight);
        mMain.post(new Runnable() {
            @Override
            public void run() {
                onScaled(bitmap);
            }
        });
    }

    void setDebugText(String text) {
        if (mDebugPaint == null) {
            mDebugPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mDebugPaint.setColor(Color.WHITE);
            // 14 density-independent pixels.
            mDebugPaint.setTextSize(getResources().getDisplayMetrics().density * 14f);
            mDebugPaint.setShadowLayer(3f, 0, 0, Color.BLACK);
        }
        mDebugText = text;
        invalidate();
    }

    private static final class CurrentWindow {
        static Rect bounds(Activity activity) {
            return activity.getWindowManager().getCurrentWindowMetrics().getBounds();
        }
    }
}
