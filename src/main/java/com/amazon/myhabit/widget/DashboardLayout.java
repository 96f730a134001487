/*
 * Lays out button children as a grid or a list whose shape is chosen from the widest child and the
 * available width. onMeasure first measures every visible child loosely to find the widest, picks
 * a Style by comparing that width with three cutoffs, then measures each child again at the chosen
 * exact size and derives the total height. onLayout reads the width and padding stored by
 * onMeasure, so it depends on a measure pass having run first. addView places a hidden Divider
 * before each view after the first, and dividers are shown only in list style.
 */
package com.amazon.myhabit.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.quarterdeck.R;

/**
 * This layout handles the visual style information about how button-dashboards
 * show up.
 * <p>
 * This state machine is organized like the following:
 * <ul>
 * <li>Measure: calculates the dimensions of the whole widget relative to the
 * above constraints Given at different widths different sizes, vertical
 * padding, and horizontal padding
 *
 * <li>Layout: Does the work of laying out the items.
 * </ul>
 */
public class DashboardLayout extends ViewGroup {

	private Context context;

	/**
	 * Sizes are scaled by display density and rounded up, so at density 1.5 a button is ceil(87.0)
	 * = 87 px high.
	 */
	private static final int BUTTON_HEIGHT_PX = (int) Math.ceil(58 * ApplicationEx.getDeviceDisplayDensity());
	private static final int DESIRED_PADDING_PX = (int) Math.ceil(8 * ApplicationEx.getDeviceDisplayDensity());

	private static final int DIVIDER_HEIGHT = (int) Math.ceil(1 * ApplicationEx.getDeviceDisplayDensity());

	private int chosenButtonWidth;
	private int paddingToUseVertical;
	private int paddingToUseHorizontal;

	/**
	 * Each cutoff is the widest a child may be for that style; they are recomputed on every
	 * measure because they depend on the width.
	 */
	private int squareCutoff;
	private int threeColCutoff;
	private int twoColCutoff;

	private Style style;

	public enum Style {
		TWO_COL, THREE_COL, SQUARE, LIST
	};

	// dividers
	public static class Divider extends View {
		public Divider(final Context context) {
			super(context);
			this.setBackgroundColor(getResources().getColor(R.color.light_gray));
		}
	}

	public DashboardLayout(final Context context) {
		super(context, null);
		this.context = context;
	}

	public Style getStyle() {
		return style;
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		int widgetWidth, widgetWidthWithoutPadding;

		// Decide how big this widget should be. Get the Measure from the
		// MeasureSpec
		widgetWidthWithoutPadding = MeasureSpec.getSize(widthMeasureSpec);
		widgetWidth = widgetWidthWithoutPadding - this.getPaddingLeft() - this.getPaddingRight();

		// A child no wider than the fixed button height gets a square cell.
		squareCutoff = BUTTON_HEIGHT_PX;

		// With a 300 px content width and 8 px padding, three columns allow (300 - 16) / 3 = 94 px
		// each and two columns (300 - 8) / 2 = 146 px each.
		threeColCutoff = (widgetWidth - 2 * DESIRED_PADDING_PX) / 3;
		twoColCutoff = (widgetWidth - DESIRED_PADDING_PX) / 2;

		int maxChildHeight = 0;
		int maxChildWidth = 0;

		// child measures get the max desired height/width
		int maxChildWidthMeasSpec = MeasureSpec.makeMeasureSpec(widgetWidth, MeasureSpec.AT_MOST);
		int maxChildHeightMeasSpec = MeasureSpec.makeMeasureSpec(widgetWidth, MeasureSpec.AT_MOST);

		int count = this.getChildCount();
		// Because addView puts a divider between consecutive views, n buttons give 2n - 1
		// children, and ceil((2n - 1) / 2) = n recovers the button count.
		int numberOfButtons = (int) Math.ceil(getChildCount() / 2.0);

		for (int i = 0; i < count; i++) {
			View child = this.getChildAt(i);

			if (child.getVisibility() != GONE) {
				child.measure(maxChildWidthMeasSpec, maxChildHeightMeasSpec);
				maxChildWidth = Math.max(maxChildWidth, child.getMeasuredWidth());
				maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
			}
		}

		int rows = 0;
		int dividerSpaceTotal = 0;
		int totalWidthUsed;
		paddingToUseHorizontal = DESIRED_PADDING_PX;
		paddingToUseVertical = DESIRED_PADDING_PX;

		// Styles are tried from widest to narrowest: in the 300 px example a widest child of 120
		// px exceeds 94 but not 146, so TWO_COL is chosen with 146 px buttons.
		if (maxChildWidth > twoColCutoff) {
			style = Style.LIST;
			rows = numberOfButtons;
			chosenButtonWidth = widgetWidth;
			totalWidthUsed = widgetWidth;
			dividerSpaceTotal = (rows - 1) * DIVIDER_HEIGHT;
			count = getChildCount();

			for (int i = 0; i < count; i++) {
				if (getChildAt(i) instanceof Divider) {
					getChildAt(i).setVisibility(VISIBLE);
				}
			}

			// List rows are separated by dividers instead of padding, and the divider heights are
			// added through dividerSpaceTotal.
			paddingToUseVertical = 0;
		}
		else if (maxChildWidth > threeColCutoff) {
			style = Style.TWO_COL;
			chosenButtonWidth = twoColCutoff;
			totalWidthUsed = 2 * twoColCutoff + DESIRED_PADDING_PX;
			rows = (int) Math.ceil(numberOfButtons / 2.0);
		}
		else if (maxChildWidth > squareCutoff) {
			style = Style.THREE_COL;
			chosenButtonWidth = threeColCutoff;
			totalWidthUsed = 3 * twoColCutoff + 2 * DESIRED_PADDING_PX;
			rows = (int) Math.ceil(numberOfButtons / 3.0);
		}
		else {
			style = Style.SQUARE;
			chosenButtonWidth = squareCutoff;
			totalWidthUsed = widgetWidth;
			// Counts columns by treating each cell as button plus one gap and adding back the one
			// gap the last column doesn't need: (300 + 8) / (58 + 8) = 4 at density 1.
			int columnsThatFit = (widgetWidth + DESIRED_PADDING_PX) / (squareCutoff + DESIRED_PADDING_PX);
			// Leftover width is spread across the gaps; when only one column fits the desired
			// padding is kept.
			if (columnsThatFit > 1) {
				// The same example gives (300 - 4 * 58) / 3 = 22 px between columns, so the row
				// fills the width.
				paddingToUseHorizontal = (widgetWidth - columnsThatFit * squareCutoff) / (columnsThatFit - 1);
			}

			rows = (int) Math.ceil((double) numberOfButtons / columnsThatFit);
		}

		// The second pass forces every visible child, dividers included, to the chosen width and
		// the button height.
		maxChildWidthMeasSpec = MeasureSpec.makeMeasureSpec(chosenButtonWidth, MeasureSpec.EXACTLY);
		maxChildHeightMeasSpec = MeasureSpec.makeMeasureSpec(BUTTON_HEIGHT_PX, MeasureSpec.EXACTLY);

		count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = this.getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.measure(maxChildWidthMeasSpec, maxChildHeightMeasSpec);
			}
		}

		// Height is rows of buttons plus the gaps between rows, then parent padding and any
		// divider lines.
		int maxHeightUsed = rows * BUTTON_HEIGHT_PX + (rows - 1) * paddingToUseVertical;

		// add in padding for the parent view
		maxHeightUsed += getPaddingTop() + dividerSpaceTotal + getPaddingBottom();

		// set total width_used, total height used by us
		setMeasuredDimension(resolveSize(totalWidthUsed, widthMeasureSpec), resolveSize(maxHeightUsed, heightMeasureSpec));

	}

	@Override
	protected void onLayout(final boolean changed, final int givenLeft, final int givenTop, final int givenRight, final int givenBottom) {
		int currentX = 0;
		int currentY = 0;
		currentX = this.getPaddingLeft();

		// Right edge in this view's own coordinates, inside the right padding, used both as the
		// divider end and as the wrap limit.
		final int right = givenRight - givenLeft - this.getPaddingRight();
		final int startingX = currentX;
		currentY = this.getPaddingTop();

		final int childCount = this.getChildCount();
		for (int i = 0; i < childCount; i++) { // For each view...
			final View child = this.getChildAt(i); // get the child
			if (child.getVisibility() != GONE) {
				if (child instanceof Divider) {
					// Dividers span the full width and push following rows down by their own
					// height.
					child.layout(currentX, currentY, right, currentY + DIVIDER_HEIGHT);
					currentY += DIVIDER_HEIGHT;
				}
				else {
					child.layout(currentX, currentY, currentX + chosenButtonWidth, currentY + BUTTON_HEIGHT_PX);
					currentX += chosenButtonWidth + paddingToUseHorizontal;
					// Wraps to a new row once the next cell would start past the right edge; in
					// list style each button is full width, so every button gets its own row.
					if (currentX > right) {
						currentX = startingX;
						currentY += BUTTON_HEIGHT_PX + paddingToUseVertical;
					}
				}
			}
		}
	}

	@Override
	public void addView(final View v) {
		// The first view gets no divider, so dividers only ever sit between two views and stay
		// hidden until list style shows them.
		if (getChildCount() > 0) {
			final View divider = new Divider(context);
			divider.setBackgroundColor(this.getResources().getColor(R.color.light_gray));
			divider.setVisibility(GONE);
			super.addView(divider);
		}
		super.addView(v);
	}
}
