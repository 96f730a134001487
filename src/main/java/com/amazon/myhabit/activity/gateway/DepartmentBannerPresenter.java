/*
 * Builds an optional HTML banner view for one department from the shared scheduled-content model.
 * loadBanner asks the model to resolve its content without reloading. On success the department's
 * banner, or else the global one, is chosen; the view is rebuilt and the listener notified only
 * when the banner changed. getView returns the cached view or builds one, and a tap on a linked
 * banner logs the tap and opens the link.
 */
package com.amazon.myhabit.activity.gateway;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.deeplinking.LinkManager;
import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.myhabit.models.DepartmentKey;
import com.amazon.myhabit.models.ScheduledContentModel;
import com.amazon.myhabit.pojos.ScheduledBanner;
import com.amazon.myhabit.services.WebsiteTagLoggingService;
import com.amazon.quarterdeck.R;

public class DepartmentBannerPresenter implements View.OnTouchListener, ScheduledContentModel.ScheduledContentListener {

	private static final String BANNERKEY_GLOBAL = "global";

	private Context context;
	private String metricSource;
	private OnBannerReadyListener onBannerReadyListener;
	private DepartmentKey department;

	private View view;
	private ScheduledBanner banner;

	public interface OnBannerReadyListener {
		public void onBannerReady();
	}

	public DepartmentBannerPresenter(DepartmentKey department, String metricSource, Context context, OnBannerReadyListener onBannerReadyListener) {
		this.context = context;
		this.metricSource = metricSource;
		this.department = department;
		this.onBannerReadyListener = onBannerReadyListener;
	}

	private ScheduledBanner extractBannerData(String dept) {
		return ApplicationEx.scheduledContentModel.getBanner(context, dept);
	}

	/**
	 * Falls back to the "global" key when the department has none, so a department without a
	 * banner shows the global one; the result is null if neither exists.
	 */
	private ScheduledBanner resolveBanner() {
		ScheduledBanner banner = extractBannerData(department.toString());
		if (banner == null) {
			banner = extractBannerData(BANNERKEY_GLOBAL);
		}
		return banner;
	}

	public void loadBanner() {
		ApplicationEx.scheduledContentModel.resolveScheduledContentMap(this, ScheduledContentModel.ReloadData.NO);
	}

	public View getView() {
		// While no banner resolves, the view stays null and is rebuilt on each call.
		return view == null ? resolveView() : view;
	}

	/**
	 * Returns null when there is no banner, no content or the content is empty, so callers must
	 * handle a missing view.
	 */
	private View resolveView() {
		View view = null;

		if (banner != null && banner.getContent() != null) {
			ScheduledBanner.Content bannerData = banner.getContent();
			LayoutInflater inflaterObject = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent; whoever receives it from getView attaches it.
			LinearLayout bannerLayout = (LinearLayout) inflaterObject.inflate(R.layout.banner, null);
			WebView bannerWebview = (WebView) bannerLayout.findViewById(R.id.banner_webview);

			if (bannerData.isNotEmpty()) {
				bannerWebview.loadDataWithBaseURL(null, bannerData.getHtml(), "text/html", "UTF-8", null);
				bannerWebview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
				if (bannerData.getLink() != null) {
					// Only linked banners react to touch.
					bannerWebview.setOnTouchListener(this);
				}
				view = bannerLayout;
			}
		}

		return view;
	}

	@Override
	public boolean onTouch(View touchedView, MotionEvent motionEvent) {
		if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
			startActivityForLink();
		}
		// Returns false so the WebView still handles the touch itself.
		return false;
	}

	private void startActivityForLink() {
		MetricLoggerFactory.getInstance().addMetric("I", metricSource,
				"BannerTapped", "");

		// Reached only when a link exists, because the touch listener is attached only in that
		// case.
		LinkManager.handleLink(Uri.parse(banner.getContent().getLink()), context);

		postBannerMetrics();
	}

	private void postBannerMetrics() {
		new WebsiteTagLoggingService(banner.getTag()).run(null, "Application");
	}

	@Override
	public void failure() {
	}

	@Override
	public void success() {
	    ScheduledBanner prevBanner = banner;
	    banner = resolveBanner();
	    // A null result always rebuilds the view (to null) and notifies, even if the banner was
	    // already null; an equal banner keeps the current view and sends no notice.
	    if (banner == null || !banner.equals(prevBanner)) {
	        view = resolveView();
	        onBannerReadyListener.onBannerReady();
	    }
	}
}
