/*
 * Shows a zoomable image that pinch, double-tap, single-tap, scroll and fling gestures act on, and
 * receives its bitmap as a Picasso Target. onTouchEvent routes each event to the scale detector
 * and the gesture detector, whose listeners compute clamped target scales and call the base zoom
 * and scroll methods. mCurrentScaleFactor and mDoubleTapDirection are shared by these listeners
 * and by onZoom, and each gesture also updates the static zoomed flag on AltViewWidget. mListener
 * must be set through setmListener before taps arrive, because the tap handlers call it without a
 * null check.
 */
package com.amazon.myhabit.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.amazon.myhabit.activity.BaseActivity;
import com.amazon.myhabit.activity.productdetail.AltViewWidget;
import com.amazon.myhabit.activity.productdetail.ProductDetailActivity;
import com.amazon.quarterdeck.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Base widget for touch, drag and Pinch apart/together for zoom in/out.
 */
public class ImageViewTouch extends ImageViewTouchBase implements Target {

	/**
	 * Lower clamp for pinch and double-tap scale; it sits just below 1 so a pinch can overshoot,
	 * and lifting the finger snaps back to 1.
	 */
	static final float MIN_ZOOM = 0.9f;

	protected int mTouchSlop;

	protected ScaleGestureDetector mScaleDetector;
	protected GestureDetector mGestureDetector;

	/**
	 * 1 means the next double tap zooms in, -1 means it returns to scale 1.
	 */
	protected int mDoubleTapDirection;
	protected ScaleListener mScaleListener;
	protected ProductDetailActivity mListener;
	protected Context mContext;
	protected float mScaleFactor;
	protected float mCurrentScaleFactor;

	public ImageViewTouch(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	protected void init() {
		super.init();
		mTouchSlop = ViewConfiguration.getTouchSlop();
		mScaleListener = new ScaleListener();
		mScaleDetector = new ScaleGestureDetector(getContext(), mScaleListener);
		mGestureDetector = new GestureDetector(getContext(), new GestureListener());
		mCurrentScaleFactor = 1.0f;
		mDoubleTapDirection = 1;
	}

	@Override
	public void setImageRotateBitmapReset(final RotateBitmap bitmap, final boolean reset) {
		super.setImageRotateBitmapReset(bitmap, reset);
		// Recomputed for each new image, so a double tap zooms in by half that image's maximum
		// zoom.
		mScaleFactor = getMaxZoom() / 2;

	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {

		// The pinch detector sees every event, and the gesture detector is skipped while a pinch
		// is in progress so a two-finger gesture isn't also read as a scroll or tap.
		if (hasRealZoomImage) {
			mScaleDetector.onTouchEvent(event);
			if (!mScaleDetector.isInProgress()) {
				mGestureDetector.onTouchEvent(event);
			}
		}
		else {
			mGestureDetector.onTouchEvent(event);
		}

		final int action = event.getAction();

		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
			if (getScale() < 1f) {
				zoomTo(1f, 50);
			}
			break;
		}

		// Returning true for every event, the first down included, keeps the rest of the gesture
		// coming to this view.
		return true;
	}

	@Override
	protected void onZoom(final float scale) {
		super.onZoom(scale);
		// During a pinch onScale keeps the factor itself; otherwise the reported scale becomes the
		// base for the next pinch.
		if (!mScaleDetector.isInProgress()) {
			mCurrentScaleFactor = scale;
		}
	}

	/**
	 * Toggles direction on each call: with a maximum zoom of 4, mScaleFactor is 2, so a double tap
	 * at scale 1 aims for 3 and the next one returns to 1.
	 */
	protected float onDoubleTapPost(final float scale, final float maxZoom) {
		if (mDoubleTapDirection == 1) {
			AltViewWidget.isProductImageZoomedIn = true;
			mDoubleTapDirection = -1;
			return scale + mScaleFactor;
		}
		else {
			AltViewWidget.isProductImageZoomedIn = false;
			mDoubleTapDirection = 1;
			return 1f;
		}
	}

	class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(final ScaleGestureDetector detector) {
			final float spanDiffX = detector.getCurrentSpan() - detector.getPreviousSpan();
			// Pinch scale is relative to the scale when the last zoom settled: at 2 with a
			// detector factor of 1.1 the target is 2.2, then clamped to [MIN_ZOOM, max zoom].
			float targetScale = mCurrentScaleFactor * detector.getScaleFactor();
			targetScale = Math.min(getMaxZoom(), Math.max(targetScale, MIN_ZOOM));
			zoomTo(targetScale, detector.getFocusX(), detector.getFocusY());
			mCurrentScaleFactor = Math.min(getMaxZoom(), Math.max(targetScale, MIN_ZOOM));
			// Reaching the lower clamp counts as fully zoomed out, so the next double tap zooms in
			// again.
			if (mCurrentScaleFactor == MIN_ZOOM) {
				AltViewWidget.isProductImageZoomedIn = false;
				mDoubleTapDirection = 1;
			}
			else {
				mDoubleTapDirection = -1;
			}
			invalidate();
			return true;
		}
	}

	class GestureListener extends GestureListenerForSingleTap {
		@Override
		public boolean onDoubleTap(final MotionEvent e) {

			// Double taps are ignored unless the activity allows alternate views to respond, but
			// the event still goes to the superclass.
			if (mListener.shouldAlternateViewsRespondToEvents()) {

				final float scale = getScale();
				float targetScale = onDoubleTapPost(scale, getMaxZoom());
				targetScale = Math.min(getMaxZoom(), Math.max(targetScale, MIN_ZOOM));
				mCurrentScaleFactor = targetScale;
				zoomTo(targetScale, e.getX(), e.getY(), 200);
				invalidate();
			}

			return super.onDoubleTap(e);
		}

		@Override
		public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {

			if (e1 == null || e2 == null) {
				return false;
			}

			// only single-finger scrolls are handled here
			if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
				return false;
			}

			if (mScaleDetector.isInProgress()) {
				return false;
			}

			// An image at exactly scale 1 is not panned.
			if (getScale() == 1f) {
				return false;
			}

			AltViewWidget.isProductImageZoomedIn = true;

			// GestureDetector reports distance as the old position minus the new one, so it is
			// negated to move the image with the finger.
			scrollBy(-distanceX, -distanceY);
			invalidate();
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {

			// The zoomed flag is cleared before any check, so even a fling that returns false
			// early leaves it false.
			AltViewWidget.isProductImageZoomedIn = false;

			if (e1 == null || e2 == null) {
				return false;
			}

			// only single-finger flings are handled here
			if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
				return false;
			}

			if (mScaleDetector.isInProgress()) {
				return false;
			}

			final float diffX = e2.getX() - e1.getX();
			final float diffY = e2.getY() - e1.getY();

			// Only a fast fling, above 800 px per second on either axis, pans the image, by half
			// the finger's travel over 300.
			if (Math.abs(velocityX) > 800 || Math.abs(velocityY) > 800) {
				scrollBy(diffX / 2, diffY / 2, 300);
				invalidate();
			}

			return super.onFling(e1, e2, velocityX, velocityY);
		}

	}

	class GestureListenerForSingleTap extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(final MotionEvent e) {
			if (mListener.shouldAlternateViewsRespondToEvents()) {
				AltViewWidget.isProductImageZoomedIn = false;
				// A tap at scale 1 closes the alternate view; at any other scale it zooms back to
				// 1 and resets the double-tap direction to zoom in.
				if (mCurrentScaleFactor == 1.0) {
					mListener.closeAltView();
				}
				else {
					mDoubleTapDirection = 1;
					zoomTo(1f, e.getX(), e.getY(), 200);
				}
			}
			return super.onSingleTapConfirmed(e);
		}
	}

	public BaseActivity getmListener() {
		return mListener;
	}

	public void setmListener(final ProductDetailActivity mListener) {
		this.mListener = mListener;
	}

	public void setHasRealZoomImage(final boolean hasRealZoomImage) {
		this.hasRealZoomImage = hasRealZoomImage;
		// Without a real zoom image the detector is rebuilt with the single-tap-only listener, so
		// double tap, scroll and fling no longer act.
		if (!hasRealZoomImage) {
			mGestureDetector = new GestureDetector(getContext(), new GestureListenerForSingleTap());
		}
	}

	@Override
	public void onBitmapFailed(final Drawable errorDrawable) {
		final int drawableId = R.drawable.no_image;
		final Resources res = mContext.getResources();
		// The no_image resource must be a BitmapDrawable for this cast to hold.
		final Bitmap bm = ((BitmapDrawable) res.getDrawable(drawableId)).getBitmap();
		setImageBitmapReset(bm, true);
		setBackgroundResource(R.color.failed_image_bg);

	}

	@Override
	public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
		// The loaded bitmap replaces the current image, with reset set to true.
		setImageBitmapReset(bitmap, true);
	}

	@Override
	public void onPrepareLoad(final Drawable placeHolderDrawable) {
	}
}
