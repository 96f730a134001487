/*
 * Startup screen that decides where to go once the first mobile app config call succeeds. In
 * buyvip mode, onCreate may first relaunch the app in a locale taken from a deep link, or send the
 * user to SelectLocaleActivity when no locale is set. onResume starts the config and registers
 * whenAppConfigCompleted. That runnable routes a reset link to a full app reset, other VIEW links
 * to LinkManager, and anything else to a stored intent or ActiveSalesActivity.
 * hasNextActivityBeingInitiated makes sure at most one route is launched, and startTime feeds two
 * timing metrics.
 */
package com.amazon.myhabit.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Window;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.activity.gateway.ActiveSalesActivity;
import com.amazon.myhabit.deeplinking.DeepLinkingToAnyLocation;
import com.amazon.myhabit.deeplinking.LinkManager;
import com.amazon.myhabit.events.external.ExternalEvent;
import com.amazon.myhabit.events.external.UserAction;
import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.myhabit.logging.det.MetricType;
import com.amazon.myhabit.models.AppLocale;
import com.amazon.myhabit.utils.LocaleUtil;
import com.amazon.myhabit.utils.PreferencesWrapper;
import com.amazon.quarterdeck.R;

import java.util.Date;

public class SplashScreenActivity extends BaseActivity
{
	/**
	 * The extra holds an Intent to reopen after startup; it is followed only when it resolves to
	 * an activity of this package.
	 */
	public static final String INTENT_TO_RESUME = "intentToResume";

	public static final String SAVED_BUNDLE = "savedBundle";

	private Date startTime;

	/**
	 * This flag is set before any navigation starts, so a later run of the config callback (for
	 * example after another onResume) launches nothing. The locale relaunch path sets it too.
	 */
	private boolean hasNextActivityBeingInitiated = false;

	@Override
	protected boolean isMobileAppConfigNeeded()
	{
		return false;
	}

	ApplicationEx application = ApplicationEx.getCurrent();

	@Override
	protected void onCreateWithMobileAppConfig(Bundle savedInstanceState)
	{
		super.onCreateWithMobileAppConfig(savedInstanceState);

		// The no-title feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_screen_layout);

		if (ApplicationEx.isBuyvip)
		{
			// A true result means this activity is already finishing and a relaunch is under way,
			// so the start count and timer are skipped.
			if (changeLocaleToMatchDeepLinkIfNeccesary())
			{
				return;
			}

			if (!LocaleUtil.isLocaleSet(getBaseContext()))
			{
				Intent i = new Intent(this, SelectLocaleActivity.class);
				startActivity(i);
				finish();
				return;
			}
		}

		PreferencesWrapper.getDefaultPreferences(this).incrementAppStartCount();

		startTime = new Date();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// Replacing the intent makes isDeepLinkIntent and getUriFromIntentData see the new link
		// instead of the one that created the activity.
		setIntent(intent);

		if (ApplicationEx.isBuyvip)
		{
			changeLocaleToMatchDeepLinkIfNeccesary();
		}
	}

	public static String resetDeeplink(Resources res)
	{
		// The link is the configured scheme plus "://reset". It is compared by exact string
		// equality, so a query string or a trailing slash will not match.
		return res.getString(R.string.email_to_app_schema) + "://reset";
	}

	Runnable whenAppConfigCompleted = new Runnable()
	{
		@Override
		public void run()
		{
			MetricLoggerFactory.getInstance().addTimer("SplashScreenConfigCompleteTime", startTime);

			if (!hasNextActivityBeingInitiated)
			{
				hasNextActivityBeingInitiated = true;

				if (isDeepLinkIntent())
				{
					if (getIntent().getDataString().equals(resetDeeplink(getResources())))
					{
						// Restarted from the launcher: resuming this link would reset again.
						application.resetAppFully(ActivityStarter.forLauncher(SplashScreenActivity.this, triggeringEvent).getIntent());
					}
					else
					{
						launchActivityForDeepLink(triggeringEvent);
					}
				}
				else
				{
					showActiveSalesOrSignInIfNeeded();
				}
			}
		}
	};

	@Override
	protected void onResume()
	{
		super.onResume();

		// The config is started on every resume, and the route callback is attached to the outcome
		// of the first config call.
		ApplicationEx.getCurrent().runFirstMobileAppConfig();

		ApplicationEx.getCurrent().getMobileAppConfigFirstCallOutcome().ifSuccededDo(whenAppConfigCompleted);
	}

	protected boolean changeLocaleToMatchDeepLinkIfNeccesary()
	{
		if (isDeepLinkIntent())
		{
			Uri url = getUriFromIntentData();

			try
			{
				DeepLinkingToAnyLocation deepLinkingToAnyLocation = new DeepLinkingToAnyLocation();

				AppLocale locale = deepLinkingToAnyLocation.extractLocale(url);
				String currentLocale = LocaleUtil.getLocale(this);

				// The app relaunches only when the link's locale is a BuyVIP locale and differs
				// from the current one. For example, current "DE" with a link locale of ES
				// relaunches; a link in the current locale returns false and startup goes on.
				if (locale != null && !locale.name().equals(currentLocale) && locale.isBuyVIP())
				{
					hasNextActivityBeingInitiated = true;
					Log.d("LOCALE", String.format("Changing locale from %s to %s due to email-to-app: %s", currentLocale, locale, url));

					// This screen finishes, and the relaunch intent built next carries the same
					// link data.
					finish();

					Intent intent = createIntentToRelaunchAppInNewLocale();

					LocaleUtil.changeLocaleTo(this, locale.name(), intent);
					return true;
				}
			}
			catch (Exception e)
			{
				// Any parse failure is reported and the method returns false, so normal startup
				// continues.
				ApplicationEx.getCurrent().shouldNotHappen("Exception while parsing a link: %s", e);
			}
		}

		return false;
	}

	protected Intent createIntentToRelaunchAppInNewLocale()
	{
		// Keeping ACTION_VIEW and the original data makes the relaunched splash treat the link as
		// a deep link again; because the locale now matches, it goes on to route it.
		Intent intent = ActivityStarter.forLauncher(this, triggeringEvent).setClearTop().setAction(Intent.ACTION_VIEW).setData(getIntent().getData()).getIntent();

		return intent;
	}

	@Override
	public boolean isActionBarHidden()
	{
		return true;
	}

	@Override
	protected void onPause()
	{
		// startTime is cleared after logging, so this pause metric is recorded at most once per
		// onCreate.
		if (startTime != null)
		{
			MetricLoggerFactory.getInstance().addTimer("SplashScreenTimeUntilPause", startTime);
			startTime = null;
		}

		super.onPause();
	}

	@Override
	public void onAlertDialogPositiveButton(int whichPosition)
	{
	}

	@Override
	public void onAlertDialogNegativeButton(int whichPosition)
	{
	}

	@SuppressWarnings("deprecation")
	void showActiveSalesOrSignInIfNeeded()
	{
		Intent intent;
		Intent intentToResume = getIntent().hasExtra(INTENT_TO_RESUME) ? (Intent) getIntent().getParcelableExtra(INTENT_TO_RESUME) : null;
		if (intentToResume != null && isActivityOfThisPackage(intentToResume))
		{
			intent = intentToResume;
			// Read and write URI grant flags are removed from the resumed intent so that
			// restarting it does not re-grant access to its data; the saved bundle is then copied
			// across.
			intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
			intent.putExtra(SAVED_BUNDLE, (Parcelable) getIntent().getParcelableExtra(SAVED_BUNDLE));
		}
		else
		{
			// Add information about the user action that is starting the home screen
			intent = new Intent(this, ActiveSalesActivity.class);
			UserAction.putInIntent(triggeringEvent, intent);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// The flag is forwarded, with false when the launching intent did not set it.
			intent.putExtra("openCart", getIntent().getBooleanExtra("openCart", false));
		}

		startActivity(intent);
		finish();
	}

	private boolean isActivityOfThisPackage(Intent candidate)
	{
		// resolveActivity gives null when no activity handles the intent, which counts as not this
		// package.
		ComponentName component = candidate.resolveActivity(getPackageManager());
		return component != null && getPackageName().equals(component.getPackageName());
	}

	private void launchActivityForDeepLink(ExternalEvent userAction)
	{
		if (isFromPushNotification())
		{
			MetricLoggerFactory.getInstance().publishEvent("Application", MetricType.PushStart.name());
		}

		try
		{

			// On success, the link metric is logged and this screen finishes. Any exception falls
			// back to the normal home route and logs the failure instead.
			LinkManager.handleLink(getUriFromIntentData(), SplashScreenActivity.this);
			MetricLoggerFactory.getInstance().publishEvent("Application", MetricType.LinkStart.name());

			finish();
		}
		catch (Exception ex)
		{
			showActiveSalesOrSignInIfNeeded();
			MetricLoggerFactory.getInstance().publishException("Application", MetricType.CouldNotParseUriFromEmail, ex);
		}
	}

	private Uri getUriFromIntentData()
	{
		return getIntent().getData();
	}

	boolean isDeepLinkIntent()
	{
		Intent intent = getIntent();
		// A deep link here is an ACTION_VIEW intent with non-null data; a VIEW intent without data
		// does not qualify.
		return ((intent.getAction() != null) && (intent.getAction().equals(Intent.ACTION_VIEW)) && (intent.getData() != null));
	}

	private boolean isFromPushNotification()
	{
		return getIntent().getBooleanExtra("isfromPushNotification", false);
	}

	@Override
	public String toString()
    {
    	return "Splash Screen";
    }

}
