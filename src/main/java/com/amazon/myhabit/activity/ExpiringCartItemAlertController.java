/*
 * Overlays an alert view on top of the activity's content ViewGroup and runs it through a fixed
 * animation sequence: it slides in, then the clock hand starts rotating and a delayed slide-out is
 * posted, after which the view is removed again. show() builds the view and wires up the
 * listeners. CloseExpiringItemViewAnimation disables clicks while the alert slides out and calls
 * finishShowingAlert() when it is done. A tap swaps in a slide-out listener that also calls
 * onClick() once the view is gone. When the activity has no ViewGroup content view, every call
 * does nothing.
 */
package com.amazon.myhabit.activity;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.handler.UiThreadHandlerFactory;
import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.quarterdeck.R;

/**
 * Handles showing an animated alert when an item in the user's cart is expiring.
 * 
 */
public class ExpiringCartItemAlertController {

	static final int ALERT_SHOW_TIMER_MILLIS = 5000;
    private final BaseActivity activity;
    /**
     * Holds the most recently inflated alert. It stays set after removal, so whether the alert is
     * showing is judged by whether it still has a parent, not by null.
     */
    private View expiringAlertView;

    private final ViewGroup content;
    /**
     * Fixed at construction. When true, show() and finishShowingAlert() skip their work, so
     * content is never used while it is null.
     */
    private final boolean doNothingBecauseNoContentView;

    public ExpiringCartItemAlertController(BaseActivity activity) {
        this.activity = activity;
        View contentView = activity.findViewById(android.R.id.content);
        if (contentView instanceof ViewGroup) {
            content = (ViewGroup)contentView;
            doNothingBecauseNoContentView = false;
        } else {
            content = null;
            doNothingBecauseNoContentView = true;
            ApplicationEx.getCurrent().shouldNotHappen("Tried to show ExpiringCartView but activity's content view was not a ViewGroup; ", contentView, activity);
        }
    }

    public void show() {
        // A view removed by finishShowingAlert() has no parent, so a later show() inflates a fresh
        // alert instead of being blocked by the old one.
        boolean currentlyShowing = expiringAlertView != null && expiringAlertView.getParent() != null;

        if ( !doNothingBecauseNoContentView && !currentlyShowing) {

            // add the expiring item view on top of the content view
            expiringAlertView = activity.getLayoutInflater()
                    .inflate(R.layout.expiring_item_alert_view, content, false);

            // Inflating with content as parent but without attaching gives the view layout params
            // for content; adding it afterwards as the last child makes it draw above the existing
            // children.
            content.addView(expiringAlertView);

            final View clockImage = expiringAlertView.findViewById(R.id.expiring_item_alert_view_clock_hand);

            final Animation clockAnimation =
                    AnimationUtils.loadAnimation(activity, R.anim.expiring_item_alert_view_rotate);

            final Animation animationSlideIn = AnimationUtils.loadAnimation(activity, R.anim.expiring_item_alert_show);
            final Animation animationSlideOut = AnimationUtils.loadAnimation(activity, R.anim.expiring_item_alert_hide);

            // The slide-out Animation instance is shared by the tap path and the timer path, so
            // its listener is whichever one was set last.
            expiringAlertView.setOnClickListener(new AlertOnClickListener(animationSlideOut));

            final Animation.AnimationListener animationSlideInListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }

                @Override
                public void onAnimationRepeat(Animation animation) { }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Runs only after the slide-in ends, so the delay from the timeout resource is
                    // counted from when the alert is fully on screen.
                    clockImage.startAnimation(clockAnimation);
                    UiThreadHandlerFactory.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            expiringAlertView.startAnimation(animationSlideOut);
                        }
                    }, activity.getResources().getInteger(R.integer.expiring_item_alert_view_timeout_millis));
                }

            };

            animationSlideIn.setAnimationListener(animationSlideInListener);

            animationSlideOut.setAnimationListener(new CloseExpiringItemViewAnimation());

            expiringAlertView.startAnimation(animationSlideIn);
            expiringAlertView.setVisibility(View.VISIBLE);
        }
    }

    public void finishShowingAlert() {
        if ( !doNothingBecauseNoContentView) {
            content.removeView(expiringAlertView);
        }
    }
    
    /**
     * If a user touches the alert, open the cart drawer
     */
	private class AlertOnClickListener implements View.OnClickListener {
		private final Animation animationSlideOut;
		
		private AlertOnClickListener(Animation animationSlideOut) {
			this.animationSlideOut = animationSlideOut;
		}
		
		@Override
		public void onClick(View view) {
			// The tap is logged before the alert starts sliding out.
			MetricLoggerFactory.getInstance().addMetric("I", "Cart", "CartNotificationClicked", "");
            // Replacing the listener on the shared slide-out animation keeps the normal removal
            // through super.onAnimationEnd and then opens the right drawer, so the drawer opens
            // only after the alert has been taken off the content view.
            animationSlideOut.setAnimationListener(
                    new CloseExpiringItemViewAnimation() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                        	super.onAnimationEnd(animation);
                            ExpiringCartItemAlertController.this.onClick();
                        }
                    });
            expiringAlertView.startAnimation(animationSlideOut);
		}
	}

    void onClick() {
        activity.actionBarManager.openRightDrawer();
    }

	private class CloseExpiringItemViewAnimation implements Animation.AnimationListener {
	    @Override
	    public void onAnimationStart(Animation animation) {
	        // Clicks are turned off as soon as the slide-out starts, so a second tap during the
	        // exit cannot start the animation again.
	        expiringAlertView.setClickable(false);
	    }

	    @Override
	    public void onAnimationRepeat(Animation animation) {
	    }

	    @Override
	    public void onAnimationEnd(Animation animation) {
	        finishShowingAlert();
	    }
	}
}
