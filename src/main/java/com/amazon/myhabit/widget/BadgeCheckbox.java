package com.amazon.myhabit.widget;

import android.app.Activity;
import android.view.View;

import com.amazon.myhabit.utils.StringUtil;

/**
 * <p>
 * A checkbox that looks like a Button with a check mark badge to show its
 * current value. This widget maintains only the state of being checked and
 * unchecked, and leaves the side effects of checked/unchecked to the parent.
 * </p>
 */
public final class BadgeCheckbox {

	private boolean isChecked = false;
	private final ButtonWithBadge buttonWithBadge;

	/**
	 * This widget maintains only the state of being checked and unchecked, and
	 * leaves the side effects of checked/unchecked to the parent.
	 *
	 * @param parentView
	 *            the activity holding the view
	 * @param resId
	 *            ResourceId of the given button with badge view
	 * @param textId
	 *            ResourceId of the given text label
	 * @param listener
	 *            the checked/unchecked listener
	 */
	public BadgeCheckbox(final Activity parentView, final int resId, final Listener listener, final int textId) {
		// The button view is looked up in the activity, so resId must name a container holding
		// R.id.button and R.id.checkmark.
		this(parentView.findViewById(resId), listener, StringUtil.getDisplayString(textId));
	}

	public BadgeCheckbox(final View parentView, final Listener listener, final String text) {
		buttonWithBadge = new ButtonWithBadge(parentView, text);

		buttonWithBadge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The flipped value is written back through setChecked so the badge always matches
				// the field before the listener runs.
				isChecked = !isChecked;
				setChecked(isChecked);

				// Exactly one callback fires per click, chosen by the new state; a null listener
				// fails here, not at construction.
				if (isChecked) {
					listener.onChecked();
				}
				else {
					listener.onUnchecked();
				}
			}
		});
	}

	/**
	 * @param isChecked
	 *            Set to true will set the button to checked, and vice versa.
	 */
	public void setChecked(final boolean isChecked) {
		// Calling this from code only updates the field and badge; the listener is never notified.
		this.isChecked = isChecked;

		// checkmark view
		buttonWithBadge.setBadgeVisibility(isChecked ? View.VISIBLE : View.GONE);
	}

	public void setVisibility(final int status) {
		buttonWithBadge.setVisibility(status);
	}

	/**
	 * Callbacks arrive only from user clicks, after the badge already shows the new state.
	 */
	public interface Listener {
		public void onChecked();

		public void onUnchecked();
	}
}
