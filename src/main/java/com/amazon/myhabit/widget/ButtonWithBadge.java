/*
 * Wraps a container view holding a button and a badge image, found by fixed ids, so callers can
 * set the button text and click listener, toggle the badge and show or hide the whole container
 * together.
 */
package com.amazon.myhabit.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.amazon.quarterdeck.R;

/**
 * <p>
 * A button that looks like a Button with a check mark badge to show its
 * current value.
 * </p>
 */
public class ButtonWithBadge {

	private final ViewGroup container;
	public final Button button;
	public final ImageView badge;

	/**
	 * The given view must be a ViewGroup or the cast throws, and if either id is absent the
	 * matching field stays null.
	 */
	public ButtonWithBadge(final View container) {
		this.container = (ViewGroup) container;
		button = (Button) container.findViewById(R.id.button);
		badge = (ImageView) container.findViewById(R.id.checkmark);
	}

	public ButtonWithBadge(final View container, final String buttonText) {
		this(container);
		button.setText(buttonText);
	}

	public void setVisibility(final int vis) {
		container.setVisibility(vis);
	}

	public void setOnClickListener(final View.OnClickListener onClickListener) {
		button.setOnClickListener(onClickListener);
	}

	public void setBadgeVisibility(final int visibility) {
		badge.setVisibility(visibility);
	}

	public ViewGroup getContainer() {
		return container;
	}
}
