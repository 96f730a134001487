/*
 * Draws a variation choice itself: a selection frame, a rotating spinner while loading, a diagonal
 * strike-through when disabled, and a centered label for size buttons. As a Picasso Target, an
 * image load sets its background and clears the loading flag. Selection is held in the string
 * state, which isChecked reads; setSelected() and setUnSelected() change it together with the
 * view's own selected flag. A spinner redraw is scheduled only from inside onDraw, so it keeps
 * going only while the button is loading and a frame is drawn.
 */
package com.amazon.myhabit.activity.productdetail.variation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.quarterdeck.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class VariationButton extends Button implements Target {
	private boolean isLoading = false;
	private Paint progressPaint;
	private Bitmap progressBitmap;
	private int progressRotateAngle = 0;
	private boolean isSizeButton;
	/**
	 * Starts as UNSELECTED, including through the one-argument constructor, which never assigns
	 * it.
	 */
	private String state = UNSELECTED;

	//Min button width according to the UI
	public static final int MinButtonWidth = 32;
	public static final String SELECTED = "SELECTED";
	public static final String UNSELECTED = "UNSELECTED";

	public VariationButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		state = UNSELECTED;
	}

	public VariationButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		state = UNSELECTED;
	}

	/**
	 * This constructor sets the selector background, which follows the view's selected flag
	 * changed in setSelected() and setUnSelected().
	 */
	public VariationButton(Context context) {
		super(context);
		setBackgroundResource(R.drawable.button_secondary_selector);
	}

	/**
	 * The spinner bitmap is decoded again on every setLoading(true) call.
	 */
	private void initProgressBitmap() {
		progressBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.spinner_black_16);
		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
	}

	@Override
	public void onDraw(Canvas canvas) {
		int height = getHeight();
		int width = getWidth();
		float deviceDisplayDensity=ApplicationEx.getDeviceDisplayDensity();
		int Atf_grey_color=getResources().getColor(R.color.not_available);
		/* Draw a Square for Color Swatch */
		if (isChecked()) {
			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			int STROKE_WIDTH =getResources().getDimensionPixelSize(R.dimen.dp_stroke_width);
			paint.setStrokeWidth(STROKE_WIDTH);
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);
			canvas.drawRect(0, 0, width, height, paint);
			if (isLoading()) {
				rotateProgress(canvas);
			}
		} else if (!isSizeButton) {
			Paint paint = new Paint();
			paint.setColor(Color.GRAY);
			paint.setStrokeWidth(6);
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);
			canvas.drawRect(0, 0, width, height, paint);
			if (isLoading()) {
				rotateProgress(canvas);
			}
		}
		// A disabled button is crossed from top-right to bottom-left. On size buttons the line is
		// white when checked and grey otherwise, and it stops 3 px above the bottom edge.
		if (!isEnabled()) {
			Paint paint = new Paint();
			if(isSizeButton()) {
				if(isChecked()){
					paint.setColor(Color.WHITE);
				}else {
					paint.setColor(Atf_grey_color);
				}
			} else {
				paint.setColor(Color.GRAY);
			}
			paint.setStrokeWidth(2 * deviceDisplayDensity);
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			if (isSizeButton()) {
				canvas.drawLine(width, 0, 0, height - 3,  paint);
			} else {
				canvas.drawLine(width, 0, 0, height, paint);
			}
		}

		/* Drawing text over the color Swatch	*/
		if(isSizeButton()) {
			int color = Atf_grey_color;
			Paint textPaint = new Paint();
			if(isEnabled()){
				if(isChecked() && !isPressed()){
					color = Color.WHITE;
				}	else {
					color = Color.BLACK;
				}
			}
			textPaint.setColor(color);
			textPaint.setAntiAlias(true);
			textPaint.setStrokeWidth(1);
			textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
			textPaint.setTextSize(VariationPanelBase.getDefaultFontSize(getContext()));
			String text = getText().toString();
			float textWidth = textPaint.measureText(text);
			// Because ascent is negative, textHeight is negative. For height 88, ascent -30 and
			// descent 8: textHeight is -22, so the baseline is 44 + 11 = 55.
			float textHeight = textPaint.descent() + textPaint.ascent();
			int textYPos = (int) (getHeight() / 2 - textHeight / 2);
			canvas.drawText(text, (getWidth() - textWidth) / 2, textYPos , textPaint);
		}
	}

	public boolean isChecked() {
		return SELECTED.equals(state);
	}

	public boolean isSizeButton() {
		return isSizeButton;
	}

	public void setSizeButton(boolean isSizeButton) {
		this.isSizeButton = isSizeButton;
	}

	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
		if (isLoading) {
			initProgressBitmap();
		} else {
			if(progressBitmap!=null){
				progressBitmap=null;
			}
		}
	}

	public boolean isLoading() {
		return isLoading;
	}

	/**
	 * Requires progressBitmap to be set, meaning setLoading(true) was called first. The angle
	 * grows 20 degrees every 40 ms redraw, about 500 degrees per second.
	 */
	private void rotateProgress(Canvas canvas) {
		int left = getWidth() / 2 - progressBitmap.getWidth() / 2;
		int top = getHeight() / 2 - progressBitmap.getHeight() / 2;
		progressRotateAngle += 20;
		Matrix matrix = new Matrix();
		matrix.postRotate(progressRotateAngle, progressBitmap.getWidth() / 2, progressBitmap.getHeight() / 2);
		matrix.postTranslate(left, top);
		canvas.drawBitmap(progressBitmap, matrix, null);
		postInvalidateDelayed(40);
	}

	/**
	 * Updates both the custom state used by isChecked and View's selected flag, then redraws.
	 */
	public void setSelected() {
		state = SELECTED;
		setSelected(true);
		invalidate();
	}

	public void setUnSelected() {
		state = UNSELECTED;
		setSelected(false);
		invalidate();
	}

	@Override
	public void onBitmapFailed(Drawable errorDrawable) {
		setLoading(false);
		setBackgroundResource(R.color.failed_swatch_bg);
	}

	@Override
	public void onBitmapLoaded(Bitmap image, Picasso.LoadedFrom arg1) {
		// The loaded image replaces the background and is stretched to the button's bounds.
		setLoading(false);
		BitmapDrawable drawable = new BitmapDrawable(image);
		setBackgroundDrawable(drawable);
	}

	@Override
	public void onPrepareLoad(Drawable arg0) {
		// Clears any earlier background so that only the spinner and frame show while the image
		// loads.
		setLoading(true);
		setBackgroundColor(Color.TRANSPARENT);
		setBackgroundDrawable(null);
	}

	public void toggleState() {
		// A null state counts as unselected, so the first toggle selects the button.
		if (state == null || UNSELECTED.equals(state)) { //if state is unselected, we need to select it
			setSelected();
		} else { //if state is selected , unselect it
			setUnSelected();
		}
		invalidate();
	}
}
