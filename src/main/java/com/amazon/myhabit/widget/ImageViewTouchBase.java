/*
 * Displays a bitmap through two matrices. The base matrix fits the bitmap, possibly rotated,
 * inside the view; the supplementary matrix, changed only by resets, scales and translations, adds
 * zoom and pan. Their product is set as the image matrix after every change. Zoom and pan calls
 * end by re-centring, and the animated versions run them as handler steps every 16 ms. A bitmap
 * set before the view has a width waits in a runnable until the first layout, and later size
 * changes refit the base matrix while keeping the zoom.
 */
package com.amazon.myhabit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its bitmap fitted to the view (the base matrix) under a zoom and pan of
 * its own (the supplementary matrix), both of which can be animated; subclasses add the touch
 * handling. The picture is kept centred where it is smaller than the view and edge to edge where
 * it is larger.
 */
public class ImageViewTouchBase extends ImageView implements IDisposable {

    private static final int ANIMATION_STEP_MS = 16;

    /**
     * Whether the bitmap is a real zoom image; set by subclasses, which only allow pinching it.
     */
    protected boolean hasRealZoomImage;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private final Handler handler = new Handler();
    private RotateBitmap bitmapDisplayed;
    private Runnable onLayoutRunnable;
    /**
     * The ceiling for zoomTo, recomputed whenever the bitmap or the view size changes; it is 1
     * while no bitmap is shown.
     */
    private float maxZoom = 1f;

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The field is cleared before running, because a deferred call that still sees no width
        // stores a fresh runnable for the next layout.
        Runnable pending = onLayoutRunnable;
        onLayoutRunnable = null;
        if (pending != null) {
            pending.run();
        } else if (changed && bitmapDisplayed != null && bitmapDisplayed.getBitmap() != null) {
            getProperBaseMatrix(bitmapDisplayed, baseMatrix);
            setImageMatrix(getImageViewMatrix());
            maxZoom = computeMaxZoom();
        }
    }

    public void setImageBitmapReset(Bitmap bitmap, boolean reset) {
        setImageRotateBitmapReset(new RotateBitmap(bitmap, 0), reset);
    }

    /**
     * Shows the bitmap fitted to the view; reset also drops the zoom and pan. Before the view has
     * a size, the call waits for the first layout.
     */
    public void setImageRotateBitmapReset(final RotateBitmap bitmap, final boolean reset) {
        if (getWidth() <= 0) {
            onLayoutRunnable = new Runnable() {
                @Override
                public void run() {
                    setImageRotateBitmapReset(bitmap, reset);
                }
            };
            return;
        }
        bitmapDisplayed = bitmap;
        if (bitmap.getBitmap() != null) {
            getProperBaseMatrix(bitmap, baseMatrix);
        } else {
            baseMatrix.reset();
        }
        super.setImageBitmap(bitmap.getBitmap());
        if (reset) {
            suppMatrix.reset();
        }
        setImageMatrix(getImageViewMatrix());
        maxZoom = computeMaxZoom();
    }

    public boolean isEmptyImage() {
        return bitmapDisplayed == null || bitmapDisplayed.getBitmap() == null;
    }

    /**
     * The zoom over the fitted size; 1 is the picture fitted to the view.
     */
    public float getScale() {
        suppMatrix.getValues(matrixValues);
        // The supplementary matrix only receives uniform scales and translations, so its x scale
        // is the zoom.
        return matrixValues[Matrix.MSCALE_X];
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    /**
     * Hook called after every change of zoom with the new scale.
     */
    protected void onZoom(float scale) {
    }

    protected void zoomTo(float scale, float centerX, float centerY) {
        // The matrix is scaled by the ratio to the current zoom: at a zoom of 2 with a target of
        // 3, it is scaled by 1.5. A target above maxZoom is cut down to it.
        float deltaScale = Math.min(scale, maxZoom) / getScale();
        suppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
        center();
        onZoom(getScale());
    }

    protected void zoomTo(float scale, float durationMs) {
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f, durationMs);
    }

    /**
     * Zooms about the given point, easing out over the duration.
     */
    protected void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
        final float oldScale = getScale();
        runEased(durationMs, new Step() {
            @Override
            public void to(float fraction) {
                // Each step zooms to an absolute value measured from the starting zoom, so steps
                // do not compound: going from 1 to 3, a fraction of 0.5 asks for 2.
                zoomTo(oldScale + (scale - oldScale) * fraction, centerX, centerY);
            }
        });
    }

    protected void scrollBy(float x, float y) {
        suppMatrix.postTranslate(x, y);
        setImageMatrix(getImageViewMatrix());
        center();
    }

    /**
     * Pans by the given distance, easing out over the duration.
     */
    protected void scrollBy(final float distanceX, final float distanceY, float durationMs) {
        runEased(durationMs, new Step() {
            // Holds the fraction already applied, so each step moves only the difference. Over 100
            // pixels, fractions of 0.3, 0.7 and 1 move 30, 40 and 30.
            private float doneFraction;

            @Override
            public void to(float fraction) {
                scrollBy(distanceX * (fraction - doneFraction), distanceY * (fraction - doneFraction));
                doneFraction = fraction;
            }
        });
    }

    @Override
    public void dispose() {
        handler.removeCallbacksAndMessages(null);
        onLayoutRunnable = null;
        bitmapDisplayed = null;
        super.setImageBitmap(null);
    }

    private interface Step {
        void to(float fraction);
    }

    private void runEased(final float durationMs, final Step step) {
        final long startTime = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Elapsed time is capped at the duration, so the last step passes the full
                // duration. A duration of 0 or less sets fraction 1 at once and posts no further
                // step.
                float elapsedMs = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
                step.to(durationMs <= 0 ? 1f : Cubic.easeOut(elapsedMs, 0f, 1f, durationMs));
                if (elapsedMs < durationMs) {
                    handler.postDelayed(this, ANIMATION_STEP_MS);
                }
            }
        });
    }

    private Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        // The base fit applies first and the zoom and pan after it, so zoom centres and pan
        // distances are in view coordinates.
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    /**
     * Fits the whole (rotated) bitmap in the view, centred.
     */
    private void getProperBaseMatrix(RotateBitmap bitmap, Matrix matrix) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        // The smaller ratio makes both sides fit: a 2000x500 bitmap in a 1000x500 view gets scale
        // 0.5, shows at 1000x250, and is moved down by 125.
        float scale = Math.min(viewWidth / bitmap.getWidth(), viewHeight / bitmap.getHeight());
        matrix.reset();
        // The rotate matrix brings the rotated bitmap back to the origin, so the scale and offsets
        // use its rotated width and height.
        matrix.postConcat(bitmap.getRotateMatrix());
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - bitmap.getWidth() * scale) / 2f, (viewHeight - bitmap.getHeight() * scale) / 2f);
    }

    /**
     * Four times the zoom at which the bitmap shows at its own size, and at least 2.
     */
    private float computeMaxZoom() {
        if (isEmptyImage()) {
            return 1f;
        }
        float widthRatio = (float) bitmapDisplayed.getWidth() / getWidth();
        float heightRatio = (float) bitmapDisplayed.getHeight() / getHeight();
        // A 2000-pixel-wide bitmap in a 1000-pixel view gives 2 times 4, which is 8; a 500-pixel
        // one gives 0.5 times 4, which is 2.
        return Math.max(2f, Math.max(widthRatio, heightRatio) * 4);
    }

    private void center() {
        if (isEmptyImage()) {
            return;
        }
        Bitmap bitmap = bitmapDisplayed.getBitmap();
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Mapping the bitmap's own bounds through the full matrix shows where the picture lies in
        // the view, rotation included.
        getImageViewMatrix().mapRect(rect);
        suppMatrix.postTranslate(centerDelta(rect.left, rect.right, getWidth()), centerDelta(rect.top, rect.bottom, getHeight()));
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * The shift that centres a span smaller than the view, or closes a gap at either end of a
     * larger one.
     */
    private static float centerDelta(float start, float end, int viewSize) {
        if (end - start < viewSize) {
            // A 600-wide span at 100..700 in a 1000 view moves by 200 - 100 = 100, which places it
            // at 200..800.
            return (viewSize - (end - start)) / 2 - start;
        } else if (start > 0) {
            // A larger span with a gap at its start, such as 100..1600, moves back by 100. One at
            // -600..900 leaves a gap of 100 at the end and moves forward by 100.
            return -start;
        } else if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }
}
